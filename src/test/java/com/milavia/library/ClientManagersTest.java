/*
 * Exercises the library's client-side data managers against BackendServer through Services.
 * startClient opens Services with the application context, registers the profile, chat and
 * question managers under the keys the lookups below use, and builds a
 * ViewAnimatorStandardActivity for dialogs. restartClient closes Services and repeats this, so
 * reads after a restart show only what survived: kept locally or held by the server. Asynchronous
 * calls go through call, which drains the main looper until the listener reports. Dialog flows are
 * driven with fillDialog, press and nextDialog.
 */
package com.milavia.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.milavia.AppTestBase;
import com.milavia.library.activities.ViewAnimatorStandardActivity;
import com.milavia.library.datamanagers.ChatDataManager;
import com.milavia.library.datamanagers.ClientProfileDataManager;
import com.milavia.library.datamanagers.QuestionDataManager;
import com.milavia.library.datamanagers.CustomParams;
import com.milavia.library.models.ApiResult;
import com.milavia.library.models.ChatModel;
import com.milavia.library.models.ChatQuestion;
import com.milavia.library.models.ChatRequest;
import com.milavia.library.models.HighScore;
import com.milavia.library.models.Question;
import com.milavia.library.models.Score;
import com.milavia.library.server.api.IServerApi;
import com.milavia.library.models.ClientProfile;
import com.milavia.library.models.DocDetails;
import com.milavia.library.models.LoginResult;
import com.milavia.library.models.RegisterResult;
import com.milavia.library.services.EventsConstants;
import com.milavia.library.services.Services;
import com.milavia.library.tasks.TaskCompleteListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.function.Consumer;

/**
 * The library's client-side managers as the client app uses them: Services opened with a context,
 * the managers registered under the names the library looks them up by, and one of the library's
 * screens current, since SimpleTask shows its progress dialog there.
 */
public class ClientManagersTest extends AppTestBase
{
	/**
	 * The application context that Services and the managers are built from. It is set again by
	 * every startClient.
	 */
	Context _ctx;
	/**
	 * The library screen passed to calls that show dialogs. It is rebuilt by every startClient.
	 */
	ViewAnimatorStandardActivity _screen;

	/** The client app's start (helper of this class). */
	void startClient()
	{
		_ctx = RuntimeEnvironment.getApplication();
		Services services = Services.getInstance(_ctx);
		services.setDisplayMetrics(_ctx.getResources().getDisplayMetrics());
		// Registered under the literal key that client() casts from. The other two managers use
		// their TAG constants, which chat() and the trivia test look up.
		services.registerDataManager("ClientProfileDataManager", new ClientProfileDataManager(_ctx, services.getApi()));
		services.registerDataManager(ChatDataManager.TAG, new ChatDataManager(_ctx, services.getApi()));
		services.registerDataManager(QuestionDataManager.TAG, new QuestionDataManager(_ctx, services.getApi()));
		_screen = Robolectric.buildActivity(ViewAnimatorStandardActivity.class).setup().get();
	}

	void restartClient()
	{
		// After the close, the managers are built afresh. Later assertions therefore read only
		// what was persisted or what the server returns.
		Services.getInstance().close();
		startClient();
	}

	static ClientProfileDataManager client()
	{
		return (ClientProfileDataManager)Services.getInstance().getDataManager("ClientProfileDataManager");
	}

	/** Runs a manager call that reports through a TaskCompleteListener and returns what it reported. */
	static Object call(Consumer<TaskCompleteListener> call) throws Exception
	{
		// One-element arrays let the anonymous listener write results, because captured locals
		// must be effectively final.
		final Object[] result = new Object[1];
		final boolean[] done = {false};
		call.accept(new TaskCompleteListener()
		{
			@Override
			public void onComplete(Object data)
			{
				result[0] = data;
				done[0] = true;
			}
		});
		// The listener runs on the main looper, which waitUntil drains. The wait ends on done, not
		// on the result, so a null report is still returned.
		waitUntil(() -> done[0]);
		return result[0];
	}

	/** A full registration from a new device. */
	static ClientProfile signUp(String name, String email, String password) throws Exception
	{
		ClientProfile profile = new ClientProfile();
		profile.Name = name;
		profile.Email = email;
		profile.Password = password;
		// The test stops here unless registration succeeds, before anything later relies on the
		// user.
		assertTrue(((RegisterResult)call(l -> client().createUser(profile, l))).registered);
		return profile;
	}

	static AlertDialog fillDialog(String first, String second)
	{
		// The newest dialog is the input dialog just opened. If either field id is missing, the
		// casts and setText fail.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		((EditText)dialog.findViewById(R.id.dialog_field_1)).setText(first);
		((EditText)dialog.findViewById(R.id.dialog_field_2)).setText(second);
		// press drains the looper, so the dialog's listener, and any dialog it opens, has run by
		// the time this returns.
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		return dialog;
	}

	/** Waits for the next dialog after the given one, past SimpleTask's progress dialog. */
	static AlertDialog nextDialog(AlertDialog previous) throws Exception
	{
		// ProgressDialog extends AlertDialog, so getLatestAlertDialog can return SimpleTask's
		// progress dialog. The instanceof check skips it, and the identity check skips the dialog
		// just answered.
		waitUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != previous && !(d instanceof ProgressDialog) && d.isShowing();
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String text(AlertDialog dialog, int id)
	{
		return ((TextView)dialog.findViewById(id)).getText().toString();
	}

	// ------------------------------------------------------------ ClientProfileDataManager

	@Test
	public void quickThenFullRegistrationIsKeptInTheLocalFile() throws Exception
	{
		startClient();
		final Object[] quick = new Object[1];
		// The listener receives the RegisterResult of the quick two-field registration of name and
		// e-mail.
		client().doAuth(_screen, "Tell us who you are", data -> quick[0] = data);
		fillDialog("Gina Hall", "gina.hall@example.com");
		waitUntil(() -> quick[0] != null);
		RegisterResult result = (RegisterResult)quick[0];
		assertTrue(result.registered);
		assertEquals(result.id, client().getUserId());
		assertEquals("gina.hall@example.com", client().getUserEmail());
		// The quick registration is a profile; the full one adds the password.
		assertTrue(client().isProfileSet());

		// The profile kept from the quick registration is extended with a password and phone
		// number and sent as a full registration. The server keeps the same user id.
		ClientProfile profile = client().getProfile(_screen);
		profile.Password = "garden7";
		profile.Phone = "646-555-0303";
		RegisterResult full = (RegisterResult)call(l -> client().createUser(profile, l));
		assertTrue(full.registered);
		assertEquals(result.id, full.id);
		assertTrue(client().isProfileSet());

		// After the restart, the name and phone come from what the manager kept. clientLogin
		// returns its result directly and checks the new password against the server.
		restartClient();
		ClientProfile kept = client().getProfile(_ctx);
		assertEquals(result.id, kept.UserId);
		assertEquals("Gina Hall", kept.Name);
		assertEquals("646-555-0303", kept.Phone);
		assertTrue(client().isProfileSet());
		assertTrue(client().clientLogin("gina.hall@example.com", "garden7").authenticated);
	}

	@Test
	public void registrationShowsEmptyFieldsAndTheServersRefusals() throws Exception
	{
		startClient();
		final Object[] quick = new Object[1];
		client().doAuth(_screen, "", data -> quick[0] = data);
		// An empty second field does not submit. A new dialog opens with per-field errors: none
		// under the filled field and "empty" under the blank one.
		AlertDialog first = fillDialog("Gina Hall", "");
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again != first && again.isShowing());
		assertEquals("", text(again, R.id.dialog_field_1_error));
		assertEquals("empty", text(again, R.id.dialog_field_2_error));

		// An e-mail the server already has is refused with a message dialog. Its OK leads back to
		// an input dialog, and no user id is stored, so getUserId stays -1.
		fillDialog("Eve Twin", "eve.lane@example.com");
		AlertDialog refused = nextDialog(again);
		assertEquals("This e-mail address is already registered.", shadowOf(refused).getMessage().toString());
		press(refused, AlertDialog.BUTTON_POSITIVE);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_field_1) != null);
		assertEquals(-1, client().getUserId());

		// A three-character password fails the server's rule. The result carries a non-zero status
		// and the rule's pattern in regex, and no profile is set.
		ClientProfile weak = new ClientProfile();
		weak.Name = "Hal Ives";
		weak.Email = "hal.ives@example.com";
		weak.Password = "abc";
		RegisterResult result = (RegisterResult)call(l -> client().createUser(weak, l));
		assertFalse(result.registered);
		assertEquals(1, result.status);
		assertFalse(result.regex.isEmpty());
		assertFalse(client().isProfileSet());
	}

	@Test
	public void loginAsksAgainAfterAWrongPassword() throws Exception
	{
		startClient();
		signUp("Gina Hall", "gina.hall@example.com", "garden7");
		final Object[] login = new Object[1];
		// With a user already stored, doAuth opens the login dialog with that user's e-mail filled
		// in.
		client().doAuth(_screen, "", data -> login[0] = data);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("gina.hall@example.com", ((EditText)dialog.findViewById(R.id.dialog_field_1)).getText().toString());

		// A wrong password brings a message dialog and leaves the user unauthenticated. OK returns
		// to the login dialog for another try.
		fillDialog("gina.hall@example.com", "garden8");
		AlertDialog wrong = nextDialog(dialog);
		assertEquals("The password is not correct.", shadowOf(wrong).getMessage().toString());
		assertFalse(client().isAuthenticated());
		press(wrong, AlertDialog.BUTTON_POSITIVE);

		fillDialog("gina.hall@example.com", "garden7");
		waitUntil(() -> login[0] != null);
		assertTrue(((LoginResult)login[0]).authenticated);
		assertTrue(client().isAuthenticated());
		// The stored user id must equal the id in the login result.
		assertEquals(client().getUserId(), client().getLoginResult().id);
	}

	@Test
	public void profileUpdateReachesTheServerAndTheFile() throws Exception
	{
		startClient();
		ClientProfile profile = signUp("Gina Hall", "gina.hall@example.com", "garden7");
		profile.Name = "Gina Hall-Moss";
		profile.Password = "orchard9";
		// updateUser reports Boolean.TRUE or Boolean.FALSE. The password change takes effect on
		// the server: the old password no longer logs in and the new one does.
		assertEquals(Boolean.TRUE, call(l -> client().updateUser(profile, l)));
		assertFalse(client().clientLogin("gina.hall@example.com", "garden7").authenticated);
		assertTrue(client().clientLogin("gina.hall@example.com", "orchard9").authenticated);

		// Moving to an e-mail that another account on the server already uses is refused with
		// FALSE.
		profile.Email = "eve.lane@example.com";
		assertEquals(Boolean.FALSE, call(l -> client().updateUser(profile, l)));

		// The accepted name change was kept locally and survives the restart.
		restartClient();
		assertEquals("Gina Hall-Moss", client().getProfile(_ctx).Name);
	}

	@Test
	public void passwordResetShowsTheServersMessage() throws Exception
	{
		startClient();
		// The result carries success, whether to show the message, and the server's own text. An
		// unknown address fails with a different text.
		ApiResult sent = (ApiResult)call(l -> client().resetPassword("eve.lane@example.com", l));
		assertTrue(sent.success && sent.showMessage);
		assertEquals("A link to reset your password was sent to eve.lane@example.com.", sent.message);

		ApiResult unknown = (ApiResult)call(l -> client().resetPassword("nobody@example.com", l));
		assertFalse(unknown.success);
		assertEquals("No account uses this e-mail address.", unknown.message);
	}

	@Test
	public void premiumIsSetOnTheServerAndKept() throws Exception
	{
		startClient();
		signUp("Gina Hall", "gina.hall@example.com", "garden7");
		assertFalse(client().isPremium());
		// The flag is set on the server and kept locally. After the restart, the manager still
		// reports it, and the login result carries it as the int 1.
		call(l -> client().setUserPremium(true, l));
		assertTrue(client().isPremium());

		restartClient();
		assertTrue(client().isPremium());
		assertEquals(1, client().clientLogin("gina.hall@example.com", "garden7").isPremium);
	}

	@Test
	public void myPhysiciansLoadAddAndRemove() throws Exception
	{
		startClient();
		signUp("Gina Hall", "gina.hall@example.com", "garden7");
		// A new user starts with an empty physician list.
		assertTrue(((ArrayList<?>)call(l -> client().loadMyPhysicians(l))).isEmpty());
		// The doctor is logged in through the API directly, which is why the first physician shows
		// as online below and the second as offline.
		api().docLogin("anna.carter@example.com", "secret1", "device-1");
		assertTrue(client().insertMyPhysician(1));
		assertTrue(client().insertMyPhysician(2));
		// Ids 1 and 2 are accepted and id 4 is refused.
		assertFalse(client().insertMyPhysician(4));

		restartClient();
		// After the restart, the list must be loaded from the server before getMyPhysicians
		// returns it.
		call(l -> client().loadMyPhysicians(l));
		ArrayList<DocDetails> mine = client().getMyPhysicians();
		assertEquals(2, mine.size());
		assertEquals("Anna", mine.get(0).firstName);
		assertEquals(DocDetails.StatusOnline, mine.get(0).Status);
		assertEquals(DocDetails.StatusOffLine, mine.get(1).Status);

		// A second removal of the same id reports false. The reload then leaves only physician 2.
		assertTrue(client().removeMyPhysician(1));
		assertFalse(client().removeMyPhysician(1));
		call(l -> client().loadMyPhysicians(l));
		assertEquals(1, client().getMyPhysicians().size());
		assertEquals(2, client().getMyPhysicians().get(0).docId);
	}

	// ------------------------------------------------------------ ChatDataManager

	static ChatDataManager chat()
	{
		return (ChatDataManager)Services.getInstance().getDataManager(ChatDataManager.TAG);
	}

	static IServerApi api()
	{
		return Services.getInstance().getApi();
	}

	/** Records what the chat poll reports to the client's screen (helper of this class). */
	static class ChatEvents implements ChatDataManager.IChatDataUpdateListener
	{
		/**
		 * Each field holds the last question its callback reported. Null means not reported yet,
		 * and the tests wait on that.
		 */
		ChatQuestion updated, transfer, response, providerClosed;

		public void onUpdated(ChatQuestion question)
		{
			updated = question;
		}

		/**
		 * New-doctor reports are not recorded by these tests.
		 */
		public void onNewDoctor(ChatRequest newDoc)
		{
		}

		public void onDocTransfer(ChatQuestion question)
		{
			transfer = question;
		}

		public void onDocResponse(ChatQuestion question)
		{
			response = question;
		}

		public void onProviderClosedChat(ChatQuestion question)
		{
			providerClosed = question;
		}
	}

	/**
	 * Sends the text as a question or follow-up without filters, requires success, and returns the
	 * question id carried in data.
	 */
	static int ask(String text) throws Exception
	{
		ApiResult asked = (ApiResult)call(l -> chat().insertOrOpenChat2(null, text, client().getUserId(), l));
		assertTrue(asked.success);
		return (Integer)asked.data;
	}

	/**
	 * A custom filter. As these tests use it, an empty string leaves that part out, so filter("",
	 * pin) filters by PIN alone.
	 */
	static CustomParams filter(String speciality, String pin)
	{
		CustomParams filters = new CustomParams();
		filters._isCustom = true;
		filters._speciality = speciality;
		filters._pin = pin;
		return filters;
	}

	@Test
	public void findADoctorWithAndWithoutFiltersAndAskHim() throws Exception
	{
		startClient();
		signUp("Gina Hall", "gina.hall@example.com", "garden7");
		// No doctor is logged in yet, so the request fails with the NoDocs status and the server's
		// message.
		ChatRequest none = (ChatRequest)call(l -> chat().getDoctorToChat(null, "", -1, l));
		assertFalse(none.success);
		assertEquals(ChatRequest.ChatRequestStatusNoDocs, none.status);
		assertEquals("No doctor is available right now.", none.message);

		api().docLogin("anna.carter@example.com", "secret1", "device-1");
		api().docLogin("ben.okafor@example.com", "secret2", "device-2");
		ChatRequest any = (ChatRequest)call(l -> chat().getDoctorToChat(null, "", -1, l));
		assertTrue(any.success);
		// With "1" as the string argument, the request offers doctor 2 instead of doctor 1.
		ChatRequest notAnna = (ChatRequest)call(l -> chat().getDoctorToChat(null, "1", -1, l));
		assertEquals(2, notAnna.docId);
		// The PIN filter selects doctor 1, and the result carries that doctor's price.
		ChatRequest byPin = (ChatRequest)call(l -> chat().getDoctorToChat(filter("", "4821"), "", -1, l));
		assertEquals(1, byPin.docId);
		assertEquals(25f, byPin.docPrice, 0);
		CustomParams cardiology = filter("3", "");
		ChatRequest cardiologist = (ChatRequest)call(l -> chat().getDoctorToChat(cardiology, "", -1, l));
		assertEquals(2, cardiologist.docId);

		// insertchat.php, to the doctor found and at his price
		Integer quesId = (Integer)call(l -> chat().insertOrOpenChat(cardiology, "My heart races at night.", cardiologist, client().getUserId(), l));
		ChatQuestion seen = api().getAllOpenChatsWithChatsDoc(2).get(quesId);
		assertEquals(ChatQuestion.ChatQuestionStatusNew, seen.quesStatus);
		assertEquals("My heart races at night.", seen.question);
		assertEquals("Gina Hall", seen.name);

		restartClient();
		// initialize restores the open chat with its id and fee from what was kept, and the poll
		// later makes it the current question.
		chat().initialize();
		assertEquals(quesId.intValue(), chat().getOpenChat().chat_quesId);
		assertEquals(30.0, chat().getOpenChat().fee, 0);
		waitUntil(() -> chat().getCurrQuestionId() == quesId);
	}

	@Test
	public void questionReachesTheProviderAndThePollBringsTheReply() throws Exception
	{
		startClient();
		signUp("Gina Hall", "gina.hall@example.com", "garden7");
		api().docLogin("anna.carter@example.com", "secret1", "device-1");
		ChatEvents events = new ChatEvents();
		chat().addUpdateListener(events);

		// a call without filters keeps none of the call before it
		CustomParams nobody = filter("", "0000");
		// The PIN filter matches no one, so both the request and the question sent with it fail.
		// An unfiltered request in between still finds doctor 1, so the earlier filter does not
		// stick.
		assertFalse(((ChatRequest)call(l -> chat().getDoctorToChat(nobody, "", -1, l))).success);
		assertEquals(1, ((ChatRequest)call(l -> chat().getDoctorToChat(null, "", -1, l))).docId);
		assertFalse(((ApiResult)call(l -> chat().insertOrOpenChat2(nobody, "Anyone?", client().getUserId(), l))).success);

		ApiResult asked = (ApiResult)call(l -> chat().insertOrOpenChat2(null, "I have a rash on my arm.", client().getUserId(), l));
		assertTrue(asked.success && asked.showMessage);
		assertEquals("Question sent", asked.title);
		int quesId = (Integer)asked.data;
		ChatQuestion seen = api().getAllOpenChatsWithChatsDoc(1).get(quesId);
		assertEquals(ChatQuestion.ChatQuestionStatusNew, seen.quesStatus);
		assertEquals("I have a rash on my arm.", seen.question);

		// The poll's first onUpdated makes the question current and brings its first message.
		waitUntil(() -> events.updated != null);
		assertEquals(quesId, chat().getCurrQuestionId());
		assertEquals(1, chat().getChats().size());

		// The badge counts what is not yet viewed; viewed, it is cleared, and the next message
		// counts again.
		final Integer[] badge = {null};
		// The badge count arrives as an event. The test waits for 1 unviewed message, sees
		// setViewed clear it to 0, and sees the provider's reply bring it back to 1.
		Services.getInstance().addEventListener(EventsConstants.EventsActivityBadgeUpdate, data -> badge[0] = (Integer)data);
		waitUntil(() -> Integer.valueOf(1).equals(badge[0]));
		chat().setViewed();
		waitUntil(() -> Integer.valueOf(0).equals(badge[0]));

		// A provider reply inserted straight into the server. The poll reports it through
		// onDocResponse and appends it as the second message.
		api().insertOrOpenChat(null, client().getUserId(), 1, "Since when?", ChatModel.SendByProvider, quesId);
		waitUntil(() -> Integer.valueOf(1).equals(badge[0]));
		waitUntil(() -> events.response != null);
		assertEquals(2, chat().getChats().size());
		assertEquals("Since when?", chat().getChats().get(1).description);
		assertEquals(1, chat().getCurrDocId());

		// A follow-up on an open question reuses its id. It moves the question to active on the
		// provider side and is stored as the third message.
		assertEquals(quesId, ask("Two days."));
		seen = api().getAllOpenChatsWithChatsDoc(1).get(quesId);
		assertEquals(ChatQuestion.ChatQuestionStatusActive, seen.quesStatus);
		assertEquals("Two days.", seen.chats.get(2).description);
	}

	@Test
	public void approvalFreePaymentClientCloseAndHistory() throws Exception
	{
		startClient();
		signUp("Gina Hall", "gina.hall@example.com", "garden7");
		api().docLogin("anna.carter@example.com", "secret1", "device-1");
		int quesId = ask("I have a rash on my arm.");
		api().insertOrOpenChat(null, client().getUserId(), 1, "Since when?", ChatModel.SendByProvider, quesId);

		// Approval uses the stored user and device ids. The free payment then reports the question
		// id.
		ApiResult approved = (ApiResult)call(l -> chat().approval(true, quesId, client().getUserId(), client().getUserDeviceId(), l));
		assertTrue(approved.success);
		assertEquals(quesId, call(l -> chat().doMakeFreePayment(quesId, l)));

		// The close asks the server only once the poll has the question.
		waitUntil(() -> chat().getChats().size() == 2);
		// Closing clears the current question id to -1 and leaves the question marked
		// client-closed on the server.
		chat().closeChat(true, true);
		assertEquals(-1, chat().getCurrQuestionId());
		assertEquals(ChatQuestion.ChatQuestionStatusClientClosed, api().getAllOpenChatsWithChatsDoc(1).get(quesId).quesStatus);

		@SuppressWarnings("unchecked")
		Hashtable<Integer, ChatQuestion> history = (Hashtable<Integer, ChatQuestion>)call(l -> chat().getAlldocChatWith(l));
		ChatQuestion past = history.get(quesId);
		assertEquals("Anna", past.docDetails.firstName);
		assertEquals(2, past.chats.size());
		assertEquals("Since when?", past.chats.get(1).description);
	}

	@Test
	public void pollReportsTransferAndProviderClose() throws Exception
	{
		startClient();
		signUp("Gina Hall", "gina.hall@example.com", "garden7");
		api().docLogin("anna.carter@example.com", "secret1", "device-1");
		ChatEvents events = new ChatEvents();
		chat().addUpdateListener(events);
		int quesId = ask("I have a rash on my arm.");
		waitUntil(() -> events.updated != null);

		// A second doctor logs in so the transfer has somewhere to go. The poll reports the new
		// doctor's details through onDocTransfer.
		api().docLogin("ben.okafor@example.com", "secret2", "device-2");
		assertTrue(api().transfer(quesId).success);
		waitUntil(() -> events.transfer != null);
		assertEquals("Ben", events.transfer.docDetails.firstName);

		// Doctor 2 answering closes the question, which the poll reports through
		// onProviderClosedChat with the Closed status.
		api().answerChatQuestion(2, quesId, "Contact dermatitis; use a mild cream.");
		waitUntil(() -> events.providerClosed != null);
		assertEquals(ChatQuestion.ChatQuestionStatusClosed, events.providerClosed.quesStatus);
	}

	// ------------------------------------------------------------ QuestionDataManager

	@Test
	public void triviaScoresAndHighScores() throws Exception
	{
		startClient();
		signUp("Gina Hall", "gina.hall@example.com", "garden7");
		int me = client().getUserId();
		QuestionDataManager quiz = (QuestionDataManager)Services.getInstance().getDataManager(QuestionDataManager.TAG);

		// The question manager's calls return their results directly, without listeners.
		Question first = quiz.getQuestion(me, 1);
		assertEquals("Which organ pumps blood through the body?", first.question);
		assertEquals("The heart", first.optionsOne);
		// The last argument marks the answer correct or wrong. One of each leaves one correct and
		// one wrong.
		quiz.answerQuestion(me, first.quesId, first.optionsOne, first.played, true);
		assertEquals(1, quiz.getScore(me).correct);

		// The next question differs from the first and is numbered 2.
		Question second = quiz.getQuestion(me, 1);
		assertTrue(second.quesId != first.quesId);
		assertEquals(2, second.number);
		quiz.answerQuestion(me, second.quesId, second.optionTwo, second.played, false);
		Score score = quiz.getScore(me);
		assertEquals(1, score.correct);
		assertEquals(1, score.wrong);

		// Two correct answers for user 101 put that user first with score "2". Ranks count from 1,
		// so the signed-up user is rank 2.
		quiz.answerQuestion(101, 3, "Vitamin D", 0, true);
		quiz.answerQuestion(101, 4, "No", 1, true);
		ArrayList<HighScore> best = quiz.getHighScores();
		assertEquals(2, best.size());
		assertEquals("Eve Lane", best.get(0).user);
		assertEquals("2", best.get(0).score);
		assertEquals(2, best.get(1).rank);
		assertEquals("Gina Hall", best.get(1).user);

		// Rules and rewards are fixed texts, checked by how they begin.
		assertTrue(quiz.getRules().startsWith("Answer one question at a time."));
		assertTrue(quiz.getRewards().startsWith("The month's best scorer"));
	}
}
