package com.renrevik.crypto.validator;

import com.renrevik.crypto.util.KeyHelper;

import java.io.ByteArrayOutputStream;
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
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class RSAProvider implements IValidatorProvider {

	// Security provider name; null or empty uses the default provider
	static final String PROVIDER = null;
	static final String CIPHER_ALGORITHM = "RSA/ECB/OAEPPadding";
	static final String ALGORITHM = "RSA";

	/* (non-Javadoc)
	 * @see com.renrevik.crypto.validator.IValidatorProvider#decodeStream(java.io.InputStream, java.io.InputStream)
	 */
	public String decodeStream(InputStream pDecodeKey, InputStream pSource) {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.renrevik.crypto.validator.IValidatorProvider#encodeStream(java.io.InputStream, java.io.InputStream)
	 */
	public String encodeStream(InputStream pEncodeKey, InputStream pSource) {
		return null;
	}
	
	public KeyPair generateKeyPair() {
		// Generate test keys
		KeyPairGenerator lGen = null;
		KeyPair lKeyPair = null;

		try {
			if (PROVIDER != null && !PROVIDER.equals("")) {
				lGen = KeyPairGenerator.getInstance("RSA", PROVIDER);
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
		PrivateKey lRet = null;
		KeyFactory lKeyFactory = null;
		try {
			if (PROVIDER != null && !PROVIDER.equals("")) {
				lKeyFactory = KeyFactory.getInstance(ALGORITHM, PROVIDER);
			} else {
				lKeyFactory = KeyFactory.getInstance(ALGORITHM);
			}
			byte[] lKeyData = KeyHelper.readKeyFromFile(pFilename);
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
		PublicKey lRet = null;
		KeyFactory lKeyFactory = null;

		try {
			if (PROVIDER != null && !PROVIDER.equals("")) {
				lKeyFactory = KeyFactory.getInstance(ALGORITHM, PROVIDER);
			} else {
				lKeyFactory = KeyFactory.getInstance(ALGORITHM);
			}
			byte[] lKeyData = KeyHelper.readKeyFromFile(pFilename);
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

	public byte[] crypt(Cipher cipher, Key key, byte[] text, int type) {
		ByteArrayOutputStream out = null;
		try {
			cipher.init(type, key);
			out = new ByteArrayOutputStream();
			int s = cipher.getBlockSize();
			int r = 0;
			for (int t = 0; t < text.length; t += s) {
				if ((text.length - t) <= s) {
					r = text.length - t;
				} else {
					r = s;
				}
				out.write(cipher.doFinal(text, t, r));
			}
			out.flush();
			out.close();
		} catch (InvalidKeyException lEx) {
			lEx.printStackTrace();
		} catch (IOException lEx) {
			lEx.printStackTrace();
		} catch (IllegalStateException lEx) {
			lEx.printStackTrace();
		} catch (BadPaddingException lEx) {
			lEx.printStackTrace();
		} catch (IllegalBlockSizeException lEx) {
			lEx.printStackTrace();
		}
		return out.toByteArray();
	}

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
		while (lMessage.length() < 8 * 1024) {
			lMessage += lMessage;
		}
		
		byte[] encrypted = null;
		encrypted = crypt(lCipher, lReadPrivate, lMessage.getBytes(), Cipher.ENCRYPT_MODE);
		System.out.println(new String(encrypted));
		byte[] decrypted = null;
		decrypted = crypt(lCipher, lReadPublic, encrypted, Cipher.DECRYPT_MODE);
		System.out.println(new String(decrypted));
		if (!lMessage.equals(new String(decrypted))) {
			System.out.println("decrypted message should equal encrypted one");
		}
	}
	
	public static void main(String[] lArgs) {
		try {
			RSAProvider lMe = new RSAProvider();
			lMe.testAsymKeys();
		} catch (Exception lEx) {
			lEx.printStackTrace();
		}
	}

}
