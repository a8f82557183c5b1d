/*
 * Tells whether a string is a mainland mobile number; null gives false rather than an exception.
 */
package com.dranezo.unit;

import java.util.regex.Pattern;

public class StringUtils {

	// Mainland mobile numbers: 11 digits starting with 13-19.
	private final static Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isMobile(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}
}
