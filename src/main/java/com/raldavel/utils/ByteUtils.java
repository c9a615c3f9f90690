package com.raldavel.utils;

/**
 * Byte helpers of the USB framing: multi-byte numbers are little-endian.
 */
public class ByteUtils {
    public static int unsignedByte(byte b) {
        return b & 0xFF;
    }

    public static int byteToInt(byte b) {
        return b & 0xFF;
    }

    public static int bytesToInt(byte[] bytes, int offset, int length) {
        int value = 0;
        for (int i = length - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[offset + i] & 0xFF);
        }
        return value;
    }

    /** Whether the first count bytes of data equal those of prefix. */
    public static boolean matchesPrefix(byte[] data, byte[] prefix, int count) {
        if (count > data.length || count > prefix.length) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            if (data[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    public static String toHexString(byte[] bytes, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(String.format("%02X ", bytes[i]));
        }
        return sb.toString().trim();
    }
}
