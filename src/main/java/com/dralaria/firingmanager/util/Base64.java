/*
 * Encodes bytes as standard Base64 with NO_WRAP, so the output has no line breaks.
 */
package com.dralaria.firingmanager.util;

public class Base64 {
    /**
     * 标准Base64编码
     */
    public static String encodeBytes(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
