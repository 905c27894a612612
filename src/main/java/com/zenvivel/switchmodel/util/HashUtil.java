/*
 * Hex-encodes message digests of strings. saltedDigest nests two digests: an inner one over the
 * timestamp, the salt and the timestamp again, then an outer one over that hex result followed by
 * src. The inner and outer algorithm names come from decode.
 */
package com.zenvivel.switchmodel.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {
    public static String digest(String src, String algorithm) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            // getBytes uses the platform default charset, so non-ASCII input hashes to different
            // bytes under different defaults.
            md.update(src.getBytes());
            byte[] bytes = md.digest();
            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < bytes.length; ++i) {
                // Masking with 255 makes the byte unsigned, and short results are zero-padded: -1
                // gives "ff", 10 gives "a" padded to "0a", so each byte yields two chars.
                String hex = Integer.toHexString(bytes[i] & 255);

                if (hex.length() < 2) {
                    sb.append(0);
                }

                sb.append(hex);
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // An unknown algorithm name returns an empty string instead of throwing.
            return "";
        }
    }

    public static String saltedDigest(String src, String salt, long timeStamp) {
        // The long converts through string concatenation: timeStamp 5 and salt "s" give the inner
        // input "5s5".
        return outerHash(innerHash(timeStamp + salt + timeStamp) + src);
    }

    public static String outerHash(String src) {
        return digest(src, decode(0, 3, 4276));
    }

    public static String innerHash(String src) {
        return digest(src, decode(3, 8, 1646));
    }

    private static short[] encodedChars = {4345, 4336, 4225, 1597, 1574, 1583, 1603, 1631};

    private static String decode(int start, int end, int key) {
        char[] chars = new char[(end - start)];
        for (int i = 0; i < end - start; i++) {
            chars[i] = ((char) (encodedChars[(start + i)] ^ key));
        }
        return new String(chars);
    }
}
