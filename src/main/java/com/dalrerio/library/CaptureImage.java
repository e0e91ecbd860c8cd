/*
 * Shows a back-camera preview on a SurfaceView and takes a photo after a successful autofocus,
 * saving a 600-pixel-wide JPEG named after the waybill number in the static ydhString and also
 * passing the raw bytes to DataHandler. The number comes from the launching intent's "ydh" extra,
 * from the scanner activity's result, or from hardware scan keys through ImgHandler. The camera is
 * opened in surfaceCreated, reconfigured in surfaceChanged, and released in surfaceDestroyed or
 * before the scanner starts. The flag isPreview gates capture: takePhoto clears it so the
 * autofocus callback shoots, and preCameraView sets it back after restarting the preview.
 */
package com.dalrerio.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.iData.barcodescandemo.HadwareControll;
import com.maihu.camera.file.FileOperateUtil;
import com.maihu.camera.handle.AlbumItemAty;
import com.maihu.camera.handle.DataHandler;
import com.maihu.camera.view.FilterImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class CaptureImage extends Activity implements
		SurfaceHolder.Callback {

	/**
	 * Shared by the surface callbacks, capture and take_photo; set to null whenever the camera is
	 * released, so null means no camera is held.
	 */
	Camera camera;
	private DataHandler mDataHandler = null;
	/**
	 * Filled once in onCreate and read by setCameraParameters when choosing the preview size.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	/**
	 * True while the preview runs and a capture may start; takePhoto sets it false, and only then
	 * does a successful autofocus take the picture.
	 */
	boolean isPreview = false;
	boolean cameraEnd = false;
	boolean isPhoto = true;

	SurfaceView sView;
	SurfaceHolder surfaceHolder;
	/**
	 * Static, so a number set here survives while the scanner activity runs; it also becomes the
	 * saved file's name, and an empty value makes the JPEG callback refuse to save.
	 */
	public static String ydhString = "";
	public static int img_flag = 1;


	private Button scan_Button;
	private Button photo_Button;

	private ImageView mFlashView;
	private FilterImageView mThumbView;
	private static final int SCANNING_REQUEST_CODE = 1;
	/**
	 * Path of the newest small image, handed to AlbumItemAty as "path"; it keeps its previous
	 * value when initThumbnail finds nothing to show.
	 */
	private static String thumburl;
	/**
	 * Returned when external storage is not mounted, so the 1048576-byte free-space check in
	 * takePhoto fails.
	 */
	private static final int ERROR=-1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The "ydh" extra is read unconditionally; the toast appears only when it is non-empty.
		ydhString=intent.getExtras().getString("ydh");
		if(ydhString.length()>0)
			Toast.makeText(this, "运单号："+ydhString, Toast.LENGTH_SHORT).show();
		/*全屏显示使用如下代码*/
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The content view is set after requestWindowFeature because Android rejects feature
		// requests once content has been added.
		setContentView(R.layout.camera);
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		// Measured before the surface exists, so the values are ready when surfaceCreated applies
		// the camera parameters.
		display.getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		sView = findViewById(R.id.take_camera);
		surfaceHolder = sView.getHolder();
		surfaceHolder.addCallback(this);
		// Push buffers are required for a camera preview on older platforms and ignored on newer
		// ones.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		scan_Button = findViewById(R.id.btn_switch_sm);
		photo_Button = findViewById(R.id.btn_shutter_camera);
	
		
		// Only the first character of the version string is parsed: for example, "1.4" wires both
		// buttons, "3.0" hides them, and other digits leave the buttons visible without listeners;
		// a non-digit first character throws NumberFormatException.
		String version=GetVersion.getVersion(CaptureImage.this);
		LinearLayout layout = findViewById(R.id.camera_bottom_bar);
		if(Integer.parseInt(version.substring(0, 1))==3){

			scan_Button.setVisibility(View.GONE);
			photo_Button.setVisibility(View.GONE);
		}
		if(Integer.parseInt(version.substring(0, 1))==1){
			photo_Button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isPreview && camera != null) {
						try {
						// On failure this button path sets isPreview back to true without
						// restarting the preview, unlike the key path, which calls preCameraView.
						takePhoto();
						}
						catch (Exception e) {
							isPreview = false;
							SoundPools.getIns().playSound(12); //播放声音
							showDialogBuilder("拍照失败，请重试！", "拍照异常");
							isPreview=true;
						}
					}
				}
			});
			scan_Button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					take_photo();
				}
			});
		}

		mFlashView = findViewById(R.id.btn_flash_mode);
		mFlashView.setVisibility(View.GONE);

		mThumbView = findViewById(R.id.btn_thumbnail);
		// Opens the album at thumburl, which may still be null if no thumbnail has been loaded
		// yet.
		mThumbView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CaptureImage.this,AlbumItemAty.class);
				intent.putExtra("path", thumburl);
				startActivity(intent);
				
			}
		});
		
		// Runs after mThumbView is assigned, because initThumbnail writes into that view.
		initThumbnail();

	}

	/**
	 * Clears isPreview first so the autofocus callback sees false and shoots; it needs more than
	 * 1048576 bytes (1 MiB) free, and -1 for unmounted storage also falls into the error branch.
	 */
	private void takePhoto(){
		isPreview = false;
		if( getAvailableExternalMemorySize()>1048576){
			camera.autoFocus(autoFocusCallback);
		}
		else{
			showDialogBuilder("存储空间不足！","拍照异常");
			isPreview=false;
			preCameraView();
		}

	}
	/**
	 * Stops and releases the camera before starting the scanner for a result; the camera is opened
	 * again only when surfaceCreated runs once more.
	 */
	public void take_photo(){
		if (camera != null) {
			if (isPreview)
				camera.stopPreview();
			isPreview = false;
			camera.release();
			camera = null;
		}
		Intent intent = new Intent();
		intent.setClass(CaptureImage.this, MipcaActivityCapture.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, SCANNING_REQUEST_CODE);
	}
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * Tries each back-facing camera in index order, showing a toast and moving on when opening one
	 * throws; if none opened, it falls back to index 0, and an exception there leaves the result
	 * null. It assigns the camera field as well as returning it.
	 */
	private Camera getCameraInstance() {

		camera = null;
		try {
			CameraInfo cameraInfo = new CameraInfo();
			int cameraCount = Camera.getNumberOfCameras();
			for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
				Camera.getCameraInfo(camIdx, cameraInfo);
				if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
					try {
						camera = Camera.open(camIdx);
						break;
					} catch (RuntimeException e) {
						Toast.makeText(this, "摄像头打开失败！", Toast.LENGTH_SHORT).show();
					}
				}
			}
			if (camera == null)
				camera = Camera.open(0);

		} catch (Exception e) {
			Toast.makeText(this, "摄像头打开失败！", Toast.LENGTH_SHORT).show();
		}

		return camera;

	}

	/**
	 * If setParameters rejects the set, the message is only logged and the camera keeps its
	 * previous settings.
	 */
	private void updateCameraParameters() {

		if (camera != null) {
			Parameters p = camera.getParameters();
			setCameraParameters(p);
			try {
				camera.setParameters(p);

			} catch (Exception e) {
				Log.d("SIZE", e.getMessage());

			}
		}
	}

	/**
	 * The preview size is the first supported size, in driver order, whose width reaches the
	 * screen width. For example, with a 720-pixel screen and sizes [1920x1080, 1280x720],
	 * 1920x1080 is chosen. A list of one size, or no size wide enough, falls back to the screen's
	 * own dimensions.
	 */
	private void setCameraParameters(Parameters p) {
		long time = new Date().getTime();
		p.setGpsTimestamp(time);
		int PreviewWidth = 0;
		int PreviewHeight = 0;

		List<Size> sizeList = p.getSupportedPreviewSizes();
		// Pick the first supported preview size at least as wide as the screen
		if (sizeList.size() > 1) {
			Iterator<Size> itor = sizeList.iterator();
			while (itor.hasNext()) {
				Size cur = itor.next();
				if (cur.width >= screenWidth) {
					PreviewWidth = cur.width;
					PreviewHeight = cur.height;
					break;
				}
			}
		}
		if (PreviewWidth == 0 || PreviewHeight == 0) {
			PreviewWidth = screenWidth;
			PreviewHeight = screenHeight;
		}

		p.setPreviewSize(PreviewWidth, PreviewHeight);
		p.setPictureFormat(ImageFormat.JPEG);
		// Set through the raw "jpeg-quality" key; the saved file is recompressed later at 70.
		p.set("jpeg-quality", 85);
		// An unsupported picture size would make setParameters refuse every setting.
		if (p.getSupportedPictureSizes().contains(camera.new Size(PreviewWidth, PreviewHeight)))
			p.setPictureSize(PreviewWidth, PreviewHeight);
		// In portrait the preview display and the JPEG are both rotated 90 degrees so the picture
		// is upright.
		if( getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE ){
			camera.setDisplayOrientation(90);
			p.setRotation(90);
		}
	}

	/**
	 * If attaching the surface throws, the camera is released and stays null, yet isPreview still
	 * becomes true. The autofocus started here does not shoot on success because isPreview is
	 * true; a failed focus resets the preview through preCameraView.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		camera = getCameraInstance();
		if (camera != null){
			try {
				updateCameraParameters();
				camera.setPreviewDisplay(surfaceHolder);
			} catch (IOException e) {
				e.printStackTrace();
				camera.release();
				camera = null;
			}
			if (camera != null)
				camera.startPreview();

			isPreview = true;
			if (camera != null)
				camera.autoFocus(autoFocusCallback);
		}


	}

	/**
	 * Stops the preview, reattaches the surface, reapplies the parameters against the screen size
	 * captured in onCreate, and restarts; errors are only logged, and isPreview is set true
	 * regardless.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		try {
			if (isPreview) {
				camera.stopPreview();
			}
		} catch (Exception e) {
		}

		try {
			camera.setPreviewDisplay(surfaceHolder);
			updateCameraParameters();
			camera.startPreview();
		} catch (Exception e) {
			Log.d("CaptureImage",
					"Error starting camera preview: " + e.getMessage());
		}

		isPreview = true;

		if (camera != null)
			camera.autoFocus(autoFocusCallback);
	}

	/**
	 * Releasing here and nulling the field lets surfaceCreated open a fresh camera when the
	 * surface returns.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			if (isPreview)
				camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Re-arms capture by restarting the preview and setting isPreview; it dereferences the camera
	 * field, so a camera must be held.
	 */
	public void preCameraView()
	{
		cameraEnd = true;
		camera.stopPreview();
		isPreview = true;
		isPhoto = true;
		camera.startPreview();
	}
	/**
	 * Keeps the aspect ratio: for 2560x1920 and newWidth 600, temp is 0.75 and newHeight is 450,
	 * so both scales are 0.234375. The input bitmap is recycled, so callers must not use it
	 * afterwards.
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap,int newWidth) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float temp = ((float) height) / width;
		int newHeight = (int) (newWidth * temp);
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		bitmap.recycle();
		return resizedBitmap;
	}
	/**
	 * Free bytes are available blocks times block size, for example 1000 blocks of 4096 bytes give
	 * 4,096,000.
	 */
	public static long getAvailableExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return availableBlocks * blockSize;
		} else {
			return ERROR;
		}
	}
	public static boolean externalMemoryAvailable() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * Returns null after a toast when storage is not mounted, when creating the directory throws,
	 * or when the canonical file's parent is not the maihuImage directory itself. For example,
	 * "../x" or "a/b" as the number is rejected. A null result makes new File throw, which the
	 * JPEG callback's generic catch reports as a save error.
	 */
	private String getFileName() {
		String fileFullName = null;
		boolean sdCardExist = externalMemoryAvailable();
		if (!sdCardExist) {
			Toast.makeText(CaptureImage.this, "监测到你的手机没有插入SD卡，请插入SD卡后再试",
					Toast.LENGTH_LONG).show();
		} else {

			String imageName = ydhString + ".jpg";
			String pathUrl = Environment.getExternalStorageDirectory()
					+ "/maihuImage/";
			File file = new File(pathUrl);
			try {
				if (!file.exists()) {
					file.mkdirs();
				}
			} catch (Exception e) {
				return fileFullName;
			}
			try {
				File imageFile = new File(file, imageName).getCanonicalFile();
				File parent = imageFile.getParentFile();
				if (parent == null || !parent.equals(file.getCanonicalFile())) {
					return fileFullName;
				}
			} catch (IOException e) {
				return fileFullName;
			}
			fileFullName = pathUrl + imageName;
		}
		return fileFullName;
	}
	/**
	 * Order: reject null data, reject an empty number, decode, shrink to 600 wide, write at
	 * quality 70, then store the original bytes through DataHandler. The early returns skip the
	 * version-based ending at the bottom; the decode-failure and exception paths still reach it.
	 */
	PictureCallback myJpegCallback = new PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			if(data==null){
				isPreview = false;
				SoundPools.getIns().playSound(12); //播放声音
				showDialogBuilder("拍照失败，请重试！", "拍照异常");
				preCameraView();
				return;
			}
			if(ydhString.length()<=0)
			{
				isPreview = false;
				SoundPools.getIns().playSound(12); //播放声音
				showDialogBuilder("无运单号，不能保存！", "运单号异常");
				preCameraView();
				return;
			}                                                                                    
			Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bm != null) {
				Bitmap tmpbm = CaptureImage.resizeBitmap(bm, 600);
				try {
					String fileName = getFileName();
					File myCaptureFile = new File(fileName);
					FileOutputStream bos = new FileOutputStream(myCaptureFile);
					tmpbm.compress(Bitmap.CompressFormat.JPEG, 70, bos);

					bos.close();
					mDataHandler = new DataHandler();
					mDataHandler.createDir();
					// A null bitmap from DataHandler is treated as a failed save, and the method
					// returns before the success sound.
					Bitmap bp = mDataHandler.save(data, ydhString);
					if(bp==null) {
						isPreview = false;
						SoundPools.getIns().playSound(12); //播放声音
						showDialogBuilder("保存失败，请检查是否储存空间不足！", "保存异常");
						preCameraView();
						return;
					}
					SoundPools.getIns().playSound(11); //播放声音
					Date time = new Date();
					SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						String date =sfd.format(time);
						// The EXIF data is written to the shrunken file, with the capture time
						// stored in the Make tag.
						ExifInterface exif =new ExifInterface(fileName);
						exif.setAttribute(ExifInterface.TAG_MAKE, date);
						exif.saveAttributes();
						Toast toast = Toast.makeText( CaptureImage.this, "照片已保存到" + fileName, Toast.LENGTH_SHORT);

						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}catch (Exception e) {
						isPreview = false;
						preCameraView();

					}
				} catch (IOException e)
				{
					// An IOException only shows a toast without restarting the preview here; the
					// ending below still runs.
					Toast.makeText(CaptureImage.this, e.getMessage(), Toast.LENGTH_SHORT)
							.show();
				}catch (Exception e) {
					isPreview = false;
					showDialogBuilder("图片保存出错,请重新拍照！", "保存异常");
					preCameraView();
					Toast.makeText(CaptureImage.this, e.getMessage(), Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				}
			} else {
				isPreview = false;
				SoundPools.getIns().playSound(12); //播放声音
				showDialogBuilder("图片获取出错,请重新拍照！", "拍照异常");
				preCameraView();
			}
			// For version "1" the camera is released, the thread sleeps one second, and the
			// scanner opens again; otherwise the preview restarts for the next shot.
			String ver = GetVersion.getVersion(CaptureImage.this);

			if (Integer.parseInt(ver.substring(0, 1)) == 1) {
				cameraEnd = false;
				isPhoto = true;
				// This releases the callback's camera parameter, and the next line clears the
				// activity's field that refers to it.
				camera.release();
				CaptureImage.this.camera = null;

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				take_photo();

			} else {
				preCameraView();
			}
	}};
	PictureCallback myRawCallback = new PictureCallback() {

		public void onPictureTaken(byte[] data, Camera camera) {

		}
	};
	ShutterCallback myShutterCallback = new ShutterCallback() {

		public void onShutter() {

		}
	};
	/**
	 * A shot is taken only when focus succeeds while isPreview is false, that is, after takePhoto.
	 * A failed focus always calls preCameraView, which cancels that capture and re-arms the key
	 * and button.
	 */
	private AutoFocusCallback autoFocusCallback = new AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			if (success) {
				if (camera != null && !isPreview) {
					camera.cancelAutoFocus();
					camera.setOneShotPreviewCallback(null);
					camera.takePicture(null, null, myJpegCallback);
				}
			} else {
				isPreview = false;
				if (camera != null) {
					preCameraView();
				}
			}
		}
	};

	/**
	 * Keys 139 to 141 start a hardware scan whose result comes back through a new ImgHandler. Keys
	 * 137 and 138, digits 1 to 9 and the d-pad trigger a capture; the event is passed to the
	 * superclass in every case.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == 139 || keyCode == 140 || keyCode == 141) {
			HadwareControll.getIns().m_handler = new ImgHandler();
			HadwareControll.getIns().scan_start();
		}
		if ((keyCode == 137 || keyCode == 138 || keyCode == KeyEvent.KEYCODE_1)
				|| (keyCode == KeyEvent.KEYCODE_1 || keyCode == KeyEvent.KEYCODE_2 || keyCode == KeyEvent.KEYCODE_3 || keyCode == KeyEvent.KEYCODE_4
				|| keyCode == KeyEvent.KEYCODE_5 || keyCode == KeyEvent.KEYCODE_6 || keyCode == KeyEvent.KEYCODE_7 || keyCode == KeyEvent.KEYCODE_8 || keyCode == KeyEvent.KEYCODE_9
				|| keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
				|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
			if (isPreview && camera != null) {
				try {
					takePhoto();
				} catch (Exception e) {
					isPreview = false;
					SoundPools.getIns().playSound(12); //播放声音
					showDialogBuilder("拍照失败，请重试！", "拍照异常");
					preCameraView();
				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Releasing keys 139 to 141 stops the scan and consumes the event; back finishes the activity.
	 */
	@Override
	public boolean onKeyUp(final int keyCode, KeyEvent event)
	{
		switch (keyCode) {
			case 139:
			case 140:
			case 141:
				HadwareControll.getIns().scan_stop();
				return true;
			default:
				break;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			super.onBackPressed();
			this.finish();
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public void onBackPressed() {

		this.finish();

	}

	/**
	 * Message code 10 carries the scanned number in obj and replaces ydhString; other codes are
	 * ignored.
	 */
	public class ImgHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 10:
					SoundPools.getIns().playSound(13);
					ydhString = (String)msg.obj;
					Toast.makeText(CaptureImage.this, "运单号："+ydhString, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	}
	/**
	 * The scanner returns the number in the "result" extra when the result is OK; the thumbnail is
	 * refreshed for every request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// The scanner returns the number in the "result" extra.
			case SCANNING_REQUEST_CODE:
				if (resultCode == RESULT_OK) {
					Bundle bundle = data.getExtras();
					ydhString= bundle.getString("result");
					Toast.makeText(CaptureImage.this, "运单号："+ydhString, Toast.LENGTH_SHORT).show();
				}
				break;
		}
		initThumbnail();
	}
	android.app.AlertDialog.Builder builder ;
	/**
	 * An empty tips string falls back to the default title; the method always returns true, and
	 * the builder is kept in the field.
	 */
	private boolean showDialogBuilder(String errorInfo,String tips) {
		String tipsString = "异常提示";
		if(!tips.isEmpty()){
			tipsString = tips;
		}
		builder = new android.app.AlertDialog.Builder(this).setTitle(tipsString).setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		}).setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});

		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage(errorInfo);
		android.app.AlertDialog dialog = builder.create();
		dialog.show();
		return true;
	}

	/**
	 * Shows the first ".jpg" returned by FileOperateUtil from maihuSmallImage. If decoding fails,
	 * the view and thumburl stay unchanged; an empty or null list clears the image but leaves
	 * thumburl at its old path.
	 */
	private void initThumbnail(){
		List<File> flist = FileOperateUtil.listFiles(
				Environment.getExternalStorageDirectory() + "/maihuSmallImage/",
				".jpg");
		if (flist != null && flist.size() > 0) {
			Bitmap bitmap = BitmapFactory
					.decodeFile(flist.get(0).getAbsolutePath());
			if (bitmap != null) {
				thumburl = flist.get(0).getAbsolutePath();
				mThumbView.setImageBitmap(bitmap);
			}
		}else{
			mThumbView.setImageBitmap(null);
		}

	}
}
