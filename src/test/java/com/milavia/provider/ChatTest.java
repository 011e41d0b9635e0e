/*
 * Drives AskActivity, the provider's chat screen, with the provider logged in through the app and
 * the clients' side sent by separate ServerApiJson clients at the test server's base URL. Most
 * tests start with openChatsWithAQuestion, which logs in, starts the activity under _main and
 * waits for one question to arrive. pick then selects that question through the picker dialog.
 * Later steps read the screen through text, shownMessages and tabBadge and check the server
 * through clientView. Anything that depends on the app's poll is wrapped in waitUntil. Dialogs are
 * reached as ShadowAlertDialog's latest one, so every step must open its dialog before reading it.
 */
package com.milavia.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.milavia.AppTestBase;
import com.milavia.library.models.ApiResult;
import com.milavia.library.models.ChatModel;
import com.milavia.library.models.ChatQuestion;
import com.milavia.library.server.api.ServerApiJson;
import com.milavia.library.services.Services;
import com.milavia.provider.activities.AskActivity;
import com.milavia.provider.datamanagers.ProviderChatDataManager;
import com.milavia.provider.datamanagers.ProviderProfileDataManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/** The Activity tab (AskActivity) against the backend stand-in; the client's side is played through the client app's calls. */
public class ChatTest extends AppTestBase
{
	/**
	 * Set by each test or by openChatsWithAQuestion; text, openPicker, pick, compose and openMenu
	 * all read it, so they only work once it is started.
	 */
	AskActivity _ask;

	@Test
	public void aClientsNewQuestionReachesTheProvider() throws Exception
	{
		login("anna.carter@example.com", "secret1");
		int first = ask(101, "I have had a cough since Monday.");
		// The Activity tab is not open yet: the poll itself raises the tab's badge.
		waitUntil(() -> "1".equals(tabBadge()));
		_ask = startChild(AskActivity.class, _main);
		// The chats label carries the number of questions the provider holds: one question reads
		// "(1) Chats".
		waitUntil(() -> text(R.id.activity_layout_chats_text).equals("(1) Chats"));
		assertEquals("1", text(R.id.activity_layout_chats_badge_count));

		// Someone answers the first one (now open), and a second client asks: the new one comes first.
		clientApi().insertOrOpenChat(null, 101, 1, "Any fever?", ChatModel.SendByProvider, first);
		int second = ask(102, "My blood pressure is 150/95.");
		// The count of 3 is two unread items on the first question (its opening message and the
		// reply, shown as "(2)" on its row) plus one for the new question.
		waitUntil(() -> text(R.id.activity_layout_chats_text).equals("(2) Chats") && "3".equals(tabBadge()));
		assertEquals("3", text(R.id.activity_layout_chats_badge_count));
		ListView picker = openPicker();
		assertEquals(2, picker.getAdapter().getCount());
		View row = picker.getAdapter().getView(0, null, picker);
		// Row 0 is the second question, so the newer question is listed first.
		assertEquals(second, ((ChatQuestion)picker.getAdapter().getItem(0)).quesId);
		assertEquals("Frank Moss", rowText(row, R.id.provider_chat_picker_row_user));
		assertEquals(_ask.getString(R.string.provider_new_chat), rowText(row, R.id.provider_chat_picker_row_status_lbl));
		assertEquals("My blood pressure is 150/95.", rowText(row, R.id.provider_chat_picker_row_question));
		row = picker.getAdapter().getView(1, null, picker);
		assertEquals("Eve Lane", rowText(row, R.id.provider_chat_picker_row_user));
		// Once a reply exists, the first question's status label reads open instead of new.
		assertEquals(_ask.getString(R.string.open), rowText(row, R.id.provider_chat_picker_row_status_lbl));
		assertEquals("(2)", rowText(row, R.id.provider_chat_picker_row_new));
	}

	@Test
	public void pickingAConversationShowsItAndClearsItsUnreadCount() throws Exception
	{
		int q = openChatsWithAQuestion();
		waitUntil(() -> "1".equals(tabBadge()));
		pick(q);
		assertEquals("Eve Lane", text(R.id.activity_layout_user));
		// The date line shows the question's startChat exactly as the server returns it to a
		// client.
		assertEquals(clientView(q).startChat, text(R.id.activity_layout_date));
		// While the question has not been grabbed, the note shows the new-chat label in
		// parentheses.
		assertEquals("(" + _ask.getString(R.string.provider_new_chat) + ")", text(R.id.activity_layout_note));
		assertEquals(Arrays.asList("I have had a cough since Monday."), shownMessages());
		// Picking clears the question's unread count in the activity at once; the tab badge
		// follows only on a later update, hence the wait. tabBadge reports a hidden badge as
		// empty.
		assertEquals("0", text(R.id.activity_layout_chats_badge_count));
		waitUntil(() -> "".equals(tabBadge()));
	}

	@Test
	public void grabbingANewQuestionMakesItActive() throws Exception
	{
		int q = openChatsWithAQuestion();
		pick(q);
		TextView action = (TextView)_ask.findViewById(R.id.activity_layout_answered);
		// An ungrabbed question's action button offers to grab it. The click changes the status on
		// the server and also leaves the accepted message as the question's last chat.
		assertEquals(_ask.getString(R.string.grap_question), action.getText().toString());
		action.performClick();
		waitUntil(() -> clientView(q).quesStatus == ChatQuestion.ChatQuestionStatusActive);
		assertEquals(_ask.getString(R.string.question_accepted), lastMessage(clientView(q)));
		// The next poll brings the new status: no note, and the button now closes the question.
		waitUntil(() -> action.getText().toString().equals(_ask.getString(R.string.prov_close_question)));
		assertEquals("", text(R.id.activity_layout_note));
	}

	@Test
	public void sendDeliversTheTypedTextAndAnEmptyTextNothing() throws Exception
	{
		int q = openChatsWithAQuestion();
		pick(q);
		// The neutral button sends. With no text nothing goes out, which the count of two below
		// proves: the question plus the one real reply.
		press(compose(""), AlertDialog.BUTTON_NEUTRAL);
		press(compose("Drink plenty of water."), AlertDialog.BUTTON_NEUTRAL);
		// The compose field is cleared at once on sending, before the message appears in the list.
		assertEquals("", text(R.id.activity_layout_chat_text));
		waitUntil(() -> shownMessages().size() == 2);
		assertEquals("Drink plenty of water.", shownMessages().get(1));
		ChatQuestion seen = clientView(q);
		assertEquals(2, seen.chats.size());
		assertEquals("Drink plenty of water.", lastMessage(seen));
	}

	@Test
	public void cannedPickerAppendsTheCheckedResponsesOneALine() throws Exception
	{
		int q = openChatsWithAQuestion();
		// The responses are put straight into the data manager, so the canned picker reads them
		// without the Canned tab; row 0 is the first added and row 1 the second.
		ProviderProfileDataManager profile = (ProviderProfileDataManager)Services.getInstance().getDataManager("ProviderProfileDataManager");
		profile.insertMyCanned("Rest for two days.");
		profile.insertMyCanned("Call me if the fever rises.");
		pick(q);
		// The positive button keeps the typed text in the compose field without sending, so the
		// canned lines are appended to it.
		press(compose("Hello."), AlertDialog.BUTTON_POSITIVE);
		openMenu();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// An approved provider's menu has five items, and item 0 opens the canned response list.
		assertEquals(5, menu.getListView().getAdapter().getCount());
		shadowOf(menu).clickOnItem(0);
		AlertDialog canned = ShadowAlertDialog.getLatestAlertDialog();
		// Checked responses are added one per line in the order of the taps, not in list order:
		// tapping row 1 and then row 0 puts the second response before the first.
		shadowOf(canned).clickOnItem(1);
		shadowOf(canned).clickOnItem(0);
		assertEquals("Hello.\nCall me if the fever rises.\nRest for two days.", text(R.id.activity_layout_chat_text));
		// Tapping a checked row again unchecks it and removes only its line, leaving the others as
		// they were.
		shadowOf(canned).clickOnItem(1);
		assertEquals("Hello.\nRest for two days.", text(R.id.activity_layout_chat_text));
	}

	@Test
	public void aPhotoFromTheCameraOrTheGalleryIsUploadedAndSent() throws Exception
	{
		int q = openChatsWithAQuestion();
		// With no conversation picked, a photo goes to no one.
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		// The same photo intent is used again below. This first delivery must add nothing, which
		// the later wait for exactly three chats confirms: the question, the camera photo and the
		// gallery photo.
		shadowOf(_ask).callOnActivityResult(AskActivity.TAKE_PICTURE_ACTIVITY, Activity.RESULT_OK, photo);
		pick(q);
		_ask.findViewById(R.id.activity_layout_bottom_camera_img).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The camera is started for a result from _main, the tab host, so its intent is read from
		// _main's shadow and not from the child activity.
		Intent camera = shadowOf(_main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A cancelled camera sends nothing.
		shadowOf(_ask).callOnActivityResult(AskActivity.TAKE_PICTURE_ACTIVITY, Activity.RESULT_CANCELED, null);
		shadowOf(_ask).callOnActivityResult(AskActivity.TAKE_PICTURE_ACTIVITY, Activity.RESULT_OK, photo);
		// An uploaded photo is sent as a link starting with "upload/"; download fetches it back
		// from the same server to show that the file arrived.
		waitUntil(() -> lastMessage(clientView(q)).startsWith("upload/"));
		assertTrue(download(lastMessage(clientView(q))).length > 0);

		// A content address that the media store does not answer sends nothing.
		Intent chosen = new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"));
		shadowOf(_ask).callOnActivityResult(AskActivity.PICK_PICTURE_ACTIVITY, Activity.RESULT_OK, chosen);

		// The gallery hands back a content address whose file is uploaded as it is.
		File picked = File.createTempFile("picked", ".jpg");
		byte[] bytes = "a picture from the gallery".getBytes("ISO-8859-1");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			out.write(bytes);
		}
		// Registering Gallery under the media store authority makes the same content address
		// resolve to the temporary file's path, so the very intent that sent nothing above now
		// sends.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery(picked.getAbsolutePath()));
		_ask.findViewById(R.id.activity_layout_bottom_camera_img).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(_main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(_ask).callOnActivityResult(AskActivity.PICK_PICTURE_ACTIVITY, Activity.RESULT_OK, chosen);
		waitUntil(() -> clientView(q).chats.size() == 3);
		// The gallery file is uploaded byte for byte: the downloaded bytes equal those written.
		assertTrue(Arrays.equals(bytes, download(lastMessage(clientView(q)))));

		// The message list shows both links as pictures.
		waitUntil(() -> shownMessages().size() == 3);
		ListView list = (ListView)_ask.findViewById(R.id.activity_layout_listview);
		// Row 2 is the gallery photo; a link message is drawn as an image with its text view gone.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.chat_layout_img).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.chat_layout_text).getVisibility());
	}

	@Test
	public void closingWithADiagnosisEndsTheQuestion() throws Exception
	{
		int q = openChatsWithAQuestion();
		pick(q);
		TextView action = (TextView)_ask.findViewById(R.id.activity_layout_answered);
		// The first click grabs the question. Only after the poll relabels the button does a
		// second click open the close dialog.
		action.performClick();
		waitUntil(() -> action.getText().toString().equals(_ask.getString(R.string.prov_close_question)));
		action.performClick();
		AlertDialog close = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(_ask.getString(R.string.provider_close_title), shadowOf(close).getTitle().toString());
		((EditText)close.findViewById(R.id.dialog_field_1)).setText("Viral bronchitis: rest and fluids.");
		press(close, AlertDialog.BUTTON_POSITIVE);
		// Closing posts the diagnosis as the last message and sets the closed status. The closed
		// question then leaves the picker, the chats count and the header.
		waitUntil(() -> clientView(q).quesStatus == ChatQuestion.ChatQuestionStatusClosed);
		assertEquals("Viral bronchitis: rest and fluids.", lastMessage(clientView(q)));
		waitUntil(() -> text(R.id.activity_layout_chats_text).equals("(0) Chats"));
		assertEquals("", text(R.id.activity_layout_user));
		assertEquals(0, openPicker().getAdapter().getCount());
		// The server's refusal to close a question it does not hold reaches the caller.
		assertFalse(Services.getInstance().getApi().closeChat(q + 100));
	}

	@Test
	public void backAsksToExitAndConfirmingClosesTheAppAndStopsThePoll() throws Exception
	{
		login("anna.carter@example.com", "secret1");
		_ask = startChild(AskActivity.class, _main);
		ProviderChatDataManager chats = (ProviderChatDataManager)Services.getInstance().getDataManager("ProviderChatDataManager");
		// onKeyDown consumes Back and shows the exit dialog instead of leaving the tab.
		assertTrue(_ask.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(_ask.getString(R.string.exit_blurb), shadowOf(exit).getMessage().toString());
		// The negative button only dismisses: the host activity goes on, and so does the chat
		// poll.
		press(exit, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(_main.isFinishing());
		assertTrue(pollRunning(chats));

		_ask.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Confirming finishes _main and clears the data manager's timer, so no poll outlives the
		// app.
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(_main.isFinishing());
		assertFalse(pollRunning(chats));
	}

	@Test
	public void onlyAnApprovedProviderGetsTheMenu() throws Exception
	{
		// This account is not HR approved, so the menu button shows a message dialog without a
		// list instead of the menu.
		login("carla.mendes@example.com", "secret3");
		_ask = startChild(AskActivity.class, _main);
		openMenu();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Your account is waiting for HR approval.", shadowOf(shown).getMessage().toString());
		assertNull(shown.getListView());
	}

	// ---------------------------------------------------------------- helpers

	/** Anna logged in from the start with the Activity tab open, and a question from Eve on it. */
	int openChatsWithAQuestion() throws Exception
	{
		login("anna.carter@example.com", "secret1");
		_ask = startChild(AskActivity.class, _main);
		// The question is asked after the activity starts, so it arrives through the activity's
		// poll and not through its first load.
		int q = ask(101, "I have had a cough since Monday.");
		waitUntil(() -> text(R.id.activity_layout_chats_text).equals("(1) Chats"));
		return q;
	}

	ServerApiJson clientApi()
	{
		// Separate from the API that Services holds; it plays the client's side against the same
		// server the app uses.
		return new ServerApiJson(_server.getBaseUrl());
	}

	/** A client's new question, as the client app sends it to the provider it was given. */
	int ask(int userId, String text)
	{
		// A last argument of -1 opens a new question, addressed to provider 1, the account these
		// tests log in as.
		ApiResult r = clientApi().insertOrOpenChat2(null, userId, 1, text, ChatModel.SendByClient, -1);
		assertTrue(r.success);
		// The new question's id comes back as an Integer in data.
		return (Integer)r.data;
	}

	/** The question as the client app polls it. */
	ChatQuestion clientView(int quesId)
	{
		return clientApi().getChatById(quesId);
	}

	static String lastMessage(ChatQuestion question)
	{
		// A question with no chats gives an empty text rather than an index error, so waitUntil
		// conditions can call this before any message exists.
		return question.chats.isEmpty() ? "" : question.chats.get(question.chats.size() - 1).description;
	}

	byte[] download(String link) throws Exception
	{
		// Upload links are relative, so they are resolved against the server's base URL.
		try (InputStream in = new URL(_server.getBaseUrl() + link).openStream()) {
			return in.readAllBytes();
		}
	}

	String tabBadge()
	{
		// The Activity tab's indicator view is found in _main's TabHost by the tab's label used as
		// its tag.
		View tab = shadowOf(shadowOf(_main.getTabHost()).getSpecByTag(_main.getString(R.string.activity))).getIndicatorAsView();
		View badge = tab.findViewById(R.id.tab_badge_layout);
		// A hidden badge reads as empty, whatever number its text view still holds.
		return badge.getVisibility() == View.VISIBLE ? rowText(tab, R.id.tab_badge_count) : "";
	}

	String text(int id)
	{
		return rowText(_ask.getWindow().getDecorView(), id);
	}

	static String rowText(View v, int id)
	{
		return ((TextView)v.findViewById(id)).getText().toString();
	}

	ListView openPicker()
	{
		_ask.findViewById(R.id.activity_layout_chats).performClick();
		return (ListView)ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.provider_chat_picker_layout_list);
	}

	void pick(int quesId)
	{
		ListView list = openPicker();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((ChatQuestion)list.getAdapter().getItem(i)).quesId == quesId) {
				// The click goes by position alone, with no row view.
				list.performItemClick(null, i, i);
				return;
			}
		fail("question " + quesId + " is not in the picker");
	}

	List<String> shownMessages()
	{
		ListView list = (ListView)_ask.findViewById(R.id.activity_layout_listview);
		String[] texts = new String[list.getAdapter().getCount()];
		for (int i = 0; i < texts.length; i++)
			texts[i] = ((ChatModel)list.getAdapter().getItem(i)).description;
		return Arrays.asList(texts);
	}

	/** Taps the compose area and types the text into its dialog. */
	AlertDialog compose(String text)
	{
		// Text is not typed into the compose area directly: tapping the focus_hack view opens a
		// dialog, and its first field takes the text.
		_ask.findViewById(R.id.activity_layout_focus_hack).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText)dialog.findViewById(R.id.dialog_field_1)).setText(text);
		return dialog;
	}

	void openMenu()
	{
		_ask.getToolbars().get(AskActivity.MenuButtonId).view.performClick();
	}

	static boolean pollRunning(ProviderChatDataManager chats) throws Exception
	{
		// _chatTimer is private, so it is read by reflection; a non-null timer counts as a running
		// poll.
		Field timer = ProviderChatDataManager.class.getDeclaredField("_chatTimer");
		timer.setAccessible(true);
		return timer.get(chats) != null;
	}

	/** The media store's answer for a picked picture: its file path. */
	static class Gallery extends ContentProvider
	{
		final String _path;

		Gallery(String path)
		{
			_path = path;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			// Every query gets one row whose DATA column holds the file path, whatever address,
			// projection or selection is asked for.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { _path });
			return cursor;
		}

		@Override
		public boolean onCreate()
		{
			// Returning true lets the provider be registered; the writing methods below change
			// nothing.
			return true;
		}

		@Override
		public String getType(Uri uri)
		{
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args)
		{
			return 0;
		}
	}
}
