/*
 * Converts text to and from Base64 over UTF-8 bytes. Encoding emits a single line, and decoding
 * returns an empty string for null, empty or invalid input.
 */
package com.xq.zysmb.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * UTF-8 文本与 Base64 的互转
 */
public class EncryptUtil {

	public static String encryptBASE64(String text) {
		// NO_WRAP keeps the output free of line breaks.
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	/** 不是 Base64 的文本解出空串 */
	public static String decryptBASE64(String text) {
		if (text == null || text.equals("")) {
			return "";
		}
		try {
			return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			TagUtil.TagError(e.toString());
			return "";
		}
	}
}
