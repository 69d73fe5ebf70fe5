/*
 * Computes the MD5 digest of a string and returns it as lowercase hexadecimal text. MD5Encode
 * turns the string into bytes, digests them, and passes the 16-byte result to
 * byteArrayToHexString. That method builds the text by calling byteToHexString once per byte, and
 * byteToHexString looks each half of the byte up in the hexDigits table.
 */
package com.caltenix.cum.liuchixiang.WX;

import java.security.MessageDigest;

public class MD5Util {

        /**
         * Index 0 to 15 maps to the hex digit for that value; the letters are lowercase, so every
         * result is lowercase.
         */
        private static final String hexDigits[] = {
                "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b",
                "c", "d", "e", "f"};

        private static String byteArrayToHexString(byte[] b) {
            StringBuffer resultSb = new StringBuffer();
            for (int i = 0; i < b.length; i++) {
                resultSb.append(byteToHexString(b[i]));
            }

            return resultSb.toString();
        }

        private static String byteToHexString(byte b) {
            // Java bytes are signed, so adding 256 maps -128..-1 onto 128..255. For example, byte
            // -1 becomes 255, giving d1 = 15 and d2 = 15, which is "ff".
            int n = b;
            if (n < 0)
                n += 256;
            int d1 = n / 16;
            int d2 = n % 16;
            return hexDigits[d1] + hexDigits[d2];
        }

        public static String MD5Encode(String str, String charset) {
            String resultString = null;
            try {
                resultString = new String(str);
                MessageDigest md = MessageDigest.getInstance("MD5");
                // A null or empty charset falls back to the platform default encoding, so the same
                // text can hash differently on devices whose defaults differ.
                if (charset == null || "".equals(charset)) {
                    resultString = byteArrayToHexString(md.digest(resultString
                            .getBytes()));
                } else {
                    resultString = byteArrayToHexString(md.digest(resultString
                            .getBytes(charset)));
                }
            } catch (Exception exception) {
            }

            return resultString;
        }
    }
