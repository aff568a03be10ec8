/*
 * Turns a string into the MD5 digest of its UTF-8 bytes written as hex, two digits for each of the
 * 16 digest bytes.
 */
package com.example.lwyread.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /**
     * @return the MD5 of the UTF-8 bytes of str as 32 lower-case hex digits ("" for null)
     */
    public static String getMd5(String str) {
        if (str == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // & 0xF drops the sign extension of negative bytes: 0xA5 (-91) gives a, then 5.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16));
                sb.append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

}
