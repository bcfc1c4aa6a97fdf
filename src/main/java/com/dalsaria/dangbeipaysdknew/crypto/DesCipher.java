/*
 * Static helpers encrypt and decrypt with DES in CBC mode with PKCS5 padding, and carry ciphertext
 * as Base64 text through Base64Coder. encrypt and decrypt take the key as a string whose bytes
 * build a DESKeySpec. encryptString and decryptString wrap them with a fixed key and convert
 * between plain text and Base64. Failures are logged through PayLogUtils or swallowed rather than
 * thrown.
 */
package com.dalsaria.dangbeipaysdknew.crypto;

import com.dalsaria.dangbeipaysdknew.http.PayLogUtils;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCipher {
    public DesCipher() {
    }

    public static String encryptString(String strToBeEncrypt) {
        // getBytes uses the platform default charset, and decryptString rebuilds text with the
        // same default, so both ends must share that charset to round-trip.
        return encrypt("", strToBeEncrypt.getBytes());
    }

    public static String encrypt(String keystring, byte[] bytes) {
        // Stays empty if any step throws, so callers receive an empty string instead of an
        // exception.
        String base64String = "";
        try {
            DESKeySpec desKey = new DESKeySpec(keystring.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(desKey);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            IvParameterSpec igc = new IvParameterSpec("".getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, securekey, igc);
            // Under PKCS5 padding, doFinal pads the input to a multiple of the 8-byte DES block
            // before encrypting.
            byte[] result = cipher.doFinal(bytes);
            base64String = Base64Coder.encode(result);

        } catch (Exception e) {
            e.printStackTrace();
            PayLogUtils.d("encode Exception : " + e.toString());
        }
        return base64String;
    }

    public static byte[] decrypt(String key, byte[] src) {
        // Returns null when key setup, the padding check or decryption fails.
        byte[] ret = null;

        try {

            SecureRandom sr = new SecureRandom();
            DESKeySpec desKey = new DESKeySpec(key.getBytes());
            //创建一个密匙工厂，然后用它把DESKeySpec转换成
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(desKey);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            IvParameterSpec igc = new IvParameterSpec("".getBytes());
            cipher.init(Cipher.DECRYPT_MODE, securekey, igc);
            ret = cipher.doFinal(src);

        } catch (Exception e) {
            e.printStackTrace();
            PayLogUtils.d("decode Exception : " + e.toString());
        }
        return ret;
    }

    /**
     * Base64-decodes the input, decrypts it with the fixed key and builds text with the default
     * charset. Any failure, including a null result from decrypt, is caught silently and the
     * initial empty value is returned.
     */
    public static String decryptString(String str) {
        String seceret = "";
        try {
            byte[] result = null;
            if ((System.getProperty("os.name")) != null
                    && (System.getProperty("os.name").equalsIgnoreCase("sunos") || System.getProperty("os.name")
                    .equalsIgnoreCase("linux"))) {
                result = decrypt("", Base64Coder.decode(str));
            } else {
                result = decrypt("", Base64Coder.decode(str));
            }
            seceret = new String(result);
        } catch (Exception e) {
        }
        return seceret;
    }
}
