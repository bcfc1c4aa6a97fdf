package com.dalsaria.dangbeipaysdknew.crypto;

import android.util.Base64;

/** Base64 text for DesCipher's bytes, and back. */
public class Base64Coder {

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
