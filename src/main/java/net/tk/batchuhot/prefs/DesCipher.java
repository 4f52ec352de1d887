package net.tk.batchuhot.prefs;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * Each direction keeps its own Cipher, initialised once with the same key, so decrypt reverses
 * encrypt.
 */
public class DesCipher {
    Cipher encryptor, decryptor;

    public DesCipher(SecretKey key) throws Exception {

        encryptor = Cipher.getInstance("DES");
        decryptor = Cipher.getInstance("DES");
        encryptor.init(Cipher.ENCRYPT_MODE, key);
        decryptor.init(Cipher.DECRYPT_MODE, key);
    }

    public String encrypt(String str) throws Exception {
        //Encode the string into bytes using utf-8
        byte[] utf8 = str.getBytes("UTF8");
        //Encrypt
        byte[] enc = encryptor.doFinal(utf8);
        //Encode bytes to base64 to get a string
        return Base64.encodeToString(enc, Base64.DEFAULT);
    }

    /**
     * The input must be Base64 from encrypt with the same key; anything else throws.
     */
    public String decrypt(String str) throws Exception {
        //Decode base64 to get bytes
        byte[] dec = Base64.decode(str.getBytes(), Base64.DEFAULT);
        //Decrypt
        byte[] utf8 = decryptor.doFinal(dec);
        //Decode using utf-8
        return new String(utf8, "UTF8");
    }
}
