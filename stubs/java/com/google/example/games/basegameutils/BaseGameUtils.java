// Stand-in for BaseGameUtils from Google's Play Games samples: reports sign-in problems to the user
// in an AlertDialog.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class BaseGameUtils {

	/**
	 * The stand-in's connection failures have nothing that could resolve them: the message is shown
	 * and false is returned.
	 */
	public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result,
			int requestCode, String fallbackErrorMessage) {
		showAlert(activity, fallbackErrorMessage);
		return false;
	}

	/** Shows the text of errorDescription for an unsuccessful sign-in activity result. */
	public static void showActivityResultError(Activity activity, int requestCode, int actResp, int errorDescription) {
		showAlert(activity, activity.getString(errorDescription));
	}

	private static void showAlert(Activity activity, String message) {
		new AlertDialog.Builder(activity).setMessage(message).setNeutralButton(android.R.string.ok, null).create().show();
	}
}
