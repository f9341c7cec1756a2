// Stand-in for the Facebook Android SDK 3.x (sign-in service): the error a dialog reports when the
// user closes it without finishing.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

	public FacebookOperationCanceledException() {
		super("The operation was canceled by the user");
	}
}
