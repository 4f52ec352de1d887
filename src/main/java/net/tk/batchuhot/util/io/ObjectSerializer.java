/*
 * Both directions work entirely in memory. Serialize writes the object graph into a byte array and
 * encodes it without line breaks. Deserialize reverses this and turns a Base64 decoding error into
 * IOException, so callers handle only one failure type.
 */
package net.tk.batchuhot.util.io;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a Serializable object into text for the preferences and back: Java serialization, then
 * Base64. Null in gives null out both ways.
 */
public class ObjectSerializer {

	public static String serialize(Serializable object) throws IOException {
		if (object == null) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		// Closing flushes the object stream's buffered bytes into the array; reading the array
		// before this could miss the end of the data.
		out.close();
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Text that is not Base64 or not a serialized object throws IOException; a class that no
	 * longer exists throws ClassNotFoundException.
	 */
	public static Object deserialize(String text) throws IOException, ClassNotFoundException {
		if (text == null) {
			return null;
		}
		byte[] data;
		try {
			data = Base64.decode(text, Base64.NO_WRAP);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
