// Stand-in for the Facebook Android SDK 3.x (sign-in service): Graph requests for the signed-in user
// ("me") and the user's friends ("me/friends"). They answer from system properties and deliver on the
// main thread: "fb.user.id" (taken when the session opened), "fb.user.name", "fb.user.first_name",
// "fb.user.last_name", and "fb.friends" = comma-separated "id:Name" pairs. A session that is not open
// gets an error and no users.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

/**
 * The parameters set on a request are used only in toString and never change the answer, whereas
 * the SDK sends them with the Graph request.
 */
public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	private final Session session;
	private final String graphPath;
	private final GraphUserCallback userCallback;
	private final GraphUserListCallback userListCallback;
	private Bundle parameters = new Bundle();

	private Request(Session session, String graphPath, GraphUserCallback userCallback, GraphUserListCallback userListCallback) {
		this.session = session;
		this.graphPath = graphPath;
		this.userCallback = userCallback;
		this.userListCallback = userListCallback;
	}

	public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
		return new Request(session, "me/friends", null, callback);
	}

	public static void executeMeRequestAsync(Session session, GraphUserCallback callback) {
		new Request(session, "me", callback, null).executeAsync();
	}

	public Bundle getParameters() {
		return parameters;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (session == null || !session.isOpened()) {
					Response response = new Response(Request.this, new FacebookException("Session is not open"));
					if (userCallback != null) {
						userCallback.onCompleted(null, response);
					} else {
						userListCallback.onCompleted(null, response);
					}
				} else if (userCallback != null) {
					GraphUser me = new GraphUser(session.getUserId(), System.getProperty("fb.user.name"),
							System.getProperty("fb.user.first_name"), System.getProperty("fb.user.last_name"));
					userCallback.onCompleted(me, new Response(Request.this, null));
				} else {
					userListCallback.onCompleted(friends(), new Response(Request.this, null));
				}
			}
		});
	}

	private static List<GraphUser> friends() {
		List<GraphUser> friends = new ArrayList<GraphUser>();
		String setting = System.getProperty("fb.friends", "");
		for (String pair : setting.split(",")) {
			int colon = pair.indexOf(':');
			if (colon < 0) {
				continue;
			}
			String id = pair.substring(0, colon).trim();
			String name = pair.substring(colon + 1).trim();
			int space = name.indexOf(' ');
			String firstName = space < 0 ? name : name.substring(0, space);
			String lastName = space < 0 ? "" : name.substring(space + 1).trim();
			friends.add(new GraphUser(id, name, firstName, lastName));
		}
		return friends;
	}

	@Override
	public String toString() {
		return "{Request: graphPath: " + graphPath + ", parameters: " + parameters + "}";
	}
}
