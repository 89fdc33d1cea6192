/*
 * Checks that validateChecksum accepts the resource signed.txt and rejects tampered.txt, both
 * looked up by name.
 */
package com.renrevik.crypto.validator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SignatureValidatorTest {

	@Test
	public void validatesChecksumOfResource() throws Exception {
		SignatureValidator lValidator = new SignatureValidator();
		assertTrue(lValidator.validateChecksum("signed.txt"));
		assertFalse(lValidator.validateChecksum("tampered.txt"));
	}
}
