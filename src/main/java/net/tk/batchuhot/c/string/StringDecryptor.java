/*
 * Passes a string's bytes through a_2.a and builds a String from the returned bytes.
 */
package net.tk.batchuhot.c.string;

public class StringDecryptor {

	public static String decrypt(String str) {
		byte[] bytes = a.a.a.a.a.a_2.a(str.getBytes());
		return new String(bytes);
	}

}
