/*
 * Runs LoginActivity against the test server: the Facebook button ends with the signed-in id kept
 * in preferences, a guest alias leads to MainActivity with a stored id starting with "tg", and a
 * blank alias shows an alert and keeps the screen open.
 */
package com.zensatro.gwfapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.zensatro.util.Common;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class SignInTest extends StandInTest {

	@Test
	public void facebookSignInReachesDashboard() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.fblogin).performClick();
		// The Facebook path counts as done once the screen either starts another activity or
		// finishes.
		waitFor(() -> shadowOf(login).getNextStartedActivity() != null || login.isFinishing());
		assertEquals(FB_ID, Common.loadPref(RuntimeEnvironment.getApplication(), "FaceBookID", null));
	}

	@Test
	public void guestSignIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.alias)).setText("Bob");
		login.findViewById(R.id.guestlogin).performClick();
		waitFor(login::isFinishing);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Guest ids are made by the app; only their "tg" prefix is checked.
		assertEquals("tg", Common.loadPref(login, "FaceBookID", "").substring(0, 2));
	}

	@Test
	public void guestWithEmptyAliasGetsAlertAndStays() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.alias)).setText("  ");
		login.findViewById(R.id.guestlogin).performClick();
		// A condition that already holds just idles the main looper once, so the dialog the click
		// posted is shown before the checks.
		waitFor(() -> true);
		assertEquals(login.getString(R.string.login_empty_alias),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The screen neither finishes nor moves on.
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
