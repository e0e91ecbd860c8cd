/*
 * Tests the photo screen from login through the main screen's menu. It checks the saved photo
 * under maihuImage, its 120-wide thumbnail under maihuSmallImage and the album view of that
 * thumbnail. It also checks the refusals for a missing waybill, an undecodable picture and low
 * storage, and reading a waybill from a QR frame through MipcaActivityCapture back into
 * CaptureImage.
 */
package com.dalrerio.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.widget.ImageView;

import com.maihu.camera.handle.AlbumItemAty;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraTest extends AppTestBase {

	/** The photo screen, opened from the main screen's menu with a waybill typed. */
	private CaptureImage openCamera(String waybill) {
		MainActivity m = loginToMain();
		type(m, R.id.edtLinNo, waybill);
		m.findViewById(R.id.title_bar_menu_btn).performClick();
		m.findViewById(R.id.menu_take_photo).performClick();
		// The intent the menu started opens CaptureImage, and showCamera then fires its surface
		// callbacks.
		return showCamera(shadowOf(m).getNextStartedActivity());
	}

	/** Shutter button, then the camera reports focus. */
	private static void shoot(CaptureImage capture) {
		Camera camera = capture.camera;
		capture.findViewById(R.id.btn_shutter_camera).performClick();
		// A successful autofocus result is delivered by hand after the click, so the capture goes
		// on to take the picture.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
	}

	private static File external(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	@Test
	public void photoIsSavedWithThumbnailThatOpensInAlbum() {
		CaptureImage capture = openCamera("YD12345678");
		shoot(capture);
		assertEquals(600, BitmapFactory.decodeFile(external("maihuImage/YD12345678.jpg").getPath()).getWidth());
		// Shooting also starts an activity for result; answering it with RESULT_CANCELED returns
		// to the photo screen before the thumbnail is checked.
		ShadowActivity.IntentForResult scanner = shadowOf(capture).getNextStartedActivityForResult();
		shadowOf(capture).receiveResult(scanner.intent, Activity.RESULT_CANCELED, null);
		ImageView thumb = capture.findViewById(R.id.btn_thumbnail);
		assertEquals(120, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
		thumb.performClick();
		Intent album = shadowOf(capture).getNextStartedActivity();
		// The thumbnail opens AlbumItemAty on the small image, not the full photo, so the album
		// image is 120 wide.
		assertEquals(external("maihuSmallImage/YD12345678.jpg").getPath(), album.getStringExtra("path"));
		AlbumItemAty item = Robolectric.buildActivity(AlbumItemAty.class, album).setup().get();
		ImageView image = item.findViewById(R.id.image);
		assertEquals(120, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void noWaybillIsRefusedAndNothingSaved() {
		shoot(openCamera(""));
		assertEquals("无运单号，不能保存！", dialogMessage());
		String[] saved = external("maihuImage").list();
		// A null listing covers the case where the directory was never created.
		assertTrue(saved == null || saved.length == 0);
	}

	@Test
	public void undecodablePictureIsRefused() {
		CaptureImage capture = openCamera("YD12345678");
		// Calls the JPEG callback directly with three bytes that are not a JPEG, skipping the
		// shutter and focus steps.
		capture.myJpegCallback.onPictureTaken(new byte[] { 1, 2, 3 }, capture.camera);
		assertEquals("图片获取出错,请重新拍照！", dialogMessage());
		assertFalse(external("maihuImage/YD12345678.jpg").exists());
	}

	@Test
	public void tooLittleStorageIsRefused() {
		// Registers external storage as 100 blocks with only 10 free and 10 available, too little
		// room for the photo.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
		shoot(openCamera("YD12345678"));
		assertEquals("存储空间不足！", dialogMessage());
		assertFalse(external("maihuImage/YD12345678.jpg").exists());
	}

	@Test
	public void scanButtonReadsWaybillWithTheCamera() throws Exception {
		CaptureImage capture = openCamera("");
		capture.findViewById(R.id.btn_switch_sm).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(capture).getNextStartedActivityForResult();
		MipcaActivityCapture scanner = Robolectric.buildActivity(MipcaActivityCapture.class, scan.intent).setup().get();
		// Reaches the scanner's private camera by reflection, so frames can be fed to its preview
		// callback directly.
		Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(scanner, "mScanner"), "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// An all-zero frame holds no code, so the scanner must keep running.
		shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
		assertFalse(scanner.isFinishing());
		// This frame holds a QR code of the waybill, so Scanner2D reports it and the activity
		// finishes with RESULT_OK.
		shadowOf(camera).invokePreviewCallback(qrFrame("YD87654321", camera));
		assertTrue(scanner.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		// Handing the scanner's result back to CaptureImage sets its static ydhString to the
		// scanned text.
		shadowOf(capture).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
		assertEquals("YD87654321", CaptureImage.ydhString);
	}
}
