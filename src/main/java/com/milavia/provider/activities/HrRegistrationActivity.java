/*
 * Collects a new provider's details in a chain of field editors, registers the provider through
 * the provider profile data manager, and then logs in with the same e-mail and password. Each
 * field's next listener validates that field. If it passes, selection moves to the following
 * field; if not, the error is shown and the field is selected again. The country field uses a set
 * listener instead, which shows or hides the state field. Submit runs validate() over every field,
 * builds a ProviderProfileModel, calls createDoc and then docLogin, and reports the outcome to the
 * caller through the activity result.
 */
package com.milavia.provider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.milavia.library.activities.StandardActivity;
import com.milavia.library.models.LoginResult;
import com.milavia.library.models.ProviderProfileModel;
import com.milavia.library.models.RegisterResult;
import com.milavia.library.services.Services;
import com.milavia.library.ui.StandardFieldEditor;
import com.milavia.library.ui.ValidateMessage;
import com.milavia.library.uiutilities.DialogUtilities;
import com.milavia.provider.R;
import com.milavia.provider.datamanagers.ProviderProfileDataManager;

import java.util.ArrayList;

public class HrRegistrationActivity extends StandardActivity
{
	/**
	 * The nine editors are assigned in onCreate and read by the listeners and by validate(). Each
	 * editor's text is read again at submit time, so the profile gets whatever the fields hold
	 * when the user taps Submit.
	 */
	StandardFieldEditor _firstName;
	StandardFieldEditor _LastName;
	StandardFieldEditor _email;
	StandardFieldEditor _password;
	StandardFieldEditor _speciality;
	StandardFieldEditor _phone;
	StandardFieldEditor _medicalLicense;
	StandardFieldEditor _stateRegistered;
	StandardFieldEditor _countryRegistered;

	/**
	 * Ids passed to the toolbar, with Cancel on the left and Submit on the right.
	 */
	public static int CancelButtonId		= 0;
	public static int SubmitButtonId 		= 1;
	
	ArrayList<StandardFieldEditor> _fields   = new ArrayList<StandardFieldEditor>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.trade_mark);

		setStandardActivityContent(R.layout.hr_registration_layout);

		// Listeners can name editors that are assigned further down, such as _LastName. This works
		// because the fields are read only when a listener runs, after onCreate has assigned all
		// of them.
		_firstName = (StandardFieldEditor) findViewById(R.id.hr_registration_first_name);
		_firstName.setOnNextListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ValidateMessage validate = _firstName.validate();
				if (validate.valid) {
					_LastName.doSelect();
				}
				else {
					_firstName.setErrorMessage(validate.message);
					_firstName.doSelect();
				}
			}
		});

		_LastName = (StandardFieldEditor) findViewById(R.id.hr_registration_last_name);
		_LastName.setOnNextListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ValidateMessage validate = _LastName.validate();
				if (validate.valid) {
					_email.doSelect();
				}
				else {
					_LastName.setErrorMessage(validate.message);
					_LastName.doSelect();
				}
			}
		});

		_email = (StandardFieldEditor) findViewById(R.id.hr_registration_email);
		_email.setEditorType(DialogUtilities.EditorTypeEmail);
		_email.setOnNextListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ValidateMessage validate = _email.validate();
				if (validate.valid) {
					_password.doSelect();
				}
				else {
					_email.setErrorMessage(validate.message);
					_email.doSelect();
				}
			}
		});

		_password = (StandardFieldEditor) findViewById(R.id.hr_registration_password);
		_password.setEditorType(DialogUtilities.EditorTypePasswordConfirm);
		_password.setOnNextListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ValidateMessage validate = _password.validate();
				if (validate.valid) {
					_speciality.doSelect();
				}
				else {
					_password.setErrorMessage(validate.message);
					_password.doSelect();
				}
			}
		});

		// This next listener moves on to phone without validating speciality. The speciality field
		// is still checked by validate() on submit.
		_speciality = (StandardFieldEditor) findViewById(R.id.hr_registration_speciality);
		_speciality.setEditorType(DialogUtilities.EditorTypeSpecialityMulti);
		_speciality.setOnNextListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_phone.doSelect();
			}
		});

		_phone = (StandardFieldEditor) findViewById(R.id.hr_registration_phone);
		_phone.setEditorType(DialogUtilities.EditorTypePhone);
		_phone.setOnNextListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ValidateMessage validate = _phone.validate();
				if (validate.valid) {
					_medicalLicense.doSelect();
				}
				else {
					_phone.setErrorMessage(validate.message);
					_phone.doSelect();
				}
			}
		});

		_medicalLicense = (StandardFieldEditor) findViewById(R.id.hr_registration_medical_license);
		_medicalLicense.setOnNextListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ValidateMessage validate = _medicalLicense.validate();
				if (validate.valid) {
					// After the license, selection jumps to country, not state, because the
					// country's set listener decides whether the state field is shown.
					_countryRegistered.doSelect();
				}
				else {
					_medicalLicense.setErrorMessage(validate.message);
					_medicalLicense.doSelect();
				}
			}
		});

		_countryRegistered = (StandardFieldEditor) findViewById(R.id.hr_registration_medical_country_registered);
		_countryRegistered.setEditorType(DialogUtilities.EditorTypeCountry);
		// The default text equals the string the set listener compares against, so choosing it
		// again keeps the state field visible and selects it.
		_countryRegistered.setText("United States");
		// For a valid country other than "United States", the state field is hidden with GONE and
		// no field is selected next.
		_countryRegistered.setOnSetListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ValidateMessage validate = _countryRegistered.validate();
				if (validate.valid) {
					// the state field only applies to the United States
					if (_countryRegistered.getText().equals("United States")) {
						_stateRegistered.setVisibility(View.VISIBLE);
						_stateRegistered.doSelect();
					}
					else {
						_stateRegistered.setVisibility(View.GONE);
					}
				}
				else {
					_countryRegistered.setErrorMessage(validate.message);
					_countryRegistered.doSelect();
				}
			}
			
		});

		_stateRegistered = (StandardFieldEditor) findViewById(R.id.hr_registration_medical_state_registered);
		_stateRegistered.setEditorType(DialogUtilities.EditorTypeState);
		_stateRegistered.setText("Alabama: AL");

		// Every editor is switched into edit mode so that it accepts input on this registration
		// form.
		_firstName.setEditMode(true);
		_LastName.setEditMode(true);
		_email.setEditMode(true);
		_password.setEditMode(true);
		_speciality.setEditMode(true);
		_phone.setEditMode(true);
		_medicalLicense.setEditMode(true);
		_stateRegistered.setEditMode(true);
		_countryRegistered.setEditMode(true);
		
		addToolBarItemLeft(CancelButtonId, getString(R.string.cancel), _onCancelClick);
		addToolBarItemRight(SubmitButtonId, getString(R.string.submit), _onSubmitClick);
	}
	
  View.OnClickListener _onCancelClick = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
    	finish();
    }
  };

	View.OnClickListener _onSubmitClick = new View.OnClickListener()
	{
	  @Override
	  public void onClick(View v)
	  {
	  	// Runs all field checks, so a single dialog can list every failing field at once.
	  	ValidateMessage val = validate();
	  	if (val.valid)
	  	{
	  		ProviderProfileModel profile = new ProviderProfileModel();
	  		
	  		profile.firstName = _firstName.getText().toString();
	  		profile.lastName = _LastName.getText().toString();
	  		profile.email = _email.getText().toString();
	  		profile.password = _password.getText().toString();
	  		profile.Specialties = _speciality.getList();
	  		
	  		profile.phone = _phone.getText().toString();
	  		profile.medical = _medicalLicense.getText().toString();
	  		
	  		
	  		profile.stateReg = _stateRegistered.getText().toString();
	  		profile.countryReg = _countryRegistered.getText().toString();


	  		
	  		// Looks up the manager by name from the Services singleton and casts it. The same
	  		// lookup is used by LoginActivity.
	  		ProviderProfileDataManager providerManager = (ProviderProfileDataManager) Services.getInstance().getDataManager("ProviderProfileDataManager");
	  		RegisterResult result = providerManager.createDoc(profile);
	  		
	  		if (result.registered) {
	  			profile.docId = result.id;
	  		}

	  		// Every failed registration ends in a dialog with result.message, and the form stays
	  		// open.
	  		if (!result.registered) {
	  			// On a password-strength failure, the result's message and regex are set on the
	  			// password editor. validate() is then rerun so the editor shows that rule against
	  			// the current password.
	  			if (result.status == RegisterResult.RegisterResultStrength) {
	  				_password.setRegex(result.message, result.regex);
	  				_password.validate();
	  			}
	    		DialogUtilities.showTextDialog(HrRegistrationActivity.this, result.message, "");
	  		}
	  		else {
	  			String email = _email.getText().toString();
	  			String password = _password.getText().toString();
	  			// After a successful registration the user is logged in with the same credentials,
	  			// as LoginActivity does. Only RESULT_OK makes LoginActivity finish as well; after a
	  			// failed login it stays for the user to log in.
	  			LoginResult login = providerManager.docLogin(email, password);
	  			if (login.authenticated)
	  				LoginActivity.loggedIn(HrRegistrationActivity.this, login, email);
	  			
	  			Intent intent = new Intent();
	  			// If registration succeeds but docLogin fails, the account exists but this still
	  			// returns RESULT_CANCELED.
	  			setResult(login.authenticated ? RESULT_OK : RESULT_CANCELED, intent);
	  			finish();
	  		}
	  	}
	  	else {
	  		// The message starts with a newline because validate() puts "\n" before each failure.
	  		DialogUtilities.showTextDialog(HrRegistrationActivity.this, val.message, R.string.validate_title);
			}
	  }
	};


	/**
	 * Calls validate() on all nine editors in form order and does not stop at the first failure,
	 * so every editor runs its own check. Each failing message is appended after a "\n". For
	 * example, if first name and phone fail, the message is "\n" + first + "\n" + phone and valid
	 * is false. If all nine pass, the message is "" and valid is true.
	 */
	public ValidateMessage validate() {
		boolean result = true;
		String message = "";
		ValidateMessage val = _firstName.validate();
		if (!val.valid) {
			message = message + "\n" + val.message;
			result = false;
		}
		val = _LastName.validate();
		if (!val.valid) {
			message = message + "\n" + val.message;
			result = false;
		}
		val = _email.validate();
		if (!val.valid) {
			message = message + "\n" + val.message;
			result = false;
		}
		val = _password.validate();
		if (!val.valid) {
			message = message + "\n" + val.message;
			result = false;
		}
		val = _speciality.validate();
		if (!val.valid) {
			message = message + "\n" + val.message;
			result = false;
		}
		val = _phone.validate();
		if (!val.valid) {
			message = message + "\n" + val.message;
			result = false;
		}
		val = _medicalLicense.validate();
		if (!val.valid) {
			message = message + "\n" + val.message;
			result = false;
		}
		// Country is checked before state, which is the order their messages appear in.
		val = _countryRegistered.validate();
		if (!val.valid) {
			message = message + "\n" + val.message;
			result = false;
		}
		val = _stateRegistered.validate();
		if (!val.valid) {
			message = message + "\n" + val.message;
			result = false;
		}
		return new ValidateMessage(result, message);
	}
	
	/**
	 * Back closes the form with RESULT_CANCELED, so LoginActivity stays open. The method returns
	 * true for every key code, so each key event counts as handled here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
		}
		return true;
	}
}
