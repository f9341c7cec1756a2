/*
 * Resolves the app's launcher intent through the package manager, builds that activity with
 * Robolectric and checks that it is LoginActivity, with the Facebook and guest sign-in controls.
 */
package com.zensatro.gwfapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app from its launcher, with the stand-in game server behind it. */
public class LaunchTest extends StandInTest {

	@Test
	public void launcherIntentShowsSignInScreen() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.zensatro.gwfapp");
		assertNotNull(launch);
		// The launcher class is read from the intent rather than named, so a change to the
		// manifest's launcher entry fails the test.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		assertEquals(LoginActivity.class, activity.getClass());
		assertNotNull(activity.findViewById(R.id.fblogin));
		assertEquals(Button.class, activity.findViewById(R.id.guestlogin).getClass());
	}
}
