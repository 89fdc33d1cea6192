/*
 * Encrypts and decrypts whole streams with RSA and OAEP padding, and registers BouncyCastle as the
 * first-choice provider when the class loads. encodeStream encrypts with a hex PKCS#8 private key,
 * and decodeStream decrypts with a hex X.509 public key. Both go through crypt, which splits data
 * into block-sized chunks and joins each chunk's output, and the ciphertext travels as Base64
 * text. generateKeyPair writes the hex key files that the load methods read back.
 */
package com.renrevik.crypto.validator;

import com.renrevik.crypto.util.Base64;
import com.renrevik.crypto.util.KeyHelper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class RSAProvider implements IValidatorProvider {

	// Security provider name; null or empty uses the default provider
	static final String PROVIDER = null;
	static final String CIPHER_ALGORITHM = "RSA/ECB/OAEPPadding";
	static final String ALGORITHM = "RSA";

	static {
		// The default provider must give RSA a block size and allow OAEP with either key
		Security.insertProviderAt(new BouncyCastleProvider(), 1);
	}

	/* (non-Javadoc)
	 * @see com.renrevik.crypto.validator.IValidatorProvider#decodeStream(java.io.InputStream, java.io.InputStream)
	 */
	public String decodeStream(InputStream pDecodeKey, InputStream pSource)
			throws ValidationException {
		try {
		// The loaders print their key errors and return null, and this check turns that null into
		// an exception.
		PublicKey lReadPublic = loadPublicKeyFromStream(pDecodeKey);
		if (lReadPublic == null) {
			throw new ValidationException("Unable to load key from stream!");
		}
		// Space characters are dropped before Base64 decoding, so crypt sees only the joined
		// encrypted chunks.
		byte[] lDecodedBytes = Base64.decode(KeyHelper.readByteArrayFromStream(pSource, true));
		// The plaintext becomes a String in the platform default charset.
		return new String(crypt(Cipher.getInstance(CIPHER_ALGORITHM), lReadPublic, lDecodedBytes, Cipher.DECRYPT_MODE));
		} catch (Exception lEx) {
			throw new ValidationException("Trouble decoding stream", lEx);
		}
	}

	/* (non-Javadoc)
	 * @see com.renrevik.crypto.validator.IValidatorProvider#encodeStream(java.io.InputStream, java.io.InputStream)
	 */
	public String encodeStream(InputStream pEncodeKey, InputStream pSource)
			throws ValidationException {
		try {
		PrivateKey lReadPrivate = loadPrivateKeyFromStream(pEncodeKey);
		if (lReadPrivate == null) {
			throw new ValidationException("Unable to load key from stream!");
		}
		// The source is read untrimmed, so every source byte is encrypted.
		byte[] lEncodeBuffer = KeyHelper.readByteArrayFromStream(pSource);
		return new String(Base64.encode(crypt(Cipher.getInstance(CIPHER_ALGORITHM), lReadPrivate, lEncodeBuffer, Cipher.ENCRYPT_MODE)));
		} catch (Exception lEx) {
			throw new ValidationException("Trouble encoding stream", lEx);
		}
	}
	
	/**
	 * Creates a 1024-bit pair, writes both keys as hex to private.key and public.key in the
	 * working directory, and returns null if the algorithm or provider is missing. writeKeyToFile
	 * only prints write errors, so a pair can come back even when a file was not written.
	 */
	public KeyPair generateKeyPair() {
		// Generate test keys
		KeyPairGenerator lGen = null;
		KeyPair lKeyPair = null;

		try {
			if (PROVIDER != null && !PROVIDER.equals("")) {
				lGen = KeyPairGenerator.getInstance(ALGORITHM, PROVIDER);
			} else {
				lGen = KeyPairGenerator.getInstance(ALGORITHM);
			}
			lGen.initialize(1024);
			lKeyPair = lGen.generateKeyPair();
			PrivateKey lPrivate = lKeyPair.getPrivate();
			PublicKey lPublic = lKeyPair.getPublic();
			KeyHelper.writeKeyToFile("private.key", lPrivate.getEncoded());
			KeyHelper.writeKeyToFile("public.key", lPublic.getEncoded());
			return lKeyPair;
		} catch (NoSuchProviderException lEx) {
			lEx.printStackTrace();
		} catch (NoSuchAlgorithmException lEx) {
			lEx.printStackTrace();
		}

		return null;
	}

	public PrivateKey loadPrivateKey(String pFilename) throws IOException {
		try (FileInputStream lFIS = new FileInputStream(pFilename)) {
			return loadPrivateKeyFromStream(lFIS);
		}
	}

	/**
	 * Parses whitespace-free hex text as PKCS#8 bytes. A missing algorithm or a malformed key is
	 * printed and gives null, while read errors propagate as IOException.
	 */
	public PrivateKey loadPrivateKeyFromStream(InputStream pInputStream) throws IOException {
		PrivateKey lRet = null;
		KeyFactory lKeyFactory = null;
		try {
			if (PROVIDER != null && !PROVIDER.equals("")) {
				lKeyFactory = KeyFactory.getInstance(ALGORITHM, PROVIDER);
			} else {
				lKeyFactory = KeyFactory.getInstance(ALGORITHM);
			}
			byte[] lKeyData = KeyHelper.readKeyFromStream(pInputStream);
			PKCS8EncodedKeySpec lKeySpec = new PKCS8EncodedKeySpec(lKeyData);
			lRet = lKeyFactory.generatePrivate(lKeySpec);
		} catch (NoSuchProviderException lEx) {
			lEx.printStackTrace();
		} catch (NoSuchAlgorithmException lEx) {
			lEx.printStackTrace();
		} catch (InvalidKeySpecException lEx) {
			lEx.printStackTrace();
		}
		return lRet;
	}

	public PublicKey loadPublicKey(String pFilename) throws IOException {
		try (FileInputStream lFIS = new FileInputStream(pFilename)) {
			return loadPublicKeyFromStream(lFIS);
		}
	}

	/**
	 * Same steps as the private loader, but the bytes are read as an X.509 encoded public key.
	 */
	public PublicKey loadPublicKeyFromStream(InputStream pInputStream) throws IOException {
		PublicKey lRet = null;
		KeyFactory lKeyFactory = null;

		try {
			if (PROVIDER != null && !PROVIDER.equals("")) {
				lKeyFactory = KeyFactory.getInstance(ALGORITHM, PROVIDER);
			} else {
				lKeyFactory = KeyFactory.getInstance(ALGORITHM);
			}
			byte[] lKeyData = KeyHelper.readKeyFromStream(pInputStream);
			X509EncodedKeySpec lKeySpec = new X509EncodedKeySpec(lKeyData);
			lRet = lKeyFactory.generatePublic(lKeySpec);
		} catch (NoSuchProviderException lEx) {
			lEx.printStackTrace();
		} catch (NoSuchAlgorithmException lEx) {
			lEx.printStackTrace();
		} catch (InvalidKeySpecException lEx) {
			lEx.printStackTrace();
		}
		return lRet;
	}

	/**
	 * Cuts text into blockSize chunks and runs doFinal on each, so 250 bytes with a block size of
	 * 100 go through as 100, 100 and 50. For decryption the chunks have to line up with the
	 * encrypted outputs, so the block size reported in decrypt mode must equal each encrypted
	 * chunk's length. An empty text gives an empty result.
	 */
	public byte[] crypt(Cipher cipher, Key key, byte[] text, int type)
			throws InvalidKeyException, IOException, BadPaddingException, IllegalBlockSizeException {
		cipher.init(type, key);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The block size is read after init, since it depends on the key and the mode.
		int blockSize = cipher.getBlockSize();
		int length = 0;
		for (int offset = 0; offset < text.length; offset += blockSize) {
			// The last chunk takes whatever remains, which may be shorter than blockSize.
			if ((text.length - offset) <= blockSize) {
				length = text.length - offset;
			} else {
				length = blockSize;
			}
			out.write(cipher.doFinal(text, offset, length));
		}
		out.flush();
		out.close();
		return out.toByteArray();
	}

	/**
	 * Generates and saves a pair, reloads it and warns if the reloaded keys differ, then
	 * round-trips a message through crypt without Base64.
	 */
	public void testAsymKeys() throws Exception {
		KeyPair lGeneratedPair = generateKeyPair();
	
		PublicKey lReadPublic = loadPublicKey("public.key");
		PrivateKey lReadPrivate = loadPrivateKey("private.key");
				
		if (!lGeneratedPair.getPublic().equals(lReadPublic)) {
			System.out.println("WARN: public keys do not match");
		}
		if (!lGeneratedPair.getPrivate().equals(lReadPrivate)) {
			System.out.println("WARN: private keys do not match");
		}
		
		Cipher lCipher = null;
		try {
			lCipher = Cipher.getInstance(CIPHER_ALGORITHM);
		} catch (NoSuchAlgorithmException lEx) {
			lEx.printStackTrace();
		}

		String lMessage = "Every good boy does fine.";
		// Doubling stops at 12800 characters, the first length at or above 8192, so the message
		// spans many chunks.
		while (lMessage.length() < 8 * 1024) {
			lMessage += lMessage;
		}
		
		byte[] encrypted = crypt(lCipher, lReadPrivate, lMessage.getBytes(), Cipher.ENCRYPT_MODE);
		// The raw ciphertext is printed as a String, so it is not readable text.
		System.out.println(new String(encrypted));
		byte[] decrypted = crypt(lCipher, lReadPublic, encrypted, Cipher.DECRYPT_MODE);
		System.out.println(new String(decrypted));
		if (!lMessage.equals(new String(decrypted))) {
			System.out.println("decrypted message should equal encrypted one");
		}
	}
	
	/**
	 * Running the test overwrites private.key and public.key in the working directory.
	 */
	public static void main(String[] pArgs) {
		try {
			RSAProvider lMe = new RSAProvider();
			lMe.testAsymKeys();
		} catch (Exception lEx) {
			lEx.printStackTrace();
		}
	}

}
