/*
 * Maps a file into memory read-write so byte ranges can be shared through it, growing the file
 * with zeros to at least shareMemorySize bytes first. setFilename, called directly or by the
 * one-argument constructor, must run before read or write, because both use the channel and
 * mapping it sets up. write and read each take an exclusive lock on their byte range and then copy
 * between the caller's array and the mapping at that offset. Both are synchronized because they
 * share the mapping's single position. close releases the channel and the file.
 */
package cool.taomu.framework.utils;

import cool.taomu.framework.inter.IShareMemory;
import cool.taomu.framework.spi.annotation.Spi;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import org.eclipse.xtext.xbase.lib.Exceptions;

@Spi("TmShareMemory")
public class TmShareMemory implements IShareMemory {
  
  /**
   * Minimum size in bytes that setFilename grows the file to; a file already larger keeps its own
   * size and is mapped whole.
   */
  private int shareMemorySize = 41779264;
  
  /**
   * Mapped length after setFilename, used by read and write as the bound for offsets.
   */
  private int fileSize = 0;
  
  private MappedByteBuffer mmap = null;
  
  private FileChannel fcl = null;
  
  private RandomAccessFile raf = null;
  
  public TmShareMemory(final String file) {
    this.setFilename(file);
  }
  
  public TmShareMemory() {
  }
  
  @Override
  public synchronized int write(final int start, final int size, final byte[] buffer) {
    try {
      // A range ending exactly at the file end is rejected too: with fileSize 100, start 90 and
      // size 10, 90 + 10 >= 100, so the method returns 0.
      if (start >= this.fileSize) {
        return 0;
      }
      if (start + size >= this.fileSize) {
        return 0;
      }
      FileLock flock = null;
      try {
        // Blocking exclusive lock on just [start, start + size), so other lockers of the same file
        // region wait while the bytes are copied.
        flock = this.fcl.lock(start, size, false);
        if (flock != null) {
          this.mmap.position(start);
          // Copies no more than the caller's array holds: an 11-byte buffer with size 20 writes 11
          // bytes and returns 11.
          final int ws = Math.min(size, buffer.length);
          this.mmap.put(buffer, 0, ws);
          flock.release();
          return ws;
        } else {
          return 0;
        }
      } catch (final Throwable _t) {
        // Only I/O failures are turned into a 0 return after releasing the lock; anything else is
        // rethrown unchecked.
        if (_t instanceof IOException) {
          if (flock != null) {
            flock.release();
          }
          return 0;
        } else {
          throw Exceptions.sneakyThrow(_t);
        }
      }
    } catch (Throwable _e) {
      throw Exceptions.sneakyThrow(_e);
    }
  }
  
  @Override
  public synchronized int read(final int start, final int size, final byte[] buffer) {
    try {
      if (start >= this.fileSize) {
        return 0;
      }
      FileLock flock = null;
      int rs = size;
      try {
        flock = this.fcl.lock(start, size, false);
        if (flock != null) {
          this.mmap.position(start);
          // Clamps to the bytes left in the mapping: with fileSize 100, start 90 and size 20, ten
          // bytes remain, so rs is 10.
          if (this.mmap.remaining() < size) {
            rs = this.mmap.remaining();
          }
          if ((rs > 0)) {
            this.mmap.get(buffer, 0, rs);
          }
          flock.release();
          return rs;
        } else {
          return 0;
        }
      } catch (final Throwable _t) {
        // Any Exception, including an index error when buffer is shorter than rs, releases the
        // lock and yields 0.
        if (_t instanceof Exception) {
          if (flock != null) {
            flock.release();
          }
          return 0;
        } else {
          throw Exceptions.sneakyThrow(_t);
        }
      }
    } catch (Throwable _e) {
      throw Exceptions.sneakyThrow(_e);
    }
  }
  
  @Override
  public void close() throws Exception {
    if ((this.fcl != null)) {
      this.fcl.close();
    }
    if ((this.raf != null)) {
      this.raf.close();
    }
    this.mmap = null;
  }
  
  /**
   * Writes 11 bytes at offset 40 and reads 20 back; the last 9 show whatever the file held there,
   * which is zeros if it was just padded.
   */
  public static void main(final String[] args) {
    try {
      TmShareMemory sm = new TmShareMemory("/home/demo/a.txt");
      final String a = "Hello World";
      sm.write(40, 20, a.getBytes());
      final byte[] b = new byte[20];
      sm.read(40, 20, b);
      String _string = new String(b, "UTF-8");
      System.out.println(_string);
    } catch (Throwable _e) {
      throw Exceptions.sneakyThrow(_e);
    }
  }
  
  @Override
  public void setFilename(final String filename) {
    try {
      // Mode "rw" creates the file if it does not exist.
      RandomAccessFile _randomAccessFile = new RandomAccessFile(filename, "rw");
      this.raf = _randomAccessFile;
      FileChannel _channel = this.raf.getChannel();
      this.fcl = _channel;
      long _size = this.fcl.size();
      int _fileSize = (int) _size;
      this.fileSize = _fileSize;
      boolean _lessThan = (this.fileSize < this.shareMemorySize);
      if (_lessThan) {
        // grow the file with zeros up to the shared memory size before mapping it
        int _minus = (this.shareMemorySize - this.fileSize);
        byte[] _bytes = new byte[_minus];
        ByteBuffer bb = ByteBuffer.wrap(_bytes);
        bb.clear();
        this.fcl.position(this.fileSize);
        this.fcl.write(bb);
        // Flushes the padding to the device before mapping, without forcing metadata updates.
        this.fcl.force(false);
        this.fileSize = this.shareMemorySize;
      }
      FileChannel.MapMode _rEAD_WRITE = FileChannel.MapMode.READ_WRITE;
      MappedByteBuffer _map = this.fcl.map(_rEAD_WRITE, 0, this.fileSize);
      this.mmap = _map;
    } catch (final Throwable _t) {
      if (_t instanceof IOException) {
        final IOException e = (IOException)_t;
        // The error is only printed, so mmap stays null and later read or write calls have no
        // mapping to use.
        e.printStackTrace();
      } else {
        throw Exceptions.sneakyThrow(_t);
      }
    }
  }
}
