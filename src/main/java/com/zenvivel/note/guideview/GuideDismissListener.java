package com.zenvivel.note.guideview;

/**
 * Told by a guide's tip view when the user closes the tip.
 */
public interface GuideDismissListener {
	void dismiss();
}
