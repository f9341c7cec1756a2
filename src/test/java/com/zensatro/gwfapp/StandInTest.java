package com.zensatro.gwfapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.Session;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.zensatro.stubserver.StandInServer;
import com.zensatro.util.Common;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests that run the app against the stand-in game server: starts it once per JVM, forgets its
 * players and games and gives a fresh bus before each test, and lets Volley's answers through the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

	protected static final String FB_ID = "1001", FB_NAME = "Ann Lee";
	protected static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.startOnce();
	}

	@Before
	public void freshState() {
		server.reset();
		Session.setActiveSession(null);
		System.setProperty("fb.user.id", FB_ID);
		System.setProperty("fb.user.name", FB_NAME);
		System.setProperty("fb.user.first_name", "Ann");
		System.setProperty("fb.user.last_name", "Lee");
		MyApplication.isUpdateDashboard = false;
		// The bus is static: screens that an earlier test left open would answer this test's messages.
		MyApplication.bus = new Bus(ThreadEnforcer.ANY);
	}

	@After
	public void clearFacebookUser() {
		for (String key : new String[] { "fb.user.id", "fb.user.name", "fb.user.first_name", "fb.user.last_name", "fb.friends" }) {
			System.clearProperty(key);
		}
	}

	/** Runs the main looper, where Volley answers, until the condition holds (15 s at most). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("timed out waiting", condition.getAsBoolean());
	}

	/** Calls the stand-in server as another player's app would, and returns its answer. */
	protected static JSONObject call(String path, JSONObject body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://games.example/ZensaTro/mobile/" + path).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = connection.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Signs a Facebook player in at the server and, as LoginActivity does, keeps the id and coins on this device. */
	protected static String signIn(String facebookId, String name) throws Exception {
		JSONObject answer = call("login", new JSONObject().put("FaceBookID", facebookId).put("UserName", name)
				.put("FirstName", name).put("LastName", "").put("DeviceID", "device-" + facebookId));
		Common.savePref(RuntimeEnvironment.getApplication(), "FaceBookID", answer.getString("facebookId"));
		Common.savePref(RuntimeEnvironment.getApplication(), Common.COINS_VALUE, answer.getString("coins"));
		return answer.getString("facebookId");
	}
}
