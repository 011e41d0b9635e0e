/*
 * Wraps twitter4j for a single account. The constructor builds one Configuration whose endpoints
 * all hang off a base URL, which the system property milavia.twitter.url can override. authorize
 * trades a typed user name and password for an access token on a worker thread and stores it in
 * the "twitter" preferences. updateStatus posts with that stored token. Sign-in results reach the
 * TwDialogListener on the UI thread, so setListener must run before the user taps the button.
 */
package com.milavia.twitter;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Signs in to Twitter by xAuth through a user name and password dialog, keeps the access token in
 * SharedPreferences and posts statuses with it.
 */
public class TwitterApp {
	private static final String PREFS_NAME = "twitter";
	private static final String PREF_TOKEN = "access_token";
	private static final String PREF_SECRET = "access_token_secret";
	private static final String PREF_USERNAME = "username";

	private Activity _ctx;
	private Configuration _conf;
	private SharedPreferences _prefs;
	private TwDialogListener _listener;

	public interface TwDialogListener {
		public void onComplete(String value);
		public void onError(String value);
	}

	public TwitterApp(Activity ctx, String consumerKey, String secretKey) {
		_ctx = ctx;
		_prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// The base must end with "/", because every endpoint below is appended to it directly.
		String base = System.getProperty("milavia.twitter.url", "https://api.twitter.com/");
		// twitter4j rewrites an access token URL starting with "http://" to https for xAuth; the
		// upper-case scheme keeps a plain http base (the loopback stand-in) as given.
		String accessTokenBase = base.startsWith("http://") ? "HTTP://" + base.substring(7) : base;
		// The REST, upload and every stream endpoint all share base + "1.1/".
		_conf = new ConfigurationBuilder()
				.setOAuthConsumerKey(consumerKey)
				.setOAuthConsumerSecret(secretKey)
				.setOAuthAccessTokenURL(accessTokenBase + "oauth/access_token")
				.setOAuthRequestTokenURL(base + "oauth/request_token")
				.setOAuthAuthorizationURL(base + "oauth/authorize")
				.setOAuthAuthenticationURL(base + "oauth/authenticate")
				.setOAuth2TokenURL(base + "oauth2/token")
				.setOAuth2InvalidateTokenURL(base + "oauth2/invalidate_token")
				.setRestBaseURL(base + "1.1/")
				.setUploadBaseURL(base + "1.1/")
				.setStreamBaseURL(base + "1.1/")
				.setUserStreamBaseURL(base + "1.1/")
				.setSiteStreamBaseURL(base + "1.1/")
				.build();
	}

	public void setListener(TwDialogListener listener) {
		_listener = listener;
	}

	public boolean hasAccessToken() {
		// Only the token's presence is checked, not the secret's.
		return _prefs.getString(PREF_TOKEN, null) != null;
	}

	public String getUsername() {
		return _prefs.getString(PREF_USERNAME, "");
	}

	public void resetAccessToken() {
		// All three keys are removed in one commit, so a token is never left without its user
		// name.
		_prefs.edit().remove(PREF_TOKEN).remove(PREF_SECRET).remove(PREF_USERNAME).commit();
	}

	public void authorize() {
		final Dialog dialog = new Dialog(_ctx);
		dialog.setTitle(R.string.twitter);
		dialog.setContentView(R.layout.twitter_layout);
		final EditText username = (EditText) dialog.findViewById(R.id.twitter_layout_username);
		final EditText password = (EditText) dialog.findViewById(R.id.twitter_layout_password);
		final TextView message = (TextView) dialog.findViewById(R.id.twitter_layout_message);
		final Button button = (Button) dialog.findViewById(R.id.twitter_layout_update_btn);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String screenName = username.getText().toString();
				final String pass = password.getText().toString();
				// Disabling the button stops a second tap from starting a parallel sign-in; the
				// dialog is dismissed on both outcomes, so the button is never re-enabled.
				button.setEnabled(false);
				message.setText("Signing in...");
				// The xAuth request is network I/O, so it runs off the UI thread.
				new Thread() {
					public void run() {
						try {
							final AccessToken token = new TwitterFactory(_conf).getInstance()
									.getOAuthAccessToken(screenName, pass);
							// Preferences, the dialog and the listener are all touched back on the
							// UI thread.
							_ctx.runOnUiThread(new Runnable() {
								public void run() {
									// The screen name stored is the one the token reports, not the
									// typed text.
									_prefs.edit().putString(PREF_TOKEN, token.getToken())
											.putString(PREF_SECRET, token.getTokenSecret())
											.putString(PREF_USERNAME, token.getScreenName()).commit();
									dialog.dismiss();
									_listener.onComplete(getUsername());
								}
							});
						} catch (final Exception e) {
							// Any failure, whether network, credentials or configuration,
							// dismisses the dialog and hands only the exception's message,
							// possibly null, to onError.
							_ctx.runOnUiThread(new Runnable() {
								public void run() {
									dialog.dismiss();
									_listener.onError(e.getMessage());
								}
							});
						}
					}
				}.start();
			}
		});
		dialog.show();
	}

	public void updateStatus(final String status) throws Exception {
		final Twitter twitter = new TwitterFactory(_conf).getInstance(new AccessToken(
				_prefs.getString(PREF_TOKEN, null), _prefs.getString(PREF_SECRET, null)));
		// The post runs on its own thread, but task.get() makes the caller wait, so this method
		// returns only once the status is posted or has failed.
		FutureTask<Object> task = new FutureTask<Object>(new Callable<Object>() {
			public Object call() throws Exception {
				return twitter.updateStatus(status);
			}
		});
		new Thread(task).start();
		try {
			task.get();
		} catch (ExecutionException e) {
			// Rethrows the exception from the post itself instead of the ExecutionException that
			// wraps it.
			throw (Exception) e.getCause();
		}
	}
}
