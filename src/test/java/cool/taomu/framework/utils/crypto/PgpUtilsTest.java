/*
 * Tests PgpUtils encryption and decryption with key files from the test resources. It covers a
 * plain round trip and encryption to a second public key file that the first private key must
 * still decrypt. It also expects PGPException for a flipped byte, a signed message, and a wrong
 * passphrase.
 */
package cool.taomu.framework.utils.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.Security;

import org.apache.commons.io.FileUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPException;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class PgpUtilsTest {
	private static String publicKey;
	private static String privateKey;

	@BeforeAll
	public static void keys() throws Exception {
		// Registers the Bouncy Castle provider once, before any key is read or used by the tests.
		Security.addProvider(new BouncyCastleProvider());
		publicKey = FileUtils.readFileToString(new File("src/test/resources/publicKey1.txt"), StandardCharsets.UTF_8);
		privateKey = FileUtils.readFileToString(new File("src/test/resources/privateKey1.txt"), StandardCharsets.UTF_8);
	}

	@Test
	public void encryptThenDecrypt() {
		byte[] data = "taomu 加密".getBytes(StandardCharsets.UTF_8);
		byte[] encrypted = PgpUtils.encrypt(data, publicKey, true);
		// The passphrase unlocks the secret key, and the round trip must return the exact UTF-8
		// bytes, including the non-ASCII characters.
		assertArrayEquals(data, PgpUtils.decrypt(encrypted, privateKey, "123456789"));
	}

	@Test
	public void skipsKeyWithoutEncryptionKey() throws Exception {
		String keys = FileUtils.readFileToString(new File("src/test/resources/publicKeys2.txt"), StandardCharsets.UTF_8);
		byte[] data = "taomu".getBytes(StandardCharsets.UTF_8);
		// Encrypting to the keys in publicKeys2.txt must still yield a message that the private
		// key from privateKey1.txt decrypts to the original bytes.
		assertArrayEquals(data, PgpUtils.decrypt(PgpUtils.encrypt(data, keys, true), privateKey, "123456789"));
	}

	@Test
	public void tamperedOrSignedMessageThrows() throws Exception {
		byte[] encrypted = PgpUtils.encrypt("taomu".getBytes(StandardCharsets.UTF_8), publicKey, true);
		// Flipping the lowest bit of the last byte corrupts the message, and decrypt must throw
		// PGPException instead of returning data.
		encrypted[encrypted.length - 1] ^= 1;
		assertThrows(PGPException.class, () -> PgpUtils.decrypt(encrypted, privateKey, "123456789"));
		byte[] signed = FileUtils.readFileToByteArray(new File("src/test/resources/signedMessage.asc"));
		assertThrows(PGPException.class, () -> PgpUtils.decrypt(signed, privateKey, "123456789"));
	}

	@Test
	public void wrongPassphraseThrows() {
		// Passes false as the third argument, so the tests cover both of its values.
		byte[] encrypted = PgpUtils.encrypt(new byte[] { 1, 2, 3 }, publicKey, false);
		assertThrows(PGPException.class, () -> PgpUtils.decrypt(encrypted, privateKey, "wrong"));
	}
}
