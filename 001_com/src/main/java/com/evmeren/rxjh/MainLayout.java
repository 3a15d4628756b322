package com.evmeren.rxjh;

import android.widget.FrameLayout;

/**
 * The activity's root view. Each layout pass, such as the IME opening or closing, goes to
 * MainActivity.onLayoutChanged.
 */
public class MainLayout extends FrameLayout {
	private MainActivity mActivity;

	public MainLayout(MainActivity context) {
		super(context);
		mActivity = context;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		mActivity.onLayoutChanged();
	}
}
