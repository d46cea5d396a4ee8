/*
 * Converts Java ints and shorts to and from byte arrays, and byte arrays to and from uppercase hex
 * text. All int and short conversions except bytesToIntBigEndian read the static useBigEndian flag
 * on every call, so changing it changes the byte order for every caller at once. Each decoder
 * reads a fixed 2 or 4 bytes starting at offset.
 */
package com.galsario.remote.utils;

public class ByteUtils {

    /*
     * Selects big endian byte order; little endian is used by default
     */
    public static boolean useBigEndian = false;

    /*
     * Convert int to byte array
     */
    public static byte[] intToBytes(int i) {
        byte[] ii = new byte[4];

        for (int j = 0; j < 4; j++) {
            // Little endian turns 0x01020304 into {04,03,02,01}; big endian shifts by (3 - j) * 8
            // and gives {01,02,03,04}.
            if (useBigEndian) {
                // big endian
                ii[j] = (byte) (i >>> (4 - (j + 1)) * 8);
            } else
                // little endian
                ii[j] = (byte) (i >>> j * 8);
        }
        return ii;
    }

    /**
     * Reads b[offset] and b[offset+1], which must both exist; masking with 0xFF stops a negative
     * byte from sign-extending into the upper bits.
     */
    public static short bytesToShort(byte[] b, int offset) {
        short ii = 0;

        for (int j = offset; j < offset + 2; j++) {
            if (useBigEndian) {
                // big endian
                ii <<= 8;
                ii |= b[j] & 0xFF;
            } else {
                // little endian
                ii |= (b[j] & 0xFF) << ((j - offset) * 8);
            }
        }

        return ii;
    }

    /**
     * Ignores useBigEndian: {01,02,03,04} always yields 0x01020304.
     */
    public static int bytesToIntBigEndian(byte[] b, int offset) {

        int ii = 0;

        for (int j = offset; j < offset + 4; j++) {
            ii <<= 8;
            ii |= b[j] & 0xFF;
        }

        return ii;
    }

    public static byte[] shortToBytes(short i) {
        byte[] ss = new byte[2];

        // The short is promoted to int before shifting, but the byte cast keeps only the low 8
        // bits, so sign extension has no effect.
        for (int j = 0; j < 2; j++) {
            if (useBigEndian) {
                // big endian
                ss[j] = (byte) (i >>> 16 - (j + 1) * 8);
            } else
                // little endian
                ss[j] = (byte) (i >>> j * 8);
        }
        return ss;
    }

    public static int bytesToInt(byte[] b, int offset) {
        int ii = 0;

        // In little endian each byte is shifted by its position, and the shifted bytes never
        // overlap, so += gives the same result as |=; {04,03,02,01} yields 0x01020304.
        for (int j = offset; j < offset + 4; j++) {
            if (useBigEndian) {
                // big endian
                ii <<= 8;
                ii |= b[j] & 0xFF;
            } else {
                // little endian
                ii += (b[j] & 0xFF) << ((j - offset) * 8);
            }
        }

        return ii;
    }

    /*
     * Convert hex string to byte array
     */
    public static byte[] hexToBytes(String s) {
        // Integer division drops an odd trailing character, and a non-hex pair throws
        // NumberFormatException; "FF" parses to 255, which byteValue turns into -1.
        int len = s.length() / 2;
        byte[] ba = new byte[len];
        for (int i = 0; i < len; i++) {
            ba[i] = Integer.valueOf(s.substring(i * 2, i * 2 + 2), 16).byteValue();
        }
        return ba;
    }

    /*
     * Convert byte array to hex string
     */
    public static String bytesToHex(byte[] hash) {
        if (hash == null)
            return "";

        StringBuffer sbuff = new StringBuffer(hash.length * 2);
        for (int i = 0; i < hash.length; i++) {
            appendHexByte(sbuff, hash[i]);
        }
        return sbuff.toString();
    }

    private final static String HEX_DIGITS = "0123456789ABCDEF";

    private static void appendHexByte(StringBuffer buf, byte b) {
        // The & 0x0f after the arithmetic shift discards copied sign bits, so byte -1 becomes
        // "FF".
        buf.append(HEX_DIGITS.charAt((b >> 4) & 0x0f));
        buf.append(HEX_DIGITS.charAt(b & 0x0f));
    }

}
