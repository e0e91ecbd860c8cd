/*
 * Runs the parcel shelving screen: the operator enters a waybill into edtYdNo and a phone number
 * or command code into edtTelNo, and the length of each entry picks the action in telEditeHandle
 * and ydhEditeHandle. In online mode (lx_flag 1) a submission is a GET to url2 whose reply comes
 * back as a MainHandler message, goes through parseCodeCarry and HandleResult, and may shift the
 * current shelf WZM. In offline mode, records go into the SQLite table record through
 * HandleOffLine("903") and are later sent one by one by UploadOfflineHandle. Signed-receipt photos
 * left in pathUrl are uploaded by GetVideoFileName on a worker thread. sendFlag allows one online
 * request at a time, and onCreate must load the stored settings before anything reads version,
 * whose first digit picks the input and scanner behaviour.
 */
package com.dalrerio.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.config.AppConfig;
import com.android.config.BaseParams;
import com.android.config.isCamara;
import com.android.entity.CmdInfo;
import com.android.entity.CysInfo;
import com.android.entity.RetValue;
import com.android.entity.offLineInfo;
import com.android.servlet.GetJSON;
import com.android.servlet.HttpGetPost;
import com.android.servlet.UrlRequestPrames;
import com.android.servlet.uploadUtil;
import com.android.sharePreference.PerferenceService;
import com.iData.barcodescandemo.HadwareControll;
import com.maihu.camera.file.FileOperateUtil;
import com.zkc.service.CaptureService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * Static and shared by every instance; handleMsg, the filters and SetResultThread all read
	 * these two fields directly.
	 */
	public static EditText edtYdNo, edtTelNo;
	public static ScrollView scrollView;
	private Button scan_btn;
	private Button btnReconizer;
	private TextView wzmInfo, currentInfo, rkinfo;

	public static boolean isScanOpen = false;
	public static boolean isStartOpen = false;
	private static final int SCANNING_REQUEST_CODE = 1;// 扫描二维码

	/**
	 * Last "code" value from a server reply. Because it is static and only overwritten when a
	 * reply carries "code", parseCodeCarry returns the previous value for a reply without one.
	 */
	private static String codeCarry = "";
	private static String IMEI = "";
	/**
	 * WZM holds the current shelf number (five digits) or a three-digit command code. Much of the
	 * branching in telEditeHandle and ydhEditeHandle depends on its length.
	 */
	private static String version, globalInfo = "", newInfo = "",
			oldInfo = "", WZM = "", cysID = "", telCode, cysName = "";
	/**
	 * KQ_WZMCD "5B" or "5C" turns on automatic shelf numbering in HandleOffLine and cancelData.
	 * flagString is set back to "true" after every reply, and on version 3 the scan keys start the
	 * scanner only while it is "true".
	 */
	private static String KQ_WZMCD = "", uploadImgUrl = "",
			flagString = "true", THM = "";

	/**
	 * Waybill used for photo sign-off by keys 137/138 in onKeyDown. It is refreshed from edtYdNo
	 * whenever that field is read for a submission.
	 */
	private static String qs_ydhString = "";
	/**
	 * Filled by cancelData with the record that was undone, so HandleOffLine can report it.
	 * lx_newInfo collects server messages during an offline upload until offLineDataUiUpdate
	 * prints and clears them.
	 */
	private static String lx_ydhString, lx_sjhString, lx_hjhString,
			lx_cysString, lx_newInfo = "";
	/**
	 * repeat_flag is the outcome of the last insertData: 0 new row, 1 replaced duplicate, 2 undid
	 * the last row, -1 nothing to undo. MAX_VALUE is the number of offline records when an upload
	 * starts.
	 */
	private static int repeat_flag = 0, MAX_VALUE = 0;
	private static long lx_count = 0;
	/**
	 * IMG_MAX_VALUE is the photo count at the start of an upload; LX_IMG counts down as each photo
	 * is attempted, then is recounted from disk.
	 */
	private static int IMG_MAX_VALUE = 0, LX_IMG = 0;

	/**
	 * Taken from the login value in onCreate and sent with every request. If there is no login
	 * value they stay null.
	 */
	private String DW_ID, KQ_ID, YH_ID;
	private Spinner spinner;
	private ArrayAdapter<CysInfo> adapter;

	private SlideMenu slideMenu;
	private TextView mTextView_sj,mTextView_pc
			, mTextView_hz, mTextView_qs, mTextView_tx,
			mTextView_tj, mTextView_error, mTextView_no,
			mTextView_over, mTextView_sxdx, mTextView_dj,
			mTextView_photo, mTextView_lx, mTextView_lxData,
			mTextView_online, mTextView_lxImg, mTextView_yd,mTextView_dxmb,mTextView_pltz;
	private TextView text_title;

	ShowDoilog showDialog = new ShowDoilog();
	private SQLiteDatabase db;
	/**
	 * Copied from BaseParams in onCreate. url2 is the endpoint for every data request here, and
	 * pathUrl is the photo folder, which is joined directly to file names.
	 */
	protected String url = "",url2="", cysUrl = "", pathUrl = "";

	private String msgCarry = "";
	/**
	 * Receives scanner results (what 10 and 99) and HTTP outcomes (what 13 reply, what 14
	 * failure).
	 */
	public Handler mHandler = new MainHandler();
	protected MediaPlayer mediaPlayer = null;
	/**
	 * Set to 1 just before each httpGet and cleared by MainHandler for what 13, 14 or any unlisted
	 * what. While it is 1, every submission path shows sendError and sends nothing.
	 */
	private int sendFlag = 0;

	private static final String TAG = "MainActivity";
	private String msgError = "×请先输入货架号或一级指令码！",telError = "×请输入运单号/手机号！",cysError = "×请输入有效承运商代码！";
	private String cmdError = "×请输入有效指令码！", sendError = "×前一次通讯未返回，禁止新的提交！";

	private String KQ_TIPS = "";

	ProgressDialog dialog;
	/**
	 * 1 means online shelving and 0 offline. Commands 900 and 902 switch it, and only online mode
	 * sends five-digit-shelf submissions to the server.
	 */
	private int lx_flag = 1;
	private ProgressDialog proDia;
	private TextView mTextView_failMsg;
	AlertDialog.Builder builder;

	PerferenceService perf = new PerferenceService(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		slideMenu = findViewById(R.id.slide_menu);
		ImageView menuImg = findViewById(R.id.title_bar_menu_btn);
		menuImg.setOnClickListener(this);

		// The database must be open before tipsSound, which calls getCount to count pending
		// offline records.
		createDataBase();
		url = BaseParams.url;
		url2 = BaseParams.url2;
		cysUrl = BaseParams.cysUrl;
		pathUrl = BaseParams.pathUrl;

		// version must be non-empty and start with a digit: its first character goes through
		// Integer.parseInt in many places, and anything else throws NumberFormatException.
		Map<String, String> values = perf.put();
		IMEI = values.get("IMEI");
		version = values.get("version");
		cysID = values.get("cysID");
		cysName = values.get("cysName");
		String cmdArrayString = values.get("cmdList");
		KQ_TIPS = values.get("KQ_TIPS");
		KQ_WZMCD = values.get("KQ_WZMCD");
		uploadImgUrl = values.get("uploadImgUrl");

		GetJSON cysArray = new GetJSON();
		cysArray.resultCMDJson(cmdArrayString);

		String cysArrayString = values.get("cysList");
		cysArray.resultCYSJson(cysArrayString);

		// WZM is static, so it is cleared here to stop a shelf or command from an earlier instance
		// being used by this screen.
		WZM = "";

		// Without a login value the three IDs stay null and are concatenated into request
		// parameters as they are.
		RetValue value = AppConfig.getInstance().getLoginValue();
		if (value != null) {
			DW_ID = value.getDW_ID();
			KQ_ID = value.getKQ_ID();
			YH_ID = value.getYH_ID();
		}
		edtYdNo = findViewById(R.id.edtLinNo);
		edtTelNo = findViewById(R.id.edtWbNo);
		scrollView = findViewById(R.id.scrollLine);// 扫描信息提示，绑定ScrollView
		scan_btn = findViewById(R.id.tm_scan);
		scan_btn.setVisibility(View.GONE);

		// On versions other than 1 both fields end up with TYPE_NULL, since the last setInputType
		// call overrides the numeric setup, so no soft keyboard opens and input comes from scanner
		// or hardware keys.
		if (Integer.parseInt(version.substring(0, 1)) != 1) {
			edtYdNo.setInputType(InputType.TYPE_NULL);
			edtTelNo.setInputType(InputType.TYPE_CLASS_NUMBER);
			edtTelNo.setKeyListener(DigitsKeyListener
					.getInstance("0123456789*#"));
			edtTelNo.setInputType(InputType.TYPE_NULL);
		}

		// Version 1 uses a numeric soft keyboard on edtTelNo that also accepts * and #, which the
		// filters below treat as submit keys.
		if (Integer.parseInt(version.substring(0, 1)) == 1) {
			edtTelNo.setInputType(InputType.TYPE_CLASS_NUMBER);
			edtTelNo.setKeyListener(DigitsKeyListener
					.getInstance("0123456789*#"));
		}

		wzmInfo = findViewById(R.id.txtSortGround);// 获取最后一条提交货架号
		currentInfo = findViewById(R.id.new_info);// 获取扫描提示信息
		rkinfo = findViewById(R.id.old_info);
		spinner = findViewById(R.id.Spinner);
		bindAdapter();// 绑定承运商

		// 如果内容有变化
		edtTelNo.addTextChangedListener(new TextWatcher() {
			// 当输入框改变时
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An 11-character entry is submitted as soon as it is complete, without Enter.
				// When telEditeHandle then clears the field, this fires again with length 0, which
				// does not submit.
				String inputStr = s.toString();
				if (inputStr.length() == 11) {
					telEditeHandle(inputStr);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 编辑器动作处理
		edtTelNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// On versions other than 1 only the key-up of a hardware Enter submits. On version
				// 1 the IME Done action is used when the event is null.
				if (Integer.parseInt(version.substring(0, 1)) != 1) {
					if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
							&& event.getAction() == KeyEvent.ACTION_UP) {
						String instr = v.getText().toString();
						telEditeHandle(instr);// 手机号输入
					}
				} else {
					// 某些输入法下event为null，此时按actionId判断
					if (event == null) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							String instr = v.getText().toString();
							telEditeHandle(instr);// 手机号输入
						}
					} else if (event.getKeyCode() == KeyEvent.KEYCODE_STAR
							&& event.getKeyCode() == KeyEvent.KEYCODE_POUND
							&& event.getAction() == KeyEvent.ACTION_UP) {
						String instr = v.getText().toString();
						telEditeHandle(instr);// 手机号输入
					}
				}
				// Returning true marks the editor action as handled, so the default IME action is
				// not run.
				return true;
			}

		});

		// Acts per keystroke (single-character source) on the waybill field and plays the digit's
		// sound. Outside version 1, # and * are turned into "0". On version 1 they act as submit
		// keys: a waybill of length 4 or at least 8 goes to ydhEditeHandle, an empty one moves
		// focus to the phone field, and returning "" drops the key itself.
		InputFilter spaceFilter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				if (Integer.parseInt(version.substring(0, 1)) != 1) {
					if (source.length() == 1) {
						char ch = source.charAt(0);
						if ((ch >= '0' && ch <= '9')) {
							SoundPools.getIns().playSound(ch);
						}

						if (ch == '#') {
							SoundPools.getIns().playSound('0');
							return "0";
						}
						if (ch == '*') {
							SoundPools.getIns().playSound('0');
							return "0";
						}
					}
				} else {
					if (source.length() == 1) {
						char ch = source.charAt(0);
						if ((ch >= '0' && ch <= '9')) {
							SoundPools.getIns().playSound(ch);
						}

						if (ch == '#') {
							String instr = edtYdNo.getText().toString();
							if (instr.length() >= 8 || instr.length() == 4) {
								ydhEditeHandle(instr);
							}
							if (instr.length() == 0) {
								edtTelNo.requestFocus();
							}
							return "";
						}
						if (ch == '*') {
							String instr = edtYdNo.getText().toString();
							if (instr.length() >= 8 || instr.length() == 4) {
								ydhEditeHandle(instr);
							}
							if (instr.length() == 0) {
								edtTelNo.requestFocus();
							}
							return "";
						}
					}
				}
				return source;
			}
		};
		// Same keystroke handling for the phone field. For version 2 and above, # and * become
		// "0". On version 1 either key submits the current text through telEditeHandle, e.g.
		// typing "13812345678#" submits the 11 digits and the # is dropped.
		InputFilter spaceFilterEditeTel = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				if (Integer.parseInt(version.substring(0, 1)) != 1) {
					if (source.length() == 1) {
						char ch = source.charAt(0);
						if ((ch >= '0' && ch <= '9')) {
							SoundPools.getIns().playSound(ch);
						}
						if (Integer.parseInt(version.substring(0, 1)) > 1) {
							if (ch == '#') {
								SoundPools.getIns().playSound('0');
								return "0";
							}
							if (ch == '*') {
								SoundPools.getIns().playSound('0');
								return "0";
							}
						}

					}
				} else {
					if (source.length() == 1) {
						char ch = source.charAt(0);
						if ((ch >= '0' && ch <= '9')) {
							SoundPools.getIns().playSound(ch);
						}
						if (ch == '#') {
							String instr = edtTelNo.getText().toString();
							telEditeHandle(instr);// 手机号输入
							return "";
						}
						if (ch == '*') {
							String instr = edtTelNo.getText().toString();
							telEditeHandle(instr);// 手机号输入
							return "";
						}
					}
				}
				return source;
			}
		};

		edtYdNo.setFilters(new InputFilter[] { spaceFilter });

		edtTelNo.setFilters(new InputFilter[] { spaceFilterEditeTel });

		// 编辑器动作处理
		edtYdNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// A submitted waybill must be exactly 4 characters or at least 8; an empty field
				// sends focus to the phone field instead, e.g. "12345" does neither.
				if (Integer.parseInt(version.substring(0, 1)) != 1) {
					if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
							&& event.getAction() == KeyEvent.ACTION_UP) {
						String instr = v.getText().toString().trim();
						if (instr.length() >= 8 || instr.length() == 4) {
							ydhEditeHandle(instr);
						}

						if (instr.length() == 0) {
							edtTelNo.requestFocus();
						}
						Log.d(TAG, event.toString());

					}
				} else {
					// 某些输入法下event为null，此时按actionId判断
					if (event == null) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							String instr = v.getText().toString();
							if (instr.length() >= 8 || instr.length() == 4) {
								ydhEditeHandle(instr);
							}
							if (instr.length() == 0) {
								edtTelNo.requestFocus();
							}
						}
					} else if (event.getKeyCode() == KeyEvent.KEYCODE_STAR
							&& event.getKeyCode() == KeyEvent.KEYCODE_POUND
							&& event.getAction() == KeyEvent.ACTION_UP) {
						String instr = v.getText().toString();
						if (instr.length() >= 8 || instr.length() == 4) {
							ydhEditeHandle(instr);
						}
						if (instr.length() == 0) {
							edtTelNo.requestFocus();
						}
					}
				}

				return true;
			}

		});

		// Version 3 opens HadwareControll here and onDestroy closes it. Version 2 sets mHandler on
		// CaptureService before the service is started.
		if (Integer.parseInt(version.substring(0, 1)) != 1) {
			if (Integer.parseInt(version.substring(0, 1)) == 3) {
				HadwareControll.getIns().Open();
			}
			if(Integer.parseInt(version.substring(0, 1)) == 2){
		        CaptureService.m_handler2 = mHandler;
		        startsecondScan();
			}

		}

		if (Integer.parseInt(version.substring(0, 1)) == 1) {

		}

		// scan_btn is hidden above but still opens the photo capture for the current waybill.
		scan_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String ydh = edtYdNo.getText().toString();
				takePhoto(ydh, 0);
			}
		});

		// Overrides the focus bindAdapter gave to edtYdNo, so the phone field starts focused.
		edtTelNo.requestFocus();
		tipsSound();
		init();
		// getCallingActivity is non-null only when this screen was started for a result.
		// SetResultThread then returns the first waybill entered.
		if (getCallingActivity() != null) {
			resultThread = new SetResultThread();
			resultThread.start();
		}
	}

	/**
	 * Registers this activity as the click listener for every slide-menu entry; onClick maps each
	 * entry to a command code.
	 */
	public void init() {
		mTextView_sj = findViewById(R.id.menu_sj);// 上架
		mTextView_pc = findViewById(R.id.menu_pc);// 盘存
		mTextView_hz = findViewById(R.id.menu_search_hz);// 滞留件
		mTextView_qs = findViewById(R.id.menu_qs);// 签收
		mTextView_tx = findViewById(R.id.menu_tx);// 退件
		mTextView_tj = findViewById(R.id.menu_tj);// 提件
		mTextView_error = findViewById(R.id.menu_search_error);// 差错
		mTextView_no = findViewById(R.id.menu_search_no);// 缺少面单
		mTextView_over = findViewById(R.id.menu_search_over);// 超期未上架
		mTextView_sxdx = findViewById(R.id.menu_search_sxdx);// 送修打印
		mTextView_dj = findViewById(R.id.menu_dj);// 代寄件上架
		mTextView_photo = findViewById(R.id.menu_take_photo);// 拍照签收
		mTextView_lx = findViewById(R.id.menu_lx_sj);// 离线上架
		mTextView_lxData = findViewById(R.id.menu_lx_data);// 离线数据上传
		mTextView_online = findViewById(R.id.menu_online);// 在线模式
		mTextView_lxImg = findViewById(R.id.menu_lx_photo);// 离线照片上传
		mTextView_yd = findViewById(R.id.menu_search_yd);// 运单模式
		mTextView_dxmb = findViewById(R.id.menu_dxmb);
		mTextView_pltz = findViewById(R.id.menu_pltz);

		mTextView_sj.setOnClickListener(this);
		mTextView_pc.setOnClickListener(this);
		mTextView_hz.setOnClickListener(this);
		mTextView_qs.setOnClickListener(this);
		mTextView_tx.setOnClickListener(this);
		mTextView_tj.setOnClickListener(this);
		mTextView_error.setOnClickListener(this);
		mTextView_no.setOnClickListener(this);
		mTextView_over.setOnClickListener(this);
		mTextView_sxdx.setOnClickListener(this);
		mTextView_dj.setOnClickListener(this);
		mTextView_photo.setOnClickListener(this);
		mTextView_lx.setOnClickListener(this);
		mTextView_lxData.setOnClickListener(this);
		mTextView_online.setOnClickListener(this);
		mTextView_lxImg.setOnClickListener(this);
		mTextView_yd.setOnClickListener(this);
		mTextView_dxmb.setOnClickListener(this);
		mTextView_pltz.setOnClickListener(this);

	}

	/**
	 * 绑定承运商
	 */
	private void bindAdapter() {
		// Assumes a login value with a carrier list is present; a null login value throws here.
		RetValue value = AppConfig.getInstance().getLoginValue();
		List<CysInfo> cyslist = value.getCysList();

		adapter = new ArrayAdapter<CysInfo>(this,
				android.R.layout.simple_spinner_item, cyslist);
		// 将适配器加入spinner中
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		// Selects the carrier saved last time by matching the adapter item's toString text against
		// cysName.
		if (cysName != "") {
			setSpinnerItemSelectedByValue(spinner, cysName);
		}

		// 添加事件Spinner事件监听
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the same list the adapter was built from, so it maps
				// directly to the carrier.
				RetValue value = AppConfig.getInstance().getLoginValue();
				List<CysInfo> list = value.getCysList();
				cysID = list.get(position).getCYS_ID();
				cysName = list.get(position).getCYS_MC();
				// Saved so the next launch can restore this carrier in bindAdapter.
				perf.saveCYSID(cysID);
				perf.saveCYSName(cysName);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		edtYdNo.setFocusable(true);
		edtYdNo.setFocusableInTouchMode(true);
		edtYdNo.requestFocus();
	}

	/**
	 * 默认下来框显示值
	 * 
	 * @param spinner
	 * @param value
	 */
	public static void setSpinnerItemSelectedByValue(Spinner spinner,
			String value) {
		// Scans the items in order and selects the first whose toString equals value. If none
		// matches, the selection is left unchanged; value must not be null.
		SpinnerAdapter apsAdapter = spinner.getAdapter(); // 得到SpinnerAdapter对象
		int k = apsAdapter.getCount();
		for (int i = 0; i < k; i++) {
			String temp = apsAdapter.getItem(i).toString();
			if (value.equals(temp)) {
				spinner.setSelection(i, true);// 默认选中项
				break;
			}
		}
	}

	/**
	 * 播放语音播报
	 */
	private void tipsSound() {
		// Counts pending photos before the sounds play. A tips text ending in ★ gets sound 14
		// instead of 11, the same rule updateUiView applies to replies.
		int files_count = getFiles(pathUrl);
		if (KQ_TIPS.endsWith("★")) {
			SoundPools.getIns().playSound(14);
		} else {
			SoundPools.getIns().playSound(11);
		}

		// The stored tips hold a literal backslash-n, which is turned into a real line break here.
		KQ_TIPS = KQ_TIPS.replace("\\n", "\n");
		lx_count = getCount();
		// With anything pending, the reminders go to currentInfo and the tips move to rkinfo. For
		// example, 3 photos and 2 records give two reminder lines, photos first.
		if (lx_count > 0 || files_count > 0) {
			String tempString = "";
			if (files_count > 0) {
				tempString = "你还有" + files_count + "张离线照片未上传！";
			}
			if (lx_count > 0) {
				String lx_remaind = "您还有" + lx_count + "条离线数据未上传！";
				tempString = tempString == "" ? lx_remaind : tempString + "\n"
						+ lx_remaind;
			}
			currentInfo.append(tempString);
			currentInfo.setBackgroundColor(getResources().getColor(
					R.color.item_line_gray));
			rkinfo.setText("");// 清理
			rkinfo.append(KQ_TIPS);
		} else {
			currentInfo.append(KQ_TIPS);
			currentInfo.setBackgroundColor(getResources().getColor(
					R.color.item_line_gray));
		}
	}

	@Override
	public void onBackPressed() {
		// 退出程序
		showDialog();
	}

	@Override
	public void onClick(View v) {
		// Menu entries inject command codes: three-digit codes go to ydhEditeHandle and six-digit
		// ones to telEditeHandle. "006" has length 3, so telEditeHandle passes it on to
		// ydhEditeHandle.
		switch (v.getId()) {
		case R.id.menu_sj:// 上架指令
			slideMenu.closeMenu();
			showDialogTel("请先在<货架号>一栏输入5位的货架号");
			edtTelNo.requestFocus(); // 获取焦点.
			break;
		case R.id.menu_search_yd:// 运单模式
			slideMenu.closeMenu();
			ydhEditeHandle("001");
			edtTelNo.requestFocus(); // 获取焦点.
			break;
		case R.id.menu_tx:// 退件
			slideMenu.closeMenu();
			ydhEditeHandle("002");
			edtTelNo.requestFocus(); // 获取焦点.
			break;
		case R.id.menu_qs:// 签收
			slideMenu.closeMenu();
			ydhEditeHandle("003");
			edtTelNo.requestFocus(); // 获取焦点.
			break;
		case R.id.menu_tj:// 提件
			slideMenu.closeMenu();
			ydhEditeHandle("004");
			edtTelNo.requestFocus(); // 获取焦点.
			break;
		case R.id.menu_pc:// 盘存
			slideMenu.closeMenu();
			ydhEditeHandle("005");
			showDialogTel("盘存完毕后务必请在<指令码>一栏输入005001回车提交盘存结果");
			break;
		case R.id.menu_dj:// 代寄件
			slideMenu.closeMenu();
			telEditeHandle("006");
			edtTelNo.requestFocus(); // 获取焦点.
			break;
		case R.id.menu_search_hz:// 滞留件全查
			slideMenu.closeMenu();
			telEditeHandle("001001");
			edtTelNo.requestFocus(); // 获取焦点.
			break;
		case R.id.menu_search_error:// 差错
			slideMenu.closeMenu();
			telEditeHandle("001002");
			edtTelNo.requestFocus(); // 获取焦点.
			break;
		case R.id.menu_search_no:// 缺少面单查询
			slideMenu.closeMenu();
			telEditeHandle("001003");
			edtTelNo.requestFocus(); // 获取焦点.
			break;
		case R.id.menu_search_over:// 超期未上架查询
			slideMenu.closeMenu();
			telEditeHandle("001004");
			edtTelNo.requestFocus(); // 获取焦点.
			break;
		case R.id.menu_search_sxdx:// 送修打印
			slideMenu.closeMenu();
			telEditeHandle("001005");
			edtTelNo.requestFocus(); // 获取焦点.
			break;
		case R.id.menu_lx_sj:// 离线上架
			slideMenu.closeMenu();
			ydhEditeHandle("900");
			edtTelNo.requestFocus(); // 获取焦点.
			break;
		case R.id.menu_lx_data:// 离线数据上传
			slideMenu.closeMenu();
			ydhEditeHandle("901");
			edtTelNo.requestFocus(); // 获取焦点.
			break;
		case R.id.menu_online:// 在线上架
			slideMenu.closeMenu();
			ydhEditeHandle("902");
			edtTelNo.requestFocus(); // 获取焦点.
			break;
		case R.id.menu_take_photo:// 签收拍照
			// Unlike the other entries, this one does not close the menu before opening the
			// camera.
			String ydh = edtYdNo.getText().toString();
			takePhoto(ydh, 0);
			break;
		case R.id.menu_lx_photo:// 离线照片上传
			slideMenu.closeMenu();
			ydhEditeHandle("904");
			edtTelNo.requestFocus(); // 获取焦点.
			break;
		case R.id.menu_pltz:
			slideMenu.closeMenu();
			telEditeHandle("002001");
			edtTelNo.requestFocus(); // 获取焦点.
			break;
		case R.id.menu_dxmb:
			slideMenu.closeMenu();
			telEditeHandle("007000");
			edtTelNo.requestFocus(); // 获取焦点.
			break;
		case R.id.title_bar_menu_btn:// 菜单按钮
			if (slideMenu.isMainScreenShowing()) {
				slideMenu.openMenu();
			} else {
				slideMenu.closeMenu();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 处理扫描得到的内容
	 * 
	 * @param currentNo
	 */
	private void handleMsg(String currentNo, int flag) {
		// flag is 1 for MainHandler what 10 and 0 for what 99. Only flag 1 records the scan as the
		// photo sign-off waybill.
		if (flag == 1) {
			qs_ydhString = currentNo;
		}

		globalInfo = edtYdNo.getText().toString();
		// A six-character scan with flag 1 goes to the phone field as a command. ydhEditeHandle
		// below then only moves focus, because length 6 is under 8 and not 4, so the command waits
		// for a submit key.
		if (currentNo.length() == 6 && flag == 1) {
			edtTelNo.setText(currentNo);
		} else {
			edtYdNo.setText("");
			edtYdNo.setText(currentNo);
		}

		ydhEditeHandle(currentNo);
	}

	/**
	 * 上架指令返回结果
	 * 
	 * @param result
	 */
	private void resultCarryOnclick(String result) {
		// Dismisses the wait dialog on the UI thread before the reply is interpreted.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissDialog();
			}
		});
		String strCodeCarry = parseCodeCarry(result);
		// HandleResult receives the static codeCarry, which parseCodeCarry has just set and
		// returned.
		if (strCodeCarry != null && !strCodeCarry.isEmpty()) {
			HandleResult(codeCarry, 1);
		}
	}

	/**
	 * 解析JSON串
	 * 
	 * @param result
	 */
	private String parseCodeCarry(String result) {
		// A reply carrying "success" or "error" must also carry "msg"; otherwise getString throws,
		// the exception is only logged, and msgCarry and codeCarry keep their old values. This
		// also runs on the upload callback thread and writes the same static fields.
		try {
			JSONObject jsonObjectSuccess = new JSONObject(result);
			if (jsonObjectSuccess.has("success")) {
				msgCarry = jsonObjectSuccess.getString("msg");
				if (jsonObjectSuccess.has("code")) {
					codeCarry = jsonObjectSuccess.getString("code");
				}
			}
			if (jsonObjectSuccess.has("error")) {
				msgCarry = jsonObjectSuccess.getString("msg");
				if (jsonObjectSuccess.has("code")) {
					codeCarry = jsonObjectSuccess.getString("code");
				}
				flagString = "true";
			}
		} catch (JSONException e) {
			Log.v(TAG, e.toString());
		}
		return codeCarry;
	}

	private void HandleResult(String codeInfo, int flag) {

		// Codes 99 and 100 are passed on so setWZM steps the shelf back or forward, and 101
		// updates the display without changing it. Any other code, e.g. "299", plays the error
		// sound 12 and shows msgCarry in a dialog.
		if ("99".equals(codeInfo)) {
			updateUiView(msgCarry, flag, "99");
		} else if ("100".equals(codeInfo)) {
			updateUiView(msgCarry, flag, "100");
		} else if ("101".equals(codeInfo)) {
			updateUiView(msgCarry, flag, "");
		} else {
			SoundPools.getIns().playSound(12);
			showDialog.showDialogBuilder(this, msgCarry, "");
			flagString = "true";
		}
	}

	public void updateUiView(String msg, int flag, String code) {

		// The current message moves into the history unless it still reads 处理中 (processing). The
		// history is newest-first: with currentInfo "A" and rkinfo "B", the result is msg on top
		// and "A\nB" below.
		if (!currentInfo.getText().toString().contains("处理中"))
			newInfo = currentInfo.getText().toString() + "\n";
		oldInfo = rkinfo.getText().toString();
		if (newInfo.isEmpty()) {// 刚开始的时候newInfo = “”;
			newInfo = msg + "\n";
		}
		String newString = newInfo + oldInfo;

		currentInfo.setText("");
		currentInfo.setText(msg);
		int color = getResources().getColor(R.color.item_line_gray);
		currentInfo.setBackgroundColor(color);

		if (newInfo.isEmpty()) {
			rkinfo.setText("");
		} else {
			rkinfo.setText("");// 清理
			rkinfo.append(newString);
		}

		// Each reply re-enables scanning on version 3, where onKeyDown tests flagString.
		flagString = "true";// 为true是才能继续扫描

		// Sounds and shelf changes happen only for flag 1, and the shelf changes only when a code
		// was given.
		if (flag == 1) {
			if (msgCarry.endsWith("★")) {// 重要指令
				SoundPools.getIns().playSound(14);
			} else {
				SoundPools.getIns().playSound(11);
			}

			if (code.length() > 0) {
				setWZM(code);
			}
		}

		if (scrollView != null)
			scrollView.scrollTo(0, 0);
	}

	/**
	 * WZM must be numeric. On code 99 a five-digit shelf steps back one; on 100, online only, it
	 * steps forward one. Leading zeros are kept: "01205" becomes "01204" or "01206".
	 */
	public void setWZM(String code) {
		// WZM is parsed to an int, which drops leading zeros; the %0Nd formats below put them
		// back. A non-numeric WZM throws here.
		int flag = 0;

		if (WZM != null && WZM != "")
			flag = Integer.parseInt(WZM);

		if (code == "99") {
			if (WZM.length() > 0) {
				if (WZM.length() == 1) {
					WZM = "00" + WZM;
				}
				if (WZM.length() == 2) {
					WZM = "0" + WZM;
				}

				if (WZM.length() == 5) {
					flag = flag - 1;
					if (WZM.substring(0, 1).equals("0")) {
						WZM = String.format("%0" + WZM.length() + "d", flag);
					} else {
						WZM = flag + "";
					}
				}
			}

		}

		// Traced from the code, in online mode: one digit is padded and then incremented ("7" →
		// "008"); two digits are only padded ("12" → "012"); three or more digits are incremented,
		// e.g. "12345" → "12346" and "99999" → "100000".
		if (code == "100" && lx_flag == 1) {
			if (WZM.length() > 0) {
				if (WZM.length() == 1) {
					WZM = "00" + WZM;
				}
				if (WZM.length() == 2) {
					WZM = "0" + WZM;
				} else {
					flag = flag + 1;
					if (WZM.substring(0, 1).equals("0")) {
						WZM = String.format("%0" + WZM.length() + "d", flag);
					} else {
						WZM = flag + "";
					}
				}
			}
		}
		String wzmTempString = " 货架号：" + WZM + "【上架】";
		wzmInfo.setText(wzmTempString);
	}

	/**
	 * 播放提示音
	 * 
	 * @param sound_flag
	 */
	public void play_sound(String sound_flag) {

		// Maps a sound name to a raw resource; any other name plays nothing.
		if ("scan".equals(sound_flag)) {
			playSoundById(R.raw.beep);
		}

		if ("success".equals(sound_flag)) {
			playSoundById(R.raw.success);
		}

		if ("fail".equals(sound_flag)) {
			playSoundById(R.raw.error);
		}
	}

	/**
	 * Stops any previous player and creates a new one. MediaPlayer requires prepare after stop
	 * before start can be called again. Any failure is printed and ignored.
	 */
	private void playSoundById(int id) {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
			}
			mediaPlayer = MediaPlayer.create(this, id);
			mediaPlayer.stop();
			mediaPlayer.prepare();

			mediaPlayer.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Finds the carrier ID whose CYS_MC matches the spinner text. If several match, the last one
	 * wins; if none does, it returns "".
	 */
	private String GetcysNo(String cysName) {
		String CYS_ID = "";
		RetValue value = AppConfig.getInstance().getLoginValue();
		List<CysInfo> list = value.getCysList();
		for (int i = 0; i < list.size(); i++) {
			String cysInfo = list.get(i).getCYS_MC();
			if (cysInfo == cysName) {
				CYS_ID = list.get(i).getCYS_ID();
			}
		}
		return CYS_ID;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only version 3 gets hardware key handling. Keys 139–141 start the scanner when
		// flagString is "true" and send results to mHandler; the key is consumed.
		if (Integer.parseInt(version.substring(0, 1)) > 1) {
			if (Integer.parseInt(version.substring(0, 1)) == 3) {
				if (keyCode == 139 || keyCode == 140 || keyCode == 141) {
					if ("true".equals(flagString)) {
						HadwareControll.getIns().m_handler = mHandler;
						HadwareControll.getIns().scan_start();
					}
					// 如果运单号为空则恢复flagString为true
					String YDH = edtYdNo.getText().toString();
					if (YDH.isEmpty()) {
						flagString = "true";
					}

					return true;
				}
				// Any other key first takes a non-empty waybill as the photo waybill. Keys 137/138
				// then open the camera, except for a waybill of 1–7 characters, e.g. "1234567" is
				// rejected and "12345678" is accepted.
				String temp = edtYdNo.getText().toString();
				if (temp.length() > 0) {
					qs_ydhString = edtYdNo.getText().toString();
				}
				if (keyCode == 137 || keyCode == 138) {
					if (qs_ydhString.length() < 8 && qs_ydhString.length() > 0) {
						showDialog.showDialogBuilder(this,
								"输入8位以上的运单号才能拍照签收，请重新输入！", "");
					} else {
						Toast.makeText(this, "启动拍照：" + qs_ydhString,
								Toast.LENGTH_SHORT).show();
						takePhoto(qs_ydhString, 0);
					}
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Releasing a scan key stops the hardware scanner on every version.
		if (keyCode == 139 || keyCode == 140 || keyCode == 141) {// 扫码器扫描键值

			HadwareControll.getIns().scan_stop();
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	// 销毁页面
	@Override
	protected void onDestroy() {
		// Teardown order: close the scanner, stop the result-polling thread, detach the handler
		// from CaptureService only if it is still this instance's, then close the database.
		if (Integer.parseInt(version.substring(0, 1)) == 3) {
			HadwareControll.getIns().Close();
			HadwareControll.getIns().m_handler = null;
		}
		if (resultThread != null) {
			resultThread.interrupt();
		}
		if (CaptureService.m_handler2 == mHandler) {
			CaptureService.m_handler2 = null;
		}
		if (db != null && db.isOpen()) {
			db.close();// 释放数据库资源
		}
		super.onDestroy();
	}

	/**
	 * 弹框提示信息
	 * 
	 * @param errorInfo
	 * @return
	 */
	private boolean showDialogTel(String errorInfo) {
		// Information dialog whose button and cancel only dismiss it; it always returns true.
		builder = new AlertDialog.Builder(this)
				.setTitle("")
				.setPositiveButton("按Enter键继续",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
		builder.setIcon(android.R.drawable.ic_dialog_info);// 设置图标
		builder.setMessage(errorInfo);

		builder.create().show();
		return true;
	}

	/**
	 * 弹出确认对话框
	 * 
	 * @return
	 */
	private boolean showDialog() {
		// Confirms before finishing the activity; Cancel only dismisses.
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setMessage("确认退出？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();

		return true;
	}

	/**
	 * 关闭对话框
	 * 
	 * @return
	 */
	private boolean dismissDialog() {
		// Dismisses the dialog field if it was created; it always returns false.
		if (dialog != null) {
			dialog.dismiss();
		}
		return false;
	}

	/**
	 * 手机号输入判断
	 * 
	 * @param inputStr
	 */
	private void telEditeHandle(String inputStr) {
		// 获取运单号编辑框文本内容
		String ydhString = "";
		String cysIDTempString = "";
		// Dispatches on the length of the phone-field input: 11 or more submits a phone number, 2,
		// 3 and 5 go to ydhEditeHandle, 6 is a six-digit command, and 0, 1 and 4 submit with a
		// short or empty value. Lengths 7–10 do nothing. The waybill and carrier ID are read only
		// for lengths 0, 1, 4, 6 and 11.
		if (inputStr.length() == 0 || inputStr.length() == 11
				|| inputStr.length() == 1 || inputStr.length() == 6
				|| inputStr.length() == 4) {
			ydhString = edtYdNo.getText().toString();
			qs_ydhString = edtYdNo.getText().toString();
			String cysNo = spinner.getSelectedItem().toString();
			if (cysName == cysNo) {
				cysIDTempString = cysID;
			} else {
				cysIDTempString = GetcysNo(cysNo);
			}
		}
		if (inputStr.length() >= 11) {
			if (ydhString.length() <= 0 && inputStr.length() <= 0) {
				SoundPools.getIns().playSound(12);
				showDialog.showDialogBuilder(this, telError, ""); // 提示
				edtYdNo.requestFocus(); // 获取焦点.
			} else {
				// A phone number needs a current shelf or command; without one, msgError asks for
				// it.
				if (WZM.length() > 0) // 判断是否有货架号
				{
					// 处理WZM为五位时的上架
					if (WZM.length() == 5) {
						if (sendFlag != 0) {
							SoundPools.getIns().playSound(12);
							showDialog.showDialogBuilder(this, sendError, "");
							return;
						} else {

							// Online mode sends the record to url2 with a timestamp and a key
							// derived from it; the reply comes back through MainHandler what 13 or
							// 14.
							if (lx_flag == 1) {
								String dateString = UrlRequestPrames
										.returnDate();
								String param = "&DW_ID="
										+ DW_ID
										+ "&KQ_ID="
										+ KQ_ID
										+ "&YH_ID="
										+ YH_ID
										+ "&CYS_ID="
										+ cysIDTempString
										+ "&YDH="
										+ ydhString
										+ "&SJRSJH="
										+ inputStr
										+ "&WZM="
										+ WZM
										+ "&THM="
										+ THM
										+ "&ts="
										+ dateString
										+ "&key="
										+ UrlRequestPrames.relKeyString(
												dateString, 0) + "&VER="
										+ version + "&SN=" + IMEI;
								sendFlag = 1;
								HttpGetPost.httpGet(url2, param, mHandler);
							} else {

								// 字符串验证及长度判断
								if (cysIDTempString.equals("00")) {
									SoundPools.getIns().playSound(12);
									showDialog.showDialogBuilder(this,
											"×请选择承运商！", "");
								} else {

									if (ydhString.length() == 0
											|| ydhString.length() == 4
											|| ydhString.length() >= 8) {
										HandleOffLine("903");
									} else {
										SoundPools.getIns().playSound(12);
										String errorInfo = "×请先输入有效运单号！";// 提示
										showDialog.showDialogBuilder(this,
												errorInfo, "");
									}
								}
							}
						}
					} else {
						// 处理WZM小于五位时情况
						if (sendFlag != 0) {
							SoundPools.getIns().playSound(12);
							showDialog.showDialogBuilder(this, sendError, "");
							return;
						} else {
							String dateString = UrlRequestPrames.returnDate();
							String param = "&DW_ID=" + DW_ID + "&KQ_ID="
									+ KQ_ID + "&YH_ID=" + YH_ID + "&CYS_ID="
									+ cysIDTempString + "&YDH=" + ydhString
									+ "&SJRSJH=" + inputStr + "&WZM=" + WZM
									+ "&THM=" + THM + "&ts=" + dateString
									+ "&key="
									+ UrlRequestPrames.relKeyString(dateString, 0)
									+ "&VER=" + version + "&SN=" + IMEI;
							sendFlag = 1;
							HttpGetPost.httpGet(url2, param, mHandler);
						}
					}

					// 提示已提交
					if (lx_flag == 1 && WZM.length() == 5) {
						if (ydhString.length() >= 8) {
							String newInfotemp = "["
									+ ydhString.substring(
											ydhString.length() - 4,
											ydhString.length()) + "]已提交...";
							Toast.makeText(this, newInfotemp, Toast.LENGTH_SHORT).show();
						} else {
							String newInfotemp = "["
									+ inputStr.substring(inputStr.length() - 4,
											inputStr.length()) + "]已提交...";
							Toast.makeText(this, newInfotemp, Toast.LENGTH_SHORT).show();
						}
					}
					// Both branches clear the fields; only when no waybill was entered does focus
					// return to the phone field.
					if (ydhString.length() > 0) {// 如果用户输入的时运单信息，则重置手机号输入框状态
						clearTextContent();
					} else {
						clearTextContent();
						edtTelNo.requestFocus(); // 获取焦点.
					}
				} else {
					SoundPools.getIns().playSound(12);
					showDialog.showDialogBuilder(this, msgError, ""); // 提示
					edtTelNo.requestFocus(); // 获取焦点.
				}
			}
		} else {
			if (inputStr.length() <= 0
					&& edtYdNo.getText().toString().length() <= 0) {
				edtYdNo.requestFocus(); // 获取焦点.

			} else {
				// A five-digit shelf gets an "E" suffix, e.g. "01205" → "01205E". ydhEditeHandle
				// strips it and, on versions other than 1, shows a confirmation that the shelf was
				// switched.
				if (inputStr.length() == 2 || inputStr.length() == 3
						|| inputStr.length() == 5) {
					String tempString = inputStr;
					if (inputStr.length() == 5) {
						tempString = inputStr + "E";
					}
					ydhEditeHandle(tempString);
				} // 处理扫描指令长度
				// Six-digit commands are sent only online; offline mode refuses them.
				if (inputStr.length() == 6) // 处理六位指令码
				{
					if (sendFlag != 0) {
						SoundPools.getIns().playSound(12);
						showDialog.showDialogBuilder(this, sendError, "");
						return;
					}
					if (lx_flag == 1) {
						String dateString = UrlRequestPrames.returnDate();
						String param = "&DW_ID=" + DW_ID + "&KQ_ID=" + KQ_ID
								+ "&YH_ID=" + YH_ID + "&CYS_ID="
								+ cysIDTempString + "&YDH=" + ydhString
								+ "&SJRSJH=" + inputStr + "&WZM=" + WZM
								+ "&THM=" + THM + "&ts=" + dateString
								+ "&key="
								+ UrlRequestPrames.relKeyString(dateString, 0)
								+ "&VER=" + version + "&SN=" + IMEI;
						sendFlag = 1;
						HttpGetPost.httpGet(url2, param, mHandler);
						// 如果用户输入的时运单信息，则重置手机号输入框状态
						if (edtYdNo.getText().toString().length() <= 0) {
							edtTelNo.requestFocus(); // 获取焦点.
						}
						clearTextContent();
					} else {
						SoundPools.getIns().playSound(12);
						showDialog.showDialogBuilder(this,
								"×离线模式下不支持该指令码,请恢复到在线模式(902)！", "");
					}
				}
				// Lengths 0, 1 and 4 under a five-digit shelf submit online as they are. Offline,
				// only lengths 0 and 1 are accepted, and a lone "0" goes to HandleOffLine("903"),
				// where find treats it as undo of the last record.
				if (inputStr.length() == 0 || inputStr.length() == 1
						|| inputStr.length() == 4) {
					if (WZM.length() == 5) {
						if (sendFlag != 0) {
							SoundPools.getIns().playSound(12);
							showDialog.showDialogBuilder(this, sendError, "");
							return;
						} else {

							if (lx_flag == 1) {
								String dateString = UrlRequestPrames
										.returnDate();
								String param = "&DW_ID="
										+ DW_ID
										+ "&KQ_ID="
										+ KQ_ID
										+ "&YH_ID="
										+ YH_ID
										+ "&CYS_ID="
										+ cysIDTempString
										+ "&YDH="
										+ ydhString
										+ "&SJRSJH="
										+ inputStr
										+ "&WZM="
										+ WZM
										+ "&THM="
										+ THM
										+ "&ts="
										+ dateString
										+ "&key="
										+ UrlRequestPrames.relKeyString(
												dateString, 0) + "&VER="
										+ version + "&SN=" + IMEI;
								sendFlag = 1;
								HttpGetPost.httpGet(url2, param, mHandler);
								// 如果用户输入的时运单信息，则重置手机号输入框状态
								if (edtYdNo.getText().toString().length() <= 0) {
									edtTelNo.requestFocus(); // 获取焦点.
								}
								clearTextContent();
							} else {
								if (inputStr.length() == 0
										|| inputStr.length() == 1) {
									// 字符串验证及长度判断
									if (cysIDTempString.equals("00")) {
										SoundPools.getIns().playSound(12);
										showDialog.showDialogBuilder(this,
												"×请选择承运商！", "");
									} else {
										if (inputStr.length() == 1) {
											if ("0".equals(inputStr)) {
												HandleOffLine("903");
											} else {

												if (ydhString.length() > 0) {
													if (ydhString.length() == 0
															|| ydhString
																	.length() == 4
															|| ydhString
																	.length() >= 8) {
														HandleOffLine("903");
													} else {
														SoundPools.getIns()
																.playSound(12);
														showDialog.showDialogBuilder(
																this,
																"×请先输入有效运单号！",
																"");
													}
												} else {
													SoundPools.getIns()
															.playSound(12);
													showDialog.showDialogBuilder(
															this,
															"×请先输入有效运单号！",
															"");
												}
											}
										} else {
											if (ydhString.length() == 0
													|| ydhString.length() == 4
													|| ydhString.length() >= 8) {
												HandleOffLine("903");
											} else {
												SoundPools.getIns().playSound(
														12);
												showDialog.showDialogBuilder(
														this, "×请先输入有效运单号！",
														"");
											}
										}
									}
								} else {
									SoundPools.getIns().playSound(12);
									showDialog.showDialogBuilder(this,
											"×离线上架模式下不支持该指令码！", "");
								}
							}
						}
					} else {
						// Under a command code (WZM not five digits) the entry is sent online.
						// With no WZM, offline mode still accepts "0" as undo, while online mode
						// asks for a shelf.
						if (WZM.length() > 0) // 判断是否有货架号
						{
							if (sendFlag != 0) {
								SoundPools.getIns().playSound(12);
								showDialog.showDialogBuilder(this, sendError,
										"");
								return;
							}
							String dateString = UrlRequestPrames.returnDate();
							String param = "&DW_ID=" + DW_ID + "&KQ_ID="
									+ KQ_ID + "&YH_ID=" + YH_ID + "&CYS_ID="
									+ cysIDTempString + "&YDH=" + ydhString
									+ "&SJRSJH=" + inputStr + "&WZM=" + WZM
									+ "&THM=" + THM + "&ts=" + dateString
									+ "&key="
									+ UrlRequestPrames.relKeyString(dateString, 0)
									+ "&VER=" + version + "&SN=" + IMEI;
							sendFlag = 1;
							HttpGetPost.httpGet(url2, param, mHandler);
							// 如果用户输入的时运单信息，则重置手机号输入框状态
							if (edtYdNo.getText().toString().length() <= 0) {
								edtTelNo.requestFocus(); // 获取焦点.
							}
							clearTextContent();
						} else {
							if (lx_flag == 1) {
								SoundPools.getIns().playSound(12);
								showDialog.showDialogBuilder(this, msgError, ""); // 提示
							} else {
								if ("0".equals(inputStr)) {

									HandleOffLine("903");
								} else {
									SoundPools.getIns().playSound(12);
									showDialog.showDialogBuilder(this, msgError,
											""); // 提示
								}
							}
						}
					}
					// 提示已提交
					if (lx_flag == 1 && WZM.length() == 5) {
						if (ydhString.length() >= 8) {
							String newInfotemp = "["
									+ ydhString.substring(
											ydhString.length() - 4,
											ydhString.length()) + "]已提交...";
							Toast.makeText(this, newInfotemp, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

		}

	}

	private void ydhLengthHandle(String ydhString) {
		// Saves an offline record for a waybill of length 0, 4 or at least 8; any other length
		// gets the invalid-waybill message.
		if (ydhString.length() == 0 || ydhString.length() == 4
				|| ydhString.length() >= 8) {
			HandleOffLine("903");
		} else {
			SoundPools.getIns().playSound(12);
			showDialog.showDialogBuilder(this, "×请先输入有效运单号！", "");
		}

	}

	/**
	 * 运单的输入判断
	 * 
	 * @param inputStr
	 */
	private void ydhEditeHandle(String inputStr) {

		// telHandleString keeps the "E" marker added by telEditeHandle, so the five-digit branch
		// can tell a typed shelf from a scanned one.
		String telHandleString = inputStr;
		if (inputStr.endsWith("E")) {
			inputStr = inputStr.substring(0, inputStr.length() - 1);
		}
		// 处理2位数字，更换承运商
		if (inputStr.length() == 2) {
			// Two digits select a carrier by numeric ID; comparing as ints makes "07" match an ID
			// of "7" or "07", and a non-numeric CYS_ID throws.
			RetValue value = AppConfig.getInstance().getLoginValue();
			List<CysInfo> cyslist = value.getCysList();
			int flag = 0;
			for (int i = 0; i < cyslist.size(); i++) {
				int id = Integer.parseInt(cyslist.get(i).getCYS_ID());
				if (id == Integer.parseInt(inputStr)) {
					String item = cyslist.get(i).getCYS_MC();
					// Selecting with animation triggers the spinner listener, which updates cysID
					// and cysName and saves them.
					setSpinnerItemSelectedByValue(spinner, item);
					clearTextContent();
					perf.saveCYSID(inputStr);
					flag++;
					// 播放提示音
					SoundPools.getIns().playSound(11);
					break;
				}
			}
			// 是否有效切换承运商判断
			if (flag <= 0) {
				SoundPools.getIns().playSound(12);
				showDialog.showDialogBuilder(this, cysError, ""); // 提示
			}
		} else if (inputStr.length() == 3) { // 判断输入的时指令码 三位数字
			// 特殊指令处理
			if (inputStr.equals("900")) {// 切换至离线上架
				lx_flag = 0;
				HandleOffLine("900");
				clearTextContent();
			} else if (inputStr.equals("902")) {// 切换至在线上架
				lx_flag = 1;
				HandleOffLine("902");
				clearTextContent();
			} else if (inputStr.equals("901")) {// 离线数据上传
				HandleOffLine("901");
				// Copies the phone-field text into telCode before the fields are cleared.
				telCode = edtTelNo.getText().toString();
				clearTextContent();
			} else if (inputStr.equals("904")) {// 离线照片上传
				uploadImg();
			} else {
				// 判断指令码是否有效
				RetValue value = AppConfig.getInstance().getLoginValue();
				List<CmdInfo> cmdlist = value.getCmdList();
				int flagCMD = 0;
				String cmdNameString = "";
				// Any other three-digit code must be in the login command list; on a match it
				// becomes WZM and is shown with its command name.
				for (int i = 0; i < cmdlist.size(); i++) {
					String id = cmdlist.get(i).getCMD_ID();
					if (id.equals(inputStr)) {
						cmdNameString = cmdlist.get(i).getCMD_MC();
						flagCMD++;
						break;
					}
				}
				// 是否有效切换指令码判断
				if (flagCMD > 0) {
					String wzmTempString = " 货架号：" + inputStr + "【"
							+ cmdNameString + "】";
					wzmInfo.setText(wzmTempString);
					WZM = inputStr;
					clearTextContent();
					SoundPools.getIns().playSound(11);
				} else {
					SoundPools.getIns().playSound(12);
					showDialog.showDialogBuilder(this, cmdError, ""); // 提示
				}

			}

		} else if (inputStr.length() == 5) { // 处理扫描货架号上架指令
			// Version 1 shows no dialog; other versions confirm only when the shelf came in
			// through the phone field with the "E" marker.
			if (Integer.parseInt(version.substring(0, 1)) == 1) {

			} else {
				if (telHandleString.endsWith("E")) {
					showDialogTel("切换货架号成功！");
				}
			}
			SoundPools.getIns().playSound(11);
			String wzmTempString = " 货架号：" + inputStr + "【上架】";
			wzmInfo.setText(wzmTempString);
			WZM = inputStr;
			clearTextContent();
		} else { // 处理更换运单号信息
			// A waybill must be exactly 4 characters or at least 8; anything else just moves focus
			// to the phone field.
			if (inputStr.length() < 8 && inputStr.length() != 4) {
				edtTelNo.requestFocus(); // 获取焦点.
			} else {
				String ydhString = edtYdNo.getText().toString();
				String telString = edtTelNo.getText().toString();
				if (inputStr.length() >= 8) {
					qs_ydhString = ydhString;
				}
				String cysIDTempString = "";

				String cysNo = spinner.getSelectedItem().toString();

				if (cysName == cysNo) {
					cysIDTempString = cysID;
				} else {
					cysIDTempString = GetcysNo(cysNo);
				}
				// A one- or two-digit WZM is only padded to three digits here and nothing is sent.
				// A three-digit command sends the waybill and phone text at once. A five-digit
				// shelf waits for a phone number. Any other length gets msgError.
				if (WZM.length() > 0) {
					if (WZM.length() == 1) {
						WZM = "00" + WZM;
					} else if (WZM.length() == 2) {
						WZM = "0" + WZM;
					} else if (WZM.length() == 3) {
						// 发送更换运单信息
						if (sendFlag == 0) {
							String dateString = UrlRequestPrames.returnDate();
							String param = "&DW_ID=" + DW_ID + "&KQ_ID="
									+ KQ_ID + "&YH_ID=" + YH_ID + "&CYS_ID="
									+ cysIDTempString + "&YDH=" + ydhString
									+ "&SJRSJH=" + telString + "&WZM=" + WZM
									+ "&THM=" + THM + "&ts=" + dateString
									+ "&key="
									+ UrlRequestPrames.relKeyString(dateString, 0)
									+ "&VER=" + version + "&SN=" + IMEI;
							sendFlag = 1;
							HttpGetPost.httpGet(url2, param, mHandler);
							clearTextContent();
						} else {
							SoundPools.getIns().playSound(12);// 连续扫描的声音报警
							showDialog.showDialogBuilder(this, sendError, "");
						}
					} else if (WZM.length() == 5) {
						edtTelNo.setFocusable(true);
						edtTelNo.setFocusableInTouchMode(true);
						edtTelNo.requestFocus();
					} else {
						SoundPools.getIns().playSound(12);
						showDialog.showDialogBuilder(this, msgError, ""); // 提示
					}

				} else {
					edtTelNo.requestFocus(); // 获取焦点.
				}
			}
		}
	}

	/**
	 * 启动扫描服务
	 */
	private void startsecondScan() {
		// Starts CaptureService with FLAG_ACTIVITY_NEW_TASK and marks the scan service as started.
		isStartOpen = true;
		Intent newIntent = new Intent(getApplicationContext(),
				CaptureService.class);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startService(newIntent);
	}

	public void HandleOffLine(String codeInfo) {

		// Resolves the selected carrier's ID first, since the offline record stores the ID and not
		// the name.
		String cysNo = spinner.getSelectedItem().toString();
		String cysIDTempString = "";
		if (cysName == cysNo) {
			cysIDTempString = cysID;
		} else {
			cysIDTempString = GetcysNo(cysNo);
		}
		if ("900".equals(codeInfo)) {
			updateUiView("===已切换至【离线】上架模式☆", 1, "");
		}
		if ("902".equals(codeInfo)) {
			updateUiView("===已切换至【在线】上架模式☆", 1, "");
		}
		// For 903, wzm_temp is the shelf stored with this record and wzm_flag is the shelf shown
		// next. Under "5B" a five-digit shelf advances by one, e.g. "01205" → "01206", unless its
		// last two digits are 99, which blocks saving. "5C" does the same with a 999 limit. Any
		// other setting keeps the shelf fixed.
		if ("903".equals(codeInfo)) {
			// 获取扫描到的信息
			String ydhString = edtYdNo.getText().toString();
			String sjString = edtTelNo.getText().toString();
			String wzm_temp = WZM;
			String wzm_flag = WZM;
			boolean wzm_max = false;
			if (KQ_WZMCD.equals("5B")) {
				if (WZM.length() >= 5) {
					String temp = WZM.substring(WZM.length() - 2);
					if (temp.equals("99")) {
						wzm_temp = WZM;
						wzm_flag = WZM;
						// The phone value "0" is the undo request, so it never advances the shelf
						// and is never blocked by the limit.
						if (!sjString.equals("0")) {
							SoundPools.getIns().playSound(12);
							wzm_max = true;
							showDialog.showDialogBuilder(this,
									"该层货架顺序号已至最大值99，请切换★", "");
						}
					} else {
						wzm_temp = WZM;

						if (!sjString.equals("0")) {
							wzm_flag = String.format("%0" + WZM.length() + "d", Integer.parseInt(WZM) + 1);
						}
					}
				}
			} else {
				if (KQ_WZMCD.equals("5C")) {
					if (WZM.length() >= 5) {
						String temp = WZM.substring(WZM.length() - 3);
						if (temp.equals("999")) {
							wzm_temp = WZM;
							wzm_flag = WZM;
							if (!sjString.equals("0")) {
								SoundPools.getIns().playSound(12);
								wzm_max = true;
								showDialog.showDialogBuilder(this,
										"该日期顺序号已至最大值999，请切换★", "");
							}
						} else {
							wzm_temp = WZM;
							if (!sjString.equals("0")) {
								wzm_flag = String.format("%0" + WZM.length() + "d", Integer.parseInt(WZM) + 1);
							}
						}
					}
				} else {
					wzm_temp = WZM;
					wzm_flag = WZM;
				}
			}

			// 记录数据并更新UI
			String wzmTempString;
			if (wzm_flag.length() > 0) {
				wzmTempString = " 货架号：" + wzm_flag + "【上架】";
			} else {
				wzmTempString = " 货架号：";
			}

			wzmInfo.setText(wzmTempString);

			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyyMMddHHmmss");
			String date = sDateFormat.format(new Date());
			// The yyyyMMddHHmmss stamp minus its year gives MMddHHmmss. A 4-character waybill
			// becomes "YDH4-MMddHHmmss-1234"; with no waybill, an 11-digit phone becomes
			// "SJH4-MMddHHmmss-" plus its last four digits.
			String dataString = date.substring(4);
			if (ydhString.length() <= 0) {
				if (sjString.length() >= 11) {
					ydhString = "SJH4-" + dataString + "-"
							+ sjString.substring(sjString.length() - 4);
				}

			} else {
				if (ydhString.length() == 4) {
					ydhString = "YDH4-" + dataString + "-" + ydhString;
				}
			}
			if (!wzm_max) {

				SaveOfflineData(cysIDTempString, ydhString, sjString, wzm_temp);

				String str = ydhString;
				if (str.isEmpty()) {
					str = "";
				} else {
					str = ydhString.substring(ydhString.length() - 4);
				}
				String msg;

				long i = getCount();
				// repeat_flag from insertData picks the message. WZM advances only for a new or
				// re-shelved record; an undo has already stepped it back in cancelData.
				if (repeat_flag == 1) {
					msg = "√【重上架】" + cysNo.substring(cysNo.length() - 2) + "["
							+ str + "]，货架号:" + wzm_temp + "\n手机号:" + sjString
							+ "【离线" + i + "条】";
					WZM = wzm_flag;
				} else if (repeat_flag == 2) {
					String tempString = "";
					if (lx_ydhString.length() > 4) {
						tempString = lx_ydhString.substring(lx_ydhString
								.length() - 4);
					} else {
						tempString = lx_ydhString;
					}
					msg = "√【撤销】"
							+ lx_cysString.substring(lx_cysString.length() - 2)
							+ "[" + tempString + "]，货架号:" + lx_hjhString
							+ "\n手机号:" + lx_sjhString + "【离线" + i + "条】";

				} else if (repeat_flag == -1) {
					msg = "已没有离线数据可处理！";
				} else {
					msg = "√【上架】" + cysNo.substring(cysNo.length() - 2) + "["
							+ str + "]，货架号:" + wzm_temp + "\n手机号:" + sjString
							+ "【离线" + i + "条】";

					WZM = wzm_flag;
				}

				updateUiView(msg, 1, "");// 更新UI

				clearTextContent();// 清空编辑框内容

				if (scrollView != null)
					scrollView.scrollTo(0, 0);
			}

		}
		if ("901".equals(codeInfo)) {
			// 901 uploads only when the table has rows; otherwise it clears telCode and the phone
			// field and reports that nothing is stored.
			lx_count = getCount();
			if (lx_count > 0) {
				UploadOfflineData();
			} else {
				telCode = "";
				SoundPools.getIns().playSound(12);
				showDialog.showDialogBuilder(this, "无离线数据！", "");
				edtTelNo.setText("");
			}

		}
	}

	/**
	 * Returns the CYS_MC of the first carrier whose ID equals cysNo, or "" when none does;
	 * cancelData uses it to show the undone record's carrier.
	 */
	public String cysName(String cysNo) {

		String cysNameString = "";
		if (cysName == cysNo) {
			cysNameString = cysID;
		} else {
			RetValue value = AppConfig.getInstance().getLoginValue();
			List<CysInfo> list = value.getCysList();
			for (int i = 0; i < list.size(); i++) {
				String CYS_ID = list.get(i).getCYS_ID();
				if (CYS_ID.equals(cysNo)) {
					cysNameString = list.get(i).getCYS_MC();
					return cysNameString;
				} else {
					cysNameString = "";
				}
			}
		}
		return cysNameString;
	}

	/**
	 * The record table is not created here; insertRecord and getCount create it on first use.
	 */
	public void createDataBase() {
		// 打开或创建数据库
		db = SQLiteDatabase.openOrCreateDatabase(getFilesDir().toString()
				+ "/mh_express.db", null);

	}

	public void SaveOfflineData(String cysNo, String ydh, String sjh, String hjh) {// 保存数据
		insertRecord(cysNo, ydh, sjh, hjh);

	}

	/**
	 * On a database without the table, find's query throws SQLiteException; the table is then
	 * created and the insert retried once.
	 */
	public void insertRecord(String cysNo, String ydh, String sjh, String hjh) {
		try {
			insertData(db, cysNo, ydh, sjh, hjh);

		} catch (SQLiteException se) {
			String createTableSql = "create table IF NOT EXISTS record(id integer primary key autoincrement,cysNo varchar(50), ydh varchar(50),sjh varchar(30),hjh varchar(30))";
			db.execSQL(createTableSql);
			insertData(db, cysNo, ydh, sjh, hjh);
		}
	}

	private void insertData(SQLiteDatabase db, String cysNo, String ydh,
			String sjh, String hjh) {

		// find's result picks the action: -1 inserts a new row, 0 undoes the newest row, -2 means
		// undo with nothing stored, and a positive row id deletes that row and inserts it again,
		// so a repeated waybill moves to the end with its new shelf.
		int resInfo = find(ydh, sjh);
		ContentValues cv = new ContentValues();
		cv.put("cysNo", cysNo);
		cv.put("ydh", ydh);
		cv.put("sjh", sjh);
		cv.put("hjh", hjh);
		if (resInfo == -1) {
			db.insert("record", null, cv);
			repeat_flag = 0;
		}
		if (resInfo == 0) {
			cancelData();
			repeat_flag = 2;
		}
		if (resInfo == -2) {
			repeat_flag = -1;
		}
		if (resInfo > 0) {
			deleteData(resInfo);
			db.insert("record", null, cv);
			repeat_flag = 1;
		}
	}

	public int find(String ydh, String sjh) {
		int result = -1;
		Cursor cursor = null;
		// 查询条件不完整时使用不会匹配任何记录的占位运单号
		if (!sjh.isEmpty()) {
			if (sjh.equals("0")) {
				if (getCount() > 0) {
					result = 0;
				} else {
					result = -2;
				}

				cursor = db.rawQuery("select * from record where ydh=?",
						new String[] { "nobody" });

			} else {
				// Waybill plus phone must both match. A waybill alone matches on the waybill. A
				// phone without a waybill never matches and gives -1, a new row.
				if (!ydh.isEmpty()) {
					cursor = db.rawQuery(
							"select * from record where ydh=? and sjh=?",
							new String[] { ydh, sjh });
				} else {
					cursor = db.rawQuery("select * from record where ydh=?",
							new String[] { "nobody" });
				}

			}
		} else {
			if (!ydh.isEmpty()) {
				cursor = db.rawQuery("select * from record where ydh=?",
						new String[] { ydh });
			} else {
				cursor = db.rawQuery("select * from record where ydh=?",
						new String[] { "nobody" });
			}

		}
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				result = cursor.getInt(cursor.getColumnIndex("id"));
			} else {
				cursor.close();
			}

		}
		cursor.close();
		return result;

	}

	public void cancelData() {
		// SQLite fills the bare columns of a max() query from the row holding the maximum, so this
		// reads the newest record.
		String strSql = "select max(id) AS maxId,cysNo,ydh,sjh,hjh from record";
		Cursor mCursor = db.rawQuery(strSql, null);
		if (mCursor.moveToFirst()) {
			int maxId = mCursor.getInt(mCursor.getColumnIndex("maxId"));
			lx_sjhString = mCursor.getString(mCursor.getColumnIndex("sjh"));
			lx_hjhString = mCursor.getString(mCursor.getColumnIndex("hjh"));
			lx_ydhString = mCursor.getString(mCursor.getColumnIndex("ydh"));
			String cysNo = mCursor.getString(mCursor.getColumnIndex("cysNo"));
			lx_cysString = cysName(cysNo);
			if (deleteData(maxId)) {
				// Under "5B" or "5C" a five-digit shelf steps back by one after an undo, e.g.
				// "01206" → "01205", so the next record reuses the freed slot.
				if (KQ_WZMCD.equals("5B") || KQ_WZMCD.equals("5C")) {
					if (WZM.length() == 5) {
						String wzm_flag = String.format("%0" + WZM.length() + "d", Integer.parseInt(WZM) - 1);
						String wzmTempString = " 货架号：" + wzm_flag + "【上架】";
						WZM = wzm_flag;
						wzmInfo.setText(wzmTempString);
					} else {
						String wzmTempString = " 货架号：" + WZM;
						wzmInfo.setText(wzmTempString);
					}
				} else {
					Log.i("delete", "删除失败");
				}
			}

		}
		mCursor.close();

	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor findAll() {
		return db.rawQuery("select * from record", null);
	}

	public boolean deleteData(long rowId) {
		try {
			// The id is joined into the where clause; the method returns true only if a row was
			// removed, and any exception gives false.
			return db.delete("record", "id=" + rowId, null) > 0;

		} catch (Exception e) {
			return false;
		}
	}

	public long getCount() {
		Cursor cursor = null;
		long result = 0;
		try {
			// If the table is missing, the query throws; the table is then created and 0 returned.
			cursor = db.rawQuery("select count(*) from record", null);
		} catch (Exception e) {

			String createTableSql = "create table IF NOT EXISTS record(id integer primary key autoincrement,cysNo varchar(50), ydh varchar(50),sjh varchar(30),hjh varchar(30))";
			db.execSQL(createTableSql);
			cursor = db.rawQuery("select count(*) from record", null);
			cursor.close();
			return result;
		}
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			result = cursor.getLong(0);
		}
		cursor.close();
		return result;
	}

	public void UploadOfflineData() {
		Cursor cur = findAll();
		if (cur.moveToFirst()) {
			final List<offLineInfo> list = new ArrayList<offLineInfo>();
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				offLineInfo info = new offLineInfo();
				int id = Integer.parseInt(cur.getString(cur
						.getColumnIndex("id")));
				String cysNo = cur.getString(cur.getColumnIndex("cysNo"));
				String ydh = cur.getString(cur.getColumnIndex("ydh"));
				String sjh = cur.getString(cur.getColumnIndex("sjh"));
				String hjh = cur.getString(cur.getColumnIndex("hjh"));
				info.setId(id);
				info.setCYS_ID(cysNo);
				info.setHJ_NO(hjh);
				info.setSJH(sjh);
				info.setYDH(ydh);
				list.add(info);
				cur.moveToNext();
			}
			// The row count fixes the progress maximum before upload starts; the upload then runs
			// on a worker thread so the network call stays off the UI thread.
			MAX_VALUE = list.size();
			offLineDataUiUpdate("===开始上传离线数据" + MAX_VALUE + "条。", 0);
			showProDialog(0, "离线数据上传");

			new Thread(new Runnable() {
				@Override
				public void run() {
					UploadOfflineHandle(list);
				}
			}).start();
		} else {
			telCode = "";
			Log.i("search", "已无离线数据");
		}
		cur.close();
	}

	// 上传离线数据功能
	private void UploadOfflineHandle(final List<offLineInfo> infos) {
		// Sends one record per call: the first element is taken off the shared list, and each
		// success starts a new thread for the rest, so the records go out one after another.
		if (infos != null && infos.size() != 0) {
			Log.v(TAG, "UploadOfflineHandle " + infos.size());
			final offLineInfo info = infos.remove(0);
			String dateString = UrlRequestPrames.returnDate();

			String param = "&DW_ID=" + DW_ID + "&KQ_ID=" + KQ_ID + "&YH_ID="
					+ YH_ID + "&CYS_ID=" + info.getCYS_ID() + "&YDH="
					+ info.getYDH() + "&SJRSJH=" + info.getSJH() + "&WZM="
					+ info.getHJ_NO() + "&THM=" + THM + "&ts=" + dateString
					+ "&key=" + UrlRequestPrames.relKeyString(dateString, 0)
					+ "&VER=" + version+ "&SN=" + IMEI;
			// Without an active network the chain stops, and this record and all later ones stay
			// in the database.
			if (!isNetworkAvailable(this)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						telCode = "";
						dismissProDialog();
						showDialog.showDialogBuilder(MainActivity.this,
								"无网络连接，请检查网络", "");
					}
				});
			} else {
				HttpGetPost.postUnThread(url2, param, new HttpGetPost.IRet() {
					@Override
					public void onRet(String ret) {
						Log.d(TAG, "onRet retb = " + ret);
						final String strCodeCarry = parseCodeCarry(ret);
						// Code 299 stops the chain and shows the message; the record is not
						// deleted.
						if ("299".equals(strCodeCarry)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									offLineDataUiUpdate(msgCarry, 0);
									telCode = "";
									SoundPools.getIns().playSound(12);
									dismissProDialog();
									showDialog.showDialogBuilder(
											MainActivity.this, msgCarry, "");
								}
							});
						} else {
							final int size = infos.size();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Only replies other than 99, 100 and 101 are collected,
									// newest first, into lx_newInfo for display.
									if (!"99".equals(strCodeCarry)
											&& !"100".equals(strCodeCarry)
											&& !"101".equals(strCodeCarry)) {
										if (lx_newInfo.isEmpty()) {
											lx_newInfo = msgCarry + "\n";
										} else {

											lx_newInfo = msgCarry + "\n"
													+ lx_newInfo;
										}

									}
									// size is how many records are still queued; at 0 the summary
									// uses lx_count, set by HandleOffLine before the upload.
									if (size == 0){
										String lx_msg = "===已上传离线数据"+lx_count+"条。";
										offLineDataUiUpdate(lx_msg,1);
										telCode = "";
										String lx_msg1 = "已上传离线数据"+lx_count+"条。";
										dismissProDialog();
										lx_count = 0;
										showDialog.showDialogBuilder(
												MainActivity.this, lx_msg1, "离线上传");
									}
								}
							});

							// 删除指定id
							if (deleteData(info.getId())) {
								Log.i("delete", "删除成功");
							} else {
								Log.i("delete", "删除失败");
							}
							// Progress counts finished records, e.g. MAX_VALUE 5 with 4 queued
							// shows 1.
							if (size > 0) {
								updateProgress(MAX_VALUE - size);
								new Thread(new Runnable() {
									@Override
									public void run() {
										UploadOfflineHandle(infos);
									}
								}).start();
							}

						}
					}

					@Override
					public void onErr(final String ret) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Log.d(TAG, "onErr retb = " + ret);
								dismissProDialog();
								showDialog.showDialogBuilder(
										MainActivity.this, ret,"");
							}
						});
						
					}
				});
			}
		} else {
			Log.v(TAG, "UploadOfflineHandle SIZE = 0");
		}
	}

	public void offLineDataUiUpdate(String msg, int flag) {
		if (!currentInfo.getText().toString().contains("处理中"))
			newInfo = currentInfo.getText().toString() + "\n";
		oldInfo = rkinfo.getText().toString();
		if (newInfo.isEmpty()) {// 刚开始的时候newInfo = “”;
			newInfo = msg + "\n";
		}
		// Works like updateUiView, but the collected upload messages go above the history and are
		// cleared afterwards, so each message is shown once.
		String newString = lx_newInfo + newInfo + oldInfo;

		currentInfo.setText("");
		currentInfo.setText(msg);
		int color = getResources().getColor(R.color.item_line_gray);
		currentInfo.setBackgroundColor(color);
		if (flag == 1) {
			SoundPools.getIns().playSound(11);
		}

		rkinfo.setText("");// 清理
		rkinfo.append(newString);

		lx_newInfo = "";

	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only checks that an active network exists, not that the server can be reached.
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		return (info != null);
	}

	private void showProDialog(int flag, String tips) {

		// The dialog is created once and reused; flag 0 sizes it for offline records and any other
		// flag for photos.
		if (proDia == null) {
			proDia = new ProgressDialog(this);
			proDia.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}
		proDia.setMessage("请等待...");
		String title = "离线数据上传";
		if (tips.length() > 0) {
			title = tips;
		}
		proDia.setTitle(title);
		if (flag == 0) {
			proDia.setMax(MAX_VALUE);
		} else {
			proDia.setMax(IMG_MAX_VALUE);
		}

		proDia.setProgress(0);
		proDia.setCancelable(false);
		proDia.show();
	}

	private void dismissProDialog() {
		if (proDia != null) {
			proDia.dismiss();
		}
	}

	private void updateProgress(final int uploadSize) {
		// Called from worker threads, so the update is posted to the UI thread; showProDialog must
		// have created proDia first.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				proDia.setProgress(uploadSize);
			}
		});
	}

	protected void takePhoto(String ydh, int flag) {
		// Needs a back camera; the waybill goes to CaptureImage as extra "ydh", and both fields
		// are cleared before it opens.
		if (isCamara.hasBackFacingCamera()) {
			Intent intent = new Intent();
			intent.setClass(this, CaptureImage.class);
			intent.putExtra("ydh", ydh);
			clearTextContent();
			startActivity(intent);
		} else {
			showDialog.showDialogBuilder(this, "未检测到摄像头！", "");
		}
	}

	public void uploadImg() {
		// Records the starting photo count both as the progress maximum and as the countdown used
		// while uploading.
		IMG_MAX_VALUE = getFiles(pathUrl);
		LX_IMG = IMG_MAX_VALUE;
		if (IMG_MAX_VALUE <= 0) {
			SoundPools.getIns().playSound(12);
			dismissProDialog();
			showDialog.showDialogBuilder(this, "无离线照片！", "上传提示");
			clearTextContent();
		} else {
			showProDialog(1, "离线照片上传");
			new Thread(new Runnable() {
				@Override
				public void run() {
					GetVideoFileName(pathUrl);
				}
			}).start();
		}
	}

	public void GetVideoFileName(String fileAbsolutePath) {
		if (isNetworkAvailable(this)) {
			List<String> subFolder = new LinkedList<String>();
			File file = new File(fileAbsolutePath);
			File[] subFile = file.listFiles();
			// Uploads .jpg files one by one on this worker thread. The path is pathUrl joined
			// directly to the file name, and the key is built with mode 1, where data requests use
			// 0.
			for (int i = 0; i < subFile.length; i++) {
				if (!subFile[i].isDirectory()) {
					String filename = subFile[i].getName();
					if (filename.trim().toLowerCase().endsWith(".jpg")) {
						subFolder.add(filename);
						String fileNamePath = fileAbsolutePath + filename;
						uploadUtil uploader = new uploadUtil();
						String dateString = UrlRequestPrames.returnDate();
						String kd_key = UrlRequestPrames.relKeyString(
								dateString, 1);
						String relString = uploader.uploadFile(DW_ID,
								KQ_ID, YH_ID, IMEI, fileNamePath, filename,
								dateString, kd_key, uploadImgUrl);
						String uploadResult = uploader.imgReltHandle(relString);
						LX_IMG--;
						if (LX_IMG > 0) {
							updateProgress(IMG_MAX_VALUE - LX_IMG);
						}

						// On success the photo and its thumbnail (the same path with maihuImage
						// replaced by maihuSmallImage) are deleted; the first failure stops the
						// loop.
						if ("true".equals(uploadResult)) {
							delete(subFile[i]);
							String thumbUrl = fileAbsolutePath.replace(
									"maihuImage", "maihuSmallImage")
									+ filename;
							FileOperateUtil.deleteThumbFile(thumbUrl,
									MainActivity.this);
						} else {
							break;
						}
					}
				}
			}
			if (LX_IMG <= 0) {
				dismissProDialog();
			}
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					dismissProDialog();

					// The summary recounts the files still on disk. For example, 10 at the start
					// with a failure on the 7th leaves 4, so it reports 6 uploaded and 4 failed.
					LX_IMG = getFiles(pathUrl);
					int uploaded = IMG_MAX_VALUE - LX_IMG;
					String img_info = "成功上传签收单照片" + uploaded + "张，有" + LX_IMG
							+ "张上传失败！";
					if (LX_IMG <= 0) {
						SoundPools.getIns().playSound(11);
					} else {
						SoundPools.getIns().playSound(12);
					}

					showDialog.showDialogBuilder(MainActivity.this, img_info,
							"上传提示");
					clearTextContent();
				}

			});
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissProDialog();
					showDialog.showDialogBuilder(MainActivity.this,
							"无网络连接，请检查网络", "");
				}
			});
		}
	}

	private void clearTextContent() {
		// Clearing edtTelNo fires onTextChanged with length 0, which does not submit.
		edtYdNo.setText("");
		edtTelNo.setText("");
	}

	/**
	 * 获取存储路径下的图片文件个数
	 * 
	 * @param path
	 * @return
	 */
	private int getFiles(String path) {
		// Creates the folder (one level only) if it is missing and counts .jpg files, ignoring
		// case; any exception gives 0.
		int file_count = 0;
		try {
			File file = new File(path);
			if (!file.exists()) {
				file.mkdir();
			}
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (!files[i].isDirectory()) {
					String name = files[i].getName();
					if (files[i].isFile() && name.trim().toLowerCase().endsWith(".jpg")) {
						file_count++;
					}
				}
			}
		} catch (Exception e) {
			file_count = 0;
		}
		return file_count;
	}

	/**
	 * 文件删除
	 * 
	 * @param file
	 */
	public static void delete(File file) {
		// Recursively removes files; directories themselves are not removed.
		if (file.isFile()) {
			file.delete();
			return;
		}

		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			for (File childFile : childFiles) {
				delete(childFile);
			}
		}
	}

	public class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Scans arrive as what 10 and 99 with beep 13; what 13 carries an HTTP reply body and
			// what 14 a network failure. Every branch except the two scan cases clears sendFlag so
			// new submissions are allowed.
			switch (msg.what) {
			case 10:
				SoundPools.getIns().playSound(13);
				String currentNo = (String) msg.obj;
				handleMsg(currentNo, 1);
				break;
			case 13:
				sendFlag = 0;
				resultCarryOnclick((String) msg.obj);
				break;
			case 99:
				SoundPools.getIns().playSound(13);
				currentNo = (String) msg.obj;
				handleMsg(currentNo, 0);
				break;
			case 14:
				sendFlag = 0;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissDialog();
					}
				});
				String tempErrorString = "网络异常导致操作失败，请确认并重试！";
				showDialog.showDialogBuilder(MainActivity.this, tempErrorString,
						"");
				flagString = "true";
				SoundPools.getIns().playSound(12);
				break;
			default:
				sendFlag = 0;

				break;
			}
		}
	}

	public class SetResultThread extends Thread {// 线程
		@Override
		public void run() {
			super.run();
			// Polls edtYdNo until it is interrupted; once the field holds text, returns it as
			// extra "code" with result 201 and finishes the activity.
			while (!interrupted()) {
				if (edtYdNo.getText().toString().trim().length() > 0) {
					Intent intent = getIntent();
					intent.putExtra("code", edtYdNo.getText().toString().trim());
					setResult(201, intent);
					MainActivity.this.finish();
				}
			}
		}
	}

	/**
	 * Created only when the activity was started for a result; onDestroy interrupts it.
	 */
	SetResultThread resultThread;

}
