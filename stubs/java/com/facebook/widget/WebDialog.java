// Stand-in for the Facebook Android SDK 3.x (sign-in service): the feed dialog. It is a plain dialog
// showing the story's name, description and link. "Share" completes with a Bundle holding a new
// "post_id" (or with an error when the session is not open); "Cancel", the back key or a touch
// outside completes with an empty Bundle and a FacebookOperationCanceledException.
package com.facebook.widget;

import java.util.concurrent.atomic.AtomicLong;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends Dialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private static final AtomicLong lastPostId = new AtomicLong(System.currentTimeMillis());

	private WebDialog(Context context, final Session session, Bundle params, final OnCompleteListener listener) {
		super(context);
		setTitle("Share");
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		for (String key : new String[] { "name", "description", "link" }) {
			TextView text = new TextView(context);
			text.setText(params.getString(key));
			content.addView(text);
		}
		Button share = new Button(context);
		share.setText("Share");
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (session == null || !session.isOpened()) {
					listener.onComplete(null, new FacebookException("Session is not open"));
				} else {
					Bundle values = new Bundle();
					values.putString("post_id", String.valueOf(lastPostId.incrementAndGet()));
					listener.onComplete(values, null);
				}
				dismiss();
			}
		});
		content.addView(share);
		Button cancel = new Button(context);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		content.addView(cancel);
		setContentView(content);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onComplete(new Bundle(), new FacebookOperationCanceledException());
			}
		});
	}

	public static class FeedDialogBuilder {

		private final Context context;
		private final Session session;
		private final Bundle params;
		private OnCompleteListener listener;

		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			this.context = context;
			this.session = session;
			this.params = params;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, session, params, listener);
		}
	}
}
