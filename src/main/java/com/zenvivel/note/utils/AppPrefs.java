/*
 * Reads and writes app settings (a long timestamp, an int index, a string and several boolean
 * flags) through SharedPreferences opened in private mode. Every accessor decodes both the
 * preferences file name and the entry key from its own slice of ENCODED, using its own XOR key.
 * Getters return the stored value, or a fixed default when nothing is stored. Setters pass the
 * edited Editor to SharedPrefsCompat.applyEditor. A getter and its setter decode from separate
 * slices, so changing a stored name means re-encoding both slices.
 */
package com.zenvivel.note.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {
    /**
     * Holds every string this class uses as XORed char codes. The [start, end) ranges used by the
     * accessors run back to back from 0 to 410, so inserting or removing values shifts every later
     * range. The field is static and not final, so reassigning it would change the result of every
     * lookup.
     */
    private static short[] ENCODED = {5902, 5893, 5894, 5899, 5896, 5893, 5942, 5898, 5894, 5895, 5903, 5888, 5902, 5888,
            5901, 5919, 5912, 5939, 5918, 5913, 5890, 5939, 5912, 5893, 5889, 5897, 8649, 8642, 8641, 8652, 8655, 8642,
            8689, 8653, 8641, 8640, 8648, 8647, 8649, 3751, 3746, 3768, 3775, 3732, 3750, 3748, 3759, 3758, 1389, 1382,
            1381, 1384, 1387, 1382, 1365, 1385, 1381, 1380, 1388, 1379, 1389, 4900, 4917, 4903, 4903, 4899, 4923, 4902,
            4912, 667, 656, 659, 670, 669, 656, 675, 671, 659, 658, 666, 661, 667, 6033, 6026, 6029, 6037, 6077, 6016,
            6019, 6017, 6025, 6039, 6034, 6023, 6022, 6431, 6420, 6423, 6426, 6425, 6420, 6439, 6427, 6423, 6422, 6430,
            6417, 6431, 4189, 4167, 4203, 4167, 4188, 4187, 4163, 4203, 4179, 4161, 4189, 4176, 4177, 8022, 8029, 8030,
            8019, 8016, 8029, 8046, 8018, 8030, 8031, 8023, 8024, 8022, 5043, 5032, 5039, 5047, 5023, 5040, 5042, 5033,
            5046, 5025, 5027, 5049, 5023, 5040, 5039, 5036, 5033, 5027, 5049, 1020, 1015, 1012, 1017, 1018, 1015, 964,
            1016, 1012, 1013, 1021, 1010, 1020, 7880, 7891, 7892, 7884, 7908, 7887, 7891, 7886, 7894, 7897, 7886, 7883,
            2779, 2768, 2771, 2782, 2781, 2768, 2787, 2783, 2771, 2770, 2778, 2773, 2779, 9600, 9627, 9628, 9604, 9644,
            9607, 9627, 9606, 9630, 9617, 9606, 9603, 9622, 9623, 7688, 7683, 7680, 7693, 7694, 7683, 7728, 7692, 7680,
            7681, 7689, 7686, 7688, 499, 510, 492, 491, 448, 493, 490, 497, 448, 491, 502, 498, 506, 2006, 2013, 2014,
            2003, 2000, 2013, 2030, 2002, 2014, 2015, 2007, 2008, 2006, 2504, 2521, 2507, 2507, 2511, 2519, 2506, 2524,
            9543, 9548, 9551, 9538, 9537, 9548, 9599, 9539, 9551, 9550, 9542, 9545, 9543, 5332, 5329, 5323, 5324, 5351,
            5333, 5335, 5340, 5341, 4436, 4447, 4444, 4433, 4434, 4447, 4460, 4432, 4444, 4445, 4437, 4442, 4436, 4021,
            4014, 4009, 4017, 3993, 4004, 4007, 4005, 4013, 4019, 4022, 4003, 4002, 3861, 3870, 3869, 3856, 3859, 3870,
            3885, 3857, 3869, 3868, 3860, 3867, 3861, 2478, 2484, 2456, 2484, 2479, 2472, 2480, 2456, 2464, 2482, 2478,
            2467, 2466, 4367, 4356, 4359, 4362, 4361, 4356, 4407, 4363, 4359, 4358, 4366, 4353, 4367, 8634, 8609, 8614,
            8638, 8598, 8633, 8635, 8608, 8639, 8616, 8618, 8624, 8598, 8633, 8614, 8613, 8608, 8618, 8624, 6658, 6665,
            6666, 6663, 6660, 6665, 6714, 6662, 6666, 6667, 6659, 6668, 6658, 1102, 1109, 1106, 1098, 1122, 1097, 1109,
            1096, 1104, 1119, 1096, 1101, 1382, 1389, 1390, 1379, 1376, 1389, 1374, 1378, 1390, 1391, 1383, 1384, 1382,
            2003, 1992, 1999, 2007, 2047, 2004, 1992, 2005, 1997, 1986, 2005, 2000, 1989, 1988};

    /**
     * Returns 0 when nothing is stored. getLong returns a primitive, so the boxed Long returned
     * here is never null.
     */
    public static Long getDailyDialogTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(decode(0, 13, 5993), Context.MODE_PRIVATE);
        return sharedPreferences.getLong(decode(13, 26, 5996), 0);
    }

    /**
     * Defaults to 0 when no index has been stored.
     */
    public static int getLayoutIndex(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(decode(26, 39, 8622), Context.MODE_PRIVATE);
        return sharedPreferences.getInt(decode(39, 48, 3787), 0);
    }

    /**
     * Defaults to the empty string rather than null when nothing is stored, so an unset value and
     * a stored empty string read the same.
     */
    public static String getPassword(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(decode(48, 61, 1290), Context.MODE_PRIVATE);
        return sharedPreferences.getString(decode(61, 69, 4948), "");
    }

    /**
     * Reads false until a true value has been stored.
     */
    public static boolean isBackupChecked(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(decode(69, 82, 764), Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(decode(82, 95, 6114), false);
    }

    /**
     * Reads false until setGuideShown stores true.
     */
    public static boolean isGuideShown(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(decode(95, 108, 6520), Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(decode(108, 121, 4148), false);
    }

    /**
     * Unlike the other flags, this one defaults to true, so it reads as pending until
     * setPrivacyPending stores false.
     */
    public static boolean isPrivacyPending(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(decode(121, 134, 7985), Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(decode(134, 153, 5056), true);
    }

    /**
     * Reads false when unset.
     */
    public static boolean isDailyDialogArmed(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(decode(153, 166, 923), Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(decode(166, 178, 7867), false);
    }

    /**
     * Reads false when unset; it is stored independently of the armed flag.
     */
    public static boolean isDailyDialogMuted(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(decode(178, 191, 2748), Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(decode(191, 205, 9715), false);
    }

    /**
     * The file name and key come from slices 205 to 231, not from the slices getDailyDialogTime
     * reads.
     */
    public static void setDailyDialogTime(Context context, final long time) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(decode(205, 218, 7791), Context.MODE_PRIVATE);
        SharedPrefsCompat.applyEditor(sharedPreferences.edit().putLong(decode(218, 231, 415), time));
    }

    /**
     * The string is stored as given; getPassword sees it under its own decoded file name and key.
     */
    public static void setPassword(Context context, String password) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(decode(231, 244, 1969), Context.MODE_PRIVATE);
        SharedPrefsCompat.applyEditor(sharedPreferences.edit().putString(decode(244, 252, 2488), password));
    }


    public static void setLayoutIndex(Context context, final int index) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(decode(252, 265, 9504), Context.MODE_PRIVATE);
        SharedPrefsCompat.applyEditor(sharedPreferences.edit().putInt(decode(265, 274, 5304), index));
    }

    /**
     * The Boolean is unboxed for putBoolean, so passing null throws NullPointerException before
     * anything is written.
     */
    public static void setBackupChecked(Context context, final Boolean checked) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(decode(274, 287, 4403), Context.MODE_PRIVATE);
        SharedPrefsCompat.applyEditor(sharedPreferences.edit().putBoolean(decode(287, 300, 4038), checked));
    }

    /**
     * A null argument throws on unboxing, as in setBackupChecked.
     */
    public static void setGuideShown(Context context, final Boolean shown) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(decode(300, 313, 3954), Context.MODE_PRIVATE);
        SharedPrefsCompat.applyEditor(sharedPreferences.edit().putBoolean(decode(313, 326, 2503), shown));
    }

    /**
     * Storing false is the only way to make isPrivacyPending return false; a null argument throws
     * on unboxing.
     */
    public static void setPrivacyPending(Context context, final Boolean pending) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(decode(326, 339, 4456), Context.MODE_PRIVATE);
        SharedPrefsCompat.applyEditor(sharedPreferences.edit().putBoolean(decode(339, 358, 8649), pending));
    }

    /**
     * A null argument throws on unboxing before the editor is applied.
     */
    public static void setDailyDialogArmed(Context context, final Boolean armed) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(decode(358, 371, 6757), Context.MODE_PRIVATE);
        SharedPrefsCompat.applyEditor(sharedPreferences.edit().putBoolean(decode(371, 383, 1085), armed));
    }

    /**
     * A null argument throws on unboxing before the editor is applied.
     */
    public static void setDailyDialogMuted(Context context, final Boolean muted) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(decode(383, 396, 1281), Context.MODE_PRIVATE);
        SharedPrefsCompat.applyEditor(sharedPreferences.edit().putBoolean(decode(396, 410, 1952), muted));
    }

    /**
     * Builds the string for ENCODED[start, end) by XORing each value with key and keeping the low
     * 16 bits as a char. For example, a stored value of 5 with key 3 gives char code 6. If end is
     * below start, this throws NegativeArraySizeException; a range that runs past the array throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }
}
