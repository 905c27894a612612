/*
 * Static helpers that GuideController uses while building the overlay. inflateGuideView gets a
 * component's view and gives it wrap-content GuideLayoutParams carrying the component's anchor,
 * fit position and x/y offsets. getRelativeRect turns a target view's window position and measured
 * size into a rectangle relative to a parent origin.
 */
package com.zenvivel.note.guideview;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

class GuideViewHelper {
	static View inflateGuideView(LayoutInflater inflater, GuideComponent component) {
		View view = component.getView(inflater);
		GuideView.GuideLayoutParams params = new GuideView.GuideLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.offsetX = component.getXOffset();
		params.offsetY = component.getYOffset();
		params.anchor = component.getAnchor();
		params.fitPosition = component.getFitPosition();
		view.setLayoutParams(params);
		return view;
	}

	/**
	 * Uses the measured size, so a target that has not been measured yet gives a zero-size rect at
	 * its location. Example: a target at window (40, 200) measuring 100x50, under a parent at (0,
	 * 24), gives (40, 176, 140, 226).
	 */
	static Rect getRelativeRect(View target, int left, int top) {
		int[] windowLocation = new int[2];
		target.getLocationInWindow(windowLocation);
		Rect rect = new Rect();
		rect.set(windowLocation[0],
				windowLocation[1],
				windowLocation[0] + target.getMeasuredWidth(),
				windowLocation[1] + target.getMeasuredHeight());
		rect.offset(-left, -top); // 转换为相对于父布局的坐标
		return rect;
	}
}
