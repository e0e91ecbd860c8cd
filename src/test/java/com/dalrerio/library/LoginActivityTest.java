package com.dalrerio.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestBase {

	@Test
	public void launcherEntryOpensLoginWithSnAndVersion() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
		assertEquals(LoginActivity.class.getName(), info.activityInfo.name);
		LoginActivity login = openLogin();
		assertEquals("SN:1234567_C", ((TextView) login.findViewById(R.id.txtIMEI)).getText().toString());
		assertEquals("1.0", ((TextView) login.findViewById(R.id.version)).getText().toString());
	}
}
