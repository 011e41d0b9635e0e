/*
 * Drives a Twitter status form whose views already live in a parent Activity, looked up by their
 * layout ids. It caps the text at 140 characters with a live counter and enables the update button
 * only when there is text. It also runs the TwitterApp login. On construction it either confirms
 * the stored account or starts authorization. Pressing update without a token offers a login and
 * sets _sendOnResult, so a successful login sends the pending text. Otherwise the text is sent at
 * once, and ITwitterHandler hears about a sent status or a declined login.
 */
package com.milavia.twitter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class TwitterHandler {
	/**
	 * These are static, so every instance shares them and they hold the keys from the most recent
	 * constructor call.
	 */
	private static String twitter_consumer_key = "";
	private static String twitter_secret_key = "";

	private TwitterApp mTwitter;
	Context _ctx;
	TwitterHandler.ITwitterHandler _listener;
	LinearLayout _mainLayout;
	TextView _description;
	TextView _username;
	TextView _counter;
	EditText _status;
	Button _updateBtn;

	/**
	 * onStatusUpdated fires only after a successful doSend. onCanceled fires when the user chooses
	 * cancel on the login prompt.
	 */
	public interface ITwitterHandler {
		public void onStatusUpdated();
		public void onCanceled();
	}

	/**
	 * The parent must already have a content view containing these ids. _status and _updateBtn are
	 * used right away, so a missing view would fail here.
	 */
	public TwitterHandler(Activity parent, String consumerKey,
			String secretKey, ITwitterHandler listener) {
		twitter_consumer_key = consumerKey;
		twitter_secret_key = secretKey;
		_listener = listener;

		_mainLayout = (LinearLayout) parent
				.findViewById(R.id.twitter_main_layout);
		_description = (TextView) parent
				.findViewById(R.id.twitter_main_description);
		_username = (TextView) parent.findViewById(R.id.twitter_main_username);
		_counter = (TextView) parent.findViewById(R.id.twitter_main_counter);
		_status = (EditText) parent.findViewById(R.id.twitter_main_status);
		
		_status.addTextChangedListener(_watcher);
		_updateBtn = (Button) parent.findViewById(R.id.twitter_main_update);
		_updateBtn.setOnClickListener(_onUpdate);
		// The button starts disabled, and the text watcher enables it once the field holds at
		// least one character.
		_updateBtn.setEnabled(false);
		
		mTwitter = new TwitterApp(parent, twitter_consumer_key,
				twitter_secret_key);
		mTwitter.setListener(mTwLoginDialogListener);
		// _ctx must be set before onTwitterClick, because that method builds its dialog and toasts
		// from _ctx.
		_ctx = parent;

		onTwitterClick();
	}
	
	TextWatcher _watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		// For example, pasting 145 characters keeps the first 140 and shows 0 remaining. Resetting
		// the text calls this method again; that second pass sees exactly 140 and does not
		// truncate, so the loop ends.
		@Override
		public void afterTextChanged(Editable s) {
			// Keep the status within 140 characters and show how many remain
			CharSequence text = _status.getText().toString();
			int length = text.length();
			if (length > 140){
				length = 140;
				text = text.subSequence(0, 140);
				_status.setText("");
				_status.append(text);
			}
			_updateBtn.setEnabled(length > 0);
			_counter.setText(String.valueOf(140 - length));
		}
	};

	public void setBackground(int resId) {
		_mainLayout.setBackgroundResource(resId);
	}

	/**
	 * The one color is applied to the description, username and counter labels alike.
	 */
	public void setDescription(int color, String text) {
		_description.setTextColor(color);
		this._username.setTextColor(color);
		this._counter.setTextColor(color);
		_description.setText(text);
	}

	public void setButton(int background, int color, String text) {
		_updateBtn.setBackgroundResource(background);
		_updateBtn.setTextColor(color);
		_updateBtn.setText(text);
	}

	View.OnClickListener _onUpdate = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clearing the flag stops a send left over from an earlier abandoned login from firing
			// later.
			_sendOnResult = false;
			if (!mTwitter.hasAccessToken()) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(
						_ctx);
				builder.setTitle(R.string.twitter);
				builder.setMessage(R.string.twitter_not_authenticated)
						.setCancelable(false)
						.setPositiveButton(R.string.login,
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										dialog.cancel();
										// The flag is set before onTwitterClick, so the onComplete
										// that follows the login also sends the typed text.
										_sendOnResult = true;
										onTwitterClick();
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										if (_listener != null) {
											_listener.onCanceled();
										}
									}
								});
				final AlertDialog alert = builder.create();
				alert.show();
			} else {
				doSend();
			}
		}
	};

	/**
	 * When true, the next successful login calls doSend.
	 */
	boolean _sendOnResult = false;

	private final TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {
		public void onComplete(String value) {
			String username = mTwitter.getUsername();
			username = (username.equals("")) ? "No Name" : username;
			_username.setText(username);
			Toast.makeText(_ctx, "Connected to Twitter as " + username,
					Toast.LENGTH_LONG).show();
			if (_sendOnResult) {
				doSend();
			}
		}

		// After an error onTwitterClick runs again, which re-enters authorization while no token
		// is stored.
		public void onError(String value) {
			Toast.makeText(_ctx, "Twitter connection failed: " + value,
					Toast.LENGTH_LONG).show();
			onTwitterClick();
		}
	};

	/**
	 * updateStatus runs on the calling thread. On success the field is cleared, which through the
	 * watcher disables the button and resets the counter to 140. Only after that is the listener
	 * told. A failure shows a toast, leaves the text in place and does not notify the listener.
	 */
	public void doSend() {
		_sendOnResult = false;
		String msg = _status.getText().toString();
		try {
			mTwitter.updateStatus(msg);
			_status.setText("");
			Toast.makeText(_ctx, "Status updated", Toast.LENGTH_LONG).show();
			if (_listener != null) {
				_listener.onStatusUpdated();
			}
		} catch (Exception e) {
			Toast.makeText(_ctx, "Twitter update failed: " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * With a token present, the user confirms the shown account. "No" resets the token, clears the
	 * username label and calls this method again, so the token check repeats after the reset.
	 */
	private void onTwitterClick() {
		if (mTwitter.hasAccessToken()) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(_ctx);
			_username.setText(mTwitter.getUsername());
			String message = "Use the following account: "
					+ mTwitter.getUsername();
			builder.setMessage(message)
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int id) {
									dialog.cancel();
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int id) {
									mTwitter.resetAccessToken();
									_username.setText("");
									onTwitterClick();
								}
							});

			final AlertDialog alert = builder.create();
			alert.show();
		} else {
			mTwitter.authorize();
		}
	}
}
