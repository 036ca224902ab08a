package com.prilavia.littlebee.util;

import java.io.UnsupportedEncodingException;

/**
 * Base64 编码帮助类.
 */
public class Base64Encoder {
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	private static char[] ALPHABET;

	// decode map
	private static byte[] DECODE_TABLE;
	// init alphabet
	static {
		int i = 0;
		ALPHABET = new char[64];
		for (char ch = 'A'; ch <= 'Z'; ch++) {
			ALPHABET[i++] = ch;
		}
		for (char ch = 'a'; ch <= 'z'; ch++) {
			ALPHABET[i++] = ch;
		}
		for (char ch = '0'; ch <= '9'; ch++) {
			ALPHABET[i++] = ch;
		}
		ALPHABET[i++] = '+';
		ALPHABET[i] = '/';
	}
	// init decode map
	static {
		// ASCII-indexed reverse map, where -1 marks characters outside the alphabet. This block
		// must follow the alphabet block because static initializers run in textual order.
		DECODE_TABLE = new byte[128];
		for (int i = 0; i < DECODE_TABLE.length; i++) {
			DECODE_TABLE[i] = -1;
		}
		// A byte index is enough because the alphabet has exactly 64 entries.
		for (byte i = 0; i < ALPHABET.length; i++) {
			DECODE_TABLE[ALPHABET[i]] = i;
		}
	}

	/**
	 * 将字符串按 GBK 编码后做 Base64 编码.
	 * 
	 * @param name
	 *            the string to encode
	 * @return encoded data
	 */
	public static String encodeGbkString(String name) {
		// Returns "" if the platform does not support the GBK charset.
		String enc = "";
		try {
			enc = new String(Base64Encoder.encode(name.getBytes("GBK")));
		} catch (UnsupportedEncodingException e) {
			System.err.println(e.toString());
		}
		return enc;
	}

	/**
	 * Encodes a byte array into Base64 notation.
	 * 
	 * @param source
	 *            The data to convert
	 */
	public static char[] encode(byte[] source) {
		return encodeBytes(source, 0, source.length);
	}

	/**
	 * Encodes a byte array into Base64 notation.
	 * 
	 * @param source
	 *            The data to convert
	 * @param start
	 *            The index to begin encoding at
	 * @param len
	 *            The number of bytes to encode
	 */
	public static char[] encodeBytes(byte[] source, int start, int len) {
		// number of output chars before the '=' padding
		int len43 = (len * 4 + 2) / 3;
		// Output is rounded up to whole 4-char groups. For len=4 there are 8 chars and len43=6, so
		// the last two are '='. For len=0 the loop never runs.
		char[] outBuff = new char[((len + 2) / 3) * 4]; // Main encoding loop
		for (int i = start, j = 0; j < outBuff.length;) {
			int b0 = source[i++] & 0xff;
			// Bytes past the end read as zero so the last group can still be built. The chars they
			// affect fall at or beyond len43 and become '='.
			int b1 = (i < len + start) ? source[i++] & 0xff : 0;
			int b2 = (i < len + start) ? source[i++] & 0xff : 0;
			int bits = b0 >>> 2;
			outBuff[j++] = ALPHABET[bits];
			bits = (b0 & 3) << 4 | b1 >>> 4;
			outBuff[j++] = ALPHABET[bits];
			bits = (b1 & 0xf) << 2 | b2 >>> 6;
			outBuff[j] = (j < len43) ? ALPHABET[bits] : '=';
			j++;
			bits = b2 & 0x3f;
			outBuff[j] = (j < len43) ? ALPHABET[bits] : '=';
			j++;
		}
		return outBuff;
	}
}
