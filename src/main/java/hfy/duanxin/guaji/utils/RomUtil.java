/*
 * Tells which vendor ROM the phone runs. Each check first compares the build's manufacturer and
 * brand names, then looks for a vendor-specific system property. The checks are independent, so a
 * caller that needs a single answer decides the order, as the auto-start helper does.
 */
package hfy.duanxin.guaji.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * 判断手机系统（ROM）：先看厂商和品牌名，再看各家 ROM 特有的系统属性。
 */
public class RomUtil {

    /** 华为、荣耀（EMUI）。 */
    public boolean isEmui() {
        return brandIs("huawei", "honor") || !TextUtils.isEmpty(getProp("ro.build.version.emui"));
    }

    /** 小米、红米（MIUI）。 */
    public boolean isMiui() {
        return brandIs("xiaomi", "redmi") || !TextUtils.isEmpty(getProp("ro.miui.ui.version.name"));
    }

    /** OPPO（ColorOS）。 */
    public boolean isOppo() {
        return brandIs("oppo") || !TextUtils.isEmpty(getProp("ro.build.version.opporom"));
    }

    /** VIVO（Funtouch OS）。 */
    public boolean isVivo() {
        return brandIs("vivo") || !TextUtils.isEmpty(getProp("ro.vivo.os.version"));
    }

    private static boolean brandIs(String... names) {
        // Lowercasing with Locale.ROOT lets "HUAWEI" or "Honor" match whatever the device language
        // is. The match is exact, so a longer brand string that merely contains a name does not
        // count.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase(Locale.ROOT);
        for (String name : names) {
            if (manufacturer.equals(name) || brand.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 读系统属性（android.os.SystemProperties 是隐藏类，只能反射调用）；读不到返回空串。
     */
    private static String getProp(String key) {
        try {
            // Any failure in the reflection, such as a missing class or method or blocked access,
            // lands in the catch and reads as "".
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            Object value = get.invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
