/*
 * Shows one labelled value that, in edit mode, opens a DialogUtilities input dialog or picker when
 * tapped, with the editor type choosing which one. Most dialog results are written into the value
 * text view, checked by validate(), and then reported through the on-set listener. validate()
 * shows or hides the inline validation text and returns a ValidateMessage. Multi-select pickers
 * keep their picks in _resultList and show them joined with commas. init must run before any
 * setter, because the setters use the views it looks up, and setSimpleMode should come before
 * setEditMode, which reads the simple flag.
 */
package com.milavia.library.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.library.R;
import com.milavia.library.uiutilities.DialogUtilities;
import com.milavia.library.util.ValidateInput;

import java.util.ArrayList;

public class StandardFieldEditor extends RelativeLayout {

	ImageView _img;
	TextView _lbl;
	TextView _val;
	View _rootLayout;

	/**
	 * Inline validation text; GONE whenever the value is valid, VISIBLE with a message otherwise.
	 */
	TextView _validate;
	/**
	 * Error texts handed to the next dialog that is opened; only the password update dialog uses
	 * the second and third.
	 */
	String _errorMessage="";
	String _errorMessage2="";
	String _errorMessage3="";
	/**
	 * New and confirm entries from the password update dialog; null until that dialog returns a
	 * result, and "" after it is cancelled.
	 */
	String _resultText2;
	String _resultText3;
	/**
	 * Picks from the multi-select pickers, shared with callers through setList and getList; null
	 * until set or until a picker opens.
	 */
	ArrayList<String> _resultList;
	
	/**
	 * While false, taps on the view are ignored.
	 */
	boolean _isEditMode = false;
	/**
	 * When true, an empty value fails validate().
	 */
	boolean _isRequired = true;
	/**
	 * Once set, the label is hidden, the edit icon stays hidden and validate() always passes.
	 */
	boolean _isSimpleMode = false;

	int _editorType=DialogUtilities.EditorTypeText;

	/**
	 * Empty means no pattern check; a non-empty pattern replaces the e-mail check.
	 */
	String _regex="";
	String _regexMessage="";
	
	/**
	 * Passed to the dialogs that accept a next listener.
	 */
	View.OnClickListener _nextListener =null;
	/**
	 * Called by doOnSet with a null view after a dialog result is applied.
	 */
	View.OnClickListener _onSetListener =null;

	/**
	 * Registered on the whole view in init and also run by doSelect; an editor type that matches
	 * no branch does nothing.
	 */
	View.OnClickListener _onClick = new OnClickListener()  {
		@Override
		public void onClick(View v) {
			if (!_isEditMode ) {
				return;
			}

			final Context ctx = getContext();

			// The localized "set" string, a space, then the current label text.
			String title = ctx.getResources().getString(R.string.set) + " " + _lbl.getText();
			// type 16: set a password entered twice
			if (_editorType==DialogUtilities.EditorTypePasswordConfirm) {
				showSetPasswordDialog(ctx, "", "");
			}
			// plain text input types
			else if (_editorType==DialogUtilities.EditorTypeText ||
					_editorType==DialogUtilities.EditorTypeEmail ||
					_editorType==DialogUtilities.EditorTypePhone ||
					_editorType==DialogUtilities.EditorTypePassword ||
					_editorType==DialogUtilities.EditorTypeNumber)
			{
				// Seeded with the current value, and with the hint that init copied from the
				// label.
				DialogUtilities.showTextInputDialog(ctx, 
						_val.getText().toString(),
						title,
						_val.getHint().toString(),
						_errorMessage,
						ctx.getString(R.string.ok),
						"",
						ctx.getString(R.string.cancel),
						_editorType,
						new DialogUtilities.IDialogSingleTextListener() {

					@Override
					public void onResult(String val, int which) {
						_val.setText(val);
						validate();
						doOnSet() ;

					}
				},_nextListener);
			} else if (_editorType==DialogUtilities.EditorTypeRegionMulti) {
				// Pickers need a list to start from, so a missing one starts empty rather than
				// null.
				if (_resultList==null) _resultList = new ArrayList<String>();
				DialogUtilities.showRegionPicker(ctx, 
						_resultList, 
						new DialogUtilities.IDialogMultiStringListener() {

					@Override
					public void onUpdate(ArrayList<String> stringList) {
						// The picker's list replaces _resultList, so getList returns what was
						// picked.
						_resultList= stringList;

						// Joins the picks for display, e.g. ["A","B","C"] becomes "A, B, C"; an
						// empty list gives "", which validate() treats as empty.
						String val = "";
						for (int i = 0;i<_resultList.size();i++) {
							if (i!=0) val +=", ";
							val += _resultList.get(i);
						}
						_val.setText(val);

						validate();

						doOnSet() ;

					}
				},_nextListener);
			} else if (_editorType==DialogUtilities.EditorTypeLanguageMulti) {
				if (_resultList==null) _resultList = new ArrayList<String>();
				DialogUtilities.showLanguagePicker(ctx, 
						_resultList, 
						new DialogUtilities.IDialogMultiStringListener() {

					@Override
					public void onUpdate(ArrayList<String> stringList) {
						_resultList= stringList;

						String val = "";
						for (int i = 0;i<_resultList.size();i++) {
							if (i!=0) val +=", ";
							val += _resultList.get(i);
						}
						_val.setText(val);

						validate();

						doOnSet() ;

					}
				},_nextListener);
			} else if (_editorType==DialogUtilities.EditorTypeProviderPin) {
				// This picker, like the single-value pickers below, takes no next listener.
				DialogUtilities.showProviderPinPicker(ctx, _val.getText().toString(),
						ctx.getString(R.string.provider_pin), new DialogUtilities.IDialogSingleTextListener() {

					@Override
					public void onResult(String val, int which) {
						_val.setText(val);

						validate();
						doOnSet() ;

					}
				});
			} 	else if (_editorType==DialogUtilities.EditorTypeSpecialityMulti) {
				if (_resultList==null) _resultList = new ArrayList<String>();
				DialogUtilities.showMultiSpecialityPicker(ctx, 
						_resultList, 
						new DialogUtilities.IDialogMultiStringListener() {

					@Override
					public void onUpdate(ArrayList<String> stringList) {
						_resultList= stringList;

						String val = "";
						for (int i = 0;i<_resultList.size();i++) {
							if (i!=0) val +=", ";
							val += _resultList.get(i);
						}
						_val.setText(val);

						validate();

						doOnSet() ;

					}
				},_nextListener);
			} else if (_editorType==DialogUtilities.EditorTypeDegreeMulti) {
				if (_resultList==null) _resultList = new ArrayList<String>();
				DialogUtilities.showMultiDegreePicker(ctx, 
						_resultList, 
						new DialogUtilities.IDialogMultiStringListener() {

					@Override
					public void onUpdate(ArrayList<String> stringList) {
						_resultList= stringList;

						String val = "";
						for (int i = 0;i<_resultList.size();i++) {
							if (i!=0) val +=", ";
							val += _resultList.get(i);
						}
						_val.setText(val);

						validate();

						doOnSet() ;

					}
				},_nextListener);
			} else if (_editorType==DialogUtilities.EditorTypeHeight) {
				DialogUtilities.showHeightPicker(ctx, _val.getText().toString(), title, new DialogUtilities.IDialogSingleTextListener() {

					@Override
					public void onResult(String val, int which) {
						_val.setText(val);

						validate();
						doOnSet() ;

					}
				});
			} else if (_editorType==DialogUtilities.EditorTypeWeight) {
				DialogUtilities.showWeightPicker(ctx, _val.getText().toString(), title, new DialogUtilities.IDialogSingleTextListener() {

					@Override
					public void onResult(String val, int which) {
						_val.setText(val);

						validate();
						doOnSet() ;

					}
				});
			} else if (_editorType==DialogUtilities.EditorTypeDate) {
				DialogUtilities.showDatePicker(ctx, _val.getText().toString(), title, new DialogUtilities.IDialogSingleTextListener() {

					@Override
					public void onResult(String val, int which) {
						_val.setText(val);
						validate();
						doOnSet() ;
					}
				});
			} else if (_editorType==DialogUtilities.EditorTypeLengthShort) {
				DialogUtilities.showLengthPicker(ctx, _val.getText().toString(), title, new DialogUtilities.IDialogSingleTextListener() {

					@Override
					public void onResult(String val, int which) {
						_val.setText(val);
						validate();
						doOnSet() ;
					}
				});
			} else if (_editorType==DialogUtilities.EditorTypeLanguageSingle) {
				DialogUtilities.showLanguageSinglePicker(ctx, _val.getText().toString(), title, new DialogUtilities.IDialogSingleTextListener() {

					@Override
					public void onResult(String val, int which) {
						_val.setText(val);
						validate();
						doOnSet() ;
					}
				});
			} else if (_editorType==DialogUtilities.EditorTypeCountry) {
				DialogUtilities.showCountrySinglePicker(ctx, _val.getText().toString(), title, new DialogUtilities.IDialogSingleTextListener() {

					@Override
					public void onResult(String val, int which) {
						_val.setText(val);
						validate();
						doOnSet() ;
					}
				});
			}else if (_editorType==DialogUtilities.EditorTypeState) {
				DialogUtilities.showStateSinglePicker(ctx, _val.getText().
						toString(), title, new DialogUtilities.IDialogSingleTextListener() {

					@Override
					public void onResult(String val, int which) {
						_val.setText(val);
						validate();
						doOnSet() ;
					}
				});
			} else if (_editorType==DialogUtilities.EditorTypePasswordUpdate) {
				// Only the first field is seeded with the current value; the validation text is
				// passed on only while it is showing.
				DialogUtilities.show3TextInputDialog(ctx,
						R.layout.dialog_input_3_layout, 
						_val.getText().toString(), 
						"", 
						"", 
						"Update Password",
						"Old Password", 
						"New Password", 
						"Confirm Password", 
						_errorMessage, 
						_errorMessage2,
						_errorMessage3, 
						ctx.getString(R.string.ok),
						ctx.getString(R.string.cancel),
						_validate.getVisibility() == View.VISIBLE ? _validate.getText().toString() : "",
								DialogUtilities.EditorTypePassword,
								DialogUtilities.EditorTypePassword,
								DialogUtilities.EditorTypePassword,
								new DialogUtilities.IDialogTripleTextListener() {

							@Override
							public void onResult(String val1, String val2, String val3) {
								// The old password is kept in the value view and the other two
								// entries are kept for getText2 and getText3; validate() is not
								// called on this path.
								_val.setText(val1);
								_resultText2 = val2;
								_resultText3 = val3;

								doOnSet(); 
							}

							@Override
							public void onCancel() {
								// Cancelling clears all three entries, the error texts and the
								// inline validation message.
								_val.setText("");
								_resultText2  = "";
								_resultText3  = "";

								setErrorMessages("", "", "");
								setValidation(true, "");

							}


						}, null);
			} 
		}
	};

	public StandardFieldEditor(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public StandardFieldEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public StandardFieldEditor(Context context) {
		super(context);
		init(null);
	}

	/**
	 * Inflates the layout into this view, so the findViewById calls below search its own children.
	 */
	public void init(AttributeSet attrs){


		LayoutInflater li = LayoutInflater.from(getContext());
		li.inflate(R.layout.standard_field_editor, this);

		// A single attribute, so it is read at index 0 below.
		int[] attrsWanted = {
				android.R.attr.text
		};
		// obtain the attributes from the layout
		TypedArray a = getContext().obtainStyledAttributes(attrs, attrsWanted);
		// The text attribute names a string resource; without one the label is empty. The same
		// string becomes both the label and the hint, and the text dialog reuses that hint.
		int resId = a.getResourceId(0, -1); 
		String val = resId == -1 ? "" : this.getResources().getString(resId);
		a.recycle();


		// setup everything for the layout 
		_rootLayout = findViewById(R.id.standard_field_editor_lay_in);		
		
		_validate = (TextView) findViewById(R.id.standard_field_editor_validate); 
		_img = (ImageView) findViewById(R.id.standard_field_editor_edit); 

		_lbl = (TextView) findViewById(R.id.standard_field_editor_lbl); 
		_lbl.setText(val); 

		_val =(TextView)  findViewById(R.id.standard_field_editor_val); 
		_val.setHint(val); 

		this.setOnClickListener(_onClick);
	
	}

	/**
	 * Only affects dialogs opened after this call.
	 */
	public void setErrorMessage(String error) {
		_errorMessage = error;
	}

	public void setErrorMessages(String error,String error2,String error3) {
		_errorMessage = error;
		_errorMessage2 = error2;
		_errorMessage3 = error3;
		
	}
	
	public void setOnNextListener(View.OnClickListener listener) {
		_nextListener = listener;		
	}
	public void setOnSetListener(View.OnClickListener listener) {
		_onSetListener  = listener;		
	}
	/**
	 * Runs the same path as a tap, so it also does nothing outside edit mode.
	 */
	public void doSelect() {
		_onClick.onClick(this);
	}

	/**
	 * Cannot be undone; the edit icon is hidden on the next setEditMode call.
	 */
	public void setSimpleMode() {
		_lbl.setVisibility(View.GONE);
		_isSimpleMode = true;

	}

	/**
	 * Takes the message first and the pattern second.
	 */
	public void setRegex(String message,String regex) {
		this._regex = regex;
		this._regexMessage = message;		
	}
	
	public void setValidation(boolean isValid,String message) {
		if (isValid) {
			_validate.setVisibility(View.GONE);
			_validate.setText("");
		}else {
			_validate.setVisibility(View.VISIBLE);
			_validate.setText(message);
		}
	}
	
	/**
	 * Simple mode always passes with an empty message. Otherwise an empty value fails only when
	 * required, and a non-empty value is checked against the regex if one is set, or else against
	 * the e-mail rule for the e-mail type only. Every other type passes. On a failure the message
	 * is also shown inline.
	 */
	public ValidateMessage validate() {
		ValidateMessage validateMessage ;
		if (!_isSimpleMode) {
			validateMessage = new ValidateMessage(true,"");

			// Hides any earlier message first, so a now-valid value leaves nothing showing.
			_validate.setVisibility(View.GONE);

			String val = _val.getText().toString();

			if (_isRequired && (val == null || val.compareTo("") == 0)) {
				String txt = getContext().getResources().getString(R.string.validate_empty);
				String str = _lbl.getText().toString();

				_validate.setText(txt);
				_validate.setVisibility(View.VISIBLE);

				validateMessage.valid = false;
				// The label prefixes the message, e.g. label "Name" gives "Name: " followed by the
				// empty-field text.
				validateMessage.message =  str+ ": "+txt;				
			} else if (!_isRequired && (val == null || val.compareTo("") == 0)) {
				_validate.setVisibility(View.GONE);
				validateMessage.valid = true;
			} else {
				if (_regex.equals("")) {

					// type 1: e-mail address
					if (_editorType==DialogUtilities.EditorTypeEmail) {
						if (ValidateInput.isEmailAddress(_val,true)) {
							validateMessage.valid = true;
						} else {
							validateMessage.valid = false;
							validateMessage.message =  getContext().getResources().getString(R.string.validate_email);
							_validate.setVisibility(View.VISIBLE);
							_validate.setText(validateMessage.message);
						}
					}

				} else {
					if (ValidateInput.isValid(_val,_regex,true)) {
						validateMessage.valid = true;						
					} else {
						validateMessage.valid = false;
						validateMessage.message =  _regexMessage;
						_validate.setVisibility(View.VISIBLE);
						_validate.setText(validateMessage.message);
					}

				}
			}
		} else {
			validateMessage = new ValidateMessage(true,"");

		}
		return validateMessage;
	}

	public void setIsRequired(boolean val) {
		_isRequired = val;
	}

	/**
	 * The edit icon is visible only in edit mode and outside simple mode; the root layout is
	 * enabled to match.
	 */
	public void setEditMode(boolean val) {
		_isEditMode = val;
		if (_isSimpleMode) {
			_img.setVisibility(View.GONE);
		}else if (_isEditMode ) {
			_img.setVisibility(View.VISIBLE);
		} else {
			_img.setVisibility(View.GONE);
		}
		_rootLayout.setEnabled(_isEditMode );
	}

	/**
	 * The password mask is only ever applied here, so choosing another type afterwards leaves the
	 * value masked.
	 */
	public void setEditorType(int _editorType) {
		this._editorType = _editorType;
		// password-like types hide the displayed value
		if (this._editorType == DialogUtilities.EditorTypePassword ||
				this._editorType == DialogUtilities.EditorTypePasswordConfirm || 
				this._editorType == DialogUtilities.EditorTypePasswordUpdate	
				) {
			this._val.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}

	/**
	 * Stores the given list itself; a picker result later replaces the reference.
	 */
	public void setList(ArrayList<String> val) {
		this._resultList = val ;		
	}

	public ArrayList<String> getList() {
		return _resultList;		
	}


	/**
	 * Sets the value directly, without validating it or calling the on-set listener.
	 */
	public void setText(String val) {
		_val.setText(val);
	}

	public String getText() {
		return _val.getText().toString();		
	}
	public String getText2() {
		return _resultText2;		
	}
	public String getText3() {
		return _resultText3;		
	}

	/**
	 * Both fields are seeded with the current value. An invalid entry reopens a new dialog
	 * carrying the errors for each field, and only a valid pair is stored.
	 */
	private  void showSetPasswordDialog(final Context ctx,String error1,String error2) {
		final String password = ctx.getString(R.string.password);
		DialogUtilities.show2TextInputDialog(ctx, R.layout.basic_profile_layout, getText(), getText(),
				ctx.getString(R.string.set) + " "+ctx.getString(R.string.password),
				password, password,
				error1, error2,
				ctx.getString(R.string.ok),ctx.getString(R.string.cancel),
				"",
				DialogUtilities.EditorTypePassword,
				DialogUtilities.EditorTypePassword,
				new DialogUtilities.IDialogDoubleTextListener() {

			@Override
			public void onResult(String val1, String val2) {
				String error1 = "";
				String error2 = "";
				boolean error = false;

				if (val1.equals(""))  {
					error1 =  ctx.getString(R.string.empty);
					error = true;
				}
				if (val2.equals("")) {
					error2 = ctx.getString(R.string.empty);
					error = true;
				}

				// A mismatch overwrites the second error, e.g. "abc" and "" report the mismatch
				// text rather than the empty text.
				if (!val1.equals(val2)) {
					error  = true;
					error2 = ctx.getString(R.string.password_match_error);

				}

				// show the dialog again with the errors until both entries are valid
				if (error) {
					showSetPasswordDialog(ctx, error1, error2);


				} else {
					// The on-set listener is not called on this path.
					_val.setText(val1);
					validate();

				}

			}

			// Cancelling leaves the current value unchanged.
			@Override
			public void onCancel() {
			}
		},_nextListener);

	}

	private void doOnSet() {
		if (_onSetListener != null) {
			_onSetListener.onClick(null);		
		}
		
	}
}
