package com.zenvivel.note.guideview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

/**
 * The guide layer: a mask of maskColor at maskAlpha over its whole area, with the target left
 * clear, and the components laid out around the target.
 * The clear area is the target rect grown by padding on every side and by offsetLeft, offsetTop,
 * offsetRight and offsetBottom on their own sides. Shape 1 clears a circle around it whose radius
 * is grown by offset; any other shape clears the rect with corners rounded by offset.
 * With overlayTarget the mask covers the target too.
 */
class GuideView extends ViewGroup {
	static final int SHAPE_CIRCLE = 1;

	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path maskPath = new Path();
	private final RectF clearRect = new RectF();
	private Rect targetRect = new Rect();
	private int maskColor;
	private int maskAlpha = 255;
	private int padding;
	private int offset;
	private int offsetLeft;
	private int offsetTop;
	private int offsetRight;
	private int offsetBottom;
	private int shape;
	private boolean overlayTarget;

	GuideView(Context context) {
		super(context);
		setWillNotDraw(false);
		// Focused, so that the back key reaches the controller's key listener.
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	void setMaskColor(int color) {
		maskColor = color;
	}

	void setMaskAlpha(int alpha) {
		maskAlpha = alpha;
	}

	void setPadding(int padding) {
		this.padding = padding;
	}

	void setOffset(int offset) {
		this.offset = offset;
	}

	void setOffsetLeft(int offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	void setOffsetTop(int offsetTop) {
		this.offsetTop = offsetTop;
	}

	void setOffsetRight(int offsetRight) {
		this.offsetRight = offsetRight;
	}

	void setOffsetBottom(int offsetBottom) {
		this.offsetBottom = offsetBottom;
	}

	void setShape(int shape) {
		this.shape = shape;
	}

	void setOverlayTarget(boolean overlayTarget) {
		this.overlayTarget = overlayTarget;
	}

	void setTargetRect(Rect rect) {
		targetRect = rect;
	}

	/**
	 * The target rect grown by the padding and the side offsets.
	 */
	private void computeClearRect() {
		clearRect.set(targetRect.left - padding - offsetLeft, targetRect.top - padding - offsetTop,
				targetRect.right + padding + offsetRight, targetRect.bottom + padding + offsetBottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			measureChild(getChildAt(i), MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
		}
	}

	/**
	 * Each child goes on its anchor's side of the clear area (over it for ANCHOR_OVER), lined up
	 * with that side's start, centre or end by its fit position, then moved by its offsets.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		computeClearRect();
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			GuideLayoutParams params = (GuideLayoutParams) child.getLayoutParams();
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			float left = fit(params.fitPosition, clearRect.left, clearRect.right, width);
			float top;
			switch (params.anchor) {
				case GuideComponent.ANCHOR_LEFT:
					left = clearRect.left - width;
					top = fit(params.fitPosition, clearRect.top, clearRect.bottom, height);
					break;
				case GuideComponent.ANCHOR_RIGHT:
					left = clearRect.right;
					top = fit(params.fitPosition, clearRect.top, clearRect.bottom, height);
					break;
				case GuideComponent.ANCHOR_TOP:
					top = clearRect.top - height;
					break;
				case GuideComponent.ANCHOR_OVER:
					top = clearRect.centerY() - height / 2f;
					break;
				default:
					top = clearRect.bottom;
					break;
			}
			left += params.offsetX * density;
			top += params.offsetY * density;
			child.layout((int) left, (int) top, (int) left + width, (int) top + height);
		}
	}

	private static float fit(int fitPosition, float start, float end, int size) {
		if (fitPosition == GuideComponent.FIT_END) {
			return end - size;
		} else if (fitPosition == GuideComponent.FIT_CENTER) {
			return (start + end - size) / 2f;
		}
		return start;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		computeClearRect();
		maskPath.reset();
		maskPath.setFillType(Path.FillType.EVEN_ODD);
		maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
		if (!overlayTarget) {
			if (shape == SHAPE_CIRCLE) {
				float radius = Math.max(clearRect.width(), clearRect.height()) / 2f + offset;
				maskPath.addCircle(clearRect.centerX(), clearRect.centerY(), radius, Path.Direction.CW);
			} else {
				maskPath.addRoundRect(clearRect, offset, offset, Path.Direction.CW);
			}
		}
		maskPaint.setColor(maskColor);
		maskPaint.setAlpha(maskAlpha);
		canvas.drawPath(maskPath, maskPaint);
	}

	static class GuideLayoutParams extends ViewGroup.LayoutParams {
		int offsetX;
		int offsetY;
		int anchor = GuideComponent.ANCHOR_BOTTOM;
		int fitPosition = GuideComponent.FIT_CENTER;

		GuideLayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
