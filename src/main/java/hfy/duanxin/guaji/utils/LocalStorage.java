/*
 * Wraps one private SharedPreferences file as a string key-value store shared by the whole app.
 * Every call looks the file up again from the given context.
 */
package hfy.duanxin.guaji.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地缓存，保存在 SharedPreferences 文件 "spinfo" 里。值都按字符串保存。
 */
public class LocalStorage {
    private static final String FILE_NAME = "spinfo";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 读取 key 的值；没有保存过时返回 defaultValue。不会返回 null。
     */
    public static String get(Context context, String key, String defaultValue) {
        String value = prefs(context).getString(key, null);
        if (value == null) {
            // A null default is replaced by "", which is why get never returns null.
            value = defaultValue == null ? "" : defaultValue;
        }
        return value;
    }

    /**
     * 保存 key 的值。value 为 null 时删除该 key，之后读到的是默认值。
     */
    public static void put(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after this already sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * 清空全部缓存（退出登录时）。
     */
    public static void clear(Context context) {
        // Removes every key in the file, not only the login ones.
        prefs(context).edit().clear().apply();
    }
}
