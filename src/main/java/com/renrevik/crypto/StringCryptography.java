package com.renrevik.crypto;

import com.renrevik.crypto.util.Base64;

import org.apache.log4j.Category;

import java.io.UnsupportedEncodingException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

/**
 * This class can be used to encrypt and decyrpt Strings using a DES 
 * encrytion/decryption scheme. JCE supplies the 
 * implementation for the algorithms. Under Java 1.3.x ensure you have JCE enabled. 
 *  
 * <p/>
 * This class generates a string that always starts with <code>v2_1.</code>. 
 * If an un-encrypted String is passed to {@link StringCryptography#decrypt(String)}, a
 * {@link CryptographyException} will be thrown.
 * <p/>
 * The String to be encrypted or decrypted must be in {@link String} format (UTF-8
 * encoded).
 * 
 */
public class StringCryptography {

	/**
	 * The default key to use for this class. If you install a new default to
	 * this class, the old key will be unable to decrypt your
	 * original data, so you are stuck with using your own implementation of the
	 * key.
	 */
	public static final String	DEFAULT_KEY		= "Lorem ipsum dolor sit amet, consectetuer adipiscing elit";
	/**
	 * The 3DES encryption scheme.
	 */
	public static final String	DES_TRIPLE		= "DESede";
	/**
	 * The DES encryption scheme.
	 */
	public static final String	DES				= "DES";
	/**
	 * The Unicode format to be used for getBytes and new String operations
	 */
    private static final String UNICODE_FORMAT = "UTF8";
	/**
	 * A reference to a Logger.
	 */
	public static Category		log				= Category.getInstance(StringCryptography.class);
	/**
	 * The type of encryption scheme being used.
	 */
	private SecretKeyFactory	mKeyFactory;
	/**
	 * The cipher to use for encryption and decryption.
	 */
	private Cipher				mCipher;
	/**
	 * The specs for the encryption.
	 */
	private KeySpec				mKeySpec;
	/**
	 * When false, we aren't really performing any encryption.
	 */
	public static boolean		mEnabled		= true;

	/**
	 * The prefix marking encrypted strings.
	 */
	public final static String CRYPTOGRAPHY_VERSION = "v2_1.";
	
	
	static {
		mEnabled = System.getProperty( "cmee.passwordencryption", "true" )
							.toLowerCase()
							.equals( "true" );
	}

	/**
	 * Ensure the class always starts up.
	 */
	public StringCryptography() {
		try {
			setup(DES_TRIPLE, DEFAULT_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * CryptographyException Exception Class
	 * 
	 * 
	 */
	public static class CryptographyException extends Exception {
		private static final long serialVersionUID = 1L;
		/**
		 * Constructor
		 * 
		 * @param t
		 */
		public CryptographyException(Throwable t) {
			super(t.getMessage());
		}
		/**
		 * Constructor
		 * 
		 * @param message
		 */
		public CryptographyException(String message) {
			super(message);
		}
	}

	/**
	 * Creates a StringCryptography. Requires the type of encryption scheme to
	 * use. Uses the DEFAULT_KEY provided by this class.
	 * 
	 * @param encryptionScheme
	 * @see #DEFAULT_KEY
	 * @throws CryptographyException
	 */
	public StringCryptography(String encryptionScheme) throws CryptographyException {
		setup(encryptionScheme, DEFAULT_KEY);
	}

	/**
	 * Creates a StringCryptography. Requires the type of encryption scheme to
	 * use and the encryption key.
	 * 
	 * @param encryptionScheme
	 * @param encryptionKey
	 * @throws CryptographyException
	 */
	public StringCryptography(String encryptionScheme, String encryptionKey) throws CryptographyException {
		setup(encryptionScheme, encryptionKey);
	}

	/**
	 * Setup the cryptography.
	 * 
	 * @param encryptionScheme
	 * @param encryptionKey
	 * @throws CryptographyException
	 */
	public void setup(String encryptionScheme, String encryptionKey) throws CryptographyException {

		if (!mEnabled)
			return;
		if (encryptionKey == null)
			throw new IllegalArgumentException("Encryption key must not be null.");
		if (encryptionKey.trim().length() < 24)
			throw new IllegalArgumentException("Encryption key must not be less than 24 characters.");

		try {
			byte[] keyAsBytes = encryptionKey.getBytes(UNICODE_FORMAT);

			if (encryptionScheme.equals(DES_TRIPLE)) {
				mKeySpec = new DESedeKeySpec(keyAsBytes);
			} else if (encryptionScheme.equals(DES)) {
				mKeySpec = new DESKeySpec(keyAsBytes);
			} else {
				throw new IllegalArgumentException("Unsupported encryption scheme: " + encryptionScheme);
			}

			mKeyFactory = SecretKeyFactory.getInstance(encryptionScheme);
			mCipher = Cipher.getInstance(encryptionScheme);
		} catch (NoClassDefFoundError err) {
			log.error("3DES encryption is not available.  You may be running JDK 1.3.x without JCE enabled.");
			mEnabled = false;
			err.printStackTrace();
		} catch (Exception e) {
			mEnabled = false;
			throw new CryptographyException(e);
		}
	}

	/**
	 * Encrypt the provided String and return the Base64 encoded, encrypted
	 * String.
	 * 
	 * @param plainText
	 * @return String
	 * @throws CryptographyException
	 */
	public String encrypt(String plainText) throws CryptographyException {
		if (!mEnabled)
			return plainText;
		if (plainText == null || plainText.trim().length() == 0)
			return plainText;
		if ( plainText.equals(CRYPTOGRAPHY_VERSION)) {
			return "";
		}		 

		// Make sure we don't double encrypt
		if (isEncrypted(plainText))
			return plainText;

		try {
			SecretKey key = mKeyFactory.generateSecret(mKeySpec);
			mCipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] cipherBytes = mCipher.doFinal(plainText.getBytes(UNICODE_FORMAT));

			return CRYPTOGRAPHY_VERSION + new String(Base64.encode(cipherBytes));
		} catch (Exception e) {
			throw new CryptographyException(e);
		}
	}

	/**
	 * Determines if a given string has the encrypted flag set.
	 * 
	 * @param testString
	 * @return boolean
	 */
	public boolean isEncrypted(String testString) {
		if (testString == null || testString.trim().length() <= 0)
			return false;
		
		// Only a leading version tag marks a string as encrypted; an un-encrypted password
		// that contains the version tag in the middle (ie, passwordwith v2_1.some_value_)
		// won't be considered encrypted.
		return testString.startsWith(CRYPTOGRAPHY_VERSION);
	}

	/**
	 * Decrypt the provided String.
	 * 
	 * @param encryptedText
	 * @return String
	 * @throws CryptographyException
	 */
	
	public String decrypt(String encryptedText) throws CryptographyException {
		if (!mEnabled)
			return encryptedText;
		if (encryptedText == null || encryptedText.trim().length() <= 0)
			return encryptedText;

		// Make sure the string is encrypted before trying to decrypt it.
		if (!encryptedText.startsWith(CRYPTOGRAPHY_VERSION))
			throw new CryptographyException("String expected to be encrypted");
		encryptedText = encryptedText.substring(CRYPTOGRAPHY_VERSION.length());

		try {
			SecretKey key = mKeyFactory.generateSecret(mKeySpec);
			mCipher.init(Cipher.DECRYPT_MODE, key);
			byte[] cleartext = mCipher.doFinal(Base64.decode(encryptedText.getBytes()));

			// this is necessary so that the buffer is a String
			return convertToString(cleartext);
		} catch (Exception e) {
			throw new CryptographyException(e);
		}
	}

	/**
	 * Converts UTF-8 bytes to String characters.
	 * 
	 * @param bytes
	 * @return String
	 * @throws UnsupportedEncodingException
	 */
	private static String convertToString(byte[] bytes) throws UnsupportedEncodingException {
		return new String(bytes, UNICODE_FORMAT);
	}
	public static void main(String[] args) {

		try {
			if (args.length != 1) {
				System.out.println("usage: encryptpassword password");
				System.exit(0);
			}
			StringCryptography me = new StringCryptography();
			String pass = args[0];
			String result = me.encrypt(pass);
			System.out.println(pass + " resolves to " + result);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
