/*
 * Host glue for the start and the tests: the phone's part under Robolectric (device id, a back
 * camera, mounted storage with room, the scanner stand-in's label file) and the station server stand-in,
 * with BaseParams pointed at it. It creates nothing that the app itself should hold.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.android.config.BaseParams;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import station.StationServer;

public class Host {

	/** Starts the station server stand-in and points the app's URL settings at it. */
	public static StationServer startServer() throws IOException, JSONException {
		StationServer server = new StationServer(new File("stubs/station.json"));
		BaseParams.login_url = server.baseUrl() + "/api/login";
		BaseParams.url = server.baseUrl() + "/api/carry";
		BaseParams.url2 = server.baseUrl() + "/api/carry2";
		BaseParams.cysUrl = server.baseUrl() + "/api/chengys";
		return server;
	}

	/**
	 * The device: its id, a back camera, mounted storage, and the scanner's label file
	 * (system property barcode.label), which is returned.
	 */
	public static File setUpDevice(Context context) throws IOException {
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("867530912345678");
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		BaseParams.pathUrl = Environment.getExternalStorageDirectory() + "/maihuImage/";
		File label = File.createTempFile("label", ".txt");
		label.delete();
		System.setProperty("barcode.label", label.getPath());
		System.setProperty("barcode.platform", "0");
		return label;
	}
}
