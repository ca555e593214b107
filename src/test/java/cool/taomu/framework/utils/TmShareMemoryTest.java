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
		assertEquals(0, sm.write(end, 5, data));
		assertEquals(0, sm.read(end, 5, back));
		sm.close();
	}
}
