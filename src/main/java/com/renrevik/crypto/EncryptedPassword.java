package com.renrevik.crypto;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.util.Properties;

/**
 * Encrypted Password class that encrypts password given as String using a one-way hash algorithm.
 * This class makes use of an underlying message digester implementation that is not
 * specified in this class. To provide a message digester implementation to this class, set 
 * the value of the <code>crypto.providerclassname</code> property in <code>flcrypto.properties</code>
 * to the fully qualified name of a class that implements the provider interface.
 * If one is not specified, a default Sun implementation class is used.
 * The digest method used by this class to perform the one-way hash algorithm must 
 * be one supported by the provider named in <code>crypto.providername</code>.
 *
*/
public class EncryptedPassword {
	private MessageDigest	_messageDigest = null;
	
	private final String DEF_PROPERTIES_FILE_NAME = "flcrypto.properties";
	private final String DEF_PROVIDER_NAME = "SUN";
	private final String DEF_DIGEST_METHOD = "SHA";
	
	
	// version tag of the form vX_Y where X is the major version and Y is the minor version,
	// prefixed to every digest
	private final String ENCRYPTEDPASSWORD_VERSION = "v1_1.";
	/**
	 * Constructor with no params, defaults to using "flcrypto.properties" as the properties file
	 */
	public EncryptedPassword () throws Exception {
		this((String)null);
	}
	/**
	 * Constructor that takes properties filename. If null passed, default is used.
	 */
	public EncryptedPassword (String propsFileName) throws Exception {
		try {
			Properties props = new Properties();
			if ((propsFileName == null) || (propsFileName.trim().equals(""))) {
				URL url = this.getClass().getResource("/"+DEF_PROPERTIES_FILE_NAME);
				if (url != null) {
					InputStream stream = null;
					try {
						stream = url.openStream(); 
						props.load(stream);
					} finally {
						if (stream != null) {
							stream.close();
						}
					}
				}
			} else {
				InputStream stream = null;
				try {
					stream = new FileInputStream(propsFileName);
					props.load(stream);
				} finally {
					if (stream != null) {
						stream.close();
					}
				}
			}
			constructor(props);
		} catch (FileNotFoundException e) {
			throw new Exception("Encrypted Password properties file '"+((propsFileName == null) ? "/"+DEF_PROPERTIES_FILE_NAME:propsFileName)+"' not found",e);
		}
	}
	/*
	 * Constructor that takes Properties object
	 */
	public EncryptedPassword (Properties props) throws Exception {
		constructor(props);
	}
	/**
	 * Create digest of input password string.
	 * Returns digest of password as a String
	 */
	public String digest (String password) throws DigestException {
		String 	encryptedPassword = null;
		// a null password is not digested
		if (password != null) {
			encryptedPassword = byteArrayToHexString(_messageDigest.digest(password.getBytes()));
		}
		// append the version to the password before returning
		encryptedPassword = ENCRYPTEDPASSWORD_VERSION + encryptedPassword ;
		
		return encryptedPassword;
	}
	
	/*
	 * Internally implemented constructor
	 */
	private void constructor (Properties props) throws Exception {
		String 	providerClassName = props.getProperty("crypto.providerclassname", "");
		String 	providerName = props.getProperty("crypto.providername",DEF_PROVIDER_NAME);
		String 	digestMethod = props.getProperty("crypto.digestmethod",DEF_DIGEST_METHOD);
		try {
			// if provider class name is not specified, the named provider must already be registered
			if ((providerClassName != null) && !(providerClassName.trim().equals(""))) {
				Security.addProvider((Provider)(Class.forName(providerClassName).newInstance()));
			}
			
			_messageDigest = MessageDigest.getInstance(digestMethod,providerName);
		} catch (ClassNotFoundException e) {
			throw new Exception("Provider class named '"+providerClassName+"' not found");
		} catch (NoSuchProviderException e) {
			throw new Exception("Provider named '"+providerName+"' not found");
		} catch (NoSuchAlgorithmException e) {
			throw new Exception("Message digest method '"+digestMethod+"' is not available from the provider named '"+providerName+"'");
		} 
	}
	
	/**
	 * If input hex string is one char long, make it two chars by prepending a "0".
	 */
	private String getDoubleHexValue (String hexNumber) {
		if (hexNumber.length()==1) {
			return "0" + hexNumber;
		}
		return hexNumber;
	}
	
	/**
	 * Hex dump of digested byte array as a String.
	 */
	private String byteArrayToHexString(byte[] bytes) {
		StringBuffer hexDump = new StringBuffer();
		for (int i=0; i<bytes.length; i++) {
			if (bytes[i] < 0) {
				hexDump.append(getDoubleHexValue(Integer.toHexString(256-Math.abs(bytes[i]))).toUpperCase());
			} else {
				hexDump.append(getDoubleHexValue(Integer.toHexString(bytes[i])).toUpperCase());
			}
		}
		return hexDump.toString();
	}
	
	/**
	 * Test main
	 */
	public static void main(String[] args) {
		try {
			EncryptedPassword ep = new EncryptedPassword();
			String foo = ep.digest("hello");
			String bar = ep.digest("hello");
			System.out.println("foo:"+foo.length()+":"+foo+":");
			System.out.println("bar:"+bar.length()+":"+bar+":");
			
			if (foo.equals(bar))
				System.out.println("foo equals bar");
			else
				System.out.println("foo does not equal bar");

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
	

}
