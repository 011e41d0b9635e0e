/*
 * Runs the provider app's AskActivity against the test server. The screen under test is driven by
 * clicks, while the other party, a client or the colleague provider, acts through direct
 * ServerApiJson calls. openAsk must run first in every test: it creates _api, makes providers 1
 * and 2 colleagues, logs in and starts the activity under _main. The app learns of server-side
 * changes by polling, so every screen check after such a change goes through waitUntil. The
 * helpers open the toolbar menu, pick a conversation or a colleague, and answer the latest alert
 * dialog after checking its exact message.
 */
package com.milavia.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.milavia.AppTestBase;
import com.milavia.library.models.ApiResult;
import com.milavia.library.models.ChatModel;
import com.milavia.library.models.ChatQuestion;
import com.milavia.library.server.api.ServerApiJson;
import com.milavia.provider.activities.AskActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Hashtable;

/** Chats with a colleague: opinion, referral, transfer, flag, and closes from the other side. */
public class ChatColleagueTest extends AppTestBase
{
	/**
	 * The test's own API client; it is null until openAsk runs.
	 */
	ServerApiJson _api;
	AskActivity _ask;

	/** Logs the provider in from the start, makes providers 1 and 2 colleagues, opens the Activity tab. */
	void openAsk(String email, String password) throws Exception
	{
		_api = new ServerApiJson(_server.getBaseUrl());
		// The colleague pickers used below assert exactly one entry, which is this link between
		// providers 1 and 2.
		assertTrue(_api.insertMyColleague(1, 2));
		login(email, password);
		_ask = startChild(AskActivity.class, _main);
	}

	/** A client's new question, posted as the client app does; it goes to an online provider (or to docId). */
	int clientAsks(int userId, int docId, String text)
	{
		// The first and last arguments are null and -1 for a new question. result.data holds the
		// new question id as an Integer.
		ApiResult result = _api.insertOrOpenChat2(null, userId, docId, text, ChatModel.SendByClient, -1);
		assertTrue(result.success);
		return (Integer)result.data;
	}

	String text(int id)
	{
		return ((TextView)_ask.findViewById(id)).getText().toString();
	}

	/** The open threads a provider's app would get from its poll. */
	Hashtable<Integer, ChatQuestion> openFor(int docId)
	{
		// The map is keyed by question id, which is why the tests look threads up with get(q) and
		// containsKey.
		return _api.getAllOpenChatsWithChatsDoc(docId);
	}

	/** Menu in the toolbar, then the item with this label. */
	void menu(int label)
	{
		_ask.getToolbars().get(AskActivity.MenuButtonId).view.performClick();
		clickItem(ShadowAlertDialog.getLatestAlertDialog(), _ask.getString(label));
	}

	static void clickItem(AlertDialog dialog, String label)
	{
		ListView list = dialog.getListView();
		// Items are matched on their toString text.
		for (int i = 0; i < list.getAdapter().getCount(); ++i)
			if (list.getAdapter().getItem(i).toString().equals(label)) {
				shadowOf(dialog).clickOnItem(i);
				return;
			}
		// Reaching here means no label matched, so the test fails with the missing label rather
		// than clicking the wrong item.
		throw new AssertionError("no item " + label);
	}

	/** Answers the latest dialog, which must be showing this message, with this button. */
	static void answer(String message, int button)
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The message must match exactly, which ties each answer to the dialog the test expects.
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		press(dialog, button);
	}

	/** The conversation picker, then the question with this id once the poll has brought it. */
	void pick(int quesId) throws Exception
	{
		_ask.findViewById(R.id.activity_layout_chats).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = (ListView)dialog.findViewById(R.id.provider_chat_picker_layout_list);
		// The picker fills in from the poll, so this waits until the question appears; the
		// position is then looked up again before the click.
		waitUntil(() -> position(list, quesId) >= 0);
		int at = position(list, quesId);
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
		// Picking a question closes the picker.
		assertFalse(dialog.isShowing());
	}

	static int position(ListView list, int quesId)
	{
		for (int i = 0; i < list.getAdapter().getCount(); ++i)
			if (((ChatQuestion)list.getAdapter().getItem(i)).quesId == quesId)
				return i;
		// -1 means the question is not listed yet, which keeps the waitUntil in pick looping.
		return -1;
	}

	/** The texts of the messages the screen lists for the current question. */
	String messages()
	{
		ListView list = (ListView)_ask.findViewById(R.id.activity_layout_listview);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); ++i)
			b.append(((ChatModel)list.getAdapter().getItem(i)).description).append('\n');
		return b.toString();
	}

	static ChatQuestion only(Hashtable<Integer, ChatQuestion> chats)
	{
		// Fails unless exactly one thread is open, then returns that thread.
		assertEquals(1, chats.size());
		return chats.values().iterator().next();
	}

	/** Waits for the colleague picker that the menu item opens, and picks the only colleague there. */
	void pickColleague() throws Exception
	{
		// The picker can be replaced while it loads, so this waits until the latest dialog is both
		// showing and holds the colleague list.
		waitUntil(() -> ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.colleagues_picker_layout_list) != null);
		Dialog colleagues = ShadowDialog.getLatestDialog();
		ListView list = (ListView)colleagues.findViewById(R.id.colleagues_picker_layout_list);
		assertEquals(1, list.getAdapter().getCount());
		// The only colleague is at position 0; no row view is needed.
		list.performItemClick(null, 0, 0);
		assertFalse(colleagues.isShowing());
	}

	void waitForNote(int note) throws Exception
	{
		// A note of 0 means no note and expects empty text; otherwise the label is wrapped in
		// parentheses.
		String expected = note == 0 ? "" : "(" + _ask.getString(note) + ")";
		waitUntil(() -> text(R.id.activity_layout_note).equals(expected));
	}

	@Test
	public void opinionGoesToTheColleagueBothReplyAndTheOwnerClosesIt() throws Exception
	{
		openAsk("anna.carter@example.com", "secret1");
		menu(R.string.opinion);
		pickColleague();

		// Ben's app gets an opinion thread from Anna with her request.
		waitUntil(() -> openFor(2).size() == 1);
		ChatQuestion thread = only(openFor(2));
		assertEquals(ChatQuestion.ChatQuestionTypeOpinion, thread.type);
		assertEquals("Anna Carter", thread.name);
		// The thread's first message is the opinion-request blurb string.
		assertEquals(_ask.getString(R.string.request_opinion_blurb), thread.chats.get(0).description);

		// Ben replies; Anna sees it and answers.
		assertEquals(thread.quesId, _api.insertOrOpenOpinion(2, 1, "Looks like a viral rash.", thread.quesId));
		pick(thread.quesId);
		assertEquals("Ben Okafor", text(R.id.activity_layout_user));
		waitUntil(() -> messages().contains("Looks like a viral rash."));
		((TextView)_ask.findViewById(R.id.activity_layout_chat_text)).setText("Thanks, I agree.");
		_ask.findViewById(R.id.activity_layout_send).performClick();
		// Three messages are expected: the request, the colleague's reply and the answer sent from
		// the screen.
		waitUntil(() -> only(openFor(2)).chats.size() == 3);
		assertEquals("Thanks, I agree.", only(openFor(2)).chats.get(2).description);
		waitUntil(() -> messages().contains("Thanks, I agree."));

		// Anna closes the thread: it leaves her list and is closed for Ben.
		_ask.findViewById(R.id.activity_layout_answered).performClick();
		// Confirming the close dialog clears the header.
		answer(_ask.getString(R.string.provider_close_title), AlertDialog.BUTTON_POSITIVE);
		assertEquals("", text(R.id.activity_layout_user));
		waitUntil(() -> text(R.id.activity_layout_chats_text).startsWith("(0)"));
		assertEquals(0, openFor(1).size());
		// The thread drops out of provider 1's open list but stays in provider 2's, with closed
		// status.
		assertEquals(ChatQuestion.ChatQuestionStatusClosed, only(openFor(2)).quesStatus);
	}

	@Test
	public void anOpinionClosedByTheOtherSideClearsTheHeaderWithANotice() throws Exception
	{
		openAsk("ben.okafor@example.com", "secret2");
		// With -1, the opinion is a new thread from provider 1 to provider 2, and its id is
		// returned.
		int thread = _api.insertOrOpenOpinion(1, 2, "Could you please look at this ECG?", -1);
		pick(thread);
		assertEquals("Anna Carter", text(R.id.activity_layout_user));
		waitUntil(() -> messages().contains("Could you please look at this ECG?"));

		assertTrue(_api.closeOpinion(1, thread));
		waitUntil(() -> text(R.id.activity_layout_user).isEmpty());
		// Once the other side closes the thread, the message list is empty as well as the header.
		assertEquals("", messages());
		answer(_ask.getString(R.string.close_chat_message), AlertDialog.BUTTON_POSITIVE);
		// The app's acknowledgement (closechat.php) takes it off the open list.
		waitUntil(() -> text(R.id.activity_layout_chats_text).startsWith("(0)"));
		assertEquals(0, openFor(2).size());
	}

	@Test
	public void referralIsAcceptedOrRejectedAndTheOwnerConfirms() throws Exception
	{
		openAsk("anna.carter@example.com", "secret1");
		int knee = clientAsks(101, -1, "My knee hurts.");
		int dizzy = clientAsks(102, -1, "I feel dizzy.");
		// Both questions go through the same referral steps: pick it, refer it, wait for the
		// awaiting note, and confirm the referral dialog.
		for (int q : new int[] { knee, dizzy }) {
			pick(q);
			menu(R.string.referral);
			pickColleague();
			waitForNote(R.string.awaiting_response);
			answer(_ask.getString(R.string.refering_to), AlertDialog.BUTTON_POSITIVE);
			// On provider 2's side, the question has Refer status and referralId 2.
			ChatQuestion referred = openFor(2).get(q);
			assertEquals(ChatQuestion.ChatQuestionStatusRefer, referred.quesStatus);
			assertEquals(2, referred.referralId);
		}

		// Ben rejects the dizzy question: Anna confirms and has it back.
		_api.referReject(dizzy, 2, 1);
		waitForNote(R.string.referral_rejected);
		_ask.findViewById(R.id.activity_layout_answered).performClick();
		answer(_ask.getString(R.string.referral_rejected), AlertDialog.BUTTON_POSITIVE);
		// After the confirmation, the note is cleared.
		waitForNote(0);
		assertEquals(ChatQuestion.ChatQuestionStatusActive, openFor(1).get(dizzy).quesStatus);
		// The rejected question is no longer in provider 2's list.
		assertFalse(openFor(2).containsKey(dizzy));

		// Ben accepts the knee question: the ids swap, Anna confirms and it is Ben's.
		_api.referAccept(knee, 2, 1);
		// The knee question is picked again so that it becomes the current one on screen.
		pick(knee);
		waitForNote(R.string.accepted);
		_ask.findViewById(R.id.activity_layout_answered).performClick();
		answer(_ask.getString(R.string.referring_accept_blub), AlertDialog.BUTTON_POSITIVE);
		// The remaining open question is the rejected one, which is back with provider 1.
		waitUntil(() -> text(R.id.activity_layout_chats_text).startsWith("(1)"));
		assertEquals("", text(R.id.activity_layout_user));
		assertFalse(openFor(1).containsKey(knee));
		assertEquals(ChatQuestion.ChatQuestionStatusActive, openFor(2).get(knee).quesStatus);
		// The accepted question now has docId 2.
		assertEquals(2, openFor(2).get(knee).docId);
	}

	@Test
	public void theReferredColleagueAcceptsOneAndRejectsAnother() throws Exception
	{
		openAsk("ben.okafor@example.com", "secret2");
		// Both questions go to provider 1 directly; the API then refers them to provider 2, who is
		// logged in here.
		int knee = clientAsks(101, 1, "My knee hurts.");
		int dizzy = clientAsks(102, 1, "I feel dizzy.");
		_api.refer(knee, 2);
		_api.refer(dizzy, 2);

		pick(knee);
		assertEquals("(" + _ask.getString(R.string.referred) + ")", text(R.id.activity_layout_note));
		// For a referred question, the answered button shows the accept/reject label.
		assertEquals(_ask.getString(R.string.accept_reject), text(R.id.activity_layout_answered));
		_ask.findViewById(R.id.activity_layout_answered).performClick();
		// The positive button accepts the referral.
		answer(_ask.getString(R.string.referring_blub), AlertDialog.BUTTON_POSITIVE);
		waitUntil(() -> openFor(1).get(knee).quesStatus == ChatQuestion.ChatQuestionStatusReferAccepted);
		// After acceptance, docId and referralId are swapped, to 2 and 1.
		assertEquals(2, openFor(1).get(knee).docId);
		assertEquals(1, openFor(1).get(knee).referralId);
		waitForNote(0);

		pick(dizzy);
		// The focus_hack view opens the same accept/reject dialog, and here the negative button
		// rejects.
		_ask.findViewById(R.id.activity_layout_focus_hack).performClick();
		answer(_ask.getString(R.string.referring_blub), AlertDialog.BUTTON_NEGATIVE);
		waitUntil(() -> openFor(1).get(dizzy).quesStatus == ChatQuestion.ChatQuestionStatusReferRejected);
		// Rejecting the referral clears the header.
		waitUntil(() -> text(R.id.activity_layout_user).isEmpty());

		// Anna confirms the accepted one: it is Ben's active question.
		_api.referAcceptConfirm(knee, 1, 2);
		pick(knee);
		// Once the referral is confirmed, the answered button becomes the close-question button.
		waitUntil(() -> text(R.id.activity_layout_answered).equals(_ask.getString(R.string.prov_close_question)));
		assertEquals("(1) " + _ask.getString(R.string.chats), text(R.id.activity_layout_chats_text));
	}

	@Test
	public void transferShowsTheServersOutcome() throws Exception
	{
		openAsk("anna.carter@example.com", "secret1");
		int q = clientAsks(101, -1, "My knee hurts.");
		pick(q);
		menu(R.string.transfer);
		// The transfer result comes from the server, so this waits for the alert showing the
		// transfered message.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& _ask.getString(R.string.transfered).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertEquals(ChatQuestion.ChatQuestionStatusDocTransfer, openFor(2).get(q).quesStatus);
		// The transferred question has status DocTransfer with provider 2 and leaves provider 1's
		// list.
		waitUntil(() -> text(R.id.activity_layout_chats_text).startsWith("(0)"));
	}

	@Test
	public void flagShowsTheServersMessageEvenForQuestionOne() throws Exception
	{
		openAsk("anna.carter@example.com", "secret1");
		int q = clientAsks(101, -1, "Buy cheap pills here!");
		// On a fresh server the first question gets id 1, and flagging is checked for that id.
		assertEquals(1, q);
		pick(q);
		// The first flag and the repeat give different server messages; each is shown in an alert
		// titled "Flagged".
		for (String message : new String[] { "This conversation has been flagged for review.", "This conversation was already flagged for review." }) {
			menu(R.string.flag_conversation);
			answer(_ask.getString(R.string.flag_blurb), AlertDialog.BUTTON_POSITIVE);
			waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
					&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
			assertEquals("Flagged", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
			answer(message, AlertDialog.BUTTON_POSITIVE);
		}
	}

	@Test
	public void aQuestionTheClientClosesShowsTheClientClosedNote() throws Exception
	{
		openAsk("anna.carter@example.com", "secret1");
		int q = clientAsks(101, -1, "My knee hurts.");
		pick(q);
		// The client asks to close the question; the note then changes on the provider's screen.
		assertTrue(_api.requestCloseChat(q, true));
		waitForNote(R.string.client_request_close);
		// The focus_hack view opens the dialog that goes with the client-closed note.
		_ask.findViewById(R.id.activity_layout_focus_hack).performClick();
		answer(_ask.getString(R.string.client_request_closed_provider_blurb), AlertDialog.BUTTON_POSITIVE);
	}
}
