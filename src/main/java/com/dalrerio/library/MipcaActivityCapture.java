/*
 * Runs a Scanner2D only while in the foreground and returns the first code it reads to the caller.
 * onResume opens and starts the camera, and onPause closes it, so the camera is released whenever
 * the screen leaves the front. onScanResults beeps, sets RESULT_OK with the text under "result",
 * and finishes.
 */
package com.dalrerio.library;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.Toast;

import com.android.BarcodeJNI;
import com.android.Scanner2D;

import java.nio.charset.StandardCharsets;

/**
 * Scans a waybill with the camera. The first code read is returned as extra "result".
 */
public class MipcaActivityCapture extends Activity implements BarcodeJNI.ScanCallBack {

	private Scanner2D mScanner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		mScanner = new Scanner2D(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If opening fails, only a toast shows. No result is set, so the caller gets
		// RESULT_CANCELED when the user leaves.
		if (mScanner.doOpen()) {
			mScanner.doStart();
		} else {
			Toast.makeText(this, "摄像头打开失败！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPause() {
		mScanner.doClose();
		super.onPause();
	}

	@Override
	public void onScanResults(byte[] data) {
		MediaPlayer beep = MediaPlayer.create(this, R.raw.beep);
		if (beep != null) {
			// The player releases itself when the sound ends, since the activity finishes right
			// after start.
			beep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			beep.start();
		}
		Intent result = new Intent();
		result.putExtra("result", new String(data, StandardCharsets.UTF_8));
		setResult(RESULT_OK, result);
		finish();
	}
}
