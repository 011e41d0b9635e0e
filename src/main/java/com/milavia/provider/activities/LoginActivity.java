/*
 * Login screen that checks an e-mail and password through the provider profile data manager. On
 * success it finishes with RESULT_OK for its caller. The e-mail field is prefilled from
 * ApplicationPrefs, where loggedIn saves the last address that logged in. Register opens
 * HrRegistrationActivity for a result, and only a result other than RESULT_CANCELED also closes
 * this screen.
 */
package com.milavia.provider.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.milavia.library.models.LoginResult;
import com.milavia.library.services.Services;
import com.milavia.library.uiutilities.DialogUtilities;
import com.milavia.library.util.ApplicationPrefs;
import com.milavia.provider.R;
import com.milavia.provider.datamanagers.ProviderChatDataManager;
import com.milavia.provider.datamanagers.ProviderProfileDataManager;

public class LoginActivity extends Activity 
{
	EditText _email;
	EditText _password;
	Button _login;
	Button _register;
	/**
	 * Request code for the registration screen, matched in onActivityResult.
	 */
	final int HR_REQUEST = 1;
	/**
	 * Returns false for every action, so the editor action is not consumed and goes to the default
	 * handling.
	 */
	TextView.OnEditorActionListener exampleListener = new TextView.OnEditorActionListener()
	{
		@Override
		public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2)
		{
			return false;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	  super.onCreate(savedInstanceState);
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
	  setContentView(R.layout.login_layout);
	  
	  _login = (Button) findViewById(R.id.login_main_login);
	  _login.setOnClickListener(_onClickLogin);
	  _login.setOnEditorActionListener(exampleListener);
	  
	  _register = (Button) findViewById(R.id.login_main_register);
	  _register.setOnClickListener(_onClickRegister);

	  _email = (EditText) findViewById(R.id.login_main_email);
	  _password = (EditText) findViewById(R.id.login_main_password);
	  
	  // Falls back to an empty field when no e-mail has been saved yet.
	  String email = ApplicationPrefs.getString(this, "email", "");
	  _email.setText(email);
	}

  View.OnClickListener _onClickLogin = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
		  ProviderProfileDataManager provider = (ProviderProfileDataManager) Services.getInstance().getDataManager("ProviderProfileDataManager");
		  
		  String email = _email.getText().toString();
		  String password = _password.getText().toString();
		  
		  // A failed login shows result.message and leaves the screen open for another try.
		  LoginResult result = provider.docLogin(email, password);
		  if (!result.authenticated) {
	    	DialogUtilities.showTextDialog(LoginActivity.this, result.message, "");
		  }
		  else {
		  	loggedIn(LoginActivity.this, result, email);
  			Intent intent = new Intent();
  			setResult(RESULT_OK, intent);
  			finish();
		  }
    }
  };

  /**
   * What a good login sets up, here and after a registration: the chat poll and the e-mail shown
   * at the next start.
   */
  static void loggedIn(Context ctx, LoginResult result, String email)
  {
  	// The lookup may return null. In that case chat initialization is skipped, but the e-mail is
  	// still saved.
  	ProviderChatDataManager chatManager = (ProviderChatDataManager) Services.getInstance().getDataManager("ProviderChatDataManager");
  	if (chatManager != null)
  		chatManager.initialize(result.id);
  	
  	ApplicationPrefs.putString(ctx, "email", email);
  }

  View.OnClickListener _onClickRegister = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
    	Intent i = new Intent(LoginActivity.this, HrRegistrationActivity.class);
    	startActivityForResult(i, HR_REQUEST);  
    }
  };
  
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// RESULT_OK from registration means the provider is already logged in, so this screen also
		// finishes with RESULT_OK. A cancelled registration or a failed auto-login keeps it open.
		if (resultCode != RESULT_CANCELED) {
			switch(requestCode) {
			case HR_REQUEST:
	  			Intent intent = new Intent();
	  			setResult(RESULT_OK, intent);
	  			finish();
				break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same back handling as the registration screen: RESULT_CANCELED, and every key is
		// reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
		}
		return true;
	}
}
