// Stand-in for the Facebook Android SDK 3.x (sign-in service): what a Graph request answered, or the
// error it failed with.
package com.facebook;

public class Response {

	private final Request request;
	private final FacebookException error;

	Response(Request request, FacebookException error) {
		this.request = request;
		this.error = error;
	}

	@Override
	public String toString() {
		return "{Response: request: " + request + ", error: " + (error == null ? "none" : error.getMessage()) + "}";
	}
}
