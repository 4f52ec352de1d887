package a.a.a.a.a;

/**
 * Stand-in for the decoder, kept under its obfuscated name a.a.a.a.a.a_2, that the shipped text
 * was once hidden with: it is not rebuilt. a() hands the bytes back unchanged, and the data here
 * holds plain text.
 */
public class a_2 {

    public static byte[] a(byte[] bytes) {
        return bytes;
    }
}
