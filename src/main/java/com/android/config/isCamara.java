/*
 * Reports whether any camera faces back by checking indexes 0 to getNumberOfCameras()-1 and
 * stopping at the first match; it returns false on a device with no cameras.
 */
package com.android.config;

import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;

/**
 * Camera checks for the device.
 */
public class isCamara {

	/**
	 * True when the device has a camera facing away from the screen.
	 */
	public static boolean hasBackFacingCamera() {
		CameraInfo cameraInfo = new CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
				return true;
			}
		}
		return false;
	}
}
