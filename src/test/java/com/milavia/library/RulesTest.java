/*
 * Runs unit checks under Robolectric on library helpers. NewChats persists per-chat counts across
 * a reload, and ValidateInput applies its email and regex rules to TextViews with trimming and a
 * required flag. The pin and value-with-unit pickers return what they were set to, and profile
 * models are round-tripped through a Parcel and WebJsonManager. HttpResponseUtil reads plain,
 * gzipped and null entities. Each test builds its own inputs from the application context, and
 * only the NewChats test reads and writes stored state.
 */
package com.milavia.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;
import android.widget.TextView;

import com.milavia.AppTestBase;
import com.milavia.library.models.ColleagueProfileModel;
import com.milavia.library.models.ProviderProfileModel;
import com.milavia.library.models.WebJsonManager;
import com.milavia.library.ui.ProviderPinView;
import com.milavia.library.ui.ValueUnitPicker;
import com.milavia.library.util.HttpResponseUtil;
import com.milavia.library.util.NewChats;
import com.milavia.library.util.ValidateInput;

import org.apache.http.entity.ByteArrayEntity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

/** The rules that the library's new classes keep for the chats, the fields and the replies. */
public class RulesTest extends AppTestBase
{
	/**
	 * The application context is shared by every test for building views and for NewChats storage.
	 */
	final Context _ctx = RuntimeEnvironment.getApplication();

	@Test
	public void seenCountsSurviveAReload()
	{
		NewChats first = NewChats.load(_ctx);
		// An id that has never been set reads as 0.
		assertEquals(0, first.getCount(7));
		first.setCount(7, 3);
		first.setCount(9, 1);
		// Setting id 9 a second time overwrites the first value rather than adding to it.
		first.setCount(9, 4);
		assertTrue(first.save(_ctx));

		// A fresh load reads from storage, so these checks see only what save wrote.
		NewChats again = NewChats.load(_ctx);
		assertEquals(3, again.getCount(7));
		assertEquals(4, again.getCount(9));
		assertEquals(0, again.getCount(8));
	}

	static TextView text(Context ctx, String s)
	{
		// The validators take a TextView rather than a String, so each input is wrapped in one.
		TextView tv = new TextView(ctx);
		tv.setText(s);
		return tv;
	}

	@Test
	public void emailAndRegexRulesTrimAndHonourRequired()
	{
		// Surrounding spaces are trimmed before the address is checked.
		assertTrue(ValidateInput.isEmailAddress(text(_ctx, " eve.lane@example.com "), true));
		assertFalse(ValidateInput.isEmailAddress(text(_ctx, "eve.lane@"), true));
		assertFalse(ValidateInput.isEmailAddress(text(_ctx, "eve lane@example.com"), false));
		// Text that is blank after trimming fails when the field is required.
		assertFalse(ValidateInput.isEmailAddress(text(_ctx, "  "), true));
		// An empty field passes when it is not required.
		assertTrue(ValidateInput.isEmailAddress(text(_ctx, ""), false));

		String strong = "(?=.*[0-9])[a-z0-9]{6,}";
		assertTrue(ValidateInput.isValid(text(_ctx, "secret1"), strong, true));
		assertFalse(ValidateInput.isValid(text(_ctx, "secret"), strong, true));
		// The whole text must match, not a part of it.
		assertFalse(ValidateInput.isValid(text(_ctx, "secret1!"), strong, true));
		assertFalse(ValidateInput.isValid(text(_ctx, ""), strong, true));
		// A blank field that is not required passes, even though it could never match the pattern.
		assertTrue(ValidateInput.isValid(text(_ctx, " "), strong, false));
	}

	@Test
	public void pinAndValueUnitPickersGiveBackWhatTheyWereSet()
	{
		ProviderPinView pin = new ProviderPinView(_ctx);
		pin.setValue("AA#Dj");
		assertEquals("AA#Dj", pin.getValue());
		pin.setValue("12");
		assertEquals("12", pin.getValue());

		ValueUnitPicker picker = new ValueUnitPicker(_ctx);
		// The first unit in the array is the default for values given without a unit.
		picker.setUnits(new String[] {"lbs", "kg"});
		picker.setValue("150 kg");
		assertEquals("150 kg", picker.getValueWithUnit());
		picker.setValue("150 lbs");
		assertEquals("150 lbs", picker.getValueWithUnit());
		picker.setValue("64");
		// A bare number gets the default unit "lbs", even after "kg" was chosen earlier.
		assertEquals("64 lbs", picker.getValueWithUnit());
		picker.setValue("");
		// An empty value gives an empty string, with no unit appended.
		assertEquals("", picker.getValueWithUnit());
	}

	@Test
	public void profilesCarryTheirListsAndModelsFillFromTheirValues() throws Exception
	{
		// A parcelled profile carries the lists as the caller left them.
		ProviderProfileModel profile = new ProviderProfileModel();
		profile.Languages.add("English");
		profile.Languages.add("French");
		profile.Degrees.add("MD");
		Parcel parcel = Parcel.obtain();
		profile.writeToParcel(parcel, 0);
		// The parcel is rewound to position 0 before it is read back.
		parcel.setDataPosition(0);
		ProviderProfileModel carried = (ProviderProfileModel)ProviderProfileModel.CREATOR.createFromParcel(parcel);
		// The lists arrive as single strings, with items joined by ", ".
		assertEquals("English, French", carried.Language);
		assertEquals("MD", carried.Degree);
		// Writing to the parcel leaves the original Languages list unchanged.
		assertEquals(Arrays.asList("English", "French"), profile.Languages);

		// Values that name no field of the model are left out.
		ColleagueProfileModel colleague = (ColleagueProfileModel)new WebJsonManager().load(ColleagueProfileModel.class.getName());
		// The model is filled by looking it up through its class name.
		assertEquals("My Name", colleague.Name);
		assertEquals(49, colleague.QuestionsAnswered);
	}

	@Test
	public void gzippedRepliesAreUnzipped() throws Exception
	{
		// The name contains a non-ASCII character, so the result is only equal if the bytes are
		// decoded as UTF-8.
		String json = "{\"success\":true,\"name\":\"Jos\u00e9\"}";
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		GZIPOutputStream out = new GZIPOutputStream(zipped);
		out.write(json.getBytes(StandardCharsets.UTF_8));
		// close() writes the gzip trailer, which must happen before the bytes are taken.
		out.close();
		ByteArrayEntity entity = new ByteArrayEntity(zipped.toByteArray());
		// The gzip content encoding is what marks this entity for unzipping.
		entity.setContentEncoding("gzip");
		assertEquals(json, HttpResponseUtil._getResponseBody(entity));

		// An entity with no content encoding is read as it is.
		assertEquals(json, HttpResponseUtil._getResponseBody(new ByteArrayEntity(json.getBytes(StandardCharsets.UTF_8))));
		// A null entity gives an empty string rather than an exception.
		assertEquals("", HttpResponseUtil._getResponseBody(null));
	}
}
