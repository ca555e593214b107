package cool.taomu.framework.inter;

/**
 * 共享内存
 */
public interface IShareMemory extends AutoCloseable {
	/**
	 * 从 start 起写入 size 个字节
	 * @return 写入的字节数
	 */
	int write(int start, int size, byte[] buffer);

	/**
	 * 从 start 起读出 size 个字节到 buffer
	 * @return 读出的字节数
	 */
	int read(int start, int size, byte[] buffer);

	/**
	 * 设置映射的文件
	 */
	void setFilename(String filename);
}
