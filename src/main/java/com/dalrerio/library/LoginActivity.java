/*
 * Runs the login screen: on create it shows the app version, prefills the last username and
 * derives a short serial from the device ID, then wires the button, key filters or editor action
 * to doLogin. doLogin posts the account, password, a date string with its derived key, the serial
 * and the version through HttpGetPost. The callback hops to the UI thread and hands the reply to
 * onLogin. onLogin parses the JSON reply, stores the returned lists and user fields in preferences
 * and AppConfig, then opens MainActivity or, when KQ_APK is non-empty, starts the update check.
 */
package com.dalrerio.library;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.config.AppConfig;
import com.android.config.BaseParams;
import com.android.config.isCamara;
import com.android.entity.RetValue;
import com.android.servlet.HttpGetPost;
import com.android.servlet.UrlRequestPrames;
import com.android.sharePreference.PerferenceService;
import com.android.update.UpdateManager;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

    /**
     * Static, so values parsed by onLogin outlive this instance and are shared by every
     * LoginActivity in the process; url is set in onCreate before any doLogin can run.
     */
    private static String url;
    private static String DW_ID = "";
    private static String DW_MC = "";
    private static String KQ_ID = "";
    private static String KQ_MC = "";
    private static String YH_ID = "";
    private static String YH_XM = "";
    private static String IMEI = "";
    /**
     * Serial derived in onCreate, sent with every login request and saved to preferences.
     */
    private static String substringIMEI = "";
    private static String versionString = ""; //版本号
    private static String cysList = "";
    private static String cmdList = "";
    private static String KQ_TIPS = "";
    private static String KQ_APK = "";
    private static String KQ_WZMCD = "";
    private static String uploadImgUrl = "";

    private TextView version, txtSN;
    private EditText edtAccount, edtPwd;
    private Button btnOk;
    private static final String TAG = "LoginActivity";
    /**
     * Created anew by each showDialog call; dismissDialog only reaches the latest one.
     */
    ProgressDialog dialog;
    ShowDoilog showDialog = new ShowDoilog();

    protected MediaPlayer media = null;

    /**
     * Built with the activity as context during construction; it holds the saved username, version
     * and login results.
     */
    PerferenceService perf = new PerferenceService(this);

    private UpdateManager mUpdateManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);

        SoundPools.getIns().soundPool(this);

        txtSN = findViewById(R.id.txtIMEI);
        edtAccount = findViewById(R.id.edtAccount);
        edtPwd = findViewById(R.id.edtPwd);
        btnOk = findViewById(R.id.btnOk);
        version = findViewById(R.id.version);
        //登录url地址
        url = BaseParams.login_url;
        //获取当前版本号
        String pName = "com.dalrerio.library";
        // On NameNotFoundException versionString keeps its earlier value and the version label is
        // left unchanged.
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(pName, PackageManager.GET_CONFIGURATIONS);
            versionString = pinfo.versionName;
            version.setText(versionString);
            perf.versionNo(versionString);
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Number input plus a digits listener limits the account to 0-9, * and #; on major version
        // 1 the filters below intercept * and #.
        edtAccount.setInputType(InputType.TYPE_CLASS_NUMBER);
        edtAccount.setKeyListener(DigitsKeyListener.getInstance("0123456789*#"));
        // Prefills the account with the username doLogin last saved and puts the cursor at its
        // end.
        Map<String, String> info = perf.put();
        edtAccount.setText(info.get("username").trim());
        edtAccount.setSelection(edtAccount.getText().length());

        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        IMEI = tm.getDeviceId();
        // A null device ID becomes empty so the substring below cannot fail; a 15-character ID
        // gives substring(7, 14), indexes 7 to 13, a 5-character ID gives substring(0, 4), and an
        // empty ID gives an empty serial.
        if (IMEI == null) {
            IMEI = "";
        }
        //取IMEI倒数第8位至倒数第2位，共7位（较短的号取到倒数第2位为止）
        substringIMEI = IMEI.substring(Math.max(0, IMEI.length() - 8), Math.max(0, IMEI.length() - 1));

        //设置 SerialNumber：
        txtSN.setText("SN:" + substringIMEI);
        // The saved serial has no camera suffix; the _C appended below is only shown on screen.
        perf.saveEMI(substringIMEI);
        if (isCamara.hasBackFacingCamera()) {
            txtSN.setText("SN:" + substringIMEI + "_C");
        }
        btnOk.setOnClickListener(this);
        // Only the first character of the version name is parsed, so both 1.5 and 12.0 read as
        // major version 1.
        int majorVersion = Integer.parseInt(versionString.substring(0, 1));
        if (majorVersion == 1) {
            // On major version 1, a single typed # or * in the password field submits: doLogin
            // runs and the character is dropped; pasted or multi-character input passes through
            // unchanged.
            edtPwd.setFilters(new InputFilter[]{new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    int filterMajorVersion = Integer.parseInt(versionString.substring(0, 1));
                    if (filterMajorVersion == 1) {
                        if (source.length() == 1) {
                            char item = source.charAt(0);
                            if (item == '#') {
                                doLogin();
                                return "";
                            }
                            if (item == '*') {
                                doLogin();
                                return "";
                            }
                        }
                    }
                    return source;
                }
            }});
            // The same two keys on the account field move focus to the password field instead of
            // being inserted.
            edtAccount.setFilters(new InputFilter[]{new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    int filterMajorVersion = Integer.parseInt(versionString.substring(0, 1));
                    if (filterMajorVersion == 1) {
                        if (source.length() == 1) {
                            char item = source.charAt(0);
                            if (item == '#') {
                                edtPwd.requestFocus();
                                return "";
                            }
                            if (item == '*') {
                                edtPwd.requestFocus();
                                return "";
                            }
                        }
                    }
                    return source;
                }
            }});
        }

        int currentMajorVersion = Integer.parseInt(versionString.substring(0, 1));
        // Other major versions submit from the password field's editor action, reacting only to
        // Enter's key release; returning true consumes every action, including Enter's key-down.
        if (currentMajorVersion != 1) {
            edtPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                        doLogin();
                    }
                    return true;
                }
            });
        }

    }

    /**
     * Only btnOk is registered with this listener in onCreate.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOk:
                doLogin();
                break;
        }
    }

    /**
     * Runs on the UI thread. Closes the progress dialog first; the marker "false" shows a timeout
     * message, "netFalse" a network message, and any result other than "netFalse" is parsed as
     * JSON.
     */
    private void onLogin(String result) {
        Log.v(TAG, result);
        dismissDialog();
        if ("false".equals(result)) {
            play_sound();
            showDialog.showDialogBuilder(LoginActivity.this, "数据请求超时，请重试！", "");
        }
        if ("netFalse".equals(result)) {
            play_sound();
            showDialog.showDialogBuilder(LoginActivity.this, "网络连接无效，请检查网络！", "");
        } else {
            try {
                // A JSONException from parsing or from a missing key ends handling silently, after
                // whatever was already stored.
                JSONObject jsonObjectSuccess = new JSONObject(result);
                if (jsonObjectSuccess.has("success")) {
                    String success = jsonObjectSuccess.getString("success");
                    // Only the exact string true counts as success; any other value shows the
                    // server's msg text.
                    if ("true".equals(success)) {
                        // Both arrays are stored in preferences as their JSON text.
                        JSONArray jsonArrayCYS = jsonObjectSuccess.getJSONArray("cys_array");
                        cysList = jsonArrayCYS.toString();
                        perf.saveCYSList(cysList);
                        JSONArray jsonArrayCMD = jsonObjectSuccess.getJSONArray("cmd_array");
                        cmdList = jsonArrayCMD.toString();
                        perf.saveCMDList(cmdList);
                        JSONObject jsonObjectUser = jsonObjectSuccess.getJSONObject("user");
                        DW_ID = jsonObjectUser.getString("DW_ID");
                        DW_MC = jsonObjectUser.getString("DW_MC");
                        KQ_ID = jsonObjectUser.getString("KQ_ID");
                        KQ_MC = jsonObjectUser.getString("KQ_MC");
                        YH_ID = jsonObjectUser.getString("YH_ID");
                        YH_XM = jsonObjectUser.getString("YH_XM");
                        KQ_TIPS = jsonObjectUser.getString("KQ_TIPS");
                        KQ_APK = jsonObjectUser.getString("KQ_APK");//升级
                        KQ_WZMCD = jsonObjectUser.getString("KQ_WZMCD");
                        uploadImgUrl = jsonObjectUser.getString("KQ_UploadURL");

                        // Copies the user fields into the shared AppConfig login value; KQ_TIPS,
                        // KQ_APK and the upload URL go only to preferences.
                        RetValue rv = new RetValue();
                        rv.setDW_ID(DW_ID);
                        rv.setDW_MC(DW_MC);
                        rv.setKQ_ID(KQ_ID);
                        rv.setKQ_MC(KQ_MC);
                        rv.setYH_ID(YH_ID);
                        rv.setYH_XM(YH_XM);
                        rv.setKQ_WZMCD(KQ_WZMCD);
                        AppConfig.getInstance().setLoginValue(rv);

                        perf.saveDw(DW_ID);
                        perf.zdtsInfo(KQ_TIPS);
                        perf.versionUpdate(KQ_APK);
                        perf.saveKQ_WZMCD(KQ_WZMCD);
                        perf.saveUpload_imgPath(uploadImgUrl);
                        Log.d(TAG, "KQ_APK =  " + KQ_APK);
                        // An empty KQ_APK opens MainActivity directly; any other value hands
                        // control to UpdateManager's check, and MainActivity is not started from
                        // here.
                        if (KQ_APK.isEmpty()) {
                            Intent intent = new Intent(this, MainActivity.class);
                            startActivity(intent);
                        } else {
                            mUpdateManager = new UpdateManager(this);
                            mUpdateManager.checkUpdateInfo();
                        }
                    } else {
                        play_sound();
                        edtPwd.setFocusableInTouchMode(true);
                        showDialog.showDialogBuilder(LoginActivity.this, jsonObjectSuccess.getString("msg"), "");
                    }
                }
                //判断返回来的数据里面是否有error提示
                if (jsonObjectSuccess.has("error")) {
                    // Checked independently of success, so a reply with both an error key and a
                    // non-true success shows the msg dialog twice; touch focus lets the user tap
                    // back into the password.
                    play_sound();
                    edtPwd.setFocusableInTouchMode(true);
                    showDialog.showDialogBuilder(LoginActivity.this, jsonObjectSuccess.getString("msg"), "");
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Saves the trimmed username before validation, so even a rejected attempt becomes the next
     * start's prefill.
     */
    private void doLogin() {
        String userName = edtAccount.getText().toString();
        String pwd = edtPwd.getText().toString();
        perf.save(userName.trim());
        if (userName.isEmpty() || pwd.isEmpty()) {
            play_sound();
            showDialog.showDialogBuilder(LoginActivity.this, "请输入用户名及密码！", "");
        } else {
            showDialog("");
            // The date and the key derived from it with mode 0 are computed fresh for each attempt
            // and sent together.
            String dateString = UrlRequestPrames.returnDate();
            String Verc = UrlRequestPrames.relKeyString(dateString, 0);
            HttpGetPost.httpPost(url, userName, pwd, dateString, Verc, substringIMEI, versionString, new HttpGetPost.Callback() {
                // runOnUiThread moves handling to the main thread, which onLogin needs since it
                // touches views and dialogs.
                public void onResult(final String rel) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            onLogin(rel);
                        }
                    });
                }
            });
        }
    }

    /**
     * With empty info it titles and shows a login spinner; with text it only configures a
     * download-style dialog without showing it. Returns true either way.
     */
    private boolean showDialog(String info) {
        dialog = new ProgressDialog(this);
        if (info.isEmpty()) {
            dialog.setTitle("正在登录中...");
            dialog.show();
        } else {
            dialog.setTitle(info);
            dialog.setMessage("正在下载中···");
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }

        return true;
    }

    /**
     * Returns whether a dialog existed; the field is not cleared, so later calls dismiss the same
     * dialog again.
     */
    private boolean dismissDialog() {
        if (null != dialog) {
            dialog.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Lazily creates one player for the error sound and reuses it; stop then prepare readies it
     * again so each call plays from the start. Any failure is only printed.
     */
    public void play_sound() {
        try {
            if (media == null) {
                media = MediaPlayer.create(this, R.raw.error);
            }
            media.stop();
            media.prepare();
            media.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Shows an exit toast and finishes, which leads to onDestroy.
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(this, "退出软件", Toast.LENGTH_SHORT).show();
        LoginActivity.this.finish();
    }


    @Override
    protected void onDestroy() {
        // System.exit ends the whole process once this activity is destroyed, which also drops the
        // static fields.
        super.onDestroy();
        System.exit(0);
    }


}
