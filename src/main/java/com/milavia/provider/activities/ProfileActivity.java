/*
 * Shows a provider's profile screen and lets the provider edit it, change a password, set a photo
 * and leave the app. onCreate binds the views, sets what premium accounts see, then loads the
 * document by id into the shared _profile model and fills the screen from it. A single toolbar
 * button switches between read-only and edit mode; leaving edit mode copies the views back into
 * _profile and hands it to createDoc. Photo results come back through onActivityResult and are
 * uploaded; the returned image path is stored in _profile and the screen is redrawn. Password
 * changes are checked on the device first, then sent to the data manager, and the outcome is shown
 * in a dialog.
 */
package com.milavia.provider.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.milavia.library.activities.StandardActivity;
import com.milavia.library.datamanagers.AppDataManager;
import com.milavia.library.models.ProviderProfileModel;
import com.milavia.library.models.RegisterResult;
import com.milavia.library.services.EventsConstants;
import com.milavia.library.services.Services;
import com.milavia.library.tasks.TaskCompleteListener;
import com.milavia.library.ui.ImageViewDelayLoad;
import com.milavia.library.ui.StandardFieldEditor;
import com.milavia.library.uiutilities.DialogUtilities;
import com.milavia.library.util.CalendarUtility;
import com.milavia.library.util.MediaFilePaths;
import com.milavia.provider.R;
import com.milavia.provider.datamanagers.ProviderProfileDataManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class ProfileActivity extends StandardActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(getString(R.string.title_profile));
		// The layout must be inflated before any findViewById call below, since the views do not
		// exist until then.
		setStandardActivityContent(R.layout.profile_layout);

		_avatar = (ImageViewDelayLoad) findViewById(R.id.profile_layout_photo);
		_avatar.setOnClickListener(_onTakePicClick);

		_firstName = (TextView) findViewById(R.id.profile_layout_first_name);
		_lastName = (TextView) findViewById(R.id.profile_layout_last_name);
		_email = (TextView) findViewById(R.id.profile_layout_email);

		_bio = (StandardFieldEditor) findViewById(R.id.provider_profile_bio);

		_lang = (StandardFieldEditor) findViewById(R.id.provider_profile_language);
		// The multi editor types make these fields open a multi-choice picker instead of a plain
		// text box.
		_lang.setEditorType(DialogUtilities.EditorTypeLanguageMulti);
		_region = (StandardFieldEditor) findViewById(R.id.provider_profile_region);
		_region.setEditorType(DialogUtilities.EditorTypeRegionMulti);

		_spec = (StandardFieldEditor) findViewById(R.id.provider_profile_speciality);
		_spec.setEditorType(DialogUtilities.EditorTypeSpecialityMulti);

		_deg = (StandardFieldEditor) findViewById(R.id.provider_profile_degree);
		_deg.setEditorType(DialogUtilities.EditorTypeDegreeMulti);

		_rating = (StandardFieldEditor) findViewById(R.id.provider_profile_rating);
		_answered = (StandardFieldEditor) findViewById(R.id.provider_profile_answered);
		_providerNum = (StandardFieldEditor) findViewById(R.id.provider_profile_provider_number);
		_providerNum.setEditorType(DialogUtilities.EditorTypeProviderPin);

		_password = (StandardFieldEditor) findViewById(R.id.provider_profile_provider_password);
		_password.setEditorType(DialogUtilities.EditorTypePasswordUpdate);
		_password.setOnSetListener(_onPasswordSet);

		_systemClientsText = (TextView) findViewById(R.id.profile_layout_system_clients);
		_systemClients = (RadioGroup) findViewById(R.id.profile_layout_system_clients_rad);
		_systemOn = (RadioButton) findViewById(R.id.radio_yes);
		_systemOff = (RadioButton) findViewById(R.id.radio_no);
		_upgradeBtn = (Button) findViewById(R.id.provider_profile_upgrade_premium);
		_upgradeBtn.setOnClickListener(_onUpgrade);

		// Both data managers are looked up by name in the Services singleton and cast to the types
		// this screen uses.
		_dataManager = (AppDataManager) Services.getInstance().getDataManager(
				"AppDataManager");
		_profileDataManager = (ProviderProfileDataManager) Services
				.getInstance().getDataManager("ProviderProfileDataManager");

		// This must come after _profileDataManager is assigned, because setPremiumFields calls
		// isPremium on it.
		setPremiumFields();

		// The Edit button is added before setEditable(false), because setEditable updates this
		// button's text by EditButtonId and removes the Cancel button.
		addToolBarItemRight(EditButtonId, getString(R.string.edit), _onEdit);
		setEditable(false);

		_docId = _profileDataManager.getDocId();

		// _profile must be loaded before setUiFromModel runs, because that method reads the list
		// fields from _profile directly.
		_profile = _profileDataManager.getDocProfile(_docId);

		setUiFromModel(_profile);
	}

	public void setPremiumFields() {
		// For accounts that are not premium, the system-clients question, its radio buttons and
		// the provider number are hidden; premium accounts see them.
		if (!_profileDataManager.isPremium()) {
			_systemClientsText.setVisibility(View.GONE);
			_systemClients.setVisibility(View.GONE);
			_systemOn.setVisibility(View.GONE);
			_systemOff.setVisibility(View.GONE);
			_providerNum.setVisibility(View.GONE);
			_upgradeBtn.setVisibility(View.GONE);
		} else {
			_systemClientsText.setVisibility(View.VISIBLE);
			_systemClients.setVisibility(View.VISIBLE);
			_systemOn.setVisibility(View.VISIBLE);
			_systemOff.setVisibility(View.VISIBLE);
			_providerNum.setVisibility(View.VISIBLE);
			_upgradeBtn.setVisibility(View.GONE);
		}
	}

	public void setUiFromModel(ProviderProfileModel model) {

		// The avatar is reloaded only when there is an image path; its URL is the web services
		// base followed by the stored path, for example base plus "img/a.jpg".
		if (model.image != null && !model.image.equals("")) {
			_avatar.reloadDisplay(Services.getWebServicesUrl()
					+ model.image);
		}

		_firstName.setText(model.firstName);
		_lastName.setText(model.lastName);
		_email.setText(model.email);
		_bio.setText(model.bio);
		// The language, speciality and degree editors get both a display string and the backing
		// list, so the picker opens with the current choices already selected.
		_lang.setText(_profile.getLanguagesString());
		_lang.setList(_profile.Languages);
		_spec.setText(_profile.getSpecialityString());
		_spec.setList(_profile.Specialties);
		_deg.setText(_profile.getDegreesString());
		_deg.setList(_profile.Degrees);
		_rating.setText(model.rating);
		// QuesAnswer is an int, so it is shown as text here and parsed back in getModelFromUi.
		_answered.setText(String.valueOf(model.QuesAnswer));
		_providerNum.setText(model.providerNumber);

		// Both radio buttons are set explicitly, so exactly one of them is checked whichever value
		// the model holds.
		if (model.acceptSystemClients) {
			_systemOn.setChecked(true);
			_systemOff.setChecked(false);
		} else {
			_systemOff.setChecked(true);
			_systemOn.setChecked(false);
		}

	}

	// Get UI contents

	public void getModelFromUi() {
		// Editor values are written back into the same _profile object in place; nothing is saved
		// until the caller passes _profile on.
		_profile.firstName = _firstName.getText().toString();
		_profile.lastName = _lastName.getText().toString();
		_profile.email = _email.getText().toString();
		_profile.bio = _bio.getText();
		_profile.Languages = _lang.getList();
		_profile.Specialties = _spec.getList();
		_profile.Degrees = _deg.getList();
		_profile.rating = _rating.getText();
		// parseInt throws if the answered text is not a plain integer; it round-trips because
		// setUiFromModel wrote it from an int and the field is never editable.
		_profile.QuesAnswer = Integer.parseInt(_answered.getText());
		_profile.providerNumber = _providerNum.getText();
		_profile.acceptSystemClients = _systemOn.isChecked();
	}

	// handle UI changes

	public void setEditable(boolean editable) {

		// The avatar's click listener opens the photo chooser, so the photo can only be changed in
		// edit mode.
		_avatar.setEnabled(editable);

		_bio.setEditMode(editable);
		_lang.setEditMode(editable);
		_region.setEditMode(editable);
		// Speciality, rating, answered count and provider number stay read-only whatever the mode.
		_spec.setEditMode(false);
		_deg.setEditMode(editable);
		_rating.setEditMode(false);
		_answered.setEditMode(false);
		_providerNum.setEditMode(false);
		_password.setEditMode(editable);

		_systemClients.setEnabled(editable);
		_systemOn.setEnabled(editable);
		_systemOff.setEnabled(editable);
		
		// In edit mode the Edit button reads Submit and a Cancel button appears on the left;
		// leaving edit mode restores Edit and removes Cancel.
		if (editable) {
			updateToolBarItemText(EditButtonId, getString(R.string.submit));
			addToolBarItemLeft(CancelButtonId, getString(R.string.cancel),
					_onCancel);
		} else {
			updateToolBarItemText(EditButtonId, getString(R.string.edit));
			removeToolBarItem(CancelButtonId);
		}

		// _onEdit reads this flag to decide whether a click submits, and the individual field
		// handlers act only while it is true.
		_isEditMode = editable;
	}

	// event handlers

	View.OnClickListener _onPasswordSet = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The password editor holds three values: the old password, the new one and its
			// confirmation.
			String oldPass = _password.getText();
			String newPass = _password.getText2();
			String newPassConfirm = _password.getText3();

			String error1 = "";
			String error2 = "";
			String error3 = "";
			// Errors are cleared first, so messages from an earlier attempt do not stay up when
			// the new input is valid.
			_password.setErrorMessages(error1, error2, error3);

			boolean bError = false;

			if (oldPass == null || oldPass.equals("")) {
				error1 = "All Fields Required";
				bError = true;
			}

			if (newPass == null || newPass.equals("")) {
				error2 = "All Fields Required";
				bError = true;
			}

			if (newPassConfirm == null || newPassConfirm.equals("")) {
				error3 = "All Fields Required";
				bError = true;
			}

			// This runs only when all three fields are filled, so newPass is not null here; for
			// example "abc" and "abd" set error3 to "Passwords must match".
			if (!bError && !newPass.equals(newPassConfirm)) {
				error3 = "Passwords must match";
				bError = true;
			}

			if (bError) {
				_password.setErrorMessages(error1, error2, error3);
				_password.doSelect();
			} else {
				// The check passed, so the old password, the new one and its confirmation are all
				// sent to the data manager.
				_profileDataManager.docUpdatePassword(oldPass, newPass,
						newPassConfirm, new TaskCompleteListener() {

							@Override
							public void onComplete(Object data) {
								// When the result is refused, its message and regex are applied to
								// the editor and the message is shown; closing the dialog selects
								// the editor again so the user can retry.
								RegisterResult result = (RegisterResult) data;

								if (!result.registered) {
									_password.setRegex(result.message,
											result.regex);
									_password.setValidation(false,
											result.message);

									DialogUtilities
											.showConfirmTextDialog(
													ProfileActivity.this,
													result.message,
													getString(R.string.password),
													getString(R.string.ok),
													"",
													new DialogUtilities.IDialogConfirmListener() {

														@Override
														public void onResult(
																boolean confirmed) {
															_password.doSelect();
														}
													});

								} else {
									_password.setValidation(true, "");

									DialogUtilities
											.showTextDialog(
													ProfileActivity.this,
													getString(R.string.password_update),
													getString(R.string.password));
								}
							}
						});
			}
		}
	};

	View.OnClickListener _onUpgrade = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// After the data manager finishes setting the premium flag, setPremiumFields checks
			// isPremium again and shows the premium-only fields.
			_profileDataManager.setDocPremium(true, new TaskCompleteListener() {

				@Override
				public void onComplete(Object data) {
					setPremiumFields();
				}
			});
		}
	};

	View.OnClickListener _onEdit = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only a click made in edit mode acts as Submit: the views are read into _profile and
			// it is passed to createDoc before the mode flips back. A click in read-only mode just
			// enters edit mode.
			if (_isEditMode) {
				getModelFromUi();
				_profileDataManager.createDoc(_profile);
			}

			setEditable(!_isEditMode);
		}
	};

	View.OnClickListener _onCancel = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// restore ui
			setEditable(false);
			// Redrawing from _profile throws away any text in the editors that getModelFromUi has
			// not copied back.
			setUiFromModel(_profile);
		}
	};

	// individual field edits

	View.OnClickListener _bioClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The entered bio goes only into the editor; _profile gets it on the next submit.
			if (_isEditMode) {
				DialogUtilities.showTextInputDialog(getParent(),
						_bio.getText().toString(),
						getString(R.string.set_bio), "", 0,
						new DialogUtilities.IDialogSingleTextListener() {

							@Override
							public void onResult(String val, int which) {
								_bio.setText(val);
							}
						});
			}
		}
	};

	View.OnClickListener _langClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (_isEditMode) {
				DialogUtilities.showLanguagePicker(getParent(),
						_profile.Languages, new DialogUtilities.IDialogMultiStringListener() {

							@Override
							public void onUpdate(ArrayList<String> stringList) {
								// The picked list replaces the model's list and is sorted before
								// the redraw, so the choices always show in alphabetical order.
								_profile.Languages = stringList;
								Collections.sort(_profile.Languages);
								setUiFromModel(_profile);
							}
						}, null);
			}
		}
	};

	View.OnClickListener _specClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (_isEditMode) {
				DialogUtilities.showMultiSpecialityPicker(getParent(),
						_profile.Specialties,
						new DialogUtilities.IDialogMultiStringListener() {

							@Override
							public void onUpdate(ArrayList<String> stringList) {
								_profile.Specialties = stringList;
								Collections.sort(_profile.Specialties);
								setUiFromModel(_profile);
							}
						}, null);
			}
		}
	};

	View.OnClickListener _degClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (_isEditMode) {
				DialogUtilities.showMultiDegreePicker(getParent(),
						_profile.Degrees, new DialogUtilities.IDialogMultiStringListener() {

							@Override
							public void onUpdate(ArrayList<String> stringList) {
								_profile.Degrees = stringList;
								Collections.sort(_profile.Degrees);
								setUiFromModel(_profile);
							}
						}, null);
			}
		}
	};

	// events
	View.OnClickListener _onTakePicClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String takePicture = getResources().getString(R.string.take_picture);
			String choosePicture = getResources()
					.getString(R.string.choose_picture);
			// The item order sets the meaning of which in the callback: 0 takes a photo with the
			// camera and 1 picks one from the gallery.
			CharSequence[] items = { takePicture, choosePicture };
			DialogUtilities.showTextListSingleDialog(getParent(), items, -1, "",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								Intent cameraIntent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// The request codes let onActivityResult tell a camera result from
								// a gallery result.
								startActivityForResult(cameraIntent, TAKE_PICTURE_ACTIVITY);
							} else if (which == 1) {
								Intent intent = new Intent(
										Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								startActivityForResult(intent, PICK_PICTURE_ACTIVITY);
							}
							// The dialog is dismissed after either choice.
							dialog.dismiss();
						}
					});

		}
	};

	// back key
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not close this screen. It asks for confirmation, and only a confirmed answer
		// posts EventCloseApp through Services.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Context parent = tryParentContext();
			DialogUtilities.showConfirmTextDialog(parent,
					getString(R.string.exit_blurb), getString(R.string.exit),
					getString(R.string.exit), getString(R.string.cancel),
					new DialogUtilities.IDialogConfirmListener() {

						@Override
						public void onResult(boolean confirmed) {
							if (confirmed) {
								Services.getInstance().notifyEvent(
										EventsConstants.EventCloseApp);
							}
						}
					});
			// Returning true consumes the Back key even when the user cancels; every other key
			// goes to the superclass.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// activity callbacks
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled or failed results are ignored, so the profile image stays as it was.
		if (resultCode == RESULT_OK) {
			if (requestCode == TAKE_PICTURE_ACTIVITY) {

				try {
					Bundle bundle = intent.getExtras();
					bundle.keySet();
					// A camera intent with no output location returns only a small Bitmap in the
					// "data" extra, and that thumbnail is what gets saved and uploaded.
					Bitmap thumbnail = (Bitmap) intent.getExtras().get("data");
					// The file is named from the current time plus ".jpg"; a leftover file with
					// the same name is deleted before writing.
					String currTime = CalendarUtility._yyyymmddhhmmss_fullDash
							.get().format(new Date());
					File photo = MediaFilePaths.getMediaFile(currTime + ".jpg");
					if (photo.exists()) {
						photo.delete();
					}
					FileOutputStream fos = new FileOutputStream(photo.getPath());
					// The thumbnail is written as JPEG at quality 100, then flushed and closed
					// before its path is uploaded.
					thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();
					String url = photo.getAbsolutePath();
					// The upload takes a local file path; the callback's data is stored as the
					// model's image path, which setUiFromModel then joins to the web services
					// base.
					_dataManager.uploadImage(url, new TaskCompleteListener() {

						@Override
						public void onComplete(Object data) {
							_profile.image = (String) data;
							setUiFromModel(_profile);
						}
					});
				} catch (Exception e) {
				}
			} else if (requestCode == PICK_PICTURE_ACTIVITY) {

				// A picker whose content has no file path, or no row, changes nothing.
				String url = MediaFilePaths.getPickedFilePath(this, intent.getData());
				if (url == null)
					return;

				// A picked image goes through the same upload and redraw as a camera photo, using
				// the file path resolved from the picker's content.
				_dataManager.uploadImage(url, new TaskCompleteListener() {

					@Override
					public void onComplete(Object data) {
						_profile.image = (String) data;
						setUiFromModel(_profile);
					}
				});
			}
		}
	}

	// data store
	final int TAKE_PICTURE_ACTIVITY = 1;
	/**
	 * The two request codes must differ, because onActivityResult uses them to route each result.
	 */
	final int PICK_PICTURE_ACTIVITY = 2;

	/**
	 * Set from the profile data manager in onCreate; it stays -1 until then.
	 */
	int _docId = -1;
	/**
	 * The one model shared by the whole screen. getModelFromUi, the list pickers and both upload
	 * callbacks change it in place, and setUiFromModel draws from it.
	 */
	ProviderProfileModel _profile;

	AppDataManager _dataManager;
	ProviderProfileDataManager _profileDataManager;

	ImageViewDelayLoad _avatar;

	TextView _firstName;
	TextView _lastName;
	TextView _email;

	StandardFieldEditor _bio;
	StandardFieldEditor _lang;
	StandardFieldEditor _region;
	StandardFieldEditor _spec;
	StandardFieldEditor _deg;
	StandardFieldEditor _rating;
	StandardFieldEditor _answered;

	StandardFieldEditor _providerNum;

	StandardFieldEditor _password;

	TextView _systemClientsText;
	RadioGroup _systemClients;
	RadioButton _systemOn;
	RadioButton _systemOff;

	Button _upgradeBtn;

	// UI Constants
	static final public Integer EditButtonId = 1;
	/**
	 * These toolbar ids let setEditable update the Edit button's text and add or remove the Cancel
	 * button.
	 */
	static final public Integer CancelButtonId = 2;

	// UI State
	boolean _isEditMode = false;

	final static public String TAG = "_password";
}
