/*
 * Decodes barcodes from camera preview frames with zxing and reports the first one read after each
 * start to a BarcodeJNI.ScanCallBack as UTF-8 bytes. Calls go doOpen, then doStart, then doStop or
 * doClose. doStart sends the preview to an off-screen SurfaceTexture, so frames arrive with no
 * view shown, and registers this object for them. onPreviewFrame tries each frame until one
 * decodes, then sets mDecoded and unregisters itself. mCamera is the only camera handle, and
 * doClose releases it so the next doOpen opens the camera afresh.
 */
package com.android;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The soft scanner: decodes the back camera's preview frames with zxing. The first code read
 * after each start goes to the callback as bytes.
 */
public class Scanner2D implements Camera.PreviewCallback {

	private final BarcodeJNI.ScanCallBack mCallBack;
	private final MultiFormatReader mReader = new MultiFormatReader();
	private Camera mCamera;
	/**
	 * Set by a successful decode and cleared only by doStart, so a frame delivered after the
	 * result cannot report a second code within one start.
	 */
	private boolean mDecoded;

	public Scanner2D(BarcodeJNI.ScanCallBack callBack) {
		mCallBack = callBack;
	}

	/**
	 * Opens the back camera; true if it opened.
	 */
	public boolean doOpen() {
		// An already-open camera is kept and reported as opened, rather than opened a second time.
		if (mCamera != null) {
			return true;
		}
		CameraInfo info = new CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			// Only the first back-facing camera is tried; if opening it throws, false is returned
			// without trying later indexes.
			if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
				try {
					mCamera = Camera.open(i);
					return true;
				} catch (RuntimeException e) {
					return false;
				}
			}
		}
		return false;
	}

	public void doStart() {
		if (mCamera == null) {
			return;
		}
		try {
			mCamera.setPreviewTexture(new SurfaceTexture(0));
		} catch (IOException e) {
			return;
		}
		mDecoded = false;
		mCamera.setPreviewCallback(this);
		mCamera.startPreview();
	}

	public void doStop() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
		}
	}

	public void doClose() {
		doStop();
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (mDecoded || data == null) {
			return;
		}
		// The crop covers the whole preview size, and PlanarYUVLuminanceSource reads only the
		// leading width*height luminance bytes of the NV21 frame.
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
				size.height, 0, 0, size.width, size.height, false);
		try {
			Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			mDecoded = true;
			camera.setPreviewCallback(null);
			mCallBack.onScanResults(result.getText().getBytes(StandardCharsets.UTF_8));
		} catch (NotFoundException e) {
			// no code in this frame
		} finally {
			// Runs whether or not the frame decoded, so reader state from one decodeWithState call
			// is cleared before the next frame.
			mReader.reset();
		}
	}
}
