package com.pelverix.body;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The About screen's content: the app's icon, name and version (when the package has one).
 */
public class IAboutView extends LinearLayout {

	public IAboutView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		int padding = (int) (24 * getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);

		ImageView iconView = new ImageView(context);
		iconView.setImageDrawable(context.getApplicationInfo().loadIcon(context.getPackageManager()));
		addView(iconView);

		TextView nameText = new TextView(context);
		nameText.setText(context.getApplicationInfo().loadLabel(context.getPackageManager()));
		nameText.setTextSize(18);
		addView(nameText);

		try {
			String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			if (versionName != null) {
				TextView versionText = new TextView(context);
				versionText.setText(context.getString(R.string.about_version, versionName));
				addView(versionText);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// no version to show
		}
	}

	/**
	 * The banner is an ad, and ads are not shown here: nothing is added either way.
	 */
	public void showBanner(boolean show) {
	}
}
