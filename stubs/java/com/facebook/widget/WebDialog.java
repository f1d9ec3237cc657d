// Stand-in for the sharing SDK's WebDialog (feed dialog). No network: a plain dialog shows the post
// the app would publish, and its "Publier" / "Annuler" buttons report a post id or a cancel
// (FacebookOperationCanceledException) to the OnCompleteListener.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends Dialog {
	private final OnCompleteListener listener;
	private boolean completed;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private WebDialog(Context context, Bundle params, OnCompleteListener listener) {
		super(context);
		this.listener = listener;
		setTitle("Facebook");
		StringBuilder text = new StringBuilder();
		for (String key : new String[] { "name", "description", "link", "picture" }) {
			if (params.getString(key) != null) {
				text.append(text.length() > 0 ? "\n" : "").append(params.getString(key));
			}
		}
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView feed = new TextView(context);
		feed.setText(text);
		layout.addView(feed);
		LinearLayout buttons = new LinearLayout(context);
		Button publish = new Button(context);
		publish.setText("Publier");
		publish.setOnClickListener(v -> {
			Bundle values = new Bundle();
			values.putString("post_id", "feed_" + System.currentTimeMillis());
			complete(values, null);
			dismiss();
		});
		Button cancel = new Button(context);
		cancel.setText("Annuler");
		cancel.setOnClickListener(v -> {
			reportCancel();
			cancel();
		});
		buttons.addView(publish);
		buttons.addView(cancel);
		layout.addView(buttons);
		setContentView(layout);
		setOnCancelListener(d -> reportCancel());
	}

	private void reportCancel() {
		complete(new Bundle(), new FacebookOperationCanceledException("User canceled"));
	}

	private void complete(Bundle values, FacebookException error) {
		if (!completed && listener != null) {
			completed = true;
			listener.onComplete(values, error);
		}
	}

	public static class FeedDialogBuilder {
		private final Context context;
		private final Bundle params;
		private OnCompleteListener listener;

		/**
		 * The session argument is ignored here, so a null session is accepted; the SDK's builder
		 * rejects a null or unopened session with a FacebookException.
		 */
		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			this.context = context;
			this.params = params == null ? new Bundle() : params;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, params, listener);
		}
	}
}
