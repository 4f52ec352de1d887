/*
 * Reads an encrypted stream fully into memory, decrypts it with AES using a key built from a
 * string's bytes, and decodes the plaintext as a Bitmap. readAll supplies the ciphertext to
 * decryptBitmap, which turns any exception into a null result.
 */
package net.tk.batchuhot.c.crypto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BitmapDecryptor {

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1; on IOException it returns
	 * whatever was read up to that point instead of failing.
	 */
	private static byte[] readAll(InputStream in) {

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int nRead;
		byte[] data = new byte[1024];

		try {
			while ((nRead = in.read(data, 0, data.length)) != -1) {
				out.write(data, 0, nRead);
			}

			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return out.toByteArray();
	}

	// Decrypts AES-encrypted image data and decodes it; null on any failure
	public static Bitmap decryptBitmap(String skey, InputStream in) {

		try {
			// The key's byte count must be a valid AES key size, e.g. a 16-character ASCII string
			// gives 16 bytes; any other size makes init throw, so null is returned.
			byte[] rawKey = skey.getBytes();
			SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			byte[] decrypted = cipher.doFinal(readAll(in));
			return BitmapFactory.decodeByteArray(decrypted, 0, decrypted.length);
		} catch (Exception e) {
			Log.d("TAG", "DecryptBitmap - Exception");
		}
		return null;
	}

	public BitmapDecryptor() {
	}

}
