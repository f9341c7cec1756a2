// Stand-in for the Facebook Android SDK 3.x (sign-in service). One session is active per process.
// Signing in needs no login screen: it opens at once as the user named by the system property
// "fb.user.id" and fails when none is set. The opened user's id is kept as the cached token in the
// app's SharedPreferences, so a later start can open from the cache until the token is cleared.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static final String TOKEN_CACHE = "com.facebook.SharedPreferencesTokenCachingStrategy.DEFAULT_KEY";
	private static final String TOKEN_USER_ID = "userId";

	private static Session activeSession;

	private final Context context;
	private SessionState state;
	private String userId;

	private Session(Context context) {
		this.context = context.getApplicationContext();
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * Opens from the cached token when there is one. Otherwise, when allowLoginUI is true, signs in as
	 * the "fb.user.id" user (state CLOSED_LOGIN_FAILED when that is not set); when it is false, returns
	 * null. The opened or failed session becomes the active one and callback hears its state.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		String cachedUserId = tokenCache(activity).getString(TOKEN_USER_ID, null);
		if (cachedUserId == null && !allowLoginUI) {
			return null;
		}
		Session session = new Session(activity);
		setActiveSession(session);
		FacebookException exception = null;
		String userId = cachedUserId != null ? cachedUserId : System.getProperty("fb.user.id");
		if (userId == null || userId.length() == 0) {
			session.state = SessionState.CLOSED_LOGIN_FAILED;
			exception = new FacebookException("Login failed: no user is set (system property fb.user.id)");
		} else {
			session.open(userId);
		}
		if (callback != null) {
			callback.call(session, session.state, exception);
		}
		return session;
	}

	/** Opens the cached session without any login, or returns null when no token is cached. */
	public static Session openActiveSessionFromCache(Context context) {
		String cachedUserId = tokenCache(context).getString(TOKEN_USER_ID, null);
		if (cachedUserId == null) {
			return null;
		}
		Session session = new Session(context);
		session.open(cachedUserId);
		setActiveSession(session);
		return session;
	}

	private static SharedPreferences tokenCache(Context context) {
		return context.getSharedPreferences(TOKEN_CACHE, Context.MODE_PRIVATE);
	}

	private void open(String userId) {
		this.userId = userId;
		state = SessionState.OPENED;
		tokenCache(context).edit().putString(TOKEN_USER_ID, userId).commit();
	}

	String getUserId() {
		return userId;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
		userId = null;
		tokenCache(context).edit().remove(TOKEN_USER_ID).commit();
	}

	/**
	 * Signing in never starts another activity here, so no activity result belongs to this session:
	 * it takes none and returns false.
	 */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public String toString() {
		return "{Session state:" + state + ", userId:" + userId + "}";
	}
}
