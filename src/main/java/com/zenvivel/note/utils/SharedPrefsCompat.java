/*
 * Saves a SharedPreferences editor's changes through a method found by reflection, and falls back
 * to commit when that method was not found or its call failed. The static initializer looks up,
 * once, a no-argument Editor method and a pair of (String, Set) methods on SharedPreferences and
 * its Editor, using names decoded from encodedChars. applyEditor uses the no-argument method.
 */
package com.zenvivel.note.utils;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

public class SharedPrefsCompat {
    private static Method editorNoArgMethod;
    private static Method prefsSetArgMethod;
    private static Method editorSetArgMethod;

    /**
     * Holds three names with their own keys: range 0–5 for the Editor method and ranges 5–17 and
     * 17–29 for the Set-taking pair.
     */
    private static short[] encodedChars = new short[]{3295, 3278, 3278, 3282, 3271, 51, 49, 32, 7, 32, 38, 61, 58, 51, 7, 49, 32, 1871, 1866, 1867, 1900, 1867, 1869, 1878, 1873, 1880, 1900, 1882, 1867};

    static {
        // The methods are looked up by name once, at class load. A missing method leaves its field
        // null, and applyEditor then falls back.
        try {
            Class cls = SharedPreferences.Editor.class;
            editorNoArgMethod = cls.getMethod(decodeString(0, 5, 3262), new Class[0]);
        } catch (NoSuchMethodException e) {
            editorNoArgMethod = null;
        }
        try {
            // Both Set-taking methods are looked up in one try block, so if either is missing,
            // both fields end up null.
            Class[] paramTypes = new Class[]{String.class, Set.class};
            prefsSetArgMethod = SharedPreferences.class.getMethod(decodeString(5, 17, 84), paramTypes);
            editorSetArgMethod = SharedPreferences.Editor.class.getMethod(decodeString(17, 29, 1855), paramTypes);
        } catch (NoSuchMethodException e2) {
            prefsSetArgMethod = null;
            editorSetArgMethod = null;
        }
    }

    // 优先通过反射调用编辑器方法保存，失败时退回 commit
    public static void applyEditor(SharedPreferences.Editor editor) {
        Method editorMethod = editorNoArgMethod;
        if (editorMethod != null) {
            try {
                // An IllegalAccessException or InvocationTargetException falls through to commit
                // below; other runtime exceptions propagate to the caller.
                editorMethod.invoke(editor, new Object[0]);
                return;
            } catch (IllegalAccessException | InvocationTargetException e) {
            }
        }
        // commit writes synchronously and its boolean result is ignored.
        editor.commit();
    }

    /**
     * XORs each short in the range start to end with key to rebuild one name.
     */
    private static String decodeString(int start, int end, int key) {
        char[] value = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            value[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(value);
    }
}
