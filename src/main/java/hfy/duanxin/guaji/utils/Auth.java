/*
 * Signs a msgTest request with a timestamp taken once at construction and the uppercase MD5 of
 * AUTH_KEY plus that timestamp. Both getters of one instance always agree.
 */
package hfy.duanxin.guaji.utils;

/**
 * 短信测试接口（msgTest）的签名。构造时取一次时间戳，签名和时间戳出自同一时刻。
 * secretValue = MD5(AUTH_KEY + timestamp) 的 32 位十六进制大写，timestamp 为秒级 Unix 时间。
 */
public class Auth {
    /** 与服务端约定的密钥。 */
    public static final String AUTH_KEY = "YOUR_AUTH_KEY";

    private final String timestamp;
    private final String secretValue;

    public Auth() {
        timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        secretValue = MD5Util.getMD5(AUTH_KEY + timestamp, 32).toUpperCase();
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSecretValue() {
        return secretValue;
    }
}
