package com.VALREVIO.ChengHao.Other;

/**
 * Hex and bit string helpers for the device frames.
 */
public class HexConver {

    /**
     * Two upper-case hex digits a byte, no separator: {0x01, (byte) 0xF4} gives "01F4".
     */
    public static String bytesToString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }

    /**
     * The lowest bits of the hex value as a 0/1 string of exactly that length, highest bit first:
     * ("0D", 4) gives "1101".
     */
    public static String hexadecimalToBinary(String hex, int bits) {
        return intToBinary(Integer.parseInt(hex, 16), bits);
    }

    /**
     * The lowest bits of value as a 0/1 string of exactly that length: (3, 4) gives "0011".
     */
    public static String intToBinary(int value, int bits) {
        StringBuilder builder = new StringBuilder();
        for (int i = bits - 1; i >= 0; i--) {
            builder.append((value >> i) & 1);
        }
        return builder.toString();
    }

    /**
     * The unsigned 16-bit value of a big-endian pair: (0x01, 0x2C) gives 300.
     */
    public static int byteToInt(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }
}
