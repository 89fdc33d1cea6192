/*
 * Hands encoding and decoding to a provider created by reflection from the class name in PROVIDER.
 * If creating it fails, the error is printed and mProvider stays null, so each later call throws
 * ValidationException.
 */
package com.renrevik.crypto.validator;

import java.io.InputStream;

public class FileValidator {
	
	static final String PROVIDER = "com.renrevik.crypto.validator.DESedeProvider";
	IValidatorProvider mProvider = null;
	
	public FileValidator() {
		try {
			// The named class needs a public no-argument constructor for newInstance to succeed.
			mProvider = (IValidatorProvider) Class.forName(PROVIDER).newInstance();
		} catch (ClassNotFoundException lEx) {
			lEx.printStackTrace();
		} catch (IllegalAccessException lEx) {
			lEx.printStackTrace();
		} catch (InstantiationException lEx) {
			lEx.printStackTrace();
		}
	}

	public String encodeStream(InputStream pEncodeKey, InputStream pSource)
			throws ValidationException {
		if (mProvider == null) {
			throw new ValidationException("Unable to find provider!");
		}
		return mProvider.encodeStream(pEncodeKey, pSource);
	}

	public String decodeStream(InputStream pDecodeKey, InputStream pSource)
			throws ValidationException {
		if (mProvider == null) {
			throw new ValidationException("Unable to find provider!");
		}
		return mProvider.decodeStream(pDecodeKey, pSource);
	}

}
