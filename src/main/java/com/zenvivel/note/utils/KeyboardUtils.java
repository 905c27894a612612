/*
 * Shows or hides the soft keyboard for a view. It looks up the input method service, whose name is
 * decoded from ENCODED, and does nothing when that lookup returns null.
 */
package com.zenvivel.note.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {
    private static short[] ENCODED = {2317, 2314, 2324, 2321, 2320, 2363, 2313, 2305, 2320, 2316, 2315, 2304, 4935, 4928,
            4958, 4955, 4954, 4977, 4931, 4939, 4954, 4934, 4929, 4938};

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(decode(0, 12, 2404));
        if (imm != null) {
            // Flags 0 asks for an unconditional hide. A null view throws here.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(decode(12, 24, 4910));
        if (imm != null) {
            // SHOW_IMPLICIT marks the request as implicit rather than one the user made.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }
}
