package com.dalrerio.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;


import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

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
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
	}

	protected LoginActivity openLogin() {
		return Robolectric.buildActivity(LoginActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
	}

	/** Logs in as clerk 1001 with the OK button and opens the main screen the login started. */
	protected MainActivity loginToMain() {
		LoginActivity login = openLogin();
		type(login, R.id.edtAccount, "1001");
		type(login, R.id.edtPwd, "1234");
		login.findViewById(R.id.btnOk).performClick();
		Intent next = waitForStarted(login);
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	protected static void type(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static Intent waitForStarted(android.app.Activity activity) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Runs the main looper until cond holds (network replies arrive on other threads). */
	protected static void waitFor(BooleanSupplier cond) {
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
		assertTrue("timed out", cond.getAsBoolean());
	}

	protected static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
	}
}
