/*
 * Encrypts and decrypts whole streams with triple DES in CBC mode and PKCS#5 padding, and hands
 * back Base64 text. A key is read as hex text through KeyHelper and built into a DESede secret
 * key. The first eight bytes of that key are used as the IV, so encoding and decoding with the
 * same key file line up. encodeStream buffers the full source and encrypts it in one doFinal,
 * while decodeStream strips space characters and Base64-decodes before decrypting.
 */
package com.renrevik.crypto.validator;

import com.renrevik.crypto.util.Base64;
import com.renrevik.crypto.util.KeyHelper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DESedeProvider implements IValidatorProvider {

	// Security provider name; null or empty uses the default provider
	static final String PROVIDER = null;
	/**
	 * With PKCS5Padding the input need not fill whole 8-byte blocks: the 51201-byte test message
	 * encrypts to 51208 bytes.
	 */
	static final String CIPHER_ALGORITHM = "DESede/CBC/PKCS5Padding";
	/**
	 * Bare algorithm name for the key generator and the secret key factory, which take no mode or
	 * padding.
	 */
	static final String ALGORITHM = "DESede";

	public String encodeStream(InputStream pEncodeKey, InputStream pSource)
			throws ValidationException {
		try {
		// Any exception from key loading through Base64 encoding comes out of the catch below as a
		// ValidationException carrying the cause.
		Key lReadPrivate = loadKeyFromStream(pEncodeKey);
		if (lReadPrivate == null) {
			throw new ValidationException("Unable to load key from stream!");
		}
		Cipher lCipher = null;
		try {
			lCipher = Cipher.getInstance(CIPHER_ALGORITHM);
		} catch (NoSuchAlgorithmException lEx) {
			lEx.printStackTrace();
		}

		// The IV is taken from the first 8 bytes of the key
		byte[] lIV = new byte[8];
		// DESedeKeySpec only accepts key data of at least 24 bytes, so reading the first eight
		// encoded bytes stays in range.
		byte[] lReadPrivateBytes = lReadPrivate.getEncoded();
		for (int i = 0; i < lIV.length; i++) {
			lIV[i] = lReadPrivateBytes[i];
		}
		
		IvParameterSpec IvParameters = new IvParameterSpec(lIV);
		lCipher.init(Cipher.ENCRYPT_MODE, lReadPrivate, IvParameters);
		// The whole source is held in memory, and every byte is kept, whitespace included.
		byte[] lEncodeBuffer = KeyHelper.readByteArrayFromStream(pSource);
		byte[] encrypted = lCipher.doFinal(lEncodeBuffer);
		// The ciphertext is binary, so it is Base64-encoded into text, and decodeStream undoes
		// this before decrypting.
		String lRet = new String(Base64.encode(encrypted));

		return lRet;
		} catch (Exception lEx) {
			throw new ValidationException("Trouble encoding stream", lEx);
		}
	}

	public String decodeStream(InputStream pDecodeKey, InputStream pSource)
			throws ValidationException {
		try {
		Key lReadPublic = loadKeyFromStream(pDecodeKey);
		if (lReadPublic == null) {
			throw new ValidationException("Unable to load key from stream!");
		}
		Cipher lCipher = null;
		try {
			lCipher = Cipher.getInstance(CIPHER_ALGORITHM);
		} catch (NoSuchAlgorithmException lEx) {
			lEx.printStackTrace();
		}

		// The IV is taken from the first 8 bytes of the key
		byte[] lIV = new byte[8];
		// This must be the same IV as in encodeStream, or CBC decryption garbles the first block.
		byte[] lReadPublicBytes = lReadPublic.getEncoded();
		for (int i = 0; i < lIV.length; i++) {
			lIV[i] = lReadPublicBytes[i];
		}
		IvParameterSpec IvParameters = new IvParameterSpec(lIV);
		
		// Passing true drops the bytes that Character.isSpaceChar flags before Base64 decoding.
		byte[] lTrimmedDecodeBuffer = KeyHelper.readByteArrayFromStream(pSource, true);
		byte[] lDecodedBytes = Base64.decode(lTrimmedDecodeBuffer);
		lCipher.init(Cipher.DECRYPT_MODE, lReadPublic, IvParameters);
		byte[] decrypted = lCipher.doFinal(lDecodedBytes);
		return new String(decrypted);		
		} catch (Exception lEx) {
			throw new ValidationException("Trouble decoding stream", lEx);
		}
	}
	
	/**
	 * Since PROVIDER is null, the default provider creates the key, and any failure is printed and
	 * gives null.
	 */
	public Key generateKey() {
		// Generate a new key
		Key lRet = null;
		KeyGenerator lGenerator = null;
		try {
			if (PROVIDER != null && !PROVIDER.equals("")) {
				lGenerator = KeyGenerator.getInstance(ALGORITHM, PROVIDER);
			} else {
				lGenerator = KeyGenerator.getInstance(ALGORITHM);
			}
			lRet = lGenerator.generateKey();
		} catch (Exception lEx) {
			lEx.printStackTrace();
		}
		return lRet;
	}

	/**
	 * The file is closed after parsing, and an IOException, such as a missing file, becomes a
	 * ValidationException.
	 */
	public SecretKey loadKey(String pFilename) throws ValidationException {
		try (FileInputStream lFIS = new FileInputStream(pFilename)) {
			return loadKeyFromStream(lFIS);
		} catch (IOException lEx) {
			throw new ValidationException("Unable to load key from stream!", lEx);
		}
	}
	
	/**
	 * Turns hex key text, with whitespace ignored, into bytes and then into a secret key via
	 * DESedeKeySpec, rethrowing read, algorithm and key errors as ValidationException.
	 */
	public SecretKey loadKeyFromStream(InputStream pInputStream) throws ValidationException {
		SecretKey lRet = null;
		SecretKeyFactory lKeyFactory = null;
		try {
			if (PROVIDER != null && !PROVIDER.equals("")) {
				lKeyFactory = SecretKeyFactory.getInstance(ALGORITHM, PROVIDER);
			} else {
				lKeyFactory = SecretKeyFactory.getInstance(ALGORITHM);
			}
			byte[] lKeyData = null;
			try {
				lKeyData = KeyHelper.readKeyFromStream(pInputStream);
			} catch (Exception lEx) {
				throw new ValidationException("Unable to load key from stream!", lEx);
			}
			// Fewer than 24 bytes of key data make DESedeKeySpec throw InvalidKeyException, which
			// is caught below.
			DESedeKeySpec lKeySpec = new DESedeKeySpec(lKeyData);
			lRet = lKeyFactory.generateSecret(lKeySpec);
		} catch (NoSuchProviderException lEx) {
			throw new ValidationException("Unable to load key from stream!", lEx);
		} catch (NoSuchAlgorithmException lEx) {
			throw new ValidationException("Unable to load key from stream!", lEx);
		} catch (InvalidKeyException lEx) {
			throw new ValidationException("Unable to load key from stream!", lEx);
		} catch (InvalidKeySpecException lEx) {
			throw new ValidationException("Unable to load key from stream!", lEx);
		}
		return lRet;
	}
	
	/**
	 * Encrypts a long message with private.key, writes the Base64 to fromapp.txt in 64-character
	 * lines, then decrypts with public.key and reports whether the text matches. A match needs
	 * both files to hold the same DESede key.
	 */
	public void testSymKeys() throws Exception {
		
		InputStream lPrivateKeyInputStream = new FileInputStream("private.key");
		
		String lMessage = "Every good boy does fine.";
		// Doubling the 25-character phrase stops at 51200, the first length at or above 32768, and
		// the extra "a" makes 51201, which is not a multiple of 8.
		while (lMessage.length() < 32 * 1024) {
			lMessage += lMessage;
		}
		lMessage += "a";
		InputStream lOriginalMessageInputStream = new StringBufferInputStream(lMessage);
		String lEncodedMessage = encodeStream(lPrivateKeyInputStream, lOriginalMessageInputStream);
		System.out.println("encoded: (" + lEncodedMessage.length() + ")");
		FileOutputStream lFOS = new FileOutputStream("fromapp.txt");
		for (int i = 0; i < lEncodedMessage.length(); i+=64) {
			// The end index is clamped to the length, so 130 characters give lines of 64, 64 and
			// 2.
			String lOutLine = lEncodedMessage.substring(i, (i + 64 > lEncodedMessage.length() ? lEncodedMessage.length() : i + 64) ) + System.getProperty("line.separator");
			System.out.print(lOutLine);
			lFOS.write(lOutLine.getBytes());
		}
		lFOS.close();

		InputStream lPublicKeyInputStream = new FileInputStream("public.key");

		// Decoding reads the unsplit Base64 string, not the line-broken file.
		InputStream lEncodedMessageInputStream = new StringBufferInputStream(lEncodedMessage);
		String lDecodedMessage = decodeStream(lPublicKeyInputStream, lEncodedMessageInputStream);

		System.out.println("decoded: (" + lDecodedMessage.length() + ")" + lDecodedMessage);
		if (!lMessage.equals(lDecodedMessage)) {
			System.out.println("decrypted message should equal encrypted one");
		} else {
			System.out.println("messages compared ok!");
		}
	}
	
	public static void main(String[] pArgs) {
		try {
			DESedeProvider lMe = new DESedeProvider();
			lMe.testSymKeys();
		} catch (Exception lEx) {
			lEx.printStackTrace();
		}
	}
}
