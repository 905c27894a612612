package com.zenvivel.note.guideview;

import android.view.View;

/**
 * The settings of one guide, filled by GuideBuilder and read by GuideController.
 */
class Configuration {
	View targetView = null;
	int targetViewId = -1;
	int maskAlpha = 255;
	int maskColorId = android.R.color.black;
	int padding = 0;
	int offset = 0;
	int offsetLeft = 0;
	int offsetTop = 0;
	int offsetRight = 0;
	int offsetBottom = 0;
	int shape = 0;
	boolean overlayTarget = false;
	boolean outsideTouchable = false;
	boolean cancelable = true;
	int enterAnimationId = -1;
	int exitAnimationId = -1;
}
