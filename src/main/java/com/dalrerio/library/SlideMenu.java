/*
 * A horizontal LinearLayout that opens and closes the menu by switching its first child between
 * VISIBLE and GONE; a GONE child takes no space, so the other children fill the width.
 */
package com.dalrerio.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Holds the menu (first child) beside the main content (second child). The menu shows only while
 * open, and then pushes the content aside.
 */
public class SlideMenu extends LinearLayout {

	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Starts closed once inflation has added the children; getChildAt(0) is null without a
		// child, so the layout needs at least one.
		closeMenu();
	}

	public void openMenu() {
		getChildAt(0).setVisibility(VISIBLE);
	}

	public void closeMenu() {
		getChildAt(0).setVisibility(GONE);
	}

	public boolean isMainScreenShowing() {
		// A menu that is INVISIBLE also counts as the main screen showing.
		return getChildAt(0).getVisibility() != VISIBLE;
	}
}
