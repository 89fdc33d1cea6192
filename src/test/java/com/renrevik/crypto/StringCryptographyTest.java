/*
 * Tests StringCryptography and its subclass StringEncrypter. It covers the command-line main,
 * round trips under each scheme with the default key or an own key, detection of already encrypted
 * text, and rejection of plain text and short keys.
 */
package com.renrevik.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StringCryptographyTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Test
	public void mainEncryptsItsArgumentOrPrintsUsage() throws Exception {
		// Encrypted output has a v2_1. prefix. The ciphertext is whatever follows the input and
		// the words "resolves to".
		String lOutput = MainRunner.run(mFolder.getRoot(), StringCryptography.class.getName(), "hunter2").trim();
		assertTrue(lOutput, lOutput.startsWith("hunter2 resolves to v2_1."));
		String lEncrypted = lOutput.substring("hunter2 resolves to ".length());
		assertEquals("hunter2", new StringCryptography().decrypt(lEncrypted));

		assertEquals("usage: encryptpassword password",
				MainRunner.run(mFolder.getRoot(), StringCryptography.class.getName()).trim());
		// With the system property cmee.passwordencryption set to false, main echoes the input
		// unchanged.
		assertEquals("hunter2 resolves to hunter2", MainRunner.run(mFolder.getRoot(),
				"-Dcmee.passwordencryption=false", StringCryptography.class.getName(), "hunter2").trim());
	}

	@Test
	public void encryptsAndDecryptsWithEachSchemeAndKey() throws Exception {
		String lOwnKey = "an own key of twenty-four characters or more";
		// The array covers the default scheme and key, DES with the default key, triple DES with
		// an own key, and DES with an own key through the base class constructor.
		StringCryptography[] lCryptos = { new StringCryptography(), new StringEncrypter(StringCryptography.DES),
				new StringEncrypter(StringCryptography.DES_TRIPLE, lOwnKey),
				new StringCryptography(StringCryptography.DES, lOwnKey) };
		for (StringCryptography lCrypto : lCryptos) {
			String lEncrypted = lCrypto.encrypt("secret");
			assertTrue(lEncrypted, lCrypto.isEncrypted(lEncrypted));
			// Encrypting text that is already encrypted must return it unchanged, so encryption
			// can be applied repeatedly.
			assertEquals(lEncrypted, lCrypto.encrypt(lEncrypted));
			assertEquals("secret", lCrypto.decrypt(lEncrypted));
		}
		// The default instance and the own-key triple DES instance must give different ciphertext
		// for the same input.
		assertNotEquals(lCryptos[0].encrypt("secret"), lCryptos[2].encrypt("secret"));
		// Non-ASCII characters must survive the round trip.
		assertEquals("p\u00e4ssw\u00f6rd", lCryptos[0].decrypt(lCryptos[0].encrypt("p\u00e4ssw\u00f6rd")));
		// The prefix only counts at the start of the string, not inside it.
		assertFalse(lCryptos[0].isEncrypted("secret v2_1.x"));
	}

	@Test
	public void rejectsPlainTextAndShortKeys() throws Exception {
		try {
			new StringCryptography().decrypt("secret");
			fail("plain text decrypted");
		} catch (StringCryptography.CryptographyException lEx) {
			assertEquals("String expected to be encrypted", lEx.getMessage());
		}
		try {
			// A short triple DES key is rejected with IllegalArgumentException. The mEnabled check
			// shows the failure leaves the shared static switch on.
			new StringEncrypter(StringCryptography.DES_TRIPLE, "short key");
			fail("short key taken");
		} catch (IllegalArgumentException lEx) {
			assertTrue(StringCryptography.mEnabled);
		}
	}
}
