/*
 * Drives the provider registration form, reached from the login screen's register button, against
 * the test server. openRegistration builds the form from the intent the login screen started for a
 * result, fill sets every field directly, and submit clicks the toolbar's only item. One test
 * walks the dialog-driven entry, then a good registration that logs in and hands RESULT_OK back to
 * the login screen. The other checks local validation errors and the server's password rule.
 */
package com.milavia.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.milavia.AppTestBase;
import com.milavia.library.server.api.ServerApiJson;
import com.milavia.library.services.Services;
import com.milavia.library.ui.StandardFieldEditor;
import com.milavia.library.util.ApplicationPrefs;
import com.milavia.provider.activities.HrRegistrationActivity;
import com.milavia.provider.activities.LoginActivity;
import com.milavia.provider.datamanagers.ProviderChatDataManager;
import com.milavia.provider.datamanagers.ProviderProfileDataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class RegistrationTest extends AppTestBase
{
	LoginActivity _login;
	HrRegistrationActivity _reg;

	void openRegistration()
	{
		startApp();
		_login = openLogin();
		_login.findViewById(R.id.login_main_register).performClick();
		Intent next = shadowOf(_login).getNextStartedActivityForResult().intent;
		// Robolectric only records started activities, so the form is built from the recorded
		// intent, and setup runs it through create, start and resume.
		_reg = Robolectric.buildActivity(HrRegistrationActivity.class, next).setup().get();
	}

	StandardFieldEditor field(int id)
	{
		return (StandardFieldEditor)_reg.findViewById(id);
	}

	void fill(String email, String password)
	{
		field(R.id.hr_registration_first_name).setText("Gina");
		field(R.id.hr_registration_last_name).setText("Holt");
		field(R.id.hr_registration_email).setText(email);
		field(R.id.hr_registration_password).setText(password);
		field(R.id.hr_registration_speciality).setText("Cardiology");
		field(R.id.hr_registration_speciality).setList(new ArrayList<String>(Arrays.asList("Cardiology")));
		field(R.id.hr_registration_phone).setText("5550100");
		field(R.id.hr_registration_medical_license).setText("ML-77");
	}

	void submit()
	{
		// The Submit item is the right toolbar's only button.
		((ViewGroup)_reg.findViewById(R.id.standard_tab_toolbar_right)).getChildAt(0).performClick();
	}

	String latestDialogText()
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void fieldsAreFilledInOrderAndAGoodRegistrationLogsIn() throws Exception
	{
		openRegistration();
		field(R.id.hr_registration_first_name).doSelect();
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		((EditText)first.findViewById(R.id.dialog_field_1)).setText("Gina");
		// The neutral button is the dialog's Next; idling the main looper runs whatever the click
		// posted before the checks.
		first.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Gina", field(R.id.hr_registration_first_name).getText());
		// Next went on to the last name's dialog.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != first);

		fill("gina.holt@example.com", "strong77");
		submit();
		// A good submit sets RESULT_OK on the form and leaves the provider logged in, with status
		// 1 in the login result.
		assertEquals(Activity.RESULT_OK, shadowOf(_reg).getResultCode());
		ProviderProfileDataManager profile = (ProviderProfileDataManager)Services.getInstance().getDataManager("ProviderProfileDataManager");
		assertTrue(profile.isAuthenticated());
		assertEquals(1, profile.getLoginResult().status);
		// As after a login: the e-mail is remembered and the new account's chats are polled.
		assertEquals("gina.holt@example.com", ApplicationPrefs.getString(_reg, "email", ""));
		assertTrue(ChatTest.pollRunning((ProviderChatDataManager)Services.getInstance().getDataManager("ProviderChatDataManager")));

		// The form's result is delivered to the login activity by hand, as the system would; the
		// login screen then passes RESULT_OK on and finishes.
		shadowOf(_login).receiveResult(_reg.getIntent(), Activity.RESULT_OK, shadowOf(_reg).getResultIntent());
		assertEquals(Activity.RESULT_OK, shadowOf(_login).getResultCode());
		assertTrue(_login.isFinishing());
	}

	@Test
	public void fieldErrorsAndAWeakPasswordSendNoAccount()
	{
		openRegistration();
		fill("not-an-email", "strong77");
		field(R.id.hr_registration_first_name).setText("");
		// This submit carries two local errors at once, a malformed e-mail and an empty first
		// name, and both messages must appear in the same dialog.
		submit();
		String errors = latestDialogText();
		assertTrue(errors, errors.contains(_reg.getString(R.string.validate_email)));
		assertTrue(errors, errors.contains(_reg.getString(R.string.validate_empty)));

		fill("gina.holt@example.com", "weak");
		// The refill clears both local errors, so only the weak password is left for the server to
		// refuse.
		submit();
		assertFalse(_reg.isFinishing());
		StandardFieldEditor password = field(R.id.hr_registration_password);
		TextView rule = (TextView)password.findViewById(R.id.standard_field_editor_validate);
		assertTrue(rule.isShown());
		assertEquals(latestDialogText(), rule.getText().toString());
		// The server's rule is now the field's own: a strong password passes it again.
		password.setText("strong77");
		assertTrue(password.validate().valid);

		// Neither submit created the account.
		assertFalse(new ServerApiJson(_server.getBaseUrl()).docLogin("gina.holt@example.com", "weak", "x").authenticated);
	}
}
