/*
 * Builds random passwords from one SecureRandom that all calls share. The character sets leave out
 * I, O, l, 0 and 1.
 */
package com.evsaro.util;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Generated passwords follow the password policy page: 8 to 12 characters,
 * with upper and lower case letters and a digit.
 */
public class PasswordUtil {

	private static final String UPPER = "ABCDEFGHJKLMNPQRSTUVWXYZ";
	private static final String LOWER = "abcdefghijkmnopqrstuvwxyz";
	private static final String DIGITS = "23456789";
	private static final String ALL = UPPER + LOWER + DIGITS;

	private static final SecureRandom random = new SecureRandom();

	public static String getRandomPassword() {
		// nextInt(5) gives 0 to 4, so the length runs from 8 to 12.
		int length = 8 + random.nextInt(5);
		List<Character> chars = new ArrayList<Character>();
		// One upper-case letter, one lower-case letter and one digit are added first, so each
		// class is present whatever the random fill draws. The shuffle then mixes these three in
		// among the rest.
		chars.add(UPPER.charAt(random.nextInt(UPPER.length())));
		chars.add(LOWER.charAt(random.nextInt(LOWER.length())));
		chars.add(DIGITS.charAt(random.nextInt(DIGITS.length())));
		while (chars.size() < length) {
			chars.add(ALL.charAt(random.nextInt(ALL.length())));
		}
		Collections.shuffle(chars, random);
		StringBuilder password = new StringBuilder();
		for (Character c : chars) {
			password.append(c);
		}
		return password.toString();
	}
}
