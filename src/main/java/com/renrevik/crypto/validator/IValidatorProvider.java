/*
 * Contract for providers that turn a key stream plus a source stream into encoded or decoded text.
 */
package com.renrevik.crypto.validator;

import java.io.InputStream;

public interface IValidatorProvider {
	
	public String encodeStream(InputStream pEncodeKey, InputStream pSource)
		throws ValidationException;

	public String decodeStream(InputStream pDecodeKey, InputStream pSource)
			throws ValidationException;

}
