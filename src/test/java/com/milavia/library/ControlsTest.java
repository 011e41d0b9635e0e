/*
 * Checks the library's field editor, pickers, dialogs, search view and delayed image view on a
 * Host screen built before each test. Host opens Services before the StandardActivity start and
 * then sets the search-list layout, whose content area receives each StandardFieldEditor made by
 * field. Tests tap a field, take the latest AlertDialog, set its views, press a button, and then
 * read the field's text, list or validation label. idle drains the main looper so listeners have
 * run. Tests that need AppDataManager's lists first wait for them to arrive from BackendServer.
 */
package com.milavia.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.milavia.AppTestBase;
import com.milavia.library.activities.StandardActivity;
import com.milavia.library.adapters.IStandardSearchAdapter;
import com.milavia.library.datamanagers.AppDataManager;
import com.milavia.library.services.Services;
import com.milavia.library.ui.CountryStatePicker;
import com.milavia.library.ui.HeightPicker;
import com.milavia.library.ui.ImageViewDelayLoad;
import com.milavia.library.ui.ProviderPinView;
import com.milavia.library.ui.StandardFieldEditor;
import com.milavia.library.ui.StandardSearchView;
import com.milavia.library.ui.ValueUnitPicker;
import com.milavia.library.uiutilities.DialogUtilities;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * The library's controls and dialogs as its caller uses them: on a StandardActivity of the
 * caller's that opens Services at its start, with fields declared through the XML attribute that
 * names their label.
 */
public class ControlsTest extends AppTestBase
{
	/** A caller's screen: opens Services as the caller's start does, and shows a search list. */
	public static class Host extends StandardActivity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			// Opened before super.onCreate, so the StandardActivity start finds Services open.
			// Display metrics come from this activity.
			Services.getInstance(this).setDisplayMetrics(getResources().getDisplayMetrics());
			super.onCreate(savedInstanceState);
			// This layout supplies the content area, the search list and the search field that the
			// tests look up on the host.
			setStandardActivityContent(R.layout.standard_search_list_layout);
		}
	}

	Host _host;

	@Before
	public void openHost()
	{
		_host = Robolectric.buildActivity(Host.class).setup().get();
	}

	/** A field as a layout declares it (android:text names the label), put on the host's screen. */
	StandardFieldEditor field(int editorType, String label)
	{
		// The label is a resource reference passed as android:text, as a layout gives it. The
		// dialog title is built from it, so "@string/name" gives "Set Name".
		StandardFieldEditor f = new StandardFieldEditor(_host,
				Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, label).build());
		f.setEditorType(editorType);
		f.setEditMode(true);
		((ViewGroup)_host.findViewById(R.id.base_activity_layout_content)).addView(f);
		return f;
	}

	/** Taps the field and returns the dialog it opened. */
	static AlertDialog open(StandardFieldEditor f)
	{
		// The dialog appears only after the looper runs, and the newest AlertDialog must be
		// showing.
		f.performClick();
		idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		return d;
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String title(AlertDialog d)
	{
		return shadowOf(d).getTitle().toString();
	}

	static TextView validation(StandardFieldEditor f)
	{
		return (TextView)f.findViewById(R.id.standard_field_editor_validate);
	}

	AppDataManager listsLoaded() throws Exception
	{
		final AppDataManager lists = (AppDataManager)Services.getInstance().getDataManager("AppDataManager");
		// Pharmacies serve as the sign that AppDataManager's lists have arrived. The list tests
		// wait on this before opening pickers.
		waitUntil(() -> lists.getPharmacies().size() > 0);
		return lists;
	}

	@Test
	public void textFieldsReturnTheTypedValueAndEmailShowsItsMessage() throws Exception
	{
		int[] types = {DialogUtilities.EditorTypeText, DialogUtilities.EditorTypePassword,
				DialogUtilities.EditorTypePhone, DialogUtilities.EditorTypeNumber, DialogUtilities.EditorTypeEmail};
		String[] values = {"Eve Lane", "client1", "6465550201", "170", "eve.lane@example.com"};
		// Each type gets a new field. Password must mask its input, and phone and number use the
		// number input class. The typed value comes back unchanged, with no validation text.
		for (int i = 0; i < types.length; i++) {
			StandardFieldEditor f = field(types[i], "@string/name");
			AlertDialog d = open(f);
			assertEquals("Set Name", title(d));
			EditText input = (EditText)d.findViewById(R.id.dialog_field_1);
			if (types[i] == DialogUtilities.EditorTypePassword)
				assertTrue(input.getTransformationMethod() instanceof PasswordTransformationMethod);
			if (types[i] == DialogUtilities.EditorTypePhone || types[i] == DialogUtilities.EditorTypeNumber)
				assertEquals(InputType.TYPE_CLASS_NUMBER, input.getInputType());
			input.setText(values[i]);
			press(d, AlertDialog.BUTTON_POSITIVE);
			assertEquals(values[i], f.getText());
			assertEquals(View.GONE, validation(f).getVisibility());
		}

		// An incomplete address is kept in the field but shows the validate_email text and fails
		// validate(). Reopening the dialog shows the address for correction.
		StandardFieldEditor email = field(DialogUtilities.EditorTypeEmail, "@string/email");
		AlertDialog d = open(email);
		((EditText)d.findViewById(R.id.dialog_field_1)).setText("eve.lane@");
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, validation(email).getVisibility());
		assertEquals(_host.getString(R.string.validate_email), validation(email).getText().toString());
		assertFalse(email.validate().valid);

		d = open(email);
		EditText input = (EditText)d.findViewById(R.id.dialog_field_1);
		assertEquals("eve.lane@", input.getText().toString());
		input.setText("eve.lane@example.com");
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals(View.GONE, validation(email).getVisibility());

		// Cancel keeps the value.
		d = open(email);
		((EditText)d.findViewById(R.id.dialog_field_1)).setText("other@example.com");
		press(d, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("eve.lane@example.com", email.getText());

		// A field made in code has no label attribute, and still works.
		StandardFieldEditor plain = new StandardFieldEditor(_host);
		plain.setEditMode(true);
		((ViewGroup)_host.findViewById(R.id.base_activity_layout_content)).addView(plain);
		d = open(plain);
		((EditText)d.findViewById(R.id.dialog_field_1)).setText("Eve");
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Eve", plain.getText());
	}

	/** Back pressed once: the key's press and its release. */
	static void back(AlertDialog d)
	{
		// Down then up, the way a device sends them. The dialog's cancel then runs through the
		// looper.
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void backCancelsTheTwoAndThreeFieldDialogsOnce()
	{
		final int[] cancels = {0, 0};
		// The listeners count onCancel. One Back must cancel each dialog exactly once.
		DialogUtilities.show2TextInputDialog(_host, R.layout.basic_profile_layout, "", "", "Register", "Name", "Email", "", "",
				"OK", "Cancel", "", 0, 1, new DialogUtilities.IDialogDoubleTextListener()
				{
					public void onResult(String val1, String val2) {}
					public void onCancel() { cancels[0]++; }
				}, null);
		back(ShadowAlertDialog.getLatestAlertDialog());
		DialogUtilities.show3TextInputDialog(_host, R.layout.dialog_input_3_layout, "", "", "", "Update Password", "Old", "New", "Confirm",
				"", "", "", "OK", "Cancel", "", 3, 3, 3, new DialogUtilities.IDialogTripleTextListener()
				{
					public void onResult(String val1, String val2, String val3) {}
					public void onCancel() { cancels[1]++; }
				}, null);
		back(ShadowAlertDialog.getLatestAlertDialog());
		// Compared as one string so that a failure shows both counts.
		assertEquals("1 1", cancels[0] + " " + cancels[1]);
	}

	@Test
	public void progressDialogShowsTheMessageOfEachCall()
	{
		// Shown, dismissed and shown again with new text. The dialog showing must carry the second
		// message.
		_host.showDialog("Loading lists");
		_host.dismissDialog();
		_host.showDialog("Sending");
		ProgressDialog shown = (ProgressDialog)ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		assertEquals("Sending", ((TextView)shown.findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void confirmPasswordAsksAgainUntilBothEntriesMatch()
	{
		StandardFieldEditor f = field(DialogUtilities.EditorTypePasswordConfirm, "@string/password");
		AlertDialog d = open(f);
		((EditText)d.findViewById(R.id.dialog_field_1)).setText("client9");
		((EditText)d.findViewById(R.id.dialog_field_2)).setText("client8");
		// Entries that differ reopen a new dialog with password_match_error under the second field
		// and leave the field empty. Matching entries close it, set the value and show it masked.
		press(d, AlertDialog.BUTTON_POSITIVE);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(d, again);
		assertTrue(again.isShowing());
		assertEquals(_host.getString(R.string.password_match_error),
				((TextView)again.findViewById(R.id.dialog_field_2_error)).getText().toString());
		assertEquals("", f.getText());

		((EditText)again.findViewById(R.id.dialog_field_1)).setText("client9");
		((EditText)again.findViewById(R.id.dialog_field_2)).setText("client9");
		press(again, AlertDialog.BUTTON_POSITIVE);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("client9", f.getText());
		TextView shown = (TextView)f.findViewById(R.id.standard_field_editor_val);
		assertTrue(shown.getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	@Test
	public void dateAndHeightPickersReturnTheChosenValue()
	{
		StandardFieldEditor date = field(DialogUtilities.EditorTypeDate, "@string/name");
		AlertDialog d = open(date);
		((DatePicker)shadowOf(d).getView()).updateDate(1985, 0, 15);
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals("1/15/1985 ", date.getText());

		StandardFieldEditor height = field(DialogUtilities.EditorTypeHeight, "@string/name");
		d = open(height);
		HeightPicker picker = (HeightPicker)shadowOf(d).getView();
		// Each picker button opens its own list dialog. Position 2 of the feet list gives 5 ft and
		// position 11 of the inches list gives 11 in, which the field writes as 5' 11''.
		picker.findViewById(R.id.height_picker_feet_btn).performClick();
		AlertDialog feet = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Set ft", title(feet));
		shadowOf(feet).clickOnItem(2);
		picker.findViewById(R.id.height_picker_inches_btn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(11);
		// The list clicks reach the picker only after the looper is drained.
		idle();
		assertEquals("5 ft", ((TextView)picker.findViewById(R.id.height_picker_feet_btn)).getText().toString());
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals("5' 11''", height.getText());

		// Opened again, the picker starts from the field's value, and its lists mark it.
		d = open(height);
		picker = (HeightPicker)shadowOf(d).getView();
		assertEquals("11 in", ((TextView)picker.findViewById(R.id.height_picker_inches_btn)).getText().toString());
		picker.findViewById(R.id.height_picker_inches_btn).performClick();
		// The inches list marks the current value at position 11.
		assertEquals(11, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals("5' 11''", height.getText());
	}

	@Test
	public void weightAndLengthPickersReturnTheValueWithItsUnit()
	{
		StandardFieldEditor weight = field(DialogUtilities.EditorTypeWeight, "@string/name");
		AlertDialog d = open(weight);
		ValueUnitPicker picker = (ValueUnitPicker)shadowOf(d).getView();
		assertEquals(InputType.TYPE_CLASS_NUMBER, picker.getEditText().getInputType());
		// A number field plus a unit spinner. Position 1 is kg for weight and cm for the short
		// length, and the field joins number and unit with a space.
		picker.getEditText().setText("72");
		((Spinner)picker.findViewById(R.id.value_unit_picker_spin)).setSelection(1);
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals("72 kg", weight.getText());

		// Opened again, the number and the unit come back as they were set.
		d = open(weight);
		picker = (ValueUnitPicker)shadowOf(d).getView();
		assertEquals("72", picker.getEditText().getText().toString());
		assertEquals("kg", ((Spinner)picker.findViewById(R.id.value_unit_picker_spin)).getSelectedItem());
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals("72 kg", weight.getText());

		StandardFieldEditor length = field(DialogUtilities.EditorTypeLengthShort, "@string/name");
		d = open(length);
		picker = (ValueUnitPicker)shadowOf(d).getView();
		picker.getEditText().setText("80");
		((Spinner)picker.findViewById(R.id.value_unit_picker_spin)).setSelection(1);
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals("80 cm", length.getText());

		// No number gives an empty field, which a required field refuses.
		d = open(length);
		((ValueUnitPicker)shadowOf(d).getView()).getEditText().setText("");
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals("", length.getText());
		assertEquals(View.VISIBLE, validation(length).getVisibility());
	}

	@Test
	public void providerPinShowsOneCharacterAFieldAndReturnsTheEditedPin()
	{
		StandardFieldEditor pin = field(DialogUtilities.EditorTypeProviderPin, "@string/provider_number");
		// The value is spread over four one-character fields and rebuilt from them in order, so
		// changing the fourth to 7 gives 4827.
		pin.setText("4821");
		AlertDialog d = open(pin);
		assertEquals(_host.getString(R.string.provider_pin), title(d));
		ProviderPinView view = (ProviderPinView)shadowOf(d).getView();
		int[] ids = {R.id.provider_pin_1, R.id.provider_pin_2, R.id.provider_pin_3, R.id.provider_pin_4};
		String shown = "";
		// The separators make each field's own content visible in the joined string.
		for (int id : ids)
			shown += ((EditText)view.findViewById(id)).getText() + "|";
		assertEquals("4|8|2|1|", shown);
		((EditText)view.findViewById(R.id.provider_pin_4)).setText("7");
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals("4827", pin.getText());
	}

	@Test
	public void singleListsMarkTheCurrentValueAndReturnTheChosenOne() throws Exception
	{
		listsLoaded();
		StandardFieldEditor country = field(DialogUtilities.EditorTypeCountry, "@string/country");
		country.setText("United States");
		AlertDialog d = open(country);
		assertEquals("Set Country", title(d));
		// The current value is marked by its position in the list, 0 here. A tap closes the dialog
		// and sets that item.
		assertEquals(0, d.getListView().getCheckedItemPosition());
		shadowOf(d).clickOnItem(0);
		idle();
		assertFalse(d.isShowing());
		assertEquals("United States", country.getText());

		StandardFieldEditor state = field(DialogUtilities.EditorTypeState, "@string/state");
		state.setText("Alabama: AL");
		d = open(state);
		assertEquals("Set State", title(d));
		// State entries read "Name: code". The list has 50 entries, and position 42 is Texas.
		assertEquals(50, d.getListView().getCount());
		assertEquals(0, d.getListView().getCheckedItemPosition());
		shadowOf(d).clickOnItem(42);
		idle();
		assertEquals("Texas: TX", state.getText());

		StandardFieldEditor language = field(DialogUtilities.EditorTypeLanguageSingle, "@string/language");
		language.setText("Spanish");
		d = open(language);
		assertEquals("Set Language", title(d));
		// Spanish sits at position 1 of the language list and French at position 2.
		assertEquals(1, d.getListView().getCheckedItemPosition());
		shadowOf(d).clickOnItem(2);
		idle();
		assertEquals("French", language.getText());

		// The single speciality and region pickers carry the title they are given.
		DialogUtilities.IDialogSingleTextListener none = (val, which) -> {};
		DialogUtilities.showSpecialitySinglePicker(_host, "", "Set Speciality", none);
		assertEquals("Set Speciality", title(ShadowAlertDialog.getLatestAlertDialog()));
		DialogUtilities.showRegionSinglePicker(_host, "", "Set Region", none);
		assertEquals("Set Region", title(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void multiListsHaveTheirOwnTitleAndReturnTheTickedItems() throws Exception
	{
		listsLoaded();
		int[] types = {DialogUtilities.EditorTypeLanguageMulti, DialogUtilities.EditorTypeSpecialityMulti,
				DialogUtilities.EditorTypeDegreeMulti, DialogUtilities.EditorTypeRegionMulti};
		String[] titles = {"Set Language", "Set Speciality", "Set Degree", "Set Region"};
		String[] first = {"English", "Family Medicine", "MD", "Northeast"};
		String[] third = {"French", "Cardiology", "PhD", "Midwest"};
		for (int i = 0; i < types.length; i++) {
			StandardFieldEditor f = field(types[i], "@string/name");
			f.setList(new ArrayList<String>(Arrays.asList(first[i])));
			AlertDialog d = open(f);
			assertEquals(titles[i], title(d));
			// The field's list seeds the ticks, so position 0 is ticked. Ticking position 2 and
			// pressing OK gives both, joined with ", " in the text and in list order from getList.
			assertTrue(d.getListView().isItemChecked(0));
			shadowOf(d).clickOnItem(2);
			press(d, AlertDialog.BUTTON_POSITIVE);
			assertEquals(first[i] + ", " + third[i], f.getText());
			assertEquals(Arrays.asList(first[i], third[i]), f.getList());
		}

		// Ticks left by Back do not reach the field's list.
		StandardFieldEditor speciality = field(DialogUtilities.EditorTypeSpecialityMulti, "@string/speciality");
		speciality.setList(new ArrayList<String>(Arrays.asList("Cardiology")));
		speciality.setText("Cardiology");
		AlertDialog d = open(speciality);
		// Ticks position 1 and then leaves with cancel, which stands for Back.
		shadowOf(d).clickOnItem(1);
		d.cancel();
		idle();
		assertEquals(Arrays.asList("Cardiology"), speciality.getList());
		assertEquals("Cardiology", speciality.getText());
	}

	@Test
	public void countryStatePickerShowsStatesForTheUnitedStates()
	{
		CountryStatePicker picker = new CountryStatePicker(_host);
		((ViewGroup)_host.findViewById(R.id.base_activity_layout_content)).addView(picker, 0);
		idle();
		assertEquals("United States", picker.getCountry());
		assertTrue(picker.findViewById(R.id.country_state_picker_state_spin).isShown());
		assertTrue(picker.findViewById(R.id.country_state_picker_state_lbl).isShown());
		picker.setState("Texas: TX");
		assertEquals("Texas: TX", picker.getState());
		picker.setState("TX");
		assertEquals("Texas: TX", picker.getState());
	}

	/** The caller's adapter: names filtered by what the search field holds. */
	static class NameAdapter implements IStandardSearchAdapter
	{
		/**
		 * _shown holds the names whose lower-case form contains the lower-case filter, so "car"
		 * keeps two of the three.
		 */
		final String[] _all = {"Anna Carter", "Ben Okafor", "Carla Mendes"};
		final ArrayAdapter<String> _shown;
		String _filter = "";

		NameAdapter(Activity ctx)
		{
			_shown = new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1);
		}

		@Override
		public void setFilter(String text)
		{
			_filter = text;
			// setFilter reloads at once, so the list follows the search text as it changes.
			loadItems();
		}

		@Override
		public ListAdapter getListAdapter()
		{
			return _shown;
		}

		@Override
		public void loadItems()
		{
			_shown.clear();
			for (String name : _all)
				if (name.toLowerCase().contains(_filter.toLowerCase()))
					_shown.add(name);
		}

		@Override
		public void notifyDataSetChanged()
		{
			_shown.notifyDataSetChanged();
		}
	}

	@Test
	public void searchViewFiltersTheCallersAdapterByTypedAndSpokenText()
	{
		// The device has a speech recogniser.
		ResolveInfo recogniser = new ResolveInfo();
		recogniser.activityInfo = new ActivityInfo();
		recogniser.activityInfo.packageName = "com.example.speech";
		recogniser.activityInfo.name = "Recognizer";
		// Makes the speech intent resolve on the device, so the search button starts it for a
		// result.
		shadowOf(_host.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recogniser);

		StandardSearchView search = new StandardSearchView(_host);
		search.setAdapter(new NameAdapter(_host));
		// The one-argument constructor works on the host's own list and search field, which are
		// found through _host below.
		search.loadItems();
		ListView list = (ListView)_host.findViewById(R.id.standard_search_list);
		assertEquals(3, list.getAdapter().getCount());

		((EditText)_host.findViewById(R.id.standard_search_search_edit)).setText("car");
		assertEquals(2, list.getAdapter().getCount());

		_host.findViewById(R.id.standard_search_search_btn).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(_host).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
		Intent heard = new Intent();
		heard.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("ben", "been")));
		// Of the returned results, the first becomes the search text and filters the list to a
		// single row.
		shadowOf(_host).receiveResult(asked.intent, Activity.RESULT_OK, heard);
		assertEquals("ben", ((EditText)_host.findViewById(R.id.standard_search_search_edit)).getText().toString());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Ben Okafor", list.getAdapter().getItem(0));

		// Built from its own layout, the view has its own list, and a row tap reaches the caller.
		StandardSearchView inflated = new StandardSearchView(_host, null);
		inflated.setAdapter(new NameAdapter(_host));
		inflated.loadItems();
		final Object[] tapped = {null};
		inflated.setOnItemClickListener((parent, view, position, id) -> tapped[0] = parent.getItemAtPosition(position));
		ListView own = (ListView)inflated.findViewById(R.id.standard_search_list);
		// Tapping row 1 reaches the caller's listener with that row's item.
		shadowOf(own).performItemClick(1);
		assertEquals("Ben Okafor", tapped[0]);
	}

	@Test
	public void imageViewDelayLoadShowsAnUploadedImage() throws Exception
	{
		File png = File.createTempFile("avatar", ".png");
		png.deleteOnExit();
		// A 3 by 2 PNG is uploaded. The link that comes back is relative, beginning upload/, and
		// is joined to the web services URL to be displayed.
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		final String[] link = {null};
		AppDataManager lists = (AppDataManager)Services.getInstance().getDataManager("AppDataManager");
		lists.uploadImage(png.getPath(), data -> link[0] = (String)data);
		waitUntil(() -> link[0] != null);
		assertTrue(link[0].startsWith("upload/"));

		ImageViewDelayLoad image = new ImageViewDelayLoad(_host);
		((ViewGroup)_host.findViewById(R.id.base_activity_layout_content)).addView(image, 0);
		image.startDisplay(Services.getWebServicesUrl() + link[0]);
		// The progress view shows until the download ends, then hides. The bitmap keeps the
		// uploaded size.
		assertEquals(View.VISIBLE, image.findViewById(R.id.image_view_delay_load_progresss).getVisibility());
		waitUntil(() -> image.findViewById(R.id.image_view_delay_load_progresss).getVisibility() == View.GONE);
		assertEquals(3, image.getBitmap().getWidth());
		assertEquals(2, image.getBitmap().getHeight());
	}
}
