/*
 * Exercises the provider profile screen, opened as a child of the main activity after a login.
 * Small helpers read field editors and text views, click toolbar items and fetch the latest
 * AlertDialog, all through the _profile field. That field is reassigned whenever a fresh
 * ProfileActivity is started to check what was saved. The tests cover premium and standard views,
 * picker edits with submit and cancel, password changes with local and server errors, a camera
 * photo upload and the back key's exit prompt.
 */
package com.milavia.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.milavia.AppTestBase;
import com.milavia.library.datamanagers.AppDataManager;
import com.milavia.library.services.Services;
import com.milavia.library.ui.ImageViewDelayLoad;
import com.milavia.library.ui.StandardFieldEditor;
import com.milavia.provider.activities.ProfileActivity;
import com.milavia.provider.datamanagers.ProviderProfileDataManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ProfileTest extends AppTestBase
{
	/**
	 * Set by openProfile and replaced by each later startChild; every helper below reads from it,
	 * so it must be set before any of them runs.
	 */
	ProfileActivity _profile;

	/**
	 * Logs in first because the account decides what the screen shows: the premium credentials and
	 * the standard ones produce different views.
	 */
	ProfileActivity openProfile(String email, String password)
	{
		login(email, password);
		_profile = startChild(ProfileActivity.class, _main);
		return _profile;
	}

	String field(int id)
	{
		// Fields built as StandardFieldEditor hand back their value as a String through getText,
		// unlike the plain TextView fields read by text().
		return ((StandardFieldEditor)_profile.findViewById(id)).getText();
	}

	String text(int id)
	{
		return ((TextView)_profile.findViewById(id)).getText().toString();
	}

	void toolbar(Integer id)
	{
		// Items are looked up in the activity's toolbar map by their id constant; an id missing
		// from the map gives a null entry, so clicking it fails.
		_profile.getToolbars().get(id).view.performClick();
	}

	static AlertDialog latest()
	{
		// Robolectric records the most recently shown AlertDialog, so callers must use this right
		// after the action that opens the dialog they want.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog dialog)
	{
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void viewShowsTheProfileAndThePremiumFields()
	{
		openProfile("anna.carter@example.com", "secret1");
		assertEquals("Anna", text(R.id.profile_layout_first_name));
		assertEquals("Carter", text(R.id.profile_layout_last_name));
		assertEquals("anna.carter@example.com", text(R.id.profile_layout_email));
		assertEquals("Family doctor in Manhattan for fifteen years.", field(R.id.provider_profile_bio));
		assertEquals("English, Spanish", field(R.id.provider_profile_language));
		assertEquals("Family Medicine, Pediatrics", field(R.id.provider_profile_speciality));
		assertEquals("MD", field(R.id.provider_profile_degree));
		assertEquals("4.8", field(R.id.provider_profile_rating));
		assertEquals("0", field(R.id.provider_profile_answered));
		assertEquals("4821", field(R.id.provider_profile_provider_number));
		assertEquals(View.VISIBLE, _profile.findViewById(R.id.provider_profile_provider_number).getVisibility());
		assertTrue(((RadioButton)_profile.findViewById(R.id.radio_yes)).isChecked());
		assertFalse(((RadioButton)_profile.findViewById(R.id.radio_no)).isChecked());
		assertEquals(View.GONE, _profile.findViewById(R.id.provider_profile_upgrade_premium).getVisibility());
	}

	@Test
	public void viewHidesThePremiumFieldsOfAStandardAccount()
	{
		openProfile("ben.okafor@example.com", "secret2");
		assertEquals("Ben", text(R.id.profile_layout_first_name));
		assertEquals("MD, PhD", field(R.id.provider_profile_degree));
		// A standard account hides both the provider number and the system-clients choice, which
		// the premium view shows.
		assertEquals(View.GONE, _profile.findViewById(R.id.provider_profile_provider_number).getVisibility());
		assertEquals(View.GONE, _profile.findViewById(R.id.profile_layout_system_clients_rad).getVisibility());
		assertEquals(View.GONE, _profile.findViewById(R.id.provider_profile_upgrade_premium).getVisibility());
	}

	AlertDialog open(int id)
	{
		_profile.findViewById(id).performClick();
		return latest();
	}

	void waitForLists() throws Exception
	{
		AppDataManager data = (AppDataManager)Services.getInstance().getDataManager("AppDataManager");
		// The edit tests wait until AppDataManager's degree list has items before opening pickers,
		// so the clicks by index below land on loaded entries.
		waitUntil(() -> !data.getDegrees().isEmpty());
	}

	String toolbarText(Integer id)
	{
		return _profile.getToolbars().get(id).title.getText().toString();
	}

	@Test
	public void editWithPickersAndSubmitSavesForTheNextView() throws Exception
	{
		openProfile("anna.carter@example.com", "secret1");
		waitForLists();
		// The Edit item toggles. The first click enters edit mode and relabels it Submit, and the
		// second click submits and relabels it Edit.
		toolbar(ProfileActivity.EditButtonId);
		assertEquals("Submit", toolbarText(ProfileActivity.EditButtonId));

		AlertDialog bio = open(R.id.provider_profile_bio);
		((EditText)bio.findViewById(com.milavia.library.R.id.dialog_field_1)).setText("Family doctor and teacher.");
		press(bio, AlertDialog.BUTTON_POSITIVE);

		AlertDialog lang = open(R.id.provider_profile_language);
		assertEquals("Set Language", shadowOf(lang).getTitle().toString());
		// Item indexes count from zero, and a click adds to the items already chosen. Index 2 adds
		// French, so "English, Spanish" becomes "English, Spanish, French". In the cancel test,
		// index 3 adds Portuguese the same way.
		shadowOf(lang).clickOnItem(2);
		press(lang, AlertDialog.BUTTON_POSITIVE);
		assertEquals("English, Spanish, French", field(R.id.provider_profile_language));

		AlertDialog deg = open(R.id.provider_profile_degree);
		assertEquals("Set Degree", shadowOf(deg).getTitle().toString());
		shadowOf(deg).clickOnItem(2);
		// Index 2 of the degree list yields "MD, PhD", which replaces "MD" rather than adding to
		// it, as the reopened screen confirms.
		press(deg, AlertDialog.BUTTON_POSITIVE);

		RadioButton no = (RadioButton)_profile.findViewById(R.id.radio_no);
		no.setChecked(true);

		toolbar(ProfileActivity.EditButtonId);
		assertEquals("Edit", toolbarText(ProfileActivity.EditButtonId));
		// The submitted choice of system clients is the profile's now: a later Cancel keeps it.
		toolbar(ProfileActivity.EditButtonId);
		toolbar(ProfileActivity.CancelButtonId);
		assertTrue(no.isChecked());

		// A new ProfileActivity is started so the values come from the saved profile rather than
		// the edited views; speciality was never touched and must be unchanged.
		_profile = startChild(ProfileActivity.class, _main);
		assertEquals("Family doctor and teacher.", field(R.id.provider_profile_bio));
		assertEquals("English, Spanish, French", field(R.id.provider_profile_language));
		assertEquals("MD, PhD", field(R.id.provider_profile_degree));
		assertEquals("Family Medicine, Pediatrics", field(R.id.provider_profile_speciality));
	}

	@Test
	public void cancelLeavesTheProfileAsItWas() throws Exception
	{
		openProfile("anna.carter@example.com", "secret1");
		waitForLists();
		toolbar(ProfileActivity.EditButtonId);
		AlertDialog bio = open(R.id.provider_profile_bio);
		((EditText)bio.findViewById(com.milavia.library.R.id.dialog_field_1)).setText("Changed.");
		press(bio, AlertDialog.BUTTON_POSITIVE);
		AlertDialog lang = open(R.id.provider_profile_language);
		shadowOf(lang).clickOnItem(3);
		press(lang, AlertDialog.BUTTON_POSITIVE);
		assertEquals("English, Spanish, Portuguese", field(R.id.provider_profile_language));

		// Cancel ends edit mode: the Edit item returns, the Cancel item leaves the toolbar map,
		// and both edited fields fall back to their values from before editing.
		toolbar(ProfileActivity.CancelButtonId);
		assertEquals("Edit", toolbarText(ProfileActivity.EditButtonId));
		assertFalse(_profile.getToolbars().containsKey(ProfileActivity.CancelButtonId));
		assertEquals("Family doctor in Manhattan for fifteen years.", field(R.id.provider_profile_bio));
		assertEquals("English, Spanish", field(R.id.provider_profile_language));

		_profile = startChild(ProfileActivity.class, _main);
		assertEquals("Family doctor in Manhattan for fifteen years.", field(R.id.provider_profile_bio));
		assertEquals("English, Spanish", field(R.id.provider_profile_language));
	}

	void enterPasswords(String old, String next, String confirm)
	{
		// Acts on whatever dialog is latest, so the password editor must be the dialog most
		// recently shown. Its three fields are old password, new password and confirmation.
		AlertDialog d = latest();
		((EditText)d.findViewById(com.milavia.library.R.id.dialog_field_1)).setText(old);
		((EditText)d.findViewById(com.milavia.library.R.id.dialog_field_2)).setText(next);
		((EditText)d.findViewById(com.milavia.library.R.id.dialog_field_3)).setText(confirm);
		press(d, AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void passwordChangeShowsTheSuccessDialog() throws Exception
	{
		openProfile("anna.carter@example.com", "secret1");
		toolbar(ProfileActivity.EditButtonId);
		open(R.id.provider_profile_provider_password);
		enterPasswords("secret1", "secret9", "secret9");
		// The change reaches the server asynchronously, so the wait covers the success dialog's
		// arrival. A fresh docLogin with the new password then shows the server stored it.
		waitUntil(() -> latest().isShowing() && "Password updated".equals(message(latest())));
		assertTrue(Services.getInstance().getApi().docLogin("anna.carter@example.com", "secret9", "x").authenticated);
	}

	@Test
	public void passwordErrorsAreCaughtLocallyOrShownFromTheServer() throws Exception
	{
		openProfile("anna.carter@example.com", "secret1");
		toolbar(ProfileActivity.EditButtonId);
		AlertDialog first = open(R.id.provider_profile_provider_password);

		// A mismatched confirmation reopens the editor with the error and asks nothing of the server.
		enterPasswords("secret1", "secret9", "secret8");
		AlertDialog again = latest();
		assertTrue(again != first && again.isShowing());
		assertEquals("Passwords must match", ((TextView)again.findViewById(com.milavia.library.R.id.dialog_field_3_error)).getText().toString());

		// A weak password: the server refuses with its rule, and the message shows in a dialog and under the field.
		enterPasswords("secret1", "abc", "abc");
		// ProgressDialog is itself an AlertDialog subtype, so it is excluded along with the
		// reopened editor; the wait stops only on the server's refusal.
		waitUntil(() -> latest() != again && latest().isShowing() && !(latest() instanceof ProgressDialog));
		AlertDialog refusal = latest();
		assertEquals("The password needs at least 6 characters, one of them a digit.", message(refusal));
		StandardFieldEditor password = (StandardFieldEditor)_profile.findViewById(R.id.provider_profile_provider_password);
		TextView validate = (TextView)password.findViewById(com.milavia.library.R.id.standard_field_editor_validate);
		assertEquals(View.VISIBLE, validate.getVisibility());
		assertEquals("The password needs at least 6 characters, one of them a digit.", validate.getText().toString());
		// Dismissing the refusal reopens the password editor with the server's message in its
		// message field. The final docLogin with the old password shows nothing changed on the
		// server.
		press(refusal, AlertDialog.BUTTON_POSITIVE);
		AlertDialog reopened = latest();
		assertEquals("The password needs at least 6 characters, one of them a digit.",
				((TextView)reopened.findViewById(com.milavia.library.R.id.dialog_field_message)).getText().toString());
		assertTrue(Services.getInstance().getApi().docLogin("anna.carter@example.com", "secret1", "x").authenticated);
	}

	@Test
	public void photoFromTheCameraIsUploadedShownAndSavedOnSubmit() throws Exception
	{
		openProfile("anna.carter@example.com", "secret1");
		ImageViewDelayLoad avatar = (ImageViewDelayLoad)_profile.findViewById(R.id.profile_layout_photo);
		toolbar(ProfileActivity.EditButtonId);
		AlertDialog choose = open(R.id.profile_layout_photo);
		shadowOf(choose).clickOnItem(0);
		// The camera intent is kept so its result can be delivered later, after the gallery branch
		// has been tried.
		Intent camera = shadowOf(_profile).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

		// A gallery's content address with no file behind it changes nothing.
		shadowOf(open(R.id.profile_layout_photo)).clickOnItem(1);
		Intent gallery = shadowOf(_profile).getNextStartedActivityForResult().intent;
		shadowOf(_profile).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		// A null bitmap shows the failed gallery load kept the avatar as it was, without ending
		// the activity.
		assertNull(avatar.getBitmap());

		Bitmap shot = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		shot.eraseColor(0xff336699);
		// The picture comes back as a Bitmap in the "data" extra, as ACTION_IMAGE_CAPTURE returns
		// it when no output file is given; a filled 16 by 16 bitmap is enough to upload.
		shadowOf(_profile).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		waitUntil(() -> avatar.getBitmap() != null);

		// Submitting stores the uploaded image reference. A reopened screen that loads a bitmap,
		// and an image path starting with "upload/", show the server's path was saved.
		toolbar(ProfileActivity.EditButtonId);
		_profile = startChild(ProfileActivity.class, _main);
		ImageViewDelayLoad next = (ImageViewDelayLoad)_profile.findViewById(R.id.profile_layout_photo);
		waitUntil(() -> next.getBitmap() != null);
		assertTrue(((ProviderProfileDataManager)Services.getInstance()
				.getDataManager("ProviderProfileDataManager")).getProfile().image.startsWith("upload/"));
	}

	@Test
	public void backAsksAndClosesTheApp()
	{
		openProfile("anna.carter@example.com", "secret1");
		// Other keys keep their usual handling.
		assertFalse(_profile.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// The back press's return value is not checked; what matters is that it only asks, and the
		// main activity keeps running until the positive button is pressed.
		_profile.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = latest();
		assertEquals("Do you want to exit the application?", message(ask));
		assertFalse(_main.isFinishing());
		press(ask, AlertDialog.BUTTON_POSITIVE);
		assertTrue(_main.isFinishing());
	}
}
