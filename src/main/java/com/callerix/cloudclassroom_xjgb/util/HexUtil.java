/*
 * Turns byte arrays into upper-case hex text using two 256-entry lookup tables that are filled
 * once when the class loads, and offers equality helpers for objects and integral primitives.
 */
package com.callerix.cloudclassroom_xjgb.util;

public final class HexUtil {

    /**
     * Tables of the high and low hex digit of each byte value
     */
    private static final byte[] hexHighDigits;
    private static final byte[] hexLowDigits;

    static {
        byte[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

        hexHighDigits = new byte[256];
        hexLowDigits = new byte[256];

        // For example, entry 167 (0xA7) gets 'A' from 167 >>> 4 = 10 and '7' from 167 & 15 = 7.
        for (int i = 0; i < 256; i++) {
            hexHighDigits[i] = hexDigits[i >>> 4];
            hexLowDigits[i] = hexDigits[i & 15];
        }
    }

    /**
     * Two upper-case hex digits per byte, from the tables above.
     */
    public static String encode(byte[] bytes) {
        byte[] out = new byte[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking maps the signed byte to 0..255, so -1 reads entry 255 and yields "FF";
            // without the mask it would be a negative index.
            out[2 * i] = hexHighDigits[bytes[i] & 0xFF];
            out[2 * i + 1] = hexLowDigits[bytes[i] & 0xFF];
        }
        return new String(out);
    }

    public static boolean areEqual(Object a, Object b) {
        // Calls equals on a, so a null a throws NullPointerException.
        return a.equals(b);
    }

    public static boolean areEqual(byte a, byte b) {
        return a == b;
    }

    public static boolean areEqual(short a, short b) {
        return a == b;
    }

    public static boolean areEqual(int a, int b) {
        return a == b;
    }

    public static boolean areEqual(long a, long b) {
        return a == b;
    }


}
