/*
 * A plain ImageView subclass; its two-argument constructor lets layout XML inflate it.
 */
package com.maihu.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The camera screen's thumbnail button.
 */
public class FilterImageView extends ImageView {

	public FilterImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
