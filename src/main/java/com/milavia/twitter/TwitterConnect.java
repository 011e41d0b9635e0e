/*
 * Activity that shows a status field and an update button, and links them to a TwitterApp built
 * from the consumer and secret keys. At start-up it asks whether to delete the stored connection
 * if an access token exists; otherwise it starts authorization. Login results come back through
 * the dialog listener and appear as toasts. Tapping the button posts the field's text on a
 * background thread, and the outcome toast is then shown on the UI thread.
 */
package com.milavia.twitter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class TwitterConnect extends Activity{
	private static final String twitter_consumer_key = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String twitter_secret_key = "YOUR_TWITTER_SECRET_KEY";

	private TwitterApp mTwitter;
	LinearLayout _mainLayout;
	TextView _description;
	EditText _status;
	Button _updateBtn;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_main);
		_mainLayout = (LinearLayout)findViewById(R.id.twitter_main_layout);
		_description = (TextView)findViewById(R.id.twitter_main_description);
		_status = (EditText)findViewById(R.id.twitter_main_status);
		_updateBtn = (Button)findViewById(R.id.twitter_main_update);
		_updateBtn.setOnClickListener(_onUpdate);
		// The listener is registered before onTwitterClick runs, so it is already in place when
		// authorize is called.
		mTwitter = new TwitterApp(this, twitter_consumer_key,twitter_secret_key);
		mTwitter.setListener(mTwLoginDialogListener);
		onTwitterClick();
	}
	
	View.OnClickListener _onUpdate = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String msg = _status.getText().toString();
			postToTwitter(msg);
		}
	};
	
	
	/**
	 * updateStatus runs on a new thread, not the UI thread. Any exception it throws becomes a
	 * failure message instead of escaping the thread.
	 */
	private void postToTwitter(final String status) {
		new Thread() {
            public void run() {
                String message;
                try {
                       mTwitter.updateStatus(status);
                       message = "Status updated";
                } catch (Exception e) {
                       message = "Twitter update failed: " + e.getMessage();
                }
                // The anonymous Runnable can only capture final locals, and message is assigned in
                // two branches, so it is copied to a final variable first.
                final String result = message;
                // A Toast has to be created on the UI thread, so the result is posted back to it.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(TwitterConnect.this, result, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }.start();
	}
	
	/**
	 * onComplete reads the username from mTwitter after login. An empty name is shown as "No
	 * Name".
	 */
	private final TwitterApp.TwDialogListener mTwLoginDialogListener =
        new TwitterApp.TwDialogListener() {
            public void onComplete(String value) {
                String username = mTwitter.getUsername();
                username = (username.equals("")) ? "No Name" : username;                                               
                Toast.makeText(TwitterConnect.this, "Connected to Twitter as " + username, 
                        Toast.LENGTH_LONG).show();
            }
            
            public void onError(String value) {               
                Toast.makeText(TwitterConnect.this, "Twitter connection failed",
                        Toast.LENGTH_LONG).show();
            }
        };
        
        /**
         * With a token present, a dialog that cannot be dismissed asks whether to delete it: Yes
         * resets the token and No only closes the dialog. Without a token, authorization starts
         * straight away.
         */
        private void onTwitterClick() {
        		if (mTwitter.hasAccessToken()) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Delete current Twitter connection?")
                           .setCancelable(false)
                           .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    mTwitter.resetAccessToken();
                                }
                           })
                           .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                     dialog.cancel();
                                }
                           });
                    final AlertDialog alert = builder.create();
                    alert.show(); 
            	} else {
                    mTwitter.authorize();
            	}
		}
}
