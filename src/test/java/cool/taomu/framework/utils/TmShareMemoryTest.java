/*
 * Tests TmShareMemory on a file in a JUnit temp directory. It covers a write and read at an
 * offset, calls at the file's end that move no bytes, and writes that keep to the smaller of size
 * and buffer length.
 */
package cool.taomu.framework.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class TmShareMemoryTest {
	@Test
	public void writeAndReadAtOffset(@TempDir File dir) throws Exception {
		TmShareMemory sm = new TmShareMemory(new File(dir, "share").getPath());
		byte[] data = "taomu".getBytes();
		assertEquals(5, sm.write(40, 5, data));
		byte[] back = new byte[5];
		assertEquals(5, sm.read(40, 5, back));
		assertArrayEquals(data, back);
		int end = (int) new File(dir, "share").length();
		// end is the file's length after the first write, so both calls start at the end and the
		// test expects zero bytes moved.
		assertEquals(0, sm.write(end, 5, data));
		assertEquals(0, sm.read(end, 5, back));
		sm.close();
	}

	@Test
	public void writeKeepsToSize(@TempDir File dir) throws Exception {
		TmShareMemory sm = new TmShareMemory(new File(dir, "share").getPath());
		// "ab" with size 8 moves 2 bytes, and "cdef" with size 2 moves 2 bytes. So bytes 0 and 1
		// end as 'c' and 'd', and bytes 2 and 3 stay zero.
		assertEquals(2, sm.write(0, 8, "ab".getBytes()));
		assertEquals(2, sm.write(0, 2, "cdef".getBytes()));
		byte[] back = new byte[4];
		sm.read(0, 4, back);
		assertArrayEquals(new byte[] { 'c', 'd', 0, 0 }, back);
		sm.close();
	}
}
