/*
 * Stand-in for the Google Play billing sample's Base64 (not served by any registry); hands on to
 * the JDK's java.util.Base64.
 */
package com.example.android.trivialdrivesample.util;

public class Base64 {
    public static String encode(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }

    public static byte[] decode(String s) {
        return java.util.Base64.getDecoder().decode(s);
    }
}
