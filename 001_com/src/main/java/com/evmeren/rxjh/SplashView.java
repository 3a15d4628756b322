package com.evmeren.rxjh;

import android.view.View;
import android.widget.ImageView;

/**
 * The splash art shown first. After SPLASH_TIME it sends MSG_LEAVE_SPLASH, which removes it and
 * starts the permission check.
 */
public class SplashView {
	static final int SPLASH_TIME = 2000;

	ImageView mImageView;

	public SplashView(MainActivity context) {
		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		mImageView.setImageResource(GlobalSettings.GetResID("drawable", "splash"));
		MainActivity.sHandlerMain.sendEmptyMessageDelayed(MainActivity.MSG_LEAVE_SPLASH, SPLASH_TIME);
	}

	public View getView() {
		return mImageView;
	}

	public void destroy() {
		mImageView.setImageDrawable(null);
		mImageView = null;
	}
}
