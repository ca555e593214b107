/*
 * Encrypts and decrypts byte arrays with OpenPGP through Bouncy Castle, taking keys as Base64
 * text. encrypt picks the first public key able to encrypt, wraps the data as ZIP-compressed
 * literal data, and encrypts it with CAST5, optionally adding an integrity packet. decrypt undoes
 * this: it finds the encrypted packet whose key is in the given secret key rings, unlocks that key
 * with the password, then decompresses, extracts the literal data and checks integrity when
 * present. Both methods ask for the "BC" provider by name, so it must be registered with Security
 * before either is called, as main does.
 */
package cool.taomu.framework.utils.crypto;

import cool.taomu.framework.crypto.Base64;
import cool.taomu.framework.utils.CreateTempFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.security.Security;

import org.apache.commons.io.FileUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.jcajce.JcaPGPObjectFactory;
import org.bouncycastle.openpgp.operator.PBESecretKeyDecryptor;
import org.bouncycastle.openpgp.operator.PublicKeyDataDecryptorFactory;
import org.bouncycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePublicKeyDataDecryptorFactoryBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePublicKeyKeyEncryptionMethodGenerator;
import org.bouncycastle.util.io.Streams;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.InputOutput;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PgpUtils {
  private final static Logger LOG = LoggerFactory.getLogger(PgpUtils.class);

  /**
   * Round-trip demo: registers the provider, encrypts a string with a public key read from test
   * resources, prints the binary ciphertext, then decrypts it with the matching private key.
   */
  public static void main(final String[] args) {
    try {
      final BouncyCastleProvider _bouncyCastleProvider = new BouncyCastleProvider();
      Security.addProvider(_bouncyCastleProvider);
      final File keyFile = new File("src/test/resources/publicKey1.txt");
      final String pk = FileUtils.readFileToString(keyFile, Charset.forName("UTF-8"));
      final String str = "Hello World!!!! ";
      final byte[] _bytes = str.getBytes();
      final byte[] data = PgpUtils.encrypt(_bytes, pk, true);
      final String r = new String(data, "UTF-8");
      InputOutput.<String>println(r);
      final File privateKeyFile = new File("src/test/resources/privateKey1.txt");
      final String prk = FileUtils.readFileToString(privateKeyFile, Charset.forName("UTF-8"));
      final byte[] d = PgpUtils.decrypt(data, prk, "123456789");
      final String _result = new String(d, "UTF-8");
      String _plus = ("result : " + _result);
      InputOutput.<String>println(_plus);
    } catch (Throwable _e) {
      throw Exceptions.sneakyThrow(_e);
    }
  }

  /**
   * Returns the plaintext bytes; any checked failure, such as a wrong password or a failed
   * integrity check, is rethrown unchecked.
   */
  public static byte[] decrypt(final byte[] data, final String privateKey, final String password) {
    try {
      final ByteArrayInputStream bais = new ByteArrayInputStream(data);
      // Accepts both ASCII-armored and binary input, because the decoder stream detects armor.
      final InputStream input = PGPUtil.getDecoderStream(bais);
      final JcaPGPObjectFactory jpof = new JcaPGPObjectFactory(input);
      final Object first = jpof.nextObject();
      PGPEncryptedDataList enc = null;
      if ((first instanceof PGPEncryptedDataList)) {
        enc = ((PGPEncryptedDataList)first);
      } else {
        final Object next = jpof.nextObject();
        enc = ((PGPEncryptedDataList) next);
      }
      // The decoded bytes go straight into the key ring collection without a decoder stream, so
      // they must be a binary secret key ring, not armored text.
      final byte[] privateKeyBytes = new Base64(privateKey.getBytes()).decode();
      final JcaKeyFingerprintCalculator _jcaKeyFingerprintCalculator = new JcaKeyFingerprintCalculator();
      final PGPSecretKeyRingCollection pgpSec = new PGPSecretKeyRingCollection(privateKeyBytes, _jcaKeyFingerprintCalculator);
      // pick the encrypted data whose key is present in the secret key rings
      final Functions.Function1<PGPEncryptedData, Boolean> _function = (PGPEncryptedData k) -> {
        try {
          PGPSecretKey _secretKey = pgpSec.getSecretKey(((PGPPublicKeyEncryptedData) k).getKeyID());
          return Boolean.valueOf((_secretKey != null));
        } catch (Throwable _e) {
          throw Exceptions.sneakyThrow(_e);
        }
      };
      // If no packet's key ID is in the secret rings, findFirst yields null and the getKeyID call
      // on the next line throws.
      final PGPPublicKeyEncryptedData pbe = ((PGPPublicKeyEncryptedData) IteratorExtensions.<PGPEncryptedData>findFirst(enc.getEncryptedDataObjects(), _function));
      final PGPSecretKey secKey = pgpSec.getSecretKey(pbe.getKeyID());
      final JcePBESecretKeyDecryptorBuilder _jcePBESecretKeyDecryptorBuilder = new JcePBESecretKeyDecryptorBuilder();
      final JcePBESecretKeyDecryptorBuilder _builder = _jcePBESecretKeyDecryptorBuilder.setProvider("BC");
      // The password decrypts the stored secret key; a wrong one makes extractPrivateKey throw.
      final PBESecretKeyDecryptor secretKeyDecryptor = _builder.build(password.toCharArray());
      final PGPPrivateKey sKey = secKey.extractPrivateKey(secretKeyDecryptor);
      final JcePublicKeyDataDecryptorFactoryBuilder _jcePublicKeyDataDecryptorFactoryBuilder = new JcePublicKeyDataDecryptorFactoryBuilder();
      final JcePublicKeyDataDecryptorFactoryBuilder _builder_1 = _jcePublicKeyDataDecryptorFactoryBuilder.setProvider("BC");
      final PublicKeyDataDecryptorFactory _build = _builder_1.build(sKey);
      final InputStream clear = pbe.getDataStream(_build);
      final JcaPGPObjectFactory plain = new JcaPGPObjectFactory(clear);
      Object message = plain.nextObject();
      if ((input != null)) {
        input.close();
      }
      final ByteArrayOutputStream out = new ByteArrayOutputStream();
      // encrypt always compresses, so the compressed layer is unwrapped first to reach the literal
      // data inside.
      if ((message instanceof PGPCompressedData)) {
        final PGPCompressedData cData = ((PGPCompressedData) message);
        InputStream dataStream = cData.getDataStream();
        final JcaPGPObjectFactory fact = new JcaPGPObjectFactory(dataStream);
        message = fact.nextObject();
      }
      if ((message instanceof PGPLiteralData)) {
        final PGPLiteralData ld = ((PGPLiteralData) message);
        InputStream unc = ld.getInputStream();
        Streams.pipeAll(unc, out);
      } else if (message instanceof PGPOnePassSignatureList || message instanceof PGPSignatureList) {
        throw new PGPException("encrypted message contains a signed message - not literal data.");
      }
      // Verification comes after the literal data has been fully read, since the check covers the
      // whole decrypted stream.
      if (pbe.isIntegrityProtected()) {
        if (!pbe.verify()) {
          throw new PGPException("message failed integrity check");
        } else {
          LOG.info("message integrity check passed");
        }
      } else {
        LOG.info("no message integrity check");
      }
      return out.toByteArray();
    } catch (Throwable _e) {
      throw Exceptions.sneakyThrow(_e);
    }
  }

  /**
   * Returns binary, unarmored OpenPGP data; withIntegrityCheck adds the packet that decrypt later
   * verifies.
   */
  public static byte[] encrypt(final byte[] data, final String publicKey, final boolean withIntegrityCheck) {
    try {
      final byte[] decoded = new Base64(publicKey.getBytes()).decode();
      final ByteArrayInputStream bais = new ByteArrayInputStream(decoded);
      // Unlike decrypt, the decoded key goes through a decoder stream, so it may be either armored
      // or binary.
      final InputStream input = PGPUtil.getDecoderStream(bais);
      final JcaKeyFingerprintCalculator _jcaKeyFingerprintCalculator = new JcaKeyFingerprintCalculator();
      final PGPPublicKeyRingCollection pkrc = new PGPPublicKeyRingCollection(input, _jcaKeyFingerprintCalculator);
      final Functions.Function1<PGPPublicKey, Boolean> _function_1 = (PGPPublicKey key) -> {
        return Boolean.valueOf(key.isEncryptionKey());
      };
      final Functions.Function1<PGPPublicKeyRing, Boolean> _function = (PGPPublicKeyRing keyRing) -> {
        return Boolean.valueOf(IteratorExtensions.<PGPPublicKey>exists(keyRing.getPublicKeys(), _function_1));
      };
      // Takes the first ring that holds any encryption-capable key, then that ring's first such
      // key; if no ring qualifies, encRing is null and the next line throws.
      final PGPPublicKeyRing encRing = IteratorExtensions.<PGPPublicKeyRing>findFirst(pkrc.getKeyRings(), _function);
      final PGPPublicKey encKey = IteratorExtensions.<PGPPublicKey>findFirst(encRing.getPublicKeys(), _function_1);
      // The data is staged in a temporary file because writeFileToLiteralData reads from a File;
      // the finally block deletes it even when encryption fails.
      final File file = CreateTempFile.create(data, "UTF-8");
      try {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final PGPCompressedDataGenerator cdg = new PGPCompressedDataGenerator(PGPCompressedData.ZIP);
        PGPUtil.writeFileToLiteralData(cdg.open(baos), PGPLiteralData.BINARY, file);
        // Closing the compressor flushes the compressed literal packet into baos; reading baos
        // before this would lose the tail.
        cdg.close();
        final byte[] bytes = baos.toByteArray();
        JcePGPDataEncryptorBuilder jpdeb = new JcePGPDataEncryptorBuilder(PGPEncryptedDataGenerator.CAST5);
        jpdeb = jpdeb.setWithIntegrityPacket(withIntegrityCheck);
        SecureRandom secureRandom = new SecureRandom();
        final JcePGPDataEncryptorBuilder bc = jpdeb.setSecureRandom(secureRandom).setProvider("BC");
        final PGPEncryptedDataGenerator encGen = new PGPEncryptedDataGenerator(bc);
        final JcePublicKeyKeyEncryptionMethodGenerator keyMethod = new JcePublicKeyKeyEncryptionMethodGenerator(encKey);
        encGen.addMethod(keyMethod.setProvider("BC"));
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Opens the encrypted packet with a definite length matching the compressed bytes, which
        // are written in one call and then closed to finish the packet.
        final OutputStream cout = encGen.open(out, bytes.length);
        cout.write(bytes);
        cout.close();
        return out.toByteArray();
      } finally {
        file.delete();
      }
    } catch (Throwable _e) {
      throw Exceptions.sneakyThrow(_e);
    }
  }
}
