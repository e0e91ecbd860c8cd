/*
 * The phone's camera for the start and the tests: Robolectric's ShadowCamera, except that a
 * picture is a real JPEG at the picture size the app configured (a plain grey frame), as a
 * camera delivers it, and that, as on a phone, a released camera can't be stopped. Registered in
 * robolectric.properties.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class PhoneCamera extends ShadowCamera {

	@RealObject
	private Camera camera;

	@Implementation
	@Override
	protected void stopPreview() {
		if (isReleased()) {
			throw new RuntimeException("Method called after release()");
		}
		super.stopPreview();
	}

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpeg) {
		if (shutter != null) {
			shutter.onShutter();
		}
		if (raw != null) {
			raw.onPictureTaken(null, camera);
		}
		if (jpeg != null) {
			Camera.Size size = getParameters().getPictureSize();
			Bitmap frame = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
			frame.eraseColor(Color.GRAY);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
			jpeg.onPictureTaken(out.toByteArray(), camera);
		}
	}
}
