package com.zenvivel.switchmodel.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {
    /**
     * Returns lowercase hex with two chars per byte, or "" if the algorithm is unavailable. Input
     * bytes use the platform default charset.
     */
    public static String digest(String src, String algorithm) {
        try {
            MessageDigest e = MessageDigest.getInstance(algorithm);
            e.update(src.getBytes());
            byte[] bt = e.digest();
            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < bt.length; ++i) {
                // Masking maps the signed byte to 0..255: -1 becomes "ff", and 5 becomes "5",
                // padded below to "05".
                String mid = Integer.toHexString(bt[i] & 255);

                if (mid.length() < 2) {
                    sb.append(0);
                }

                sb.append(mid);
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException nsae) {
            nsae.printStackTrace();
            return "";
        }
    }

    public static String saltedDigest(String src, String salt, long timeStamp) {
        // The timestamp wraps the salt: 12 and "ab" give "12ab12". Its inner hex digest is put in
        // front of src before the outer hash.
        return outerHash(innerHash(timeStamp + salt + timeStamp) + src);
    }

    public static String outerHash(String src) {
        return digest(src, decode(0, 3, 4276));
    }

    public static String innerHash(String src) {
        return digest(src, decode(3, 8, 1646));
    }

    private static short[] encodedChars = {4345, 4336, 4225, 1597, 1574, 1583, 1603, 1631};

    private static String decode(int paramInt1, int paramInt2, int paramInt3) {
        char[] arrayOfChar = new char[(paramInt2 - paramInt1)];
        for (int i = 0; i < paramInt2 - paramInt1; i++) {
            arrayOfChar[i] = ((char) (encodedChars[(paramInt1 + i)] ^ paramInt3));
        }
        return new String(arrayOfChar);
    }
}
