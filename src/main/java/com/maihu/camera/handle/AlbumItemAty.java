/*
 * Decodes the file named by extra "path" into the layout's image view; a missing or unreadable
 * file leaves the view empty, because decodeFile then returns null.
 */
package com.maihu.camera.handle;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.dalrerio.library.R;

/**
 * Shows the image at extra "path".
 */
public class AlbumItemAty extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.albumitem);
		ImageView image = findViewById(R.id.image);
		image.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("path")));
	}
}
