/*
 * Collects the settings for a guide overlay (a Configuration, a list of GuideComponent and a
 * GuideCallback) and hands them to a new GuideController in build. Every setter checks the built
 * flag first and throws GuideException once build has run, because build nulls the configuration,
 * the list and the callback. All settings must therefore come before build, and one builder yields
 * one controller. Out-of-range values are replaced, not rejected.
 */
package com.zenvivel.note.guideview;

import android.view.View;

import androidx.annotation.IntRange;

import java.util.ArrayList;
import java.util.List;

public class GuideBuilder {
	/**
	 * Message text for the GuideException thrown by each setter. Each setter decodes its own
	 * 35-char slice with its own key.
	 */
	private static short[] encodedChars = {3751, 3722, 3732, 3715, 3719, 3714, 3743, 3782, 3717, 3732, 3715, 3719, 3730, 3715,
			3714, 3786, 3782, 3732, 3715, 3716, 3731, 3727, 3722, 3714, 3782, 3719, 3782, 3720, 3715, 3729, 3782, 3721,
			3720, 3715, 3784, 577, 620, 626, 613, 609, 612, 633, 544, 611, 626, 613, 609, 628, 613, 612, 558, 544, 626,
			613, 610, 629, 617, 620, 612, 544, 609, 544, 622, 613, 631, 544, 623, 622, 613, 558, 8884, 8857, 8839, 8848,
			8852, 8849, 8844, 8917, 8854, 8839, 8848, 8852, 8833, 8848, 8849, 8921, 8917, 8839, 8848, 8855, 8832, 8860,
			8857, 8849, 8917, 8852, 8917, 8859, 8848, 8834, 8917, 8858, 8859, 8848, 8923, 4937, 4964, 4986, 4973, 4969,
			4972, 4977, 4904, 4971, 4986, 4973, 4969, 4988, 4973, 4972, 4902, 4904, 4986, 4973, 4970, 4989, 4961, 4964,
			4972, 4904, 4969, 4904, 4966, 4973, 4991, 4904, 4967, 4966, 4973, 4902, 6909, 6864, 6862, 6873, 6877, 6872,
			6853, 6812, 6879, 6862, 6873, 6877, 6856, 6873, 6872, 6802, 6812, 6862, 6873, 6878, 6857, 6869, 6864, 6872,
			6812, 6877, 6812, 6866, 6873, 6859, 6812, 6867, 6866, 6873, 6802, 2853, 2824, 2838, 2817, 2821, 2816, 2845,
			2884, 2823, 2838, 2817, 2821, 2832, 2817, 2816, 2890, 2884, 2838, 2817, 2822, 2833, 2829, 2824, 2816, 2884,
			2821, 2884, 2826, 2817, 2835, 2884, 2827, 2826, 2817, 2890, 6573, 6528, 6558, 6537, 6541, 6536, 6549, 6604,
			6543, 6558, 6537, 6541, 6552, 6537, 6536, 6592, 6604, 6558, 6537, 6542, 6553, 6533, 6528, 6536, 6604, 6541,
			6604, 6530, 6537, 6555, 6604, 6531, 6530, 6537, 6594, 3662, 3683, 3709, 3690, 3694, 3691, 3702, 3631, 3692,
			3709, 3690, 3694, 3707, 3690, 3691, 3617, 3631, 3709, 3690, 3693, 3706, 3686, 3683, 3691, 3631, 3694, 3631,
			3681, 3690, 3704, 3631, 3680, 3681, 3690, 3617};

	/**
	 * GuideController calls onShown after the overlay is attached, and after its enter animation
	 * when one is set. It calls onDismiss after the overlay is removed.
	 */
	public interface GuideCallback {
		void onShown();
		void onDismiss();
	}

	public interface SlideListener {
	}
	private GuideCallback callback;
	private boolean built;

	private Configuration configuration = new Configuration();
	private List<GuideComponent> components = new ArrayList<>();

	/**
	 * Components keep their call order, and the controller inflates and adds their views in that
	 * order.
	 */
	public GuideBuilder addComponent(GuideComponent component) {
		if (built) {
			throw new GuideException(decodeString(0, 35, 3814));
		}

		components.add(component);
		return this;
	}

	/**
	 * The controller receives this builder's own Configuration object, not a copy. Nulling the
	 * fields afterwards is why later setter calls must throw before they touch configuration.
	 */
	public GuideController build() {
		GuideController controller = new GuideController();
		GuideComponent[] guideComponents = new GuideComponent[components.size()];
		controller.setComponents(components.toArray(guideComponents));
		controller.setConfiguration(configuration);
		controller.setCallback(callback);
		// The slide listener is always passed as null.
		controller.setOnSlideListener(null);
		components = null;
		configuration = null;
		callback = null;
		built = true;

		return controller;
	}

	/**
	 * set guide view mask alpha,which alpha value is in [0, 255]
	 */
	public GuideBuilder setMaskAlpha(@IntRange(from = 0, to = 255) int alpha) {
		if (built) {
			throw new GuideException(decodeString(35, 70, 512));
		}

		// Values outside the range fall to 0, not to the nearest bound: 300 and -5 are both stored
		// as 0.
		if (alpha < 0 || alpha > 255) {
			alpha = 0;
		}

		configuration.maskAlpha = alpha;

		return this;
	}

	public GuideBuilder setCancelable(boolean cancelable) {
		if (built) {
			throw new GuideException(decodeString(70, 105, 8949));
		}

		configuration.cancelable = cancelable;

		return this;
	}

	public GuideBuilder setPadding(int padding) {
		if (built) {
			throw new GuideException(decodeString(105, 140, 4872));
		}

		// Negative padding is stored as 0, for example -8 becomes 0; zero and positive values are
		// kept.
		if (padding < 0) {
			configuration.padding = 0;
		} else {
			configuration.padding = padding;
		}
		return this;
	}

	public GuideBuilder setShape(int shape) {
		if (built) {
			throw new GuideException(decodeString(140, 175, 6844));
		}

		// Shape is stored without any range check.
		configuration.shape = shape;
		return this;
	}

	public GuideBuilder setOffset(int offset) {
		if (built) {
			throw new GuideException(decodeString(175, 210, 2916));
		}

		if (offset < 0) {
			configuration.offset = 0;
		} else {
			configuration.offset = offset;
		}
		return this;
	}

	public GuideBuilder setCallback(GuideCallback callback) {
		if (built) {
			throw new GuideException(decodeString(210, 245, 6636));
		}

		this.callback = callback;
		return this;
	}
	/**
	 * In the controller a view set here takes precedence over configuration.targetViewId, and show
	 * attaches the overlay only when this view is non-null.
	 */
	public GuideBuilder setTargetView(View view) {
		if (built) {
			throw new GuideException(decodeString(245, 280, 3599));
		}
		
		configuration.targetView=view;
		return this;
	}

	/**
	 * Builds end - start chars, each one the entry encodedChars[start + index] XOR key.
	 */
	private static String decodeString(int start, int end, int key) {
		char[] chars = new char[end - start];
		for (int index = 0; index < end - start; index++) {
			chars[index] = (char) (encodedChars[start + index] ^ key);
		}
		return new String(chars);
	}
}
