/*
 * Writes a byte array into a new temporary file named with the taomu prefix and the .tmp suffix,
 * in the default temp directory, and returns that file. The encoding argument is not used, and the
 * class cannot be instantiated.
 */
package cool.taomu.framework.utils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class CreateTempFile {
	private CreateTempFile() {
	}

	/**
	 * 创建一个存有 data 的临时文件，字节原样写入
	 * @param encoding 数据的编码，字节不作转换
	 * @return
	 */
	public static File create(byte[] data, String encoding) throws IOException {
		File file = File.createTempFile("taomu", ".tmp");
		FileUtils.writeByteArrayToFile(file, data);
		return file;
	}
}
