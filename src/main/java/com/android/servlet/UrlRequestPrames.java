/*
 * Builds the ts and key values for requests. returnDate formats the device's current local time,
 * and relKeyString hashes that stamp with a flag digit, so both sides can derive the same key from
 * ts.
 */
package com.android.servlet;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The time stamp and key sent with every request. The station server recomputes the key from
 * the time stamp it receives.
 */
public class UrlRequestPrames {

	/**
	 * Now as "yyyyMMddHHmmss".
	 */
	public static String returnDate() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	/**
	 * Lowercase hex MD5 of the date followed by the flag digit: 0 for requests, 1 for photo
	 * uploads.
	 */
	public static String relKeyString(String date, int flag) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			StringBuilder sb = new StringBuilder();
			// A 14-digit stamp with flag 1 hashes the 15-character text stamp+"1". Each of the 16
			// digest bytes becomes two hex digits, giving 32 characters, and the & 0xff keeps
			// negative bytes from printing as ffffff.. values.
			for (byte b : md5.digest((date + flag).getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			// MD5 and UTF-8 are required on every Java platform, so this branch is not expected;
			// it is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
}
