/*
 * Turns a UTF-8 string into its MD5 digest written as lowercase hex, using the platform
 * MessageDigest. Null or empty input gives null. If the MD5 algorithm cannot be obtained, the
 * result is an empty string.
 */
package com.ixtafen.lib.ui.console;

import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class Md5Utils {

    /**
     * 利用Java原生的类计算MD5摘要
     * @param data 输入数据
     * @return 十六进制的MD5字符串；输入为空时返回null
     */
    public static String md5(@Nullable String data) {
        try {
            if (data == null || data.isEmpty()) return null;
            MessageDigest instance = MessageDigest.getInstance("MD5");//参数为固定写法，用于生成当前字符串的MD5码
            instance.update(data.getBytes(StandardCharsets.UTF_8));
            byte[] digest = instance.digest();//该方法是确定计算，针对相同的字符串多次计算后的结果一致
            StringBuilder sb = new StringBuilder();
            // The 16 digest bytes become 32 hex characters. For example, byte -1 becomes 255 and
            // then "ff", and byte 10 becomes "0a" because of the zero padding.
            for (byte aB : digest) {//计算字节
                int b = aB;
                if (b < 0) {//如果byte类型数据小于0，则转换为无符号值
                    b += 256;
                }
                if (b < 16) {//小于16时转换成十六进制就只有1位，需要在16进制数前面补0
                    sb.append("0");
                }
                sb.append(Integer.toHexString(b));//将该字节以十六进制的形式加入到sb中
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only after NoSuchAlgorithmException, so the caller gets an empty string here but
        // null for empty input.
        return "";
    }
}
