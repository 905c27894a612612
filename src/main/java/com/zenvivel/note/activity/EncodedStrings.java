/*
 * Rebuilds fixed strings from one shared array of XOR-masked char codes. Each public accessor
 * hands its own offset range and key to the private decode helper, which builds a new String on
 * every call. Nothing is changed after class initialisation, so the accessors can be called in any
 * order.
 */
package com.zenvivel.note.activity;

public class EncodedStrings {

    // Flat XOR'd payload. Slices index into this array by absolute offset.
    private static final short[] PACKED_DATA = {
        3668, 3659, 3678, 3669, 3709, 3671, 3674, 3676, 134, 129, 159, 2102, 2105, 2099, 2085,
        2104, 2110, 2099, 2169, 2110, 2105, 2083, 2098, 2105, 2083, 2169, 2102, 2100, 2083, 2110, 2104, 2105, 2169,
        2049, 2078, 2066, 2048, 6264, 6255, 6255, 6258, 6255, 5681, 5680, 5666, 5705, 5724, 4402, 4398, 4398, 4394,
        4448, 4469, 4469, 4398, 4408, 4460, 4460, 4450, 4451, 4468, 4409, 4405, 4407, 4469, 4411, 4394, 4394, 4469,
        4413, 4415, 4398, 4371, 4404, 4412, 4405, 4453, 4411, 4394, 4394, 4371, 4414, 4455, 4461, 4450, 4451, 4476,
        4404, 4411, 4407, 4415, 4455, 19797, 27945, 3203, 3201, 3216
        };

    /** XORs each char of the slice [start, endExclusive) with the key. */
    private static String decode(int start, int endExclusive, int key) {
        char[] out = new char[endExclusive - start];
        for (int i = 0; i < out.length; ++i) {
            // The short is XORed with the int key and cast back to char, which keeps the low 16
            // bits. For example, slice 1 turns offsets 8 to 10 with key 243 into three chars.
            out[i] = (char) (PACKED_DATA[start + i] ^ key);
        }
        return new String(out);
    }

    /**
     * The ranges run back to back, with each start equal to the previous end. Together they cover
     * offsets 0 to 97, the full length of the array.
     */
    public static String decodeSlice0() {
        return decode(0, 8, 3643);
    }

    public static String decodeSlice1() {
        return decode(8, 11, 243);
    }

    public static String decodeSlice2() {
        return decode(11, 37, 2135);
    }

    public static String decodeSlice3() {
        return decode(37, 42, 6173);
    }

    public static String decodeSlice4() {
        return decode(42, 47, 5732);
    }

    public static String decodeSlice5() {
        return decode(47, 94, 4442);
    }

    public static String decodeSlice6() {
        return decode(94, 97, 3268);
    }
}
