/*
 * Validates mainland mobile numbers with a whole-string regex and encodes bitmaps as Base64 JPEG
 * text.
 */
package hfy.duanxin.guaji.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.regex.Pattern;

/**
 * 公共小工具。
 */
public class CommentUtil {
    /** 大陆手机号：1 开头，第二位 3-9，共 11 位数字。 */
    private static final Pattern PHONE_PATTERN = Pattern.compile("1[3-9]\\d{9}");

    /**
     * 判断手机格式是否正确。null 和空串都不是手机号。
     */
    public static boolean isPhoneNumber(String number) {
        // matches() needs the whole string to fit. An 11-digit number starting with 13 passes; a
        // +86 prefix, spaces, or 2 as the second digit fail.
        return number != null && PHONE_PATTERN.matcher(number).matches();
    }

    /**
     * 把图片压成 JPEG 后转成 Base64（不换行，不带 "data:image/jpg;base64," 前缀，调用方自己加）。
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 is the maximum JPEG quality, so the resulting Base64 text can be large.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
