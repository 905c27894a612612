/*
 * A ScrollView that reports scroll positions to a ScrollListener, which after inflation is the
 * LineSeparatorNoteLinearLayout found by id. The listener receives every scroll change, one
 * all-zero call on the first draw, and a call with equal old and new Y on each single tap. A
 * GestureDetector fed from onTouchEvent also dismisses any popup through DialogHelper on taps,
 * downs and scrolls.
 */
package com.zenvivel.note.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.zenvivel.note.utils.DialogHelper;
import com.fssmyxgs.hbbqapp.R;

public class CustomScrollView extends ScrollView {
	private ScrollListener scrollListener;
	private LineSeparatorNoteLinearLayout contentLayout;

	/**
	 * Package-private, so only types in this package can be listeners.
	 */
	interface ScrollListener {
		void onScrolled(ScrollView view, int l, int t, int oldl, int oldt);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Treats the last child as the content; with no children getChildAt returns null and the
		// next line throws.
		View contentView = this.getChildAt(this.getChildCount() - 1);

		// Distance from the bottom of the visible area to the content bottom; for example, bottom
		// 2000, height 800 and scrollY 1200 give 0, which is the scrolled-to-end case.
		int diff = (contentView.getBottom() - (this.getHeight() + this.getScrollY()));

		// At the exact bottom the superclass callback is skipped, but the listener below is still
		// notified.
		if (diff != 0) {
			super.onScrollChanged(l, t, oldl, oldt);
		}
		
		if (scrollListener != null) {
			scrollListener.onScrolled(this, l, t, oldl, oldt);
		}
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(Context context) {
		super(context);
	}
	
	private boolean needsInitialNotify = true;
	@Override
	protected void onDraw(Canvas canvas) {
		// Gives the listener one notification at position 0 before any scroll happens.
		if (needsInitialNotify) {
			if (scrollListener != null) {
				scrollListener.onScrolled(this, 0, 0, 0, 0);
			}
			
			needsInitialNotify = false;
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		contentLayout = (LineSeparatorNoteLinearLayout) findViewById(R.id.mll_content);
		// If no view has that id, the listener is null and every notification is skipped.
		setScrollListener(contentLayout);
	}
	

	public void setScrollListener(ScrollListener listener) {
		scrollListener = listener;
	}
	
	/**
	 * Field initializers run after the superclass constructor, so getContext() is already set
	 * here.
	 */
	GestureDetector gestureDetector = new GestureDetector(getContext(), 
			new GestureDetector.OnGestureListener() {
				
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					DialogHelper.dismissPopup();
					if (scrollListener != null) {
						// Old and new Y are equal, so the listener is refreshed at the current
						// position without any movement.
						scrollListener.onScrolled(CustomScrollView.this, 0, CustomScrollView.this.getScrollY(), 0, CustomScrollView.this.getScrollY());
					}
					return true;
				}
				
				@Override
				public void onShowPress(MotionEvent e) {
					
				}
				
				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
					DialogHelper.dismissPopup();
					return false;
				}
				
				@Override
				public void onLongPress(MotionEvent e) {
				}
				
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					return false;
				}
				
				@Override
				public boolean onDown(MotionEvent e) {
					DialogHelper.dismissPopup();
					return false;
				}
			});

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector only observes; its result is ignored and ScrollView still handles every
		// touch.
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
	
}
