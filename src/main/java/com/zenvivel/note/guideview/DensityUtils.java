/*
 * Converts dp to pixels, rounded to the nearest: 10 dp at density 1.5 gives 15.5, which becomes
 * 15.
 */
package com.zenvivel.note.guideview;

import android.content.Context;

class DensityUtils {
	static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
