package com.tencent.imsdk.tool.etc;

// Stand-in for Tencent iMSDK's hex helper: bytes to upper-case hex digits, two a byte.

public class HexUtil {
    public static String bytes2HexStr(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
