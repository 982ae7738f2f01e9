/*
 * Signs a string with HMAC-SHA256 under the given key, both encoded as UTF-8, and returns the
 * digest as lowercase hex; any failure inside, a null argument included, is rethrown as
 * IllegalStateException.
 */
package cn.ralrizo.user.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求签名：sign = HMACSHA256(参数值串, timestamp)，certificateid 标识客户端
 */
public class HMAC {
    public static final String CERTIFICATEID = "yuecha-client-2017";

    /**
     * @return data 在 key 下的 HMAC-SHA256，小写十六进制
     */
    public static String HMACSHA256(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                // Masking with 0xff and printing with %02x gives exactly two digits per byte, so
                // the 32-byte digest always yields 64 characters; byte -1 prints as ff and byte 10
                // as 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
