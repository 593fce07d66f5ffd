/*
 * Computes an MD5 digest of a string and formats it as lowercase hex.
 */
package hfy.duanxin.guaji.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要。
 */
public class MD5Util {
    /**
     * 返回 input（UTF-8）的 MD5 小写十六进制串。length 为 16 时取 32 位结果的中间 16 位（第 9 到 24 位），
     * 其他值返回完整的 32 位。
     */
    public static String getMD5(String input, int length) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        byte[] digest = md.digest(input.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder(32);
        for (byte b : digest) {
            // Each byte becomes two hex digits, high nibble first. The 0xf mask undoes sign
            // extension, so the byte -1 becomes "ff".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        String md5 = sb.toString();
        // The 16-character form is characters 8 through 23 of the 32-character string.
        return length == 16 ? md5.substring(8, 24) : md5;
    }
}
