package com.welbenex.api.utils;

/**
 * Simple helper methods to prevent Log injection (CWE-117) vulnerabilities by
 * replacing CR, LF and HTTP response-splitting patterns (e.g. %0D, %0A) in
 * user-controlled strings before they are written to logs or response headers.
 */
public final class OutputEncoder {

    private OutputEncoder() {
        // Utility class – no instances
    }

    public static String header(String value) {
        if (value == null) {
            return null;
        }
        // Raw CR/LF are removed first, then their percent-encoded forms and an encoded backslash
        // followed by r or n, in any case. For example "a%0d%0Ab" gives "ab".
        return value.replace("\r", "")
                    .replace("\n", "")
                    .replaceAll("(?i)%0[da]", "")
                    .replaceAll("(?i)%5C[rn]", "");
    }

    public static String log(String value) {
        if (value == null) {
            return null;
        }
        // Replaces with a space instead of removing, so the length stays the same. Null is passed
        // through.
        return value.replaceAll("[\\r\\n\\u2028\\u2029\\x00]", " ");
    }
}
