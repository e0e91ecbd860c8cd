package com.dalrerio.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.EditText;

import com.android.config.AppConfig;
import com.android.config.BaseParams;
import com.android.servlet.HttpGetPost;
import com.android.servlet.UrlRequestPrames;
import com.android.sharePreference.PerferenceService;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestBase {

	@Test
	public void launcherEntryOpensLoginWithSnAndVersion() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
		assertEquals(LoginActivity.class.getName(), info.activityInfo.name);
		LoginActivity login = openLogin();
		assertEquals("SN:1234567_C", text(login, R.id.txtIMEI));
		assertEquals("1.0", text(login, R.id.version));
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId(null);
		assertEquals("SN:_C", text(openLogin(), R.id.txtIMEI));
		shadowOf(phone).setDeviceId("123456");
		assertEquals("SN:12345_C", text(openLogin(), R.id.txtIMEI));
	}

	@Test
	public void goodAccountOpensMainWithListsAndUserSaved() throws Exception {
		Intent next = waitForStarted(login("1001", "1234"));
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("U1001", AppConfig.getInstance().getLoginValue().getYH_ID());
		assertEquals("5B", AppConfig.getInstance().getLoginValue().getKQ_WZMCD());
		Map<String, String> saved = new PerferenceService(app).put();
		assertEquals(3, new JSONArray(saved.get("cysList")).length());
		assertEquals(6, new JSONArray(saved.get("cmdList")).length());
		assertEquals("D01", saved.get("dwNo"));
		assertTrue(saved.get("uploadImgUrl").startsWith(server.baseUrl()));
		// the next start shows the saved account
		assertEquals("1001", text(openLogin(), R.id.edtAccount));
	}

	@Test
	public void wrongPasswordShowsServersMessage() {
		LoginActivity login = login("1001", "9999");
		waitFor(() -> "账号或密码错误！".equals(dialogMessage()));
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void emptyFieldShowsDialog() {
		login("1001", "");
		assertEquals("请输入用户名及密码！", dialogMessage());
	}

	@Test
	public void serverStoppedShowsNetworkDialog() {
		server.stop();
		login("1001", "1234");
		waitFor(() -> "网络连接无效，请检查网络！".equals(dialogMessage()));
	}

	@Test
	public void newerBuildIsDownloadedAndHandedToInstaller() throws Exception {
		byte[] apk = "a newer build".getBytes("UTF-8");
		server.holdBuild("1.1", apk);
		LoginActivity login = login("1001", "1234");
		waitFor(() -> "有最新的软件包，请下载更新！".equals(dialogMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = waitForStarted(login);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void failedDownloadShowsDialog() throws Exception {
		server.holdBuild("1.1", new byte[] { 1 });
		login("1001", "1234");
		waitFor(() -> "有最新的软件包，请下载更新！".equals(dialogMessage()));
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		server.stop();
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "下载失败，请检查网络后重试！".equals(dialogMessage()));
	}

	@Test
	public void hashInPasswordLogsInOnBuild1() {
		LoginActivity login = openLogin();
		type(login, R.id.edtAccount, "1001");
		EditText pwd = login.findViewById(R.id.edtPwd);
		pwd.setText("1234");
		pwd.getText().append("#");
		assertEquals("1234", pwd.getText().toString());
		assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
	}

	@Test
	public void enterLogsInOnBuild3() {
		installBuild("3.0");
		LoginActivity login = openLogin();
		type(login, R.id.edtAccount, "1001");
		type(login, R.id.edtPwd, "1234");
		login.findViewById(R.id.edtPwd).requestFocus();
		press(login, KeyEvent.KEYCODE_ENTER);
		assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
	}

	@Test
	public void backEndsTheApp() {
		LoginActivity login = openLogin();
		login.onBackPressed();
		assertTrue(login.isFinishing());
	}

	@Test
	public void serverRefusesAWrongKey() throws Exception {
		String ts = UrlRequestPrames.returnDate();
		assertTrue(ts.matches("\\d{14}"));
		String[] reply = new String[1];
		HttpGetPost.httpPost(BaseParams.login_url, "1001", "1234", ts, UrlRequestPrames.relKeyString(ts, 1),
				"1234567", "1.0", rel -> reply[0] = rel);
		waitFor(() -> reply[0] != null);
		assertEquals("false", new JSONObject(reply[0]).getString("success"));
	}
}
