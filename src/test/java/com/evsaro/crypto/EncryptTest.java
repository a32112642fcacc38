/*
 * Checks that Encrypt is deterministic and case sensitive. Encrypting the same answer twice gives
 * equal text, a differently cased answer does not, and decrypt restores the original.
 */
package com.evsaro.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class EncryptTest {

	/* validateCRVals compares encrypt(typed answer) with the answer stored at registration */
	@Test
	public void sameAnswerGivesSameCipherTextAndAnotherDoesNot() throws Exception {
		String stored = new Encrypt().encrypt("Rex the dog");

		assertEquals(stored, new Encrypt().encrypt("Rex the dog"));
		assertNotEquals(stored, new Encrypt().encrypt("rex the dog"));
		assertEquals("Rex the dog", new Encrypt().decrypt(stored));
	}
}
