/*
 * Hex-encodes an MD5 digest; %032x pads with leading zeros, so the result is always 32 characters.
 */
package com.dorvenia.tcp.util;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * MD5工具
 *
 */
public class Md5Util {
	/**
	 * 32位小写MD5
	 */
	public static String getMd5(String str) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes());
		return String.format("%032x", new BigInteger(1, digest));
	}
}
