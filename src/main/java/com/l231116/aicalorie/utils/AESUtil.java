/*
 * Encrypts and decrypts strings with AES and returns Base64 text. encrypt and decrypt share
 * cipherOperation, which uses the key's UTF-8 bytes directly as an AES key in ECB mode with PKCS5
 * padding. encryptV2 uses a CBC transformation with the same kind of key. encryptV3 draws a
 * 128-bit key from a KeyGenerator given a SecureRandom seeded with the key string. Base64 comes
 * from java.util.Base64, so every encoding or decoding step runs only on API 26 and above, and
 * most failures come back as null instead of an exception.
 */
package com.l231116.aicalorie.utils;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
    private static final String CHAR_SET = "UTF-8";
    private static final String KEY_ALGORITHM = "AES";
    /**
     * Transformation used by encrypt and decrypt through cipherOperation.
     */
    private static final String DEFAULT_CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";//默认的加密算法

    /**
     * AES加密操作
     */
    public static String encrypt(String content, String key) {
        try {
            // The plaintext is encoded as UTF-8 first; if the cipher fails, the null result makes
            // the Base64 call throw, and the empty catch turns that into a null return.
            byte[] iv = content.getBytes(CHAR_SET);
            byte[] encryptBytes = aesEncryptBytes(iv, key);
            // Below API 26 nothing is encoded and null is returned even when encryption succeeded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String encrypt = Base64.getEncoder().encodeToString(encryptBytes);
                return encrypt;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * AES解密操作
     */
    public static String decrypt(String encrypt, String key) {
        try {
            // Spaces are turned back into '+' and CR/LF characters are dropped, so Base64 text
            // altered in those ways still decodes.
            encrypt = encrypt.replaceAll(" ", "+");
            encrypt = encrypt.replaceAll("\r|\\r|\n|\\n", "");
            byte[] decryptBytes = new byte[0];
            // Below API 26 the input is never decoded, and an empty array is handed to the cipher.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                decryptBytes = Base64.getDecoder().decode(encrypt);
            }
            decryptBytes = aesDecryptBytes(decryptBytes, key);
            String decrypt = new String(decryptBytes, CHAR_SET);
            return decrypt;
        } catch (Exception e) {
            // Any failure, including a bad key, bad padding or a null from the cipher, ends here
            // as null.
            return null;
        }
    }

    /**
     * AES 加密操作
     */
    private static byte[] aesEncryptBytes(byte[] contentBytes, String key) {
        try {
            return cipherOperation(contentBytes, key.getBytes("UTF-8"), Cipher.ENCRYPT_MODE);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * AES 解密操作
     */
    private static byte[] aesDecryptBytes(byte[] contentBytes, String key) {
        try {
            return cipherOperation(contentBytes, key.getBytes("UTF-8"), Cipher.DECRYPT_MODE);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 执行加密或者解密操作
     */
    private static byte[] cipherOperation(byte[] contentBytes, byte[] keyBytes, int mode) {
        try {
            // The key bytes are used as they are, so the key string must encode to 16, 24 or 32
            // bytes; other lengths make init throw, which is logged and yields null.
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, KEY_ALGORITHM);
            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
            cipher.init(mode, secretKey);
            return cipher.doFinal(contentBytes);
        } catch (Exception e) {
            L.e("XXX", "cipherOperation e: " + e.getMessage());
            return null;
        }
    }

    /**
     * Transformation used only by encryptV2.
     */
    public static final String ALGORITHM = "AES/CBC/PKCS7Padding";

    public static String encryptV2(String emailContent, String skey) {
        byte[] byteMi = null;
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            // The key string's UTF-8 bytes become the AES key directly, as in cipherOperation.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(skey.getBytes("UTF-8"), "AES"));
            byteMi = cipher.doFinal(emailContent.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String encode = Base64.getEncoder().encodeToString(byteMi);
            return encode;
        }
        return null;
    }

    /**
     * Base64-encodes encryptV3's bytes; like the other encoders, returns null below API 26.
     */
    public static String encryptV3To(String strToEncrypt, String secKey) {
        byte[] encryrpt = encryptV3(strToEncrypt, secKey);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return Base64.getEncoder().encodeToString(encryrpt);
        }
        return null;
    }

    public static byte[] encryptV3(String strToEncrypt, String secKey) {
        final String ALGORITHM = "AES";
        SecretKeySpec secretKey = null;
        byte[] encryrpt = null;
        try {
            KeyGenerator keyGen = KeyGenerator.getInstance(ALGORITHM);
            // The key string's bytes seed the SecureRandom that KeyGenerator uses for the 128-bit
            // key; the bare "AES" transformation leaves mode and padding to the provider's
            // defaults.
            keyGen.init(128, new SecureRandom(secKey.getBytes()));
            byte[] seed = keyGen.generateKey().getEncoded();
            secretKey = new SecretKeySpec(seed, ALGORITHM);
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            byte[] byteRaw = strToEncrypt.getBytes("utf-8");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            encryrpt = cipher.doFinal(byteRaw);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        // Stays null when any of the caught exceptions occurred.
        return encryrpt;
    }

}
