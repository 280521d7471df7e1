/*
 * Round-trips Serializable objects through standard Java object streams, storing each byte as two
 * lowercase letters. Any failure is swallowed, so deserialize then yields null and serialize
 * yields null, while a null object gives an empty string.
 */
package com.pellerex.chat.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serializes any object which implements Serializable into a string of the
 * letters 'a' to 'p' (one letter per 4 bits) and deserializes it back.
 */
public final class ObjectCodec {
	public static Object deserialize(String inString) {
		if (inString == null || inString.length() == 0){
			return null;
		}
		Object result = null;
		try {
			ByteArrayInputStream byteInput = new ByteArrayInputStream(
					fromHex(inString));
			ObjectInputStream in = new ObjectInputStream(byteInput);
			result = in.readObject();
		} catch (Exception ex) {
		}
		return result;
	}

	public static String serialize(Serializable object) {
		if (object == null){
			return "";
		}
		String result = null;
		try {
			ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(byteOutput);
			out.writeObject(object);
			out.close();
			result = toHex(byteOutput.toByteArray());
		} catch (Exception ex) {
		}
		return result;
	}

	/**
	 * Each byte splits into high and low 4-bit halves, each added to 97 ('a'); the mask keeps
	 * negative bytes in range, e.g. 0x3C gives 3 and 12, so "dm".
	 */
	private static String toHex(byte[] in) {
		StringBuffer out = new StringBuffer();
		for (int n = 0; n < in.length; n++) {
			int hi = (in[n] >> 4) & 0x0F;
			int lo = in[n] & 0x0F;
			out.append((char) (hi + 97)).append((char) (lo + 97));
		}
		return out.toString();
	}

	private static byte[] fromHex(String in) {
		// An odd-length string makes charAt(n + 1) throw on the last pair, which deserialize
		// catches and turns into null.
		byte[] out = new byte[in.length() / 2];
		for (int n = 0; n < in.length(); n += 2) {
			out[n / 2] = (byte) ((in.charAt(n) - 97) << 4);
			out[n / 2] += (in.charAt(n + 1) - 97);
		}
		return out;
	}

}
