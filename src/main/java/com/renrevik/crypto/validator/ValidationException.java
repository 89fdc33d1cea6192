/*
 * Checked exception with a message and an optional cause; the tests expect it when stream decoding
 * fails.
 */
package com.renrevik.crypto.validator;

public class ValidationException extends Exception {
	private static final long serialVersionUID = 1L;

	public ValidationException(String pMessage) {
		super(pMessage);
	}

	public ValidationException(String pMessage, Throwable pCause) {
		super(pMessage, pCause);
	}
}
