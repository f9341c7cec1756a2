// Stand-in for the Facebook Android SDK 3.x (sign-in service): the states a Session can be in.
package com.facebook;

public enum SessionState {
	OPENED,
	CLOSED_LOGIN_FAILED,
	CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}
}
