// Stand-in for the Facebook Android SDK (a sign-in service): authorize and dialog complete on the main looper; dialog logs what it would post.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;

public class Facebook {
	private static final String TAG = "Facebook";

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
	}

	/**
	 * Reports success with an empty Bundle and no sign-in step, unlike the SDK.
	 */
	public void authorize(Activity activity, final DialogListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(new Bundle());
			}
		});
	}

	/**
	 * Returns this fixed JSON for any path. The SDK queries the Graph API instead.
	 */
	public String request(String graphPath) throws MalformedURLException, IOException {
		return "{\"id\":\"0\",\"name\":\"stand-in\"}";
	}

	public void dialog(Context context, String action, final Bundle parameters, final DialogListener listener) {
		Log.i(TAG, action + " " + parameters);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(parameters);
			}
		});
	}
}
