package com.dalrerio.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.android.config.BaseParams;
import com.android.sharePreference.PerferenceService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

	/** Opens the slide menu with its button and picks an item. */
	private static void menu(MainActivity m, int item) {
		m.findViewById(R.id.title_bar_menu_btn).performClick();
		m.findViewById(item).performClick();
	}

	/** Shelf, waybill and phone, typed as the clerk types them. */
	private static void shelve(MainActivity m, String shelf, String waybill, String phone) {
		if (shelf != null) {
			keys(m, R.id.edtWbNo, shelf + "#");
		}
		keys(m, R.id.edtLinNo, waybill + "#");
		keys(m, R.id.edtWbNo, phone);
	}

	private void waitForInfo(MainActivity m, String part) {
		waitFor(() -> text(m, R.id.new_info).contains(part));
	}

	@Test
	public void startShowsCarriersTipsAndPendingWork() throws Exception {
		MainActivity m = loginToMain();
		assertEquals(3, ((Spinner) m.findViewById(R.id.Spinner)).getAdapter().getCount());
		assertEquals("欢迎使用！\n请及时上架滞留件", text(m, R.id.new_info));
		menu(m, R.id.menu_lx_sj);
		shelve(m, "12301", "YD00000001", "13800001111");
		new File(BaseParams.pathUrl, "YD00000001.jpg").createNewFile();
		MainActivity again = Robolectric.buildActivity(MainActivity.class, m.getIntent()).setup().get();
		assertEquals("你还有1张离线照片未上传！\n您还有1条离线数据未上传！", text(again, R.id.new_info));
		assertEquals("欢迎使用！\n请及时上架滞留件", text(again, R.id.old_info));
	}

	@Test
	public void twoDigitCodePicksCarrier() {
		MainActivity m = loginToMain();
		keys(m, R.id.edtWbNo, "12#");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("青鸟速递", ((Spinner) m.findViewById(R.id.Spinner)).getSelectedItem().toString());
		assertEquals("12", new PerferenceService(app).put().get("cysID"));
	}

	@Test
	public void commandAndShelfCodesSetTheShelfLine() {
		MainActivity m = loginToMain();
		keys(m, R.id.edtWbNo, "001#");
		assertEquals(" 货架号：001【差错登记】", text(m, R.id.txtSortGround));
		keys(m, R.id.edtWbNo, "12301#");
		assertEquals(" 货架号：12301【上架】", text(m, R.id.txtSortGround));
	}

	@Test
	public void shelvingOnlineStoresParcelAndStepsShelf() throws Exception {
		MainActivity m = loginToMain();
		shelve(m, "12301", "YD12345678", "13800001234");
		waitForInfo(m, "【上架】");
		assertEquals("12301", server.parcel("YD12345678").getString("WZM"));
		assertEquals("13800001234", server.parcel("YD12345678").getString("SJRSJH"));
		assertEquals(" 货架号：12302【上架】", text(m, R.id.txtSortGround));
		shelve(m, "00101", "YD12345679", "13800001235");
		waitFor(() -> " 货架号：00102【上架】".equals(text(m, R.id.txtSortGround)));
	}

	@Test
	public void serverCommandsAndQueriesShowReplies() {
		MainActivity m = loginToMain();
		shelve(m, "12301", "YD12345678", "13800001234");
		waitForInfo(m, "【上架】");
		menu(m, R.id.menu_search_hz);
		waitForInfo(m, "滞留件共1件");
		menu(m, R.id.menu_qs);
		keys(m, R.id.edtLinNo, "YD12345678#");
		waitForInfo(m, "【签收】[5678]");
		menu(m, R.id.menu_search_hz);
		waitForInfo(m, "滞留件共0件");
	}

	@Test
	public void onlyOneRequestAtATime() {
		MainActivity m = loginToMain();
		keys(m, R.id.edtWbNo, "12301#");
		keys(m, R.id.edtWbNo, "13800001234");
		keys(m, R.id.edtWbNo, "13800005678");
		assertEquals("×前一次通讯未返回，禁止新的提交！", dialogMessage());
	}

	@Test
	public void networkFailureShowsDialog() {
		MainActivity m = loginToMain();
		server.stop();
		menu(m, R.id.menu_search_hz);
		waitFor(() -> "网络异常导致操作失败，请确认并重试！".equals(dialogMessage()));
	}

	@Test
	public void invalidCodesAndUnknownParcelShowErrors() {
		MainActivity m = loginToMain();
		keys(m, R.id.edtWbNo, "99#");
		assertEquals("×请输入有效承运商代码！", dialogMessage());
		type(m, R.id.edtWbNo, "");
		keys(m, R.id.edtWbNo, "999#");
		assertEquals("×请输入有效指令码！", dialogMessage());
		type(m, R.id.edtWbNo, "");
		keys(m, R.id.edtWbNo, "003#");
		keys(m, R.id.edtLinNo, "YD99999999#");
		waitFor(() -> "×未找到运单[YD99999999]！".equals(dialogMessage()));
	}

	@Test
	public void offlineShelvingReshelvingUndoAndSequenceCap() {
		MainActivity m = loginToMain();
		menu(m, R.id.menu_lx_sj);
		assertEquals("===已切换至【离线】上架模式☆", text(m, R.id.new_info));
		shelve(m, "12301", "YD00000001", "13800001111");
		assertEquals(1, m.getCount());
		assertEquals(" 货架号：12302【上架】", text(m, R.id.txtSortGround));
		shelve(m, null, "YD00000001", "13800001111");
		assertTrue(text(m, R.id.new_info).startsWith("√【重上架】快运[0001]，货架号:12302"));
		assertEquals(1, m.getCount());
		keys(m, R.id.edtWbNo, "0#");
		assertEquals(0, m.getCount());
		assertEquals(" 货架号：12302【上架】", text(m, R.id.txtSortGround));
		assertTrue(text(m, R.id.new_info).startsWith("√【撤销】快运[0001]"));
		shelve(m, "12399", "YD00000002", "13800002222");
		assertEquals("该层货架顺序号已至最大值99，请切换★", dialogMessage());
		assertEquals(0, m.getCount());
		assertNull(server.parcel("YD00000001"));
		shelve(m, "01201", "YD00000003", "13800003333");
		assertEquals(" 货架号：01202【上架】", text(m, R.id.txtSortGround));
		keys(m, R.id.edtWbNo, "0#");
		assertEquals(" 货架号：01201【上架】", text(m, R.id.txtSortGround));
	}

	@Test
	public void uploadingOfflineRecordsDeletesThem() throws Exception {
		MainActivity m = loginToMain();
		menu(m, R.id.menu_lx_sj);
		shelve(m, "12301", "YD00000001", "13800001111");
		shelve(m, null, "YD00000002", "13800002222");
		menu(m, R.id.menu_lx_data);
		waitFor(() -> "已上传离线数据2条。".equals(dialogMessage()) && m.getCount() == 0);
		assertEquals("12301", server.parcel("YD00000001").getString("WZM"));
		assertEquals("12302", server.parcel("YD00000002").getString("WZM"));
	}

	@Test
	public void code299StopsUploadAndKeepsTheRest() throws Exception {
		MainActivity m = loginToMain();
		menu(m, R.id.menu_lx_sj);
		shelve(m, "12301", "YD00000001", "13800001111");
		keys(m, R.id.edtWbNo, "12#");
		shadowOf(Looper.getMainLooper()).idle();
		shelve(m, null, "YD00000002", "13800002222");
		server.dropCarrier("12");
		menu(m, R.id.menu_lx_data);
		waitFor(() -> "×承运商代码[12]无效！".equals(dialogMessage()));
		assertEquals(1, m.getCount());
		assertEquals("12301", server.parcel("YD00000001").getString("WZM"));
	}

	@Test
	public void uploadingPhotosSendsAndDeletesThem() throws Exception {
		MainActivity m = loginToMain();
		File thumbs = new File(Environment.getExternalStorageDirectory(), "maihuSmallImage");
		thumbs.mkdirs();
		for (String name : new String[] { "YD00000001.jpg", "YD00000002.jpg" }) {
			Files.write(new File(BaseParams.pathUrl, name).toPath(), name.getBytes("UTF-8"));
			new File(thumbs, name).createNewFile();
		}
		menu(m, R.id.menu_lx_photo);
		waitFor(() -> "成功上传签收单照片2张，有0张上传失败！".equals(dialogMessage()));
		assertEquals("YD00000002.jpg", new String(server.photos().get("YD00000002.jpg"), "UTF-8"));
		assertEquals(0, new File(BaseParams.pathUrl).list().length);
		assertEquals(0, thumbs.list().length);
	}

	@Test
	public void uploadsStopWithoutServerOrNetworkAndKeepTheirData() throws Exception {
		MainActivity m = loginToMain();
		menu(m, R.id.menu_lx_sj);
		shelve(m, "12301", "YD00000001", "13800001111");
		File photo = new File(BaseParams.pathUrl, "YD00000001.jpg");
		photo.createNewFile();
		server.stop();
		menu(m, R.id.menu_lx_data);
		waitFor(() -> String.valueOf(dialogMessage()).startsWith("网络异常导致上传失败"));
		assertEquals(1, m.getCount());
		menu(m, R.id.menu_lx_photo);
		waitFor(() -> "成功上传签收单照片0张，有1张上传失败！".equals(dialogMessage()));
		assertTrue(photo.exists());
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(null);
		menu(m, R.id.menu_lx_photo);
		waitFor(() -> "无网络连接，请检查网络".equals(dialogMessage()));
	}

	@Test
	public void noPhotosToUploadShowsDialog() {
		MainActivity m = loginToMain();
		menu(m, R.id.menu_lx_photo);
		assertEquals("无离线照片！", dialogMessage());
	}

	@Test
	public void menuButtonOpensAndClosesTheMenu() {
		MainActivity m = loginToMain();
		SlideMenu slide = m.findViewById(R.id.slide_menu);
		View menu = slide.getChildAt(0);
		assertEquals(View.GONE, menu.getVisibility());
		m.findViewById(R.id.title_bar_menu_btn).performClick();
		assertFalse(slide.isMainScreenShowing());
		assertEquals(View.VISIBLE, menu.getVisibility());
		m.findViewById(R.id.menu_online).performClick();
		assertTrue(slide.isMainScreenShowing());
		assertEquals("===已切换至【在线】上架模式☆", text(m, R.id.new_info));
	}

	@Test
	public void backAsksBeforeExit() {
		MainActivity m = loginToMain();
		m.onBackPressed();
		assertEquals("确认退出？", dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(m::isFinishing);
	}

	@Test
	public void scannedWaybillIsReturnedToTheCaller() {
		Intent start = waitForStarted(login("1001", "1234"));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, start);
		shadowOf(controller.get()).setCallingActivity(new ComponentName("com.example.caller", "com.example.caller.Ask"));
		MainActivity m = controller.setup().get();
		m.mHandler.obtainMessage(99, "YD12345678").sendToTarget();
		waitFor(m::isFinishing);
		assertEquals(201, shadowOf(m).getResultCode());
		assertEquals("YD12345678", shadowOf(m).getResultIntent().getStringExtra("code"));
		controller.destroy();
	}
}
