/*
 * Converts between bytes and hex text: encoding writes two lowercase digits per byte from a lookup
 * table, and decoding reads pairs of digits back into bytes.
 */
package com.zaldenix.game.util;

public class Hex {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Lowercase hex, two characters a byte.
     */
    public static String encodeHexString(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Masking after the shift drops sign bits, e.g. byte -1 (0xff) >> 4 is -1, masked to
            // 15, so the byte gives "ff".
            out[2 * i] = DIGITS[(data[i] >> 4) & 0x0f];
            out[2 * i + 1] = DIGITS[data[i] & 0x0f];
        }
        return new String(out);
    }

    /**
     * Either case is read. Throws IllegalArgumentException for an odd length or a non-hex
     * character.
     */
    public static byte[] decodeHex(char[] data) {
        if ((data.length & 1) != 0) {
            throw new IllegalArgumentException("Odd number of characters.");
        }
        byte[] out = new byte[data.length / 2];
        for (int i = 0; i < out.length; i++) {
            // The first digit of a pair is the high nibble, e.g. "a7" gives (10 << 4) | 7 = 167,
            // stored as byte -89.
            out[i] = (byte) ((toDigit(data[2 * i]) << 4) | toDigit(data[2 * i + 1]));
        }
        return out;
    }

    private static int toDigit(char ch) {
        int digit = Character.digit(ch, 16);
        if (digit == -1) {
            throw new IllegalArgumentException("Illegal hexadecimal character " + ch);
        }
        return digit;
    }
}
