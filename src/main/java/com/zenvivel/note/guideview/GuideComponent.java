package com.zenvivel.note.guideview;

import android.view.LayoutInflater;
import android.view.View;

/**
 * One view shown on the guide mask, placed beside the target: on the side given by getAnchor,
 * lined up along that side by getFitPosition, then moved by the two offsets (in dp).
 */
public interface GuideComponent {
	int ANCHOR_LEFT = 1;
	int ANCHOR_TOP = 2;
	int ANCHOR_RIGHT = 3;
	int ANCHOR_BOTTOM = 4;
	int ANCHOR_OVER = 5;

	int FIT_START = 16;
	int FIT_CENTER = 32;
	int FIT_END = 48;

	View getView(LayoutInflater inflater);

	int getAnchor();

	int getFitPosition();

	int getXOffset();

	int getYOffset();
}
