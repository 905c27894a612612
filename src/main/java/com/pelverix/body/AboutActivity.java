/*
 * Shows an about screen whose content is an IAboutView built in code and added to a layout
 * container, with a back control that closes the activity. onCreate sets the layout, then reads an
 * optional boolean from a bundle in the launching intent, then builds the view and hands that flag
 * to showBanner, so the flag must be read before initView runs. getResources is overridden so that
 * any non-default font scale is reset, keeping text sizes independent of the system setting.
 */
package com.pelverix.body;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AboutActivity extends Activity {
	private LinearLayout mAboutLayout;
	private IAboutView aboutView;
	private TextView mTitle;
	private ImageView mBack;
	private boolean mIsShowBanner=false;

	/**
	 * Both the bundle extra name and the key inside it come from decode; a missing intent, bundle
	 * or key leaves mIsShowBanner at false.
	 */
	private void initIntentData() {
		if (getIntent() != null) {
			Bundle args = getIntent().getBundleExtra(decode(0, 9, 2277));
			if (args != null) {
				mIsShowBanner = args.getBoolean(decode(9, 21, 5947),
						false);
			}
		}
	}
	private void initView(){
		mAboutLayout = findViewById(R.id.about_layout_view);
		mTitle=findViewById(R.id.about_title);
		aboutView = new IAboutView(this);
		mAboutLayout.addView(aboutView);
		mBack=findViewById(R.id.back);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		aboutView.showBanner(mIsShowBanner);
	}
	@Override
	public Resources getResources() {
		Resources res = super.getResources();    
	    // setToDefaults resets every field of the new configuration, not only fontScale, before it
	    // is applied to the Resources object.
	    if (res.getConfiguration().fontScale != 1) {
	    	Configuration newConfig = new Configuration();  
	    	newConfig.setToDefaults();
	    	res.updateConfiguration(newConfig, res.getDisplayMetrics());  
	    }	
		return res;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    // The call is made for its side effect: it applies the reset above before the superclass
	    // handles the change.
	    if (newConfig.fontScale != 1)//非默认值  
	        getResources();  
	    super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, whose findViewById calls search it.
		setContentView(R.layout.ido_toolbox_about);
		initIntentData();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume(); 
	}

	/**
	 * Builds end - start chars, each the stored value at start + i XORed with key and narrowed to
	 * char; start and end must lie within encodedChars.
	 */
	private static String decode(int start, int end, int key) {
		char[] chars = new char[(end - start)];
		for (int i = 0; i < end - start; i++) {
			chars[i] = ((char) (encodedChars[(start + i)] ^ key));
		}
		return new String(chars);
	}

	private static short[] encodedChars = { 2176, 2205, 2193, 2199, 2180, 2209,
			2180, 2193, 2180, 5970, 5960, 5992, 5971, 5972, 5964, 6009, 5978,
			5973, 5973, 5982, 5961 };
}
