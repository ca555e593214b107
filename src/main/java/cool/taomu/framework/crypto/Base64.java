/*
 * Decodes the wrapped bytes with the MIME Base64 decoder, which ignores line separators and other
 * characters outside the alphabet.
 */
package cool.taomu.framework.crypto;

/**
 * Base64 解码，接受按行折断的文本
 */
public class Base64 {
	private final byte[] data;

	public Base64(byte[] data) {
		this.data = data;
	}

	/**
	 * 解码
	 * @return
	 */
	public byte[] decode() {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
