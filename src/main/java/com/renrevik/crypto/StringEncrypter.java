/*
 * Subclass of StringCryptography whose constructors configure the inherited cipher through its
 * setup method.
 */
package com.renrevik.crypto;

public class StringEncrypter extends StringCryptography {
    public StringEncrypter() {
    }

    public StringEncrypter(String encryptionScheme) throws CryptographyException {
        
        // The implicit super() call has already set up triple DES with the default key, and this
        // call replaces that setup with the requested scheme.
        super.setup(encryptionScheme,DEFAULT_KEY) ;
    }

    public StringEncrypter(String encryptionScheme, String encryptionKey) throws CryptographyException {
        super.setup(encryptionScheme,encryptionKey);
    }
}
