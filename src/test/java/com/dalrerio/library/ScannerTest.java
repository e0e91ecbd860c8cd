package com.dalrerio.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;

import com.android.BarcodeJNI;
import com.zkc.service.CaptureService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest extends AppTestBase {

	private final List<String> codes = new ArrayList<>();
	private final BarcodeJNI.ScanCallBack collect = data -> codes.add(new String(data));

	/** Build 3's main screen; key 138 with a waybill opens the photo screen. */
	private CaptureImage build3Camera(MainActivity m, String waybill) {
		type(m, R.id.edtLinNo, waybill);
		press(m, 138);
		return showCamera(shadowOf(m).getNextStartedActivity());
	}

	@Test
	public void scanKeyFillsWaybillWhichIsShelved() throws Exception {
		installBuild("3.0");
		MainActivity m = loginToMain();
		keys(m, R.id.edtWbNo, "12301");
		m.findViewById(R.id.edtWbNo).requestFocus();
		press(m, KeyEvent.KEYCODE_ENTER);
		placeLabel("YD11112222");
		press(m, 139);
		waitFor(() -> "YD11112222".equals(text(m, R.id.edtLinNo)));
		assertFalse(label.exists());
		keys(m, R.id.edtWbNo, "13800001234");
		waitFor(() -> server.parcel("YD11112222") != null);
		assertEquals("12301", server.parcel("YD11112222").getString("WZM"));
	}

	@Test
	public void photoKeysOpenCameraOnlyForLongWaybills() {
		installBuild("3.0");
		MainActivity m = loginToMain();
		type(m, R.id.edtLinNo, "1234567");
		press(m, 137);
		assertEquals("输入8位以上的运单号才能拍照签收，请重新输入！", dialogMessage());
		CaptureImage capture = build3Camera(m, "YD12345678");
		assertEquals("YD12345678", CaptureImage.ydhString);
		assertEquals(View.GONE, capture.findViewById(R.id.btn_switch_sm).getVisibility());
		assertEquals(View.GONE, capture.findViewById(R.id.btn_shutter_camera).getVisibility());
	}

	@Test
	public void scanKeyOnPhotoScreenReplacesWaybillAndPhotoKeyShoots() throws Exception {
		installBuild("3.0");
		CaptureImage capture = build3Camera(loginToMain(), "YD12345678");
		placeLabel("YD33334444");
		press(capture, 139);
		waitFor(() -> "YD33334444".equals(CaptureImage.ydhString));
		Camera camera = capture.camera;
		press(capture, 137);
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "maihuImage/YD33334444.jpg").exists());
	}

	@Test
	public void scannerServiceSendsLabelsToWaybillField() throws Exception {
		installBuild("2.0");
		MainActivity m = loginToMain();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(CaptureService.class.getName(), started.getComponent().getClassName());
		ServiceController<CaptureService> service = Robolectric.buildService(CaptureService.class, started).create();
		try {
			placeLabel("YD55556666");
			waitFor(() -> "YD55556666".equals(text(m, R.id.edtLinNo)));
		} finally {
			service.destroy();
		}
	}

	@Test
	public void nativeScannerReadsLabelsAndTakesWrites() throws Exception {
		BarcodeJNI scanner = new BarcodeJNI(collect);
		scanner.Barcode_open();
		assertFalse(scanner.isScanner2D_Soft());
		placeLabel("YD77778888");
		scanner.Barcode_StartScan();
		scanner.Barcode_StopScan();
		assertEquals(List.of("YD77778888"), codes);
		assertEquals(5, scanner.Barcode_Write(new byte[5]));
		scanner.Barcode_Close();
	}

	@Test
	public void platform4ScansWithTheCamera() throws Exception {
		System.setProperty("barcode.platform", "4");
		BarcodeJNI scanner = new BarcodeJNI(collect);
		scanner.Barcode_open();
		assertTrue(scanner.isScanner2D_Soft());
		scanner.Barcode_StartScan();
		Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(scanner, "mScanner"), "mCamera");
		shadowOf(camera).invokePreviewCallback(qrFrame("YD99990000", camera));
		assertEquals(List.of("YD99990000"), codes);
		scanner.Barcode_StopScan();
		scanner.Barcode_Close();
		assertTrue(shadowOf(camera).isReleased());
		// closed while scanning: the next open and start scan again
		scanner.Barcode_open();
		scanner.Barcode_StartScan();
		scanner.Barcode_Close();
		scanner.Barcode_open();
		scanner.Barcode_StartScan();
		camera = ReflectionHelpers.getField(ReflectionHelpers.getField(scanner, "mScanner"), "mCamera");
		shadowOf(camera).invokePreviewCallback(qrFrame("YD99990001", camera));
		assertEquals(List.of("YD99990000", "YD99990001"), codes);
		scanner.Barcode_Close();
	}

	@Test
	public void noScanWhileOffAndEachLabelReadOnce() throws Exception {
		BarcodeJNI scanner = new BarcodeJNI(collect);
		scanner.Barcode_open();
		scanner.Barcode_Close();
		placeLabel("YD00001111");
		scanner.Barcode_StartScan();
		assertTrue(codes.isEmpty());
		assertTrue(label.exists());
		scanner.Barcode_open();
		scanner.Barcode_StartScan();
		scanner.Barcode_StartScan();
		assertEquals(List.of("YD00001111"), codes);
		scanner.Barcode_Close();
	}
}
