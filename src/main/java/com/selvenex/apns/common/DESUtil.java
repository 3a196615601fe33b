package com.selvenex.apns.common;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES (ECB, PKCS5 padding) of UTF-8 text. The key is the key string's UTF-8 bytes, cut or padded
 * with zeros to DES's 8 bytes, so any key string works. The cipher text is hex, or Base64 when
 * base64 is true.
 */
public class DESUtil {
    private DESUtil() {}

    public static String encode(String content, String key, boolean base64) {
        byte[] bytes = cipher(Cipher.ENCRYPT_MODE, key, content.getBytes(StandardCharsets.UTF_8));
        return base64 ? Base64.getEncoder().encodeToString(bytes) : HexFormat.of().formatHex(bytes);
    }

    public static String decode(String content, String key, boolean base64) {
        byte[] bytes = base64 ? Base64.getDecoder().decode(content) : HexFormat.of().parseHex(content);
        return new String(cipher(Cipher.DECRYPT_MODE, key, bytes), StandardCharsets.UTF_8);
    }

    private static byte[] cipher(int mode, String key, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8), "DES"));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
