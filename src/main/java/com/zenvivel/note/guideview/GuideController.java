/*
 * Builds a GuideView overlay from the Configuration and components the builder supplies, shows it,
 * and removes it again. show builds the view and attaches it to the given parent or the activity's
 * decor view, then calls onShown, after the enter animation when one is configured. dismiss
 * detaches the view, optionally after an exit animation, calls onDismiss and clears every
 * reference through reset. The controller is its own key and touch listener, so a back-key release
 * or a finished touch dismisses the guide when the configuration is cancelable. show needs the
 * configuration that reset clears, so show must come before dismiss.
 */
package com.zenvivel.note.guideview;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * 引导层的控制类
 */
public class GuideController implements View.OnKeyListener, View.OnTouchListener {
	private Configuration configuration;
	private GuideComponent[] components;
	private GuideBuilder.GuideCallback callback;
	private GuideView guideView;
	private boolean enabled = true;

	GuideController() {
	}

	/**
	 * Copies every visual setting from the configuration onto a new GuideView, then places the
	 * target rectangle and the component views.
	 */
	private GuideView buildGuideView(Activity activity, ViewGroup parent) {
		if (parent == null) {
			parent = (ViewGroup) activity.getWindow().getDecorView();
		}

		GuideView guideView = new GuideView(activity);
		guideView.setMaskColor(activity.getResources().getColor(configuration.maskColorId));
		guideView.setMaskAlpha(configuration.maskAlpha);
		guideView.setPadding(configuration.padding);
		guideView.setOffset(configuration.offset);
		guideView.setOffsetLeft(configuration.offsetLeft);
		guideView.setOffsetTop(configuration.offsetTop);
		guideView.setOffsetRight(configuration.offsetRight);
		guideView.setOffsetBottom(configuration.offsetBottom);
		guideView.setShape(configuration.shape);
		guideView.setOverlayTarget(configuration.overlayTarget);
		guideView.setOnKeyListener(this);

		// The parent's window position is subtracted so that the target rect is in the parent's
		// coordinates. For example, a target at window (100, 300) inside a parent at (0, 80) gets
		// its top-left at (100, 220).
		int parentLeft = 0;
		int parentTop = 0;
		if (parent != null) {
			int[] parentLocation = new int[2];
			parent.getLocationInWindow(parentLocation);
			parentLeft = parentLocation[0];
			parentTop = parentLocation[1];
		}

		// The targetView object takes precedence; otherwise the view is looked up by targetViewId.
		// If neither gives a view, no target rect is set.
		if (configuration.targetView != null) {
			guideView.setTargetRect(GuideViewHelper.getRelativeRect(configuration.targetView, parentLeft, parentTop));
		} else {
			View target = activity.findViewById(configuration.targetViewId);
			if (target != null) {
				guideView.setTargetRect(GuideViewHelper.getRelativeRect(target, parentLeft, parentTop));
			}
		}

		// 如果允许外层能够接受点击事件，就不添加OnTouchListener了
		if (configuration.outsideTouchable) {
			guideView.setClickable(false);
		} else {
			guideView.setOnTouchListener(this);
		}

		// add guide component layout to GuideView
		for (GuideComponent component : components) {
			View componentView = GuideViewHelper.inflateGuideView(activity.getLayoutInflater(), component);
			guideView.addView(componentView);
		}

		return guideView;
	}

	/**
	 * Runs only after the view has been removed. guideView must still be non-null here because
	 * removeAllViews is called on it.
	 */
	private void reset() {
		configuration = null;
		components = null;
		callback = null;
		guideView.removeAllViews();
		guideView = null;
	}

	/**
	 * Returns early if the overlay was never built or is already detached.
	 */
	public void dismiss() {
		if (guideView == null) {
			return;
		}

		final ViewGroup parent = (ViewGroup) guideView.getParent();
		if (parent == null) {
			return;
		}

		// -1 means no exit animation. With an animation, the removal, onDismiss and reset all wait
		// for onAnimationEnd, so the overlay stays visible until then.
		if (configuration.exitAnimationId != -1) {
			Animation animation = AnimationUtils.loadAnimation(guideView.getContext(), configuration.exitAnimationId);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					parent.removeView(guideView);
					if (callback != null) {
						callback.onDismiss();
					}

					reset();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
			});
			guideView.startAnimation(animation);
		} else {
			parent.removeView(guideView);
			if (callback != null) {
				callback.onDismiss();
			}
			reset();
		}


	}

	void setComponents(GuideComponent[] components) {
		this.components = components;
	}

	void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}

	public void show(Activity activity) {
		show(activity, null);
	}

	public void show(Activity activity, ViewGroup parent) {
		// The view is built, and its listeners are set, even in the case below where it is never
		// attached.
		guideView = buildGuideView(activity, parent);

		if (parent == null) {
			parent = (ViewGroup) activity.getWindow().getDecorView();
		}

		// Attaches only when the view has no parent yet and a targetView object was set. With only
		// a targetViewId the view is built but not added, and onShown is not called.
		if (guideView.getParent() == null && configuration.targetView != null) {
			parent.addView(guideView);

			if (configuration.enterAnimationId != -1) {
				Animation animation = AnimationUtils.loadAnimation(activity, configuration.enterAnimationId);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (callback != null) {
							callback.onShown();
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
				});
				guideView.startAnimation(animation);
			} else {
				if (callback != null) {
					callback.onShown();
				}
			}
		}
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		// Only the release of the back key is consumed, and only when the configuration is
		// cancelable. Other keys return false so they go on to other handlers.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if (configuration != null && configuration.cancelable) {
				dismiss();
				return true;
			}
		}

		return false;
	}

	/**
	 * Y position of the last ACTION_DOWN; it stays -1 until the first touch.
	 */
	float touchDownY = -1;
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Any ACTION_UP dismisses when cancelable, whatever distance was moved. Returning true for
		// every event means the overlay consumes all touches, so views beneath it receive none.
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownY = motionEvent.getY();
		} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
			float upDistance = touchDownY - motionEvent.getY(); // 正数表示向上滑动
			// The 30 dp threshold is converted to pixels for the current screen density before it
			// is compared with the vertical distance.
			if (upDistance > DensityUtils.dpToPx(view.getContext(), 30.0F)) {
				// 向上滑动
			} else if (motionEvent.getY() - touchDownY > DensityUtils.dpToPx(view.getContext(), 30.0F)) {
				// 向下滑动
			}
			if (configuration != null && configuration.cancelable) {
				dismiss();
			}
		}

		return true;
	}

	void setCallback(GuideBuilder.GuideCallback callback) {
		this.callback = callback;
	}

	public void setOnSlideListener(GuideBuilder.SlideListener slideListener) {
	}
}
