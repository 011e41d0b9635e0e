/*
 * Builds and shows Android AlertDialogs for text entry in one to three fields, a toggle, yes/no
 * confirmation, plain messages, single and multiple choice lists, and custom picker views for
 * height, weight, length, date and pin values. Nearly every entry point and button handler first
 * calls setUserAction, which forwards to the Services singleton's onUserInteraction. Results go
 * back through the small callback interfaces declared near the end. Several overload chains fill
 * in default button labels from string resources and then call one full method that builds the
 * dialog. Choice lists come from the AppDataManager that Services hands out under the key
 * "AppDataManager", and each item is shown by its toString text. Calls must be made where a dialog
 * can be shown: on the main thread, with a Context able to host a window.
 */
package com.milavia.library.uiutilities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.milavia.library.R;
import com.milavia.library.datamanagers.AppDataManager;
import com.milavia.library.models.Degree;
import com.milavia.library.models.Language;
import com.milavia.library.models.Region;
import com.milavia.library.models.Speciality;
import com.milavia.library.services.Services;
import com.milavia.library.ui.HeightPicker;
import com.milavia.library.ui.ProviderPinView;
import com.milavia.library.ui.ValueUnitPicker;

import java.util.ArrayList;

public class DialogUtilities {
	
	/**
	 * Reports one user interaction to the Services singleton. The dialog methods call it when they
	 * open, and their handlers call it again on each button press, focus gain or key event, so
	 * every touch inside a dialog counts as activity.
	 */
	public static void setUserAction(){
		Services.getInstance().onUserInteraction();
	}
	
	/**
	 * Uses the OK and Cancel string resources as the positive and negative labels, with no neutral
	 * button and no Next button; the overloads below fill in the remaining arguments one step at a
	 * time until they reach the full method.
	 */
	public static Dialog showTextInputDialog(final Context ctx, String defaultVal, 
			String title, String hint, int editorType, final IDialogSingleTextListener listener){
		return DialogUtilities.showTextInputDialog(ctx, defaultVal, title, hint, ctx.getResources().getString(R.string.ok),
				ctx.getResources().getString(R.string.cancel), editorType, listener, null);
	}
	
	/**
	 * Same OK/Cancel defaults as the overload above, but passes nextListener through, so a Next
	 * button appears as the neutral button.
	 */
	public static Dialog showTextInputDialog(final Context ctx, String defaultVal, 
			String title, String hint, int editorType, final IDialogSingleTextListener listener, final View.OnClickListener nextListener){
		return DialogUtilities.showTextInputDialog(ctx, defaultVal, title, hint, ctx.getResources().getString(R.string.ok),
				ctx.getResources().getString(R.string.cancel), editorType, listener, nextListener);
	}
	
	/**
	 * Passes an empty neutral label and no Next listener. An empty neutral string is what turns
	 * the neutral button off in the full method.
	 */
	public static Dialog showTextInputDialog(final Context ctx, String defaultVal, 
			String title, String hint, String pos, String neg, int editorType,
			final IDialogSingleTextListener listener){
		return showTextInputDialog(ctx, defaultVal, 
				title, hint, pos, "", neg, editorType, listener, null);
	}
	
	/**
	 * Passes an empty neutral label, so any neutral button shown is the Next button, and only when
	 * nextListener is non-null.
	 */
	public static Dialog showTextInputDialog(final Context ctx, String defaultVal, 
			String title, String hint, String pos, String neg, int editorType,
			final IDialogSingleTextListener listener, final View.OnClickListener nextListener){
		return showTextInputDialog(ctx, defaultVal, 
				title, hint, pos, "", neg, editorType, listener, nextListener);
	}
	
	/**
	 * Takes an explicit neutral label but no Next listener, so a neutral button appears only when
	 * that label is non-empty.
	 */
	public static Dialog showTextInputDialog(final Context ctx, String defaultVal, 
			String title, String hint, String pos, String neutral, String neg, int editorType,
			final IDialogSingleTextListener listener){
		return showTextInputDialog(ctx, defaultVal, 
				title, hint, pos, neutral, neg, editorType, listener, null);
	}
	
	/**
	 * Supplies an empty error string, which leaves the error line under the field blank, and
	 * forwards the other arguments unchanged.
	 */
	public static Dialog showTextInputDialog(final Context ctx, String defaultVal, 
			String title, String hint, String pos, String neutral, String neg, int editorType,
			final IDialogSingleTextListener listener, final View.OnClickListener nextListener){
		return showTextInputDialog(ctx, defaultVal, 
				title, hint, "", pos, neutral, neg, editorType, listener, nextListener);
	}
	
	/**
	 * Full single-field builder. It inflates dialog_input_1_layout, fills the field, hint and
	 * error line, picks the keyboard kind from editorType, wires the buttons, shows the dialog,
	 * and returns it so the caller can dismiss it later. Only the positive and neutral buttons
	 * call listener.onResult; the negative button calls nothing.
	 */
	public static Dialog showTextInputDialog(final Context ctx, String defaultVal, 
			String title, String hint, String error, String pos, String neutral, String neg, int editorType,
			final IDialogSingleTextListener listener, final View.OnClickListener nextListener){
		
		DialogUtilities.setUserAction();
		
		final AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
		alert.setTitle(title);

		
		// Inflated with a null parent, because the AlertDialog takes this view through setView and
		// lays it out itself.
		View v = LayoutInflater.from(ctx).inflate(R.layout.dialog_input_1_layout, null);
		final EditText input = (EditText) v.findViewById(R.id.dialog_field_1);
		// set the default text
		input.append(defaultVal);
		// The error line is set even when error is empty, which clears any text the layout put
		// there.
		TextView errorTextView = (TextView) v.findViewById(R.id.dialog_field_1_error);
		errorTextView.setText(error);
		
		
		// The hint is applied only when non-empty, so a null or "" hint leaves the layout's own
		// hint in place.
		if (hint != null && !hint.equals(""))
			input.setHint(hint);
		
		// Password only masks the text and keeps the layout's input type. Phone and Number both
		// map to TYPE_CLASS_NUMBER, so they behave the same here. Any other code, such as
		// EditorTypeText, leaves the layout's input type unchanged.
		if (editorType == EditorTypePassword)
			input.setTransformationMethod(PasswordTransformationMethod.getInstance());
		else if (editorType == EditorTypeEmail){
			input.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS 
					| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);  
		} else if (editorType == EditorTypePhone){
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		else if (editorType == EditorTypeNumber){
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		
		
		alert.setView(v);
		
		
		// The field is read when the button is clicked, not when the dialog is built, so the
		// listener gets the final text. whichButton is DialogInterface.BUTTON_POSITIVE, which lets
		// a listener shared with the neutral button tell the two apart.
		alert.setPositiveButton(pos, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString();
				DialogUtilities.setUserAction();
				listener.onResult(value, whichButton);
				// Hides the soft keyboard using the field's window token after the listener has
				// run, so the keyboard does not stay up once the dialog closes.
				InputMethodManager imm = (InputMethodManager)
					ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
			}
		});
		
		// An explicit neutral label wins over Next. If both a non-empty neutral label and a
		// nextListener are given, only the neutral button is added and nextListener is never
		// called.
		if (neutral != null && !neutral.equals("")){
			alert.setNeutralButton(neutral, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String value = input.getText().toString();
					DialogUtilities.setUserAction();
					listener.onResult(value, whichButton);
					InputMethodManager imm = (InputMethodManager)
						ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
				}
			});
		} else if (nextListener != null){
			// Next first reports the current text through listener.onResult with BUTTON_NEUTRAL,
			// then calls nextListener with a null View, so that listener must not rely on its
			// argument.
			alert.setNeutralButton(ctx.getString(R.string.next), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String value = input.getText().toString();
					DialogUtilities.setUserAction();
					listener.onResult(value, whichButton);
					nextListener.onClick(null);
				}
			});
		}
		
		// Cancel only records the interaction. The caller gets no callback, so leaving this dialog
		// is indistinguishable from never answering.
		alert.setNegativeButton(neg, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				DialogUtilities.setUserAction();
				// Canceled.
			}
		});

		// The dialog is created before the focus listener is attached because the listener
		// captures this dialog to reach its window.
		final Dialog dialog = alert.create();
		dialog.show();
		
		// When the field gains focus, the window's soft input mode is set to always visible, so
		// the keyboard opens without an extra tap. Losing focus changes nothing.
		input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
    		public void onFocusChange(View v, boolean hasFocus) {
    			if (hasFocus) {
    				DialogUtilities.setUserAction();
    				dialog.getWindow().setSoftInputMode(
    				      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    			}
    		}
		});
		
		
		return dialog;
	}
	
	
	/**
	 * Shows a message with a labelled ToggleButton set to checked. Positive reports (true, state)
	 * and negative reports (false, state), each with the toggle's state read at click time. neg
	 * must be non-null; an empty neg means no negative button. Dismissing the dialog without a
	 * button calls nothing.
	 */
	public static Dialog showTextToggleDialog(final Context ctx, boolean checked, String label, 
			String title, String message, String pos, String neg,
			final IDialogSwitchConfirmListener listener){
		
		DialogUtilities.setUserAction();
		
		final AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
		alert.setTitle(title);
		alert.setMessage(message);

		
		View v = LayoutInflater.from(ctx).inflate(R.layout.dialog_toggle_1_layout, null);
		final ToggleButton toggle = (ToggleButton) v.findViewById(R.id.dialog_toggle_1_toggle);
		toggle.setChecked(checked);
		
		TextView labelTextView = (TextView) v.findViewById(R.id.dialog_toggle_1_label);
		labelTextView.setText(label);
		
		alert.setView(v);
		
		
		alert.setPositiveButton(pos, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				DialogUtilities.setUserAction();
				listener.onResult(true, toggle.isChecked());
			}
		});
		
		// The empty check runs on neg directly, so a null neg throws here, before the dialog is
		// built.
		if (!neg.equals("")){
			alert.setNegativeButton(neg, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					DialogUtilities.setUserAction();
					listener.onResult(false, toggle.isChecked());
				}
			});
		}
		
		// Unlike the confirm dialogs, this one is returned so the caller can close it.
		Dialog dialog = alert.create();
		dialog.show();
		
		return dialog;
	}
	
	
	/**
	 * Builds a two-field dialog from the caller's layoutId. That layout must contain
	 * dialog_field_message, dialog_field_1, dialog_field_2 and both dialog_field_N_error views, or
	 * the lookups below return null. message must be non-null; "" hides the message line. Cancel,
	 * Back and Next are all reported to the listener, and nothing is returned.
	 */
	public static void show2TextInputDialog(
			final Context ctx,
			int layoutId,
			String defaultVal1, String defaultVal2, 
			String title, String hint1, String hint2, String error1, String error2, String pos, String neg,
			String message, int editorType1, int editorType2,
			final IDialogDoubleTextListener listener,
			final View.OnClickListener nextListener){
		
		DialogUtilities.setUserAction();
		
		final AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
		alert.setTitle(title);		
		
		View v = LayoutInflater.from(ctx).inflate(layoutId, null);
		
		TextView textMessage = (TextView) v.findViewById(R.id.dialog_field_message);
		// Empty message collapses the view with GONE rather than INVISIBLE, so it takes no space
		// above the fields.
		if (message.equals(""))
			textMessage.setVisibility(View.GONE);
		else {
			textMessage.setVisibility(View.VISIBLE);
			textMessage.setText(message);
		}
		
		final EditText input1 = (EditText) v.findViewById(R.id.dialog_field_1);
		final EditText input2 = (EditText) v.findViewById(R.id.dialog_field_2);
		TextView textView1 = (TextView) v.findViewById(R.id.dialog_field_1_error);
		textView1.setText(error1);
		
		TextView textView2 = (TextView) v.findViewById(R.id.dialog_field_2_error);
		textView2.setText(error2);
		
		// set the default text
		input1.setText(defaultVal1);
		
		if (hint1 != null && !hint1.equals(""))
			input1.setHint(hint1);
		
		input2.setText(defaultVal2);
		
		if (hint2 != null && !hint2.equals(""))
			input2.setHint(hint2);
		
		// Each field gets its own keyboard mapping with the same rules as the single-field dialog:
		// Password masks, Email turns off suggestions, and Phone and Number become numeric.
		if (editorType1 == EditorTypePassword)
			input1.setTransformationMethod(PasswordTransformationMethod.getInstance());
		else if (editorType1 == EditorTypeEmail)
			input1.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS 
					| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS); 
		else if (editorType1 == EditorTypePhone){
			input1.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		else if (editorType1 == EditorTypeNumber){
			input1.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		
		if (editorType2 == EditorTypePassword)
			input2.setTransformationMethod(PasswordTransformationMethod.getInstance());
		else if (editorType2 == EditorTypeEmail)
			input2.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS 
					| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS); 
		else if (editorType2 == EditorTypePhone){
			input2.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		else if (editorType2 == EditorTypeNumber){
			input2.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		
		alert.setView(v);
		
		
		// Both fields are read at click time and passed in order as (field 1, field 2).
		alert.setPositiveButton(pos, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value1 = input1.getText().toString();
				String value2 = input2.getText().toString();
				DialogUtilities.setUserAction();
				listener.onResult(value1, value2);
			}
		});
		
		// Next reports both values through onResult and then calls nextListener with a null View,
		// so the listener sees the result before the next step starts.
		if (nextListener != null){
			alert.setNeutralButton(ctx.getResources().getString(R.string.next), 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String value1 = input1.getText().toString();
					String value2 = input2.getText().toString();
					DialogUtilities.setUserAction();
					listener.onResult(value1, value2);
					nextListener.onClick(null);
				}
			});
		}
		
		// Cancel reaches the caller through onCancel, unlike the single-field dialog, whose Cancel
		// calls nothing.
		alert.setNegativeButton(neg, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				DialogUtilities.setUserAction();
				listener.onCancel();
				// Canceled.
			}
		});
		// register handler to make the back key cancel
		alert.setOnKeyListener(new DialogInterface.OnKeyListener(){
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				DialogUtilities.setUserAction();
				// The listener sees the press and the release; only the release cancels.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
					listener.onCancel();
			    // Returning false leaves the event unconsumed, so the dialog still handles Back
			    // itself and closes after onCancel has run.
			    return false;
			}
		});



		// Builder.show() creates and shows the dialog in one step. No handle is kept, so the
		// caller cannot dismiss it in code.
		alert.show();
		
	}
	
	
	/**
	 * Three-field form of the method above. The layout must also contain dialog_field_3 and
	 * dialog_field_3_error, results come as (field 1, field 2, field 3), and the Cancel, Back and
	 * Next rules are the same.
	 */
	public static void show3TextInputDialog(
			final Context ctx,
			int layoutId,
			String defaultVal1, String defaultVal2, String defaultVal3,
			String title, String hint1, String hint2, String hint3, 
			String error1, String error2, String error3, 
			String pos, String neg,
			String message, int editorType1, int editorType2, int editorType3,
			final IDialogTripleTextListener listener, 
			final View.OnClickListener nextListener){
		
		DialogUtilities.setUserAction();
		
		final AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
		alert.setTitle(title);		
		
		View v = LayoutInflater.from(ctx).inflate(layoutId, null);
		
		TextView textMessage = (TextView) v.findViewById(R.id.dialog_field_message);
		// message must be non-null; "" hides the message line, as in the two-field dialog.
		if (message.equals(""))
			textMessage.setVisibility(View.GONE);
		else {
			textMessage.setVisibility(View.VISIBLE);
			textMessage.setText(message);
		}
		
		final EditText input1 = (EditText) v.findViewById(R.id.dialog_field_1);
		final EditText input2 = (EditText) v.findViewById(R.id.dialog_field_2);
		final EditText input3 = (EditText) v.findViewById(R.id.dialog_field_3);
		
		TextView textView1 = (TextView) v.findViewById(R.id.dialog_field_1_error);
		textView1.setText(error1);
		
		TextView textView2 = (TextView) v.findViewById(R.id.dialog_field_2_error);
		textView2.setText(error2);
		
		TextView textView3 = (TextView) v.findViewById(R.id.dialog_field_3_error);
		textView3.setText(error3);
		
		// set the default text
		input1.setText(defaultVal1);
		
		if (hint1 != null && !hint1.equals(""))
			input1.setHint(hint1);
		
		input2.setText(defaultVal2);
		
		if (hint2 != null && !hint2.equals(""))
			input2.setHint(hint2);
		
		input3.setText(defaultVal3);
		
		if (hint3 != null && !hint3.equals(""))
			input3.setHint(hint3);
		
		// The three fields are configured in turn with the same editor-type mapping. A field whose
		// code is not Password, Email, Phone or Number keeps the layout's input type.
		if (editorType1 == EditorTypePassword)
			input1.setTransformationMethod(PasswordTransformationMethod.getInstance());
		else if (editorType1 == EditorTypeEmail)
			input1.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS 
					| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS); 
		else if (editorType1 == EditorTypePhone){
			input1.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		else if (editorType1 == EditorTypeNumber){
			input1.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		
		if (editorType2 == EditorTypePassword)
			input2.setTransformationMethod(PasswordTransformationMethod.getInstance());
		else if (editorType2 == EditorTypeEmail)
			input2.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS 
					| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS); 
		else if (editorType2 == EditorTypePhone){
			input2.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		else if (editorType2 == EditorTypeNumber){
			input2.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		
		if (editorType3 == EditorTypePassword)
			input3.setTransformationMethod(PasswordTransformationMethod.getInstance());
		else if (editorType3 == EditorTypeEmail)
			input3.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS 
					| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS); 
		else if (editorType3 == EditorTypePhone){
			input3.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		else if (editorType3 == EditorTypeNumber){
			input3.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		
		
		alert.setView(v);
		
		
		alert.setPositiveButton(pos, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value1 = input1.getText().toString();
				String value2 = input2.getText().toString();
				String value3 = input3.getText().toString();
				DialogUtilities.setUserAction();
				listener.onResult(value1, value2, value3);
			}
		});
		
		if (nextListener != null){
			alert.setNeutralButton(ctx.getResources().getString(R.string.next), 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String value1 = input1.getText().toString();
					String value2 = input2.getText().toString();
					String value3 = input3.getText().toString();
					DialogUtilities.setUserAction();
					listener.onResult(value1, value2, value3);
					nextListener.onClick(null);
				}
			});
		}
		
		// Cancel and the Back release below both lead to onCancel. A dismissal by touching outside
		// the dialog leads to neither.
		alert.setNegativeButton(neg, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				DialogUtilities.setUserAction();
				listener.onCancel();
				// Canceled.
			}
		});
		// register handler to make the back key cancel
		alert.setOnKeyListener(new DialogInterface.OnKeyListener(){
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				DialogUtilities.setUserAction();
				// The listener sees the press and the release; only the release cancels.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
					listener.onCancel();
			    return false;
			}
		});



		alert.show();
		
	}
	
	/**
	 * Uses the Yes and No resources, with falseIfCancel set to true, so backing out counts as a No
	 * answer.
	 */
	public static void showConfirmTextDialog(final Context ctx, String val, 
			String title, final IDialogConfirmListener listener){
		
		DialogUtilities.showConfirmTextDialog(ctx, val, title, 
				ctx.getResources().getString(R.string.yes),
				ctx.getResources().getString(R.string.no), true,
				listener);
	}
	
	/**
	 * With doPassthrough set, no dialog appears and the listener gets passthroughVal right away;
	 * the listener must be non-null on that path.
	 */
	public static void showConfirmTextDialog(boolean doPassthrough, boolean passthroughVal, final Context ctx, String val, 
			String title, final IDialogConfirmListener listener){
		
		// On the passthrough path nothing is shown and no interaction is recorded. The listener is
		// called synchronously, before this method returns.
		if (doPassthrough){
			listener.onResult(passthroughVal);
		} else {
			DialogUtilities.showConfirmTextDialog(ctx, val, title, 
					ctx.getResources().getString(R.string.yes),
					ctx.getResources().getString(R.string.no), true, listener);
		}
	}
	
	/**
	 * Takes custom button labels and still sets falseIfCancel to true.
	 */
	public static void showConfirmTextDialog(final Context ctx, String val, 
			String title, String pos, String neg, final IDialogConfirmListener listener){
		
		showConfirmTextDialog(ctx, val, title, 
				pos, neg,true, listener);
		
	}
	
	/**
	 * Full confirm builder. listener may be null here, and every callback checks for it. Yes
	 * reports true and No reports false, and each then dismisses explicitly.
	 */
	public static void showConfirmTextDialog(final Context ctx, String val, 
			String title, String pos, String neg, final boolean falseIfCancel, final IDialogConfirmListener listener){
		setUserAction();
		
		AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
		alert.setTitle(title);
		alert.setMessage(val);
		
		// The negative button is registered before the positive one, but the platform places the
		// buttons by role, not by the order of these calls.
		alert.setNegativeButton(neg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				setUserAction();
				if (listener != null)
					listener.onResult(false);
			    dialog.dismiss();
			}
		});
		
		alert.setPositiveButton(pos, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				setUserAction();
				if (listener != null)
					listener.onResult(true);
				dialog.dismiss();
			}
		});
		
		// The cancel listener runs on Back or on a touch outside the dialog. With falseIfCancel
		// the caller hears false, the same as pressing No. Without it the caller hears nothing and
		// the dialog is only dismissed.
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (falseIfCancel){
					if (listener != null)
						listener.onResult(false);
				} else 
					dialog.dismiss();
			}
		});
		
		alert.show();
		
	}
	
	/**
	 * msg and title are string resource ids, resolved here and passed to the String overload with
	 * Yes/No labels and falseIfCancel true.
	 */
	public static void showConfirmTextDialog(final Context ctx, int msg, 
			int title, final IDialogConfirmListener listener){
		showConfirmTextDialog(ctx, ctx.getResources().getString(msg), 
				ctx.getResources().getString(title), listener);
	}
	
	/**
	 * Message box with a single OK button. It reports nothing back; OK only records the
	 * interaction and closes.
	 */
	public static void showTextDialog(final Context ctx, String val, String title){
		setUserAction();
		
		AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
		alert.setTitle(title);
		alert.setMessage(val);
		
		alert.setPositiveButton(ctx.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				setUserAction();
			    dialog.dismiss();
			}
		});
		
		alert.show();
	}
	
	/**
	 * title is a string resource id; val stays a literal string.
	 */
	public static void showTextDialog(final Context ctx, String val, int title){
		DialogUtilities.showTextDialog(ctx, val, 
				ctx.getResources().getString(title));
	}
	
	/**
	 * Single-choice list in which a tap answers at once. The listener gets the index and that
	 * item's text, and the dialog then dismisses itself. def is the index shown as checked when
	 * the dialog opens.
	 */
	public static void showTextListDialog(final Context ctx, final CharSequence[] items, 
			int def, String title, final IDialogSingleListListener listener){
		
		setUserAction();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title);
		builder.setSingleChoiceItems(items, def, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	setUserAction();
		        // items[item] is read from the array captured when the dialog was built, so
		        // changes the caller makes to the array afterwards show up in the reported text.
		        listener.onResult(item, items[item].toString());
		        dialog.dismiss();
		    }
		});
		// Back or an outside touch only records the interaction. The listener is not called, so
		// the caller cannot tell a cancel from no answer.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				setUserAction();
			}
		});
		
		builder.create().show();
	}
	
	/**
	 * Passes the caller's click listener straight to the list. A single-choice tap does not close
	 * an AlertDialog by itself, so that listener must dismiss it, using the dialog passed in or
	 * the one returned here.
	 */
	public static Dialog showTextListSingleDialog(final Context ctx, 
			final CharSequence[] items, int selected, String title, 
			final DialogInterface.OnClickListener listener){
		
		setUserAction();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title);
		builder.setSingleChoiceItems(items, selected, listener);
		Dialog dialog = builder.create(); 
		dialog.show();
		return dialog;
	}
	
	/**
	 * Same as the list above, but rows come from a BaseAdapter; the listener receives the tapped
	 * position and must dismiss the dialog itself.
	 */
	public static void showListAdapterSingleDialog(final Context ctx, 
			final BaseAdapter items, int selected, String title, 
			final DialogInterface.OnClickListener listener){
		
		setUserAction();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title);
		builder.setSingleChoiceItems(items, selected, listener);
		
		builder.create().show();
	}
	
	/**
	 * Multi-choice list with no buttons. Each toggle reaches the listener at once, and Back or an
	 * outside touch closes it.
	 */
	public static void showTextListMultiDialog(final Context ctx, final String[] items, 
			boolean[] selected, String title, final DialogInterface.OnMultiChoiceClickListener listener){
		
		setUserAction();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title);
		builder.setMultiChoiceItems(items, selected, listener);

		
		
		builder.create().show();
	}
	
	/**
	 * Returns the configured builder without creating or showing it, so the caller can add buttons
	 * first; doMultipleString uses it this way.
	 */
	public static AlertDialog.Builder getTextListMultiDialog(final Context ctx, 
			final String[] items, boolean[] selected, String title, 
			final DialogInterface.OnMultiChoiceClickListener listener){
		
		setUserAction();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title);
		builder.setMultiChoiceItems(items, selected, listener);

		
		return builder;
	}
	
	/**
	 * OK only closes the dialog. Choice changes reach the caller live through listener as each box
	 * is toggled.
	 */
	public static void showTextListMultiDialogConfirm(final Context ctx, final String[] items, 
			boolean[] selected, String title, final DialogInterface.OnMultiChoiceClickListener listener){
		
		setUserAction();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title);
		builder.setMultiChoiceItems(items, selected, listener);
		
		builder.setPositiveButton(ctx.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				setUserAction();
			    dialog.dismiss();
			}
		});
		
		builder.create().show();
	}

	/**
	 * Shows each choice's toString text as a single-choice list. The first entry equal to
	 * currSelected starts checked. A tap reports the text and its index, then dismisses.
	 * currSelected must be non-null because compareTo is called on each item text with it.
	 */
	public static void doSingleString(final Context ctx, final String currSelected,
			final ArrayList<Object> choices, String title, 
			final IDialogSingleTextListener listener){
	
		setUserAction();
		
		final String[] ditems = new String[choices.size()];
		int selected = 0;
		boolean found = false;
		// Example: choices showing "A", "B", "B" with currSelected "B" gives selected 1. found
		// stops later duplicates from moving it to 2. If nothing matches, selected stays 0, so the
		// first item starts checked.
		for (int i=0 ; i < choices.size(); i++){
			ditems[i] = choices.get(i).toString();
			
			if (!found){
				if (ditems[i].compareTo(currSelected) == 0){
					setUserAction();
					selected = i;
					found = true;
				}
			}
		}
		
		// The dismiss is done in this listener because showTextListSingleDialog leaves closing to
		// its caller.
		DialogUtilities.showTextListSingleDialog(ctx, ditems, selected,
				title,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setUserAction();
						// ditems was filled once above, so the reported text is the label the user
						// saw, even if choices changes later.
						String val = ditems[which];
						listener.onResult(val, which);
						dialog.dismiss();
					}
				});
	}
	
	/**
	 * Offers the languages from AppDataManager as a single choice. The heading comes from
	 * R.string.set_language.
	 */
	public static void showLanguageSinglePicker(final Context ctx, final String currSelected,
			String title, final IDialogSingleTextListener listener){
		
		setUserAction();
		
		// The manager is fetched by the key "AppDataManager" and cast, so the object registered
		// under that key must be an AppDataManager or the cast throws ClassCastException.
		final AppDataManager dataManager = 
				((AppDataManager)Services.getInstance()
				.getDataManager("AppDataManager"));
		
		ArrayList<Language> languages = dataManager.getLanguages();
		// Copying into ArrayList<Object> lets every picker share doSingleString, which needs only
		// each item's toString.
		ArrayList<Object> choices = new ArrayList<Object>(languages);
		doSingleString(ctx, currSelected, choices, ctx.getString(R.string.set_language), listener);
	}
	
	/**
	 * Offers the specialities from AppDataManager as a single choice under the caller's title.
	 */
	public static void showSpecialitySinglePicker(final Context ctx, final String currSelected,
			String title, final IDialogSingleTextListener listener){
		
		setUserAction();
		
		final AppDataManager dataManager = 
				((AppDataManager)Services.getInstance()
				.getDataManager("AppDataManager"));
		
		ArrayList<Speciality> specialities = dataManager.getSpecialities();
		ArrayList<Object> choices = new ArrayList<Object>(specialities);
		doSingleString(ctx, currSelected, choices, title, listener);
	}
	
	/**
	 * Offers the regions from AppDataManager as a single choice under the caller's title.
	 */
	public static void showRegionSinglePicker(final Context ctx, final String currSelected,
			String title, final IDialogSingleTextListener listener){
		
		setUserAction();
		
		final AppDataManager dataManager = 
				((AppDataManager)Services.getInstance()
				.getDataManager("AppDataManager"));
		
		ArrayList<Region> regions = dataManager.getRegions();
		ArrayList<Object> choices = new ArrayList<Object>(regions);
		doSingleString(ctx, currSelected, choices, title, listener);
	}
	
	/**
	 * Country names are plain strings. The heading joins the "set" and "country" resources with
	 * one space.
	 */
	public static void showCountrySinglePicker(final Context ctx, final String currSelected,
			String title, final IDialogSingleTextListener listener){
		
		setUserAction();
		
		final AppDataManager dataManager = 
				((AppDataManager)Services.getInstance()
				.getDataManager("AppDataManager"));
		
		ArrayList<String> countries = dataManager.getCountries();
		ArrayList<Object> choices = new ArrayList<Object>(countries);
		doSingleString(ctx, currSelected, choices, 
				ctx.getString(R.string.set) + " " + ctx.getString(R.string.country), listener);
		
	}
	
	/**
	 * State names are plain strings. The heading joins the "set" and "state" resources with one
	 * space.
	 */
	public static void showStateSinglePicker(final Context ctx, final String currSelected,
			String title, final IDialogSingleTextListener listener){
		
		setUserAction();
		
		final AppDataManager dataManager = 
				((AppDataManager)Services.getInstance()
				.getDataManager("AppDataManager"));
		
		ArrayList<String> states = dataManager.getStates();
		ArrayList<Object> choices = new ArrayList<Object>(states);
		doSingleString(ctx, currSelected, choices, 
				ctx.getString(R.string.set) + " " + ctx.getString(R.string.state), listener);
		
	}
	
	/**
	 * Result of the two-field dialog. onResult comes from OK or Next, and onCancel comes from
	 * Cancel or from releasing Back.
	 */
	public interface IDialogDoubleTextListener {
		public void onResult(String val1, String val2);
		public void onCancel();
	}
	
	/**
	 * Three-field counterpart of the listener above, with the same OK/Next and Cancel/Back rules.
	 */
	public interface IDialogTripleTextListener {
		public void onResult(String val1, String val2, String val3);
		public void onCancel();
	}
	
	/**
	 * which is the button constant for the text dialogs and pickers, or the list index for
	 * doSingleString.
	 */
	public interface IDialogSingleTextListener {
		public void onResult(String val, int which);
	}
	
	/**
	 * item is the tapped index and value is that item's text.
	 */
	public interface IDialogSingleListListener {
		public void onResult(int item, String value);
	}
	
	public interface IDialogSingleTextConfirmListener {
		public void onResult(String value, boolean confirmed);
	}
	
	/**
	 * true for the positive button. false for the negative button, and for a cancel when
	 * falseIfCancel is set.
	 */
	public interface IDialogConfirmListener {
		public void onResult(boolean value);
	}
	
	/**
	 * value tells which button was pressed; checked is the toggle state at that moment.
	 */
	public interface IDialogSwitchConfirmListener {
		public void onResult(boolean value, boolean checked);
	}
	
	public interface IDialogMultiObjectListener {
		public void onUpdate(ArrayList<?> items);
	}
	
	/**
	 * Receives the whole selection list when OK or Next is pressed, not once per toggle.
	 */
	public interface IDialogMultiStringListener {
		public void onUpdate(ArrayList<String> items);
	}
	
	/**
	 * Edits a copy of the caller's list as boxes are toggled, so a dismissal by back or outside
	 * touch leaves the caller's list as it was; only OK or Next report the choice through
	 * multiListener.
	 */
	public static void doMultipleString(
			final Context ctx, 
			final ArrayList<String> inCurrSelected,
			final ArrayList<Object> choices, 
			int title,
			final IDialogMultiStringListener multiListener,
			final View.OnClickListener nextListener
			){
		
		// Strings in the caller's list that match no choice stay in the copy and are passed back
		// unchanged on OK.
		final ArrayList<String> currSelected = (ArrayList<String>) inCurrSelected.clone();
		
		final String[] ditems = new String[choices.size()];
		boolean[] selected = new boolean[choices.size()];
		// A row starts checked when its text is already in the selection. Example: selection
		// ["French"] with choices English and French checks only row 1.
		for (int i=0 ; i < choices.size(); i++){
			ditems[i] = choices.get(i).toString();
			selected[i] = currSelected.contains(choices.get(i).toString());
		}
		
		AlertDialog.Builder builder = DialogUtilities
				.getTextListMultiDialog(ctx, ditems, selected,
				ctx.getString(title),
				new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						setUserAction();
						String val = ditems[which];
						// Checking adds the text only if it is absent, so the list never holds
						// duplicates from this dialog. Unchecking removes the first equal string.
						if (isChecked){
							if (!currSelected.contains(val))
								currSelected.add(val);
						} else
							currSelected.remove(val);
					}
				});
		
		// OK hands over the working copy itself. The dialog does not touch it after that, so the
		// caller may keep it.
		builder.setPositiveButton(ctx.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				setUserAction();
				multiListener.onUpdate(currSelected);
			}
		});
		
		// Next first delivers the selection and then calls nextListener with a null View, the same
		// order the text dialogs use.
		if (nextListener != null){
			builder.setNeutralButton(ctx.getResources().getString(R.string.next), 
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					setUserAction();
					multiListener.onUpdate(currSelected);
					nextListener.onClick(null);
				}
			});
		}
		
		builder.create().show();
		
	}
	
	/**
	 * Multi-select over the languages from AppDataManager, titled with R.string.set_language.
	 */
	public static void showLanguagePicker(
			final Context ctx, 
			final ArrayList<String> currSelected,
			final IDialogMultiStringListener multiListener,
			final View.OnClickListener nextListener
			){
		
		setUserAction();
		
		final AppDataManager dataManager = 
				((AppDataManager)Services.getInstance()
				.getDataManager("AppDataManager"));
		
		ArrayList<Language> languages = dataManager.getLanguages();
		ArrayList<Object> choices = new ArrayList<Object>(languages);
		doMultipleString(ctx, currSelected, choices, R.string.set_language, multiListener, nextListener);
	}
	
	/**
	 * Multi-select over the regions from AppDataManager, titled with R.string.set_region.
	 */
	public static void showRegionPicker(
			final Context ctx, 
			final ArrayList<String> currSelected,
			final IDialogMultiStringListener multiListener,
			final View.OnClickListener nextListener
			){
		
		setUserAction();
		
		final AppDataManager dataManager = 
				((AppDataManager)Services.getInstance()
				.getDataManager("AppDataManager"));
		
		ArrayList<Region> regions  = dataManager.getRegions();
		ArrayList<Object> choices = new ArrayList<Object>(regions);
		doMultipleString(ctx, currSelected, choices, R.string.set_region, multiListener, nextListener);
	}
	
	/**
	 * Multi-select over the specialities, titled with R.string.set_speciality. The incoming
	 * selection is copied here and copied again by doMultipleString.
	 */
	public static void showMultiSpecialityPicker(
			final Context ctx, 
			final ArrayList<String> inCurrSelected,
			final IDialogMultiStringListener multiListener,
			final View.OnClickListener nextListener
			){
		
		setUserAction();
		
		ArrayList<String> list = (ArrayList<String>) inCurrSelected.clone();
		
		final AppDataManager dataManager = 
				((AppDataManager)Services.getInstance()
				.getDataManager("AppDataManager"));
		
		ArrayList<Speciality> specialities = dataManager.getSpecialities();
		ArrayList<Object> choices = new ArrayList<Object>(specialities);
		doMultipleString(ctx, list, choices, R.string.set_speciality, multiListener, nextListener);
		
	}
	
	/**
	 * Multi-select over the degrees from AppDataManager, titled with R.string.set_degree.
	 */
	public static void showMultiDegreePicker(
			final Context ctx, 
			final ArrayList<String> currSelected,
			final IDialogMultiStringListener multiListener,
			final View.OnClickListener nextListener
			){
		
		
		
		setUserAction();
		
		final AppDataManager dataManager = 
				((AppDataManager)Services.getInstance()
				.getDataManager("AppDataManager"));
		
		ArrayList<Degree> degrees  = dataManager.getDegrees();
		ArrayList<Object> choices = new ArrayList<Object>(degrees);
		doMultipleString(ctx, currSelected, choices, R.string.set_degree, multiListener, nextListener);
	}
	
	/**
	 * Hosts a HeightPicker preset from current. OK reports picker.getValue() with BUTTON_POSITIVE,
	 * and Cancel reports nothing.
	 */
	public static void showHeightPicker(Context ctx, 
			String current,
			String title,
			final IDialogSingleTextListener listener){
		
		setUserAction();
		
		AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
		alert.setTitle(title);
		
		// The picker is built in code rather than inflated, and it becomes the dialog's only
		// content.
		final HeightPicker picker = new HeightPicker(ctx);
		picker.setValue(current);
		alert.setView(picker);
		
        alert.setPositiveButton(ctx.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
    			setUserAction();
                listener.onResult(picker.getValue(), whichButton);
            }
        });
        alert.setNegativeButton(ctx.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	setUserAction();
                // Canceled.
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
	}
	
/**
 * Hosts a ProviderPinView preset from current. OK reports picker.getValue(), and Cancel reports
 * nothing.
 */
public static void showProviderPinPicker(Context ctx, 
			
			String current, String title,
			final IDialogSingleTextListener listener){
		
		setUserAction();
		
		AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
		alert.setTitle(title);
		
		final ProviderPinView picker = new ProviderPinView(ctx);
		picker.setValue(current);
		alert.setView(picker);
		
        alert.setPositiveButton(ctx.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
    			setUserAction();
                listener.onResult(picker.getValue(), whichButton);
            }
        });
        alert.setNegativeButton(ctx.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	setUserAction();
                // Canceled.
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
	}
	
	/**
	 * Hosts a ValueUnitPicker with the units lbs and kg. OK reports the value together with its
	 * unit from getValueWithUnit, and Cancel reports nothing.
	 */
	public static void showWeightPicker(Context ctx, 
			String current, String title,
			final IDialogSingleTextListener listener){
		
		setUserAction();
		
		AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
		alert.setTitle(title);
		
		final ValueUnitPicker picker = new ValueUnitPicker(ctx);
		// The order of this array sets the order of the unit choices: pounds first, then
		// kilograms.
		String[] units = {ctx.getResources().getString(R.string.unit_lbs), ctx.getResources().getString(R.string.unit_kg)};
		picker.setUnits(units);
		// setUnits runs before setValue, so the picker already has its units when current is
		// loaded.
		picker.setValue(current);
		// EditorTypeNumber uses this class's code, so the picker's entry field takes the constant
		// from this list.
		picker.setEditType(EditorTypeNumber);
		alert.setView(picker);
		
		alert.setPositiveButton(ctx.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
    			setUserAction();
                listener.onResult(picker.getValueWithUnit(), whichButton);
            }
        });
        alert.setNegativeButton(ctx.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	setUserAction();
                // Canceled.
            }
        });
        

        final Dialog dialog = alert.create();
        dialog.show();
        
        // The listener is attached after show and captures the dialog. Any focus change records an
        // interaction, and gaining focus also forces the keyboard visible.
        picker.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
    		public void onFocusChange(View v, boolean hasFocus) {
    			DialogUtilities.setUserAction();
    			if (hasFocus) {
    				dialog.getWindow().setSoftInputMode(
    				      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    			}
    		}
		});
	}
	
	/**
	 * Same as the weight picker but with inch and cm units, inch listed first.
	 */
	public static void showLengthPicker(Context ctx, 
			String current, String title,
			final IDialogSingleTextListener listener){
		
		setUserAction();
		
		AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
		alert.setTitle(title);
		
		final ValueUnitPicker picker = new ValueUnitPicker(ctx);
		String[] units = {ctx.getResources().getString(R.string.unit_inch), ctx.getResources().getString(R.string.unit_cm)};
		picker.setUnits(units);
		picker.setValue(current);
		picker.setEditType(EditorTypeNumber);
		alert.setView(picker);
		
		alert.setPositiveButton(ctx.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	setUserAction();
                listener.onResult(picker.getValueWithUnit(), whichButton);
            }
        });
        alert.setNegativeButton(ctx.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	setUserAction();
                // Canceled.
            }
        });
        

        final Dialog dialog = alert.create();
        dialog.show();
        
        // Same focus handling as the weight picker: every change counts as an interaction, and
        // gaining focus raises the keyboard.
        picker.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
    		public void onFocusChange(View v, boolean hasFocus) {
    			DialogUtilities.setUserAction();
    			if (hasFocus) {
    				dialog.getWindow().setSoftInputMode(
    				      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    			}
    		}
		});
	}
	
	/**
	 * Shows a DatePicker and returns the chosen date as text on OK; Cancel reports nothing.
	 */
	public static void showDatePicker(Context ctx, 
			String current,
			String title,
			final IDialogSingleTextListener listener){
		
		setUserAction();
		
		AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
		alert.setTitle(title);
		
		final DatePicker picker = new DatePicker(ctx);
		alert.setView(picker);
		
		alert.setPositiveButton(ctx.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	setUserAction();
            	// DatePicker months count from 0, so 1 is added: index 2 with day 5 gives "3/5/"
            	// followed by the year. Month and day have no leading zeros, and the string ends
            	// with one trailing space.
            	int month = (picker.getMonth() + 1);
            	int day = picker.getDayOfMonth();
            	int year = picker.getYear();
                listener.onResult(month + "/" + day + "/" + year + " ", whichButton);
            }
        });
        alert.setNegativeButton(ctx.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	setUserAction();
                // Canceled.
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
	}
	
	/**
	 * Editor type codes shared with callers and pickers. In this class only Password, Email, Phone
	 * and Number change how a text field behaves.
	 */
	public static final int EditorTypeText = 0;
	public static final int EditorTypeEmail = 1;
	public static final int EditorTypePhone = 2;
	public static final int EditorTypePassword = 3;
	public static final int EditorTypeHeight = 4;
	public static final int EditorTypeWeight = 5;
	public static final int EditorTypeDate = 6;
	public static final int EditorTypeLengthShort = 7;
	public static final int EditorTypeLanguageSingle = 8;
	public static final int EditorTypeLanguageMulti = 9;
	public static final int EditorTypeSpecialityMulti = 10;
	public static final int EditorTypeDegreeMulti = 11;
	public static final int EditorTypeSingleList = 12;
	public static final int EditorTypeMultiList = 13;
	public static final int EditorTypeNumber = 14;
	public static final int EditorTypeProviderPin = 15;
	public static final int EditorTypePasswordConfirm = 16;
	public static final int EditorTypeCountry = 17;
	public static final int EditorTypeState = 18;
	public static final int EditorTypeRegionMulti = 19;
	public static final int EditorTypePasswordUpdate = 20;
}
