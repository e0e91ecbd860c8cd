/*
 * Sets up each Robolectric test: before it, Host starts the StationServer and prepares the device,
 * and label is kept for placeLabel; after it, the server stops. The helpers drive screens as a
 * user would: login fills the fields and clicks OK, and loginToMain follows the activity that
 * login started. waitFor pumps the main looper so results posted from network threads get
 * delivered. showCamera and qrFrame supply the surface events and preview frames that a real
 * camera would give.
 */
package com.dalrerio.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import host.Host;
import station.StationServer;

/** The phone and the station server stand-in, set up as the start sets them up. */
public abstract class AppTestBase {

	protected StationServer server;
	protected Application app;
	protected File label;

	@Before
	public void setUpDevice() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = Host.startServer();
		label = Host.setUpDevice(app);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Installs the given build, as the device builds 2 and 3 come installed. */
	protected void installBuild(String versionName) {
		// Sets versionName in Robolectric's package record, which is what GetVersion.getVersion
		// returns.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
	}

	protected LoginActivity openLogin() {
		// Built with the launcher intent, so the login screen sees the intent it gets at app
		// start.
		return Robolectric.buildActivity(LoginActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
	}

	/** Opens the login screen and submits an account with the OK button. */
	protected LoginActivity login(String account, String pwd) {
		LoginActivity login = openLogin();
		type(login, R.id.edtAccount, account);
		type(login, R.id.edtPwd, pwd);
		login.findViewById(R.id.btnOk).performClick();
		return login;
	}

	/** Logs in as clerk 1001 and opens the main screen that the login started. */
	protected MainActivity loginToMain() {
		// waitForStarted blocks until the login reply has started the next activity; that intent
		// then builds MainActivity.
		return Robolectric.buildActivity(MainActivity.class, waitForStarted(login("1001", "1234"))).setup().get();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A key pressed and released on the screen. */
	protected static void press(Activity activity, int keyCode) {
		// Both down and up are sent, so a screen that reacts to either edge sees the key.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Types keys one by one into a field, as the keypad does ('#' is Enter on build 1). */
	protected static void keys(Activity activity, int id, String keys) {
		EditText field = activity.findViewById(id);
		for (char c : keys.toCharArray()) {
			// Appending one character at a time fires text watchers once per key, unlike type's
			// single setText.
			field.getText().append(String.valueOf(c));
		}
	}

	protected static Intent waitForStarted(Activity activity) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the first non-null one is kept
		// in the array for return.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Runs the main looper until cond holds (network replies arrive on other threads). */
	protected static void waitFor(BooleanSupplier cond) {
		// Ten-second limit. Each pass drains the main looper, checks cond, then sleeps 20 ms so
		// network threads can make progress.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// cond is checked once more after the deadline, so a late success still passes; otherwise
		// the test fails with "timed out".
		assertTrue("timed out", cond.getAsBoolean());
	}

	/** Opens the photo screen with the intent the main screen sent; its surface appears and gets its size. */
	protected static CaptureImage showCamera(Intent intent) {
		CaptureImage capture = Robolectric.buildActivity(CaptureImage.class, intent).setup().get();
		SurfaceView view = capture.findViewById(R.id.take_camera);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		// Iterates over a copy, so callbacks that register or unregister during the calls cannot
		// disturb the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
			// surfaceChanged follows surfaceCreated with the view's laid-out size, the order in
			// which a real surface reports.
			callback.surfaceChanged(holder, PixelFormat.OPAQUE, view.getWidth(), view.getHeight());
		}
		return capture;
	}

	/** Puts a label in front of the scanner device stand-in. */
	protected void placeLabel(String code) throws IOException {
		// Writes a sibling file and then renames it atomically, so anything reading label never
		// sees a partly written code.
		File next = new File(label.getPath() + ".new");
		Files.write(next.toPath(), code.getBytes("UTF-8"));
		Files.move(next.toPath(), label.toPath(), StandardCopyOption.ATOMIC_MOVE);
	}

	/** A preview frame (NV21, at the camera's preview size) that shows a QR code of text. */
	protected static byte[] qrFrame(String text, Camera camera) throws WriterException {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// For a 640x480 preview, side is 460, left is 90 and top is 10, which leaves a blank
		// margin of at least 10 pixels around the code.
		int side = Math.min(size.width, size.height) - 20;
		int left = (size.width - side) / 2;
		int top = (size.height - side) / 2;
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		// NV21 holds width*height luminance bytes and then half as many chroma bytes; 640x480
		// gives 460800.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// 128 is neutral chroma; the loop below overwrites only the luminance part.
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				boolean dark = x >= left && x < left + side && y >= top && y < top + side && qr.get(x - left, y - top);
				// Row-major luminance: dark modules become 0, everything else 255.
				frame[y * size.width + x] = (byte) (dark ? 0 : 255);
			}
		}
		return frame;
	}

	protected static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// null when no alert has been shown or the latest one is no longer showing.
		return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
	}
}
