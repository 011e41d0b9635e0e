/*
 * Exercises the Home tab's sub-tabs (status, colleagues, frequency and canned responses) and the
 * toolbar items they share, with the provider logged in through the app. openTab starts a
 * sub-activity under _home and then selects its tab by its label's tag. toolbarText and
 * clickToolbar reach the items of _home's toolbar map by id, and those items change with the
 * selected tab. Server state is read back through the IServerApi held by Services. Background
 * loads are awaited either with waitUntil or with waitForLoad, which watches a list adapter for
 * its next change. The billing, colleague profile and picker activities are built directly with
 * Robolectric, and results are fed back to _home by hand.
 */
package com.milavia.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.milavia.AppTestBase;
import com.milavia.library.activities.BillingRevolutionActivity;
import com.milavia.library.activities.TwitterActivity;
import com.milavia.library.models.ProviderProfileModel;
import com.milavia.library.server.api.IServerApi;
import com.milavia.library.server.api.ServerApiJson;
import com.milavia.library.services.Services;
import com.milavia.library.ui.ImageViewDelayLoad;
import com.milavia.provider.activities.AppConstants;
import com.milavia.provider.activities.CannedActivity;
import com.milavia.provider.activities.ColleaguePickerActivity;
import com.milavia.provider.activities.ColleagueProfileActivity;
import com.milavia.provider.activities.ColleaguesActivity;
import com.milavia.provider.activities.FrequencyActivity;
import com.milavia.provider.activities.HomeActivity;
import com.milavia.provider.activities.StatusActivity;
import com.milavia.provider.datamanagers.ProviderProfileDataManager;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class HomeTest extends AppTestBase
{
	/**
	 * Fetched from Services on every call rather than kept, so a test always sees the instance
	 * Services holds at that moment.
	 */
	ProviderProfileDataManager profile()
	{
		return (ProviderProfileDataManager)Services.getInstance().getDataManager("ProviderProfileDataManager");
	}

	IServerApi api()
	{
		return Services.getInstance().getApi();
	}

	/** Starts a Home sub-tab as the TabHost would, then selects it. */
	<T extends Activity> T openTab(Class<T> cls, int tab)
	{
		// tab is a string resource id such as R.string.tab_status, because selectTab uses that
		// label as the tab's tag.
		T child = startChild(cls, _home);
		selectTab(tab);
		return child;
	}

	void selectTab(int tab)
	{
		_home.getTabHost().setCurrentTabByTag(_home.getString(tab));
	}

	TextView toolbarText(Integer id)
	{
		// Items are keyed by id; an id the map lacks gives null and fails on .title.
		return _home.getToolbars().get(id).title;
	}

	void clickToolbar(Integer id)
	{
		_home.getToolbars().get(id).view.performClick();
	}

	static String text(Activity a, int id)
	{
		return ((TextView)a.findViewById(id)).getText().toString();
	}

	/** Waits for the next load of a list's adapter to finish. */
	static void waitForLoad(ListView list, Runnable start) throws Exception
	{
		// A one-element array lets the anonymous observer set a flag that the lambda below can
		// read.
		final boolean[] changed = {false};
		DataSetObserver observer = new DataSetObserver()
		{
			@Override
			public void onChanged()
			{
				changed[0] = true;
			}
		};
		// The observer is in place before start runs, so a change fired during start is not
		// missed. Any onChanged counts, not only the one from the awaited load.
		list.getAdapter().registerDataSetObserver(observer);
		start.run();
		waitUntil(() -> changed[0]);
		list.getAdapter().unregisterDataSetObserver(observer);
	}

	AlertDialog openShare()
	{
		clickToolbar(HomeActivity.ShareButtonId);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void statusShowsTheProviderAndSwitchesOnline() throws Exception
	{
		// Anna's photo is on the server, put there through the app's own client.
		ServerApiJson seed = new ServerApiJson(_server.getBaseUrl());
		File png = File.createTempFile("photo", ".png");
		png.deleteOnExit();
		// An 8 by 8 RGB image is enough for the status tab's image view to end up with a bitmap.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		ProviderProfileModel anna = seed.getDocProfile(1);
		// The fetched profile goes back through createDoc carrying the uploaded image link; docId
		// 1 is the account the test then logs in as.
		anna.docId = 1;
		anna.password = "";
		anna.image = seed.uploadFile(png.getPath());
		assertTrue(seed.createDoc(anna).registered);

		login("anna.carter@example.com", "secret1");
		StatusActivity status = openTab(StatusActivity.class, R.string.tab_status);
		final ToggleButton online = (ToggleButton)status.findViewById(R.id.home_status_layout_status);
		final ImageViewDelayLoad photo = (ImageViewDelayLoad)status.findViewById(R.id.home_status_layout_img);
		// The online toggle and the photo are both filled in asynchronously, so the test waits for
		// both together.
		waitUntil(() -> online.isChecked() && photo.getBitmap() != null);
		assertEquals("Anna Carter", text(status, R.id.home_status_layout_name));
		assertEquals("Family Medicine, Pediatrics", text(status, R.id.home_status_layout_speciality));
		assertEquals("Approved", text(status, R.id.home_status_layout_hr_status));

		// Clicking the checked toggle sends offline to the server, which isDocOnline then reports.
		online.performClick();
		waitUntil(() -> !api().isDocOnline(1));
	}

	@Test
	public void unapprovedProviderAwaitsApprovalAndCannotAddColleagues() throws Exception
	{
		login("carla.mendes@example.com", "secret3");
		StatusActivity status = openTab(StatusActivity.class, R.string.tab_status);
		assertEquals("Awaiting approval", text(status, R.id.home_status_layout_hr_status));

		ColleaguesActivity colleagues = openTab(ColleaguesActivity.class, R.string.tab_colleagues);
		colleagues.findViewById(R.id.home_colleague_layout_add_btn).performClick();
		assertEquals("Your account is waiting for HR approval.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The approval message is shown instead of the search, so the colleagues view stays at id
		// 0.
		assertEquals(0, colleagues.getCurrentViewId());
	}

	@Test
	public void colleaguesSearchVoiceAddAndRemove() throws Exception
	{
		// A recognizer activity is registered so that the voice button finds something to start;
		// any package and class names do.
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "speech.example";
		recognizer.activityInfo.name = "Recognizer";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);

		login("anna.carter@example.com", "secret1");
		// The loads are held back, so a search typed meanwhile comes before the first load is done.
		ArrayList<Runnable> held = new ArrayList<Runnable>();
		// Background work is collected in held instead of running, so the search text can be set
		// before the first load completes.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		final ColleaguesActivity colleagues = openTab(ColleaguesActivity.class, R.string.tab_colleagues);
		final ListView mine = (ListView)colleagues.findViewById(R.id.home_colleague_layout_listview);
		final ListView all = (ListView)colleagues.findViewById(R.id.colleagues_search_list);
		final EditText search = (EditText)colleagues.findViewById(R.id.colleagues_search_search_edit);
		search.setText("xyz");
		// Each held task runs and then the main looper idles to deliver its result; any task
		// queued meanwhile joins the list and runs in turn.
		while (!held.isEmpty()) {
			held.remove(0).run();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The executor is restored so that later loads run normally for waitForLoad and waitUntil.
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The search typed before the load still filters its result: nothing matches "xyz".
		assertEquals(0, all.getAdapter().getCount());
		waitForLoad(all, () -> search.setText(""));
		// With the filter cleared, the full list has one provider, and the account has no
		// colleagues yet.
		assertEquals(1, all.getAdapter().getCount());
		assertEquals(0, mine.getAdapter().getCount());

		// Add opens the search of all providers, filtered as one types; loads that overlap give
		// the list once.
		colleagues.findViewById(R.id.home_colleague_layout_add_btn).performClick();
		// Volume up is not a key the activity consumes, so onKeyDown returns false.
		assertFalse(colleagues.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		final int[] loads = {0};
		DataSetObserver counter = new DataSetObserver()
		{
			@Override
			public void onChanged()
			{
				loads[0]++;
			}
		};
		// Two quick searches give exactly two change notifications, and their overlapping loads
		// leave a single matching row rather than a doubled list.
		all.getAdapter().registerDataSetObserver(counter);
		search.setText("o");
		search.setText("ok");
		waitUntil(() -> loads[0] == 2);
		all.getAdapter().unregisterDataSetObserver(counter);
		assertEquals(1, all.getAdapter().getCount());
		waitForLoad(all, () -> search.setText("xyz"));
		assertEquals(0, all.getAdapter().getCount());

		// A voice result fills the field and searches.
		colleagues.findViewById(R.id.colleagues_search_search_btn).performClick();
		Intent voice = shadowOf(colleagues).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
		// The recognizer hands back several candidates; only the first, "okafor", goes into the
		// field and is searched.
		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("okafor", "oak for")));
		waitForLoad(all, () -> shadowOf(colleagues).receiveResult(voice, Activity.RESULT_OK, heard));
		assertEquals("okafor", search.getText().toString());
		assertEquals(1, all.getAdapter().getCount());

		// A row of the full list opens the profile inside the colleagues tab, with toolbar item 0
		// reading "+" for someone who is not yet a colleague.
		shadowOf(all).performItemClick(0);
		assertEquals("Ben Okafor", text(colleagues, R.id.colleague_profile_layout_name));
		assertEquals("+", toolbarText(0).getText().toString());
		clickToolbar(0);
		// The addition must show both in the local list and on the server.
		waitUntil(() -> mine.getAdapter().getCount() == 1);
		assertEquals("Colleague added", ShadowToast.getTextOfLatestToast());
		assertEquals(1, api().getMyColleagues(1).size());

		// A row of my colleagues opens the profile with "-".
		shadowOf(mine).performItemClick(0);
		assertEquals("-", toolbarText(0).getText().toString());
		clickToolbar(0);
		// The removal toast can come before the list refreshes, so the two are awaited separately.
		waitUntil(() -> "Colleague removed".equals(ShadowToast.getTextOfLatestToast()));
		waitUntil(() -> mine.getAdapter().getCount() == 0);
		assertEquals(0, api().getMyColleagues(1).size());
	}

	@Test
	public void frequencyShowsAndSavesTheNumberOfClients() throws Exception
	{
		login("anna.carter@example.com", "secret1");
		FrequencyActivity frequency = openTab(FrequencyActivity.class, R.string.tab_frequency);
		final Spinner spinner = (Spinner)frequency.findViewById(R.id.home_freq_layout_spinner);
		// The spinner is set from the server's stored value, 5 at the start.
		waitUntil(() -> Integer.valueOf(5).equals(spinner.getSelectedItem()));

		spinner.setSelection(7);
		// The item at position 7 is 8, so both the saved count and the label read 8.
		waitUntil(() -> api().getClientsHandle(1) == 8);
		assertEquals("8", text(frequency, R.id.home_freq_layout_freq));
	}

	@Test
	public void cannedAddEditDeleteAndKeptAfterRestart() throws Exception
	{
		login("anna.carter@example.com", "secret1");
		CannedActivity canned = openTab(CannedActivity.class, R.string.tab_canned);
		ListView list = (ListView)canned.findViewById(R.id.home_canned_layout_listview);

		// An empty text adds nothing.
		addCanned(canned, "");
		assertEquals(0, list.getAdapter().getCount());
		addCanned(canned, "Drink plenty of water.");
		addCanned(canned, "See your doctor if it lasts a week.");
		assertEquals(2, list.getAdapter().getCount());

		shadowOf(list).performItemClick(0);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText)shadowOf(edit).getView()).setText("Rest and drink plenty of water.");
		// The edit dialog's view is the EditText itself, so the new text is set on it directly.
		press(edit, AlertDialog.BUTTON_POSITIVE);
		shadowOf(list).performItemClick(0);
		// The neutral button deletes. Only the edited text survives, so the row tapped the second
		// time is the other response: after the edit, the edited text is no longer at row 0.
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);

		// A new data manager reads the stored profile, so the remaining response must have been
		// saved and not only shown.
		ProviderProfileDataManager restarted = new ProviderProfileDataManager(_main, api());
		assertEquals(Arrays.asList("Rest and drink plenty of water."), restarted.getProfile().Canned);
		assertEquals(1, list.getAdapter().getCount());
	}

	void addCanned(CannedActivity canned, String text)
	{
		canned.findViewById(R.id.home_canned_layout_add_btn).performClick();
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Add canned response", shadowOf(add).getTitle().toString());
		((EditText)add.findViewById(R.id.dialog_field_1)).setText(text);
		press(add, AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void shareBySmsFacebookTwitterAndInvite() throws Exception
	{
		login("anna.carter@example.com", "secret1");
		openTab(StatusActivity.class, R.string.tab_status);
		String body = _home.getString(R.string.share_body);

		shadowOf(openShare()).clickOnItem(0);
		// Item 0 starts an sms: intent with the share text in sms_body.
		Intent sms = shadowOf(_home).getNextStartedActivity();
		assertEquals("sms:", sms.getDataString());
		assertEquals(body, sms.getStringExtra("sms_body"));

		shadowOf(openShare()).clickOnItem(1);
		// Item 1 is seen here only as a log line under the Facebook tag that carries the share
		// text as the message.
		waitUntil(() -> ShadowLog.getLogsForTag("Facebook").size() > 0);
		assertTrue(ShadowLog.getLogsForTag("Facebook").get(0).msg.contains("message=" + body));

		shadowOf(openShare()).clickOnItem(2);
		Intent twitter = shadowOf(_home).getNextStartedActivity();
		assertEquals(TwitterActivity.class.getName(), twitter.getComponent().getClassName());
		// The started Twitter activity must set up without finishing at once.
		assertFalse(Robolectric.buildActivity(TwitterActivity.class, twitter).setup().get().isFinishing());

		AlertDialog share = openShare();
		// This account's share list has a fourth item; the unpaid account in the upgrade test has
		// three.
		assertEquals(4, share.getListView().getCount());
		shadowOf(share).clickOnItem(3);
		assertEquals(Intent.ACTION_SEND, shadowOf(_home).getNextStartedActivity().getAction());
	}

	@Test
	public void upgradeStaysUnpaidUntilAPaymentThenShowsThePin() throws Exception
	{
		login("ben.okafor@example.com", "secret2");
		openTab(StatusActivity.class, R.string.tab_status);
		// The unpaid account's share list stops at three items.
		assertEquals(3, openShare().getListView().getCount());
		openTab(CannedActivity.class, R.string.tab_canned);
		assertEquals("Upgrade", toolbarText(HomeActivity.UpgradeButtonId).getText().toString());

		// Cancelled in the billing page: nothing is bought.
		BillingRevolutionActivity billing = openBilling();
		// Toolbar item 1 of the billing activity cancels, finishing with a result that leaves the
		// profile unpaid.
		billing.getToolbars().get(1).view.performClick();
		finishBilling(billing);
		assertFalse(profile().isPremium());
		assertEquals("Upgrade", toolbarText(HomeActivity.UpgradeButtonId).getText().toString());

		// The test's own call stands for the payment page reporting success.
		billing = openBilling();
		WebView web = (WebView)billing.findViewById(com.milavia.library.R.id.standard_billint_revolution_webview);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Starting and finishing a page at the success address makes the billing activity finish
		// with a success result.
		client.onPageStarted(web, "https://sandbox.example/paymentsuccess", null);
		client.onPageFinished(web, "https://sandbox.example/paymentsuccess");
		finishBilling(billing);
		waitUntil(() -> "Premium".equals(toolbarText(HomeActivity.UpgradeButtonId).getText().toString()));
		assertTrue(profile().isPremium());
		String pin = profile().getProfile().providerNumber;
		// The PIN is four digits. It is shown at the end of the latest dialog and stored, as the
		// new data manager reading the same value shows.
		assertTrue(pin.matches("\\d{4}"));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith(": " + pin));
		assertEquals(pin, new ProviderProfileDataManager(_main, api()).getProfile().providerNumber);
		// The tab shown before the payment shows Premium too.
		selectTab(R.string.tab_status);
		assertEquals("Premium", toolbarText(HomeActivity.UpgradeButtonId).getText().toString());
	}

	BillingRevolutionActivity openBilling()
	{
		// The upgrade button asks for confirmation first; only the positive button starts billing
		// for a result, with a price extra of 25.0.
		clickToolbar(HomeActivity.UpgradeButtonId);
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		Intent intent = shadowOf(_home).getNextStartedActivityForResult().intent;
		assertEquals(25.0, intent.getDoubleExtra(BillingRevolutionActivity.Price, 0), 0);
		return Robolectric.buildActivity(BillingRevolutionActivity.class, intent).setup().get();
	}

	void finishBilling(BillingRevolutionActivity billing)
	{
		assertTrue(billing.isFinishing());
		// The billing activity was built outside _home, so its result code and data are handed to
		// _home explicitly, together with the intent it was started with.
		shadowOf(_home).receiveResult(billing.getIntent(), shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
	}

	@Test
	public void subTabsSwapTheirToolbarItems() throws Exception
	{
		login("anna.carter@example.com", "secret1");
		// All four children run before any tab is selected, and each later selection sets the
		// toolbar items for the tab shown.
		startChild(StatusActivity.class, _home);
		ColleaguesActivity colleagues = startChild(ColleaguesActivity.class, _home);
		startChild(FrequencyActivity.class, _home);
		startChild(CannedActivity.class, _home);
		HashSet<Integer> shareAndUpgrade = new HashSet<Integer>(Arrays.asList(HomeActivity.ShareButtonId, HomeActivity.UpgradeButtonId));

		selectTab(R.string.tab_status);
		assertEquals(shareAndUpgrade, _home.getToolbars().keySet());
		// This account is premium, so the upgrade item reads Premium here.
		assertEquals("Premium", toolbarText(HomeActivity.UpgradeButtonId).getText().toString());

		selectTab(R.string.tab_colleagues);
		// Add in the colleagues tab replaces Share and Upgrade with the single item 100.
		colleagues.findViewById(R.id.home_colleague_layout_add_btn).performClick();
		assertEquals(new HashSet<Integer>(Arrays.asList(100)), _home.getToolbars().keySet());

		selectTab(R.string.tab_frequency);
		assertEquals(shareAndUpgrade, _home.getToolbars().keySet());
		selectTab(R.string.tab_canned);
		assertEquals(shareAndUpgrade, _home.getToolbars().keySet());
		// Leaving the colleagues tab and returning keeps the add view's item.
		selectTab(R.string.tab_colleagues);
		assertEquals(new HashSet<Integer>(Arrays.asList(100)), _home.getToolbars().keySet());

		// Back restores the Colleagues tab's own Share and Upgrade.
		clickToolbar(100);
		// Clicking item 100 brings back Share and Upgrade for the colleagues tab.
		assertEquals(shareAndUpgrade, _home.getToolbars().keySet());
		selectTab(R.string.tab_status);
		// Premium is still shown after the round trip through the other tabs.
		assertEquals("Premium", toolbarText(HomeActivity.UpgradeButtonId).getText().toString());
	}

	@Test
	public void colleagueProfileAddsAndRemovesTheColleagueNamedByItsId() throws Exception
	{
		login("anna.carter@example.com", "secret1");
		// The profile is chosen by EXTRA_COLLEAGUE_ID alone; 2 is the account whose name and email
		// are checked.
		Intent intent = new Intent(_main, ColleagueProfileActivity.class).putExtra(AppConstants.EXTRA_COLLEAGUE_ID, 2);
		ColleagueProfileActivity profile = Robolectric.buildActivity(ColleagueProfileActivity.class, intent).setup().get();
		assertEquals("Ben Okafor", text(profile, R.id.colleague_profile_layout_name));
		assertEquals("ben.okafor@example.com", text(profile, R.id.colleague_profile_layout_email));

		// Toolbar item 0 toggles: the first click adds the colleague and the title turns to " - ",
		// spaces included; the second click removes the colleague.
		profile.getToolbars().get(0).view.performClick();
		waitUntil(() -> "Colleague added".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, api().getMyColleagues(1).size());
		assertEquals(" - ", profile.getToolbars().get(0).title.getText().toString());

		profile.getToolbars().get(0).view.performClick();
		waitUntil(() -> "Colleague removed".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, api().getMyColleagues(1).size());
	}

	@Test
	public void colleaguePickerReturnsTheChosenColleague() throws Exception
	{
		login("anna.carter@example.com", "secret1");
		// The colleague is added on the server first, so the picker's load has exactly one row.
		assertTrue(api().insertMyColleague(1, 2));
		ColleaguePickerActivity picker = Robolectric.buildActivity(ColleaguePickerActivity.class).setup().get();
		final ListView list = (ListView)picker.findViewById(R.id.colleagues_picker_layout_list);
		waitUntil(() -> list.getAdapter().getCount() == 1);

		shadowOf(list).performItemClick(0);
		assertTrue(picker.isFinishing());
		// The picked row's colleague id comes back in the result under EXTRA_COLLEAGUE_ID.
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(2, shadowOf(picker).getResultIntent().getIntExtra(AppConstants.EXTRA_COLLEAGUE_ID, -1));
	}
}
