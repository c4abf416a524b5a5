// Stand-in for the maker's class com.syretec.javux.util.code.Md5, whose library no registry serves:
// the MD5 digest of a text, handed on to java.security.MessageDigest.
package com.syretec.javux.util.code;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {
	/** The MD5 of the text's UTF-8 bytes as 32 lower-case hex digits. */
	public static String transform(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder(32);
			for (byte b : digest) {
				hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
