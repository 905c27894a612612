package com.pelverix.body;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the About screen.
 */
public class About {
	private static About instance;
	private final Context context;

	private About(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized About getInstance(Context context) {
		if (instance == null) {
			instance = new About(context);
		}
		return instance;
	}

	/**
	 * Started from the application context, so the screen gets a task of its own.
	 */
	public void jumpAboutActivity() {
		Intent intent = new Intent(context, AboutActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
