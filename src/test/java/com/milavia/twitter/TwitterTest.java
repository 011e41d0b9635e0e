/*
 * Robolectric tests of the Twitter share screen and of TwitterConnect. They cover signing in
 * through the dialog, the 140-character counter and cut-off, posting, closing without a post,
 * reusing a stored account and retrying after a failed sign-in. They also cover posting before any
 * sign-in and keeping the text when a post fails. Most tests log in, reach TwitterActivity through
 * openFromShare and fill the dialog with signIn. Those helpers and many assertions read the latest
 * dialog or toast that Robolectric recorded, so each step must come after the one that shows it.
 * Posted statuses are read back from _twitter.
 */
package com.milavia.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.milavia.AppTestBase;
import com.milavia.library.activities.TwitterActivity;
import com.milavia.provider.activities.HomeActivity;
import com.milavia.provider.activities.StatusActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

public class TwitterTest extends AppTestBase
{
	/** Opens Home → Share → Twitter as a signed-in provider does. */
	private TwitterActivity openFromShare()
	{
		// Starts StatusActivity under _home and selects its tab before pressing Share.
		// clickOnItem(2) picks the third entry of the share list, counting from zero. The started
		// intent is read from _main's shadow and built with setup(), which runs the activity
		// through create, start and resume.
		startChild(StatusActivity.class, _home);
		_home.getTabHost().setCurrentTabByTag(_home.getString(com.milavia.provider.R.string.tab_status));
		_home.getToolbars().get(HomeActivity.ShareButtonId).view.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		return Robolectric.buildActivity(TwitterActivity.class, shadowOf(_main).getNextStartedActivity()).setup().get();
	}

	/** Fills the sign-in dialog that is showing and presses its button. */
	private static Dialog signIn(String user, String password)
	{
		// Asserts the latest dialog is still showing, so a stale, dismissed dialog fails here
		// instead of silently taking the input. The dialog is returned so callers can wait for it
		// to close.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((EditText)dialog.findViewById(R.id.twitter_layout_username)).setText(user);
		((EditText)dialog.findViewById(R.id.twitter_layout_password)).setText(password);
		dialog.findViewById(R.id.twitter_layout_update_btn).performClick();
		return dialog;
	}

	@Test
	public void shareTwitterSignsInCountsAndPosts() throws Exception
	{
		login("anna.carter@example.com", "secret1");
		TwitterActivity twitter = openFromShare();
		TextView username = (TextView)twitter.findViewById(R.id.twitter_main_username);
		signIn("anna", "pw");
		waitUntil(() -> "anna".equals(username.getText().toString()));
		assertEquals("Connected to Twitter as anna", ShadowToast.getTextOfLatestToast());

		EditText status = (EditText)twitter.findViewById(R.id.twitter_main_status);
		TextView counter = (TextView)twitter.findViewById(R.id.twitter_main_counter);
		status.setText("Hello from the clinic");
		// The counter shows what is left of 140: the 21 characters typed leave 119.
		assertEquals("119", counter.getText().toString());
		// 15 copies of ten digits make 150 characters. The field keeps the first 140, and the
		// counter reaches 0.
		String longText = String.join("", Collections.nCopies(15, "0123456789"));
		status.setText(longText);
		assertEquals(longText.substring(0, 140), status.getText().toString());
		assertEquals("0", counter.getText().toString());

		twitter.findViewById(R.id.twitter_main_update).performClick();
		// Only the cut 140-character text is posted, once, and the activity finishes after the
		// success toast.
		assertEquals(Arrays.asList(longText.substring(0, 140)), _twitter.getStatuses());
		assertEquals("Status updated", ShadowToast.getTextOfLatestToast());
		assertTrue(twitter.isFinishing());
	}

	@Test
	public void cancelClosesWithoutPosting() throws Exception
	{
		login("anna.carter@example.com", "secret1");
		TwitterActivity twitter = openFromShare();
		signIn("anna", "pw");
		// Waits for the sign-in dialog to close before typing, so the close button acts on a
		// signed-in screen. _twitter must then hold no status.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		((EditText)twitter.findViewById(R.id.twitter_main_status)).setText("Not this one");
		twitter.getToolbars().get(TwitterActivity.CloseButtonId).view.performClick();
		assertTrue(twitter.isFinishing());
		assertTrue(_twitter.getStatuses().isEmpty());
	}

	@Test
	public void storedAccountIsOfferedAndNoAsksToSignInAgain() throws Exception
	{
		login("anna.carter@example.com", "secret1");
		TwitterActivity first = openFromShare();
		Dialog firstSignIn = signIn("anna", "pw");
		waitUntil(() -> !firstSignIn.isShowing());
		first.finish();

		TwitterActivity next = Robolectric.buildActivity(TwitterActivity.class, new Intent(_main, TwitterActivity.class)).setup().get();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Use the following account: anna", shadowOf(ask).getMessage().toString());
		assertEquals("anna", ((TextView)next.findViewById(R.id.twitter_main_username)).getText().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idles the main looper so the work posted by the No button runs before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", ((TextView)next.findViewById(R.id.twitter_main_username)).getText().toString());
		Dialog again = ShadowDialog.getLatestDialog();
		assertTrue(again != firstSignIn && again.isShowing());
		assertTrue(again.findViewById(R.id.twitter_layout_username) != null);
	}

	@Test
	public void failedSignInToastsAndAsksOnceMore() throws Exception
	{
		login("anna.carter@example.com", "secret1");
		TwitterActivity twitter = openFromShare();
		Dialog refused = signIn("", "");
		waitUntil(() -> !refused.isShowing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Twitter connection failed: "));
		int shown = ShadowDialog.getShownDialogs().size();
		Dialog again = ShadowDialog.getLatestDialog();
		assertTrue(again != refused && again.isShowing());
		waitUntil(() -> true);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		assertEquals("", ((TextView)twitter.findViewById(R.id.twitter_main_username)).getText().toString());

		signIn("anna", "pw");
		waitUntil(() -> "Connected to Twitter as anna".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void updateWithoutAccountSignsInFirstAndAFailedPostKeepsTheText() throws Exception
	{
		login("anna.carter@example.com", "secret1");
		TwitterActivity twitter = openFromShare();
		ShadowDialog.getLatestDialog().cancel();
		EditText status = (EditText)twitter.findViewById(R.id.twitter_main_status);
		status.setText("Clinic open late");
		twitter.findViewById(R.id.twitter_main_update).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(twitter.getString(R.string.twitter_not_authenticated), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		signIn("anna", "pw");
		waitUntil(() -> twitter.isFinishing());
		assertEquals(Arrays.asList("Clinic open late"), _twitter.getStatuses());

		TwitterActivity next = Robolectric.buildActivity(TwitterActivity.class, new Intent(_main, TwitterActivity.class)).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		_twitter.stop();
		EditText nextStatus = (EditText)next.findViewById(R.id.twitter_main_status);
		nextStatus.setText("Lost post");
		next.findViewById(R.id.twitter_main_update).performClick();
		assertFalse(next.isFinishing());
		assertEquals("Lost post", nextStatus.getText().toString());
	}

	@Test
	public void twitterConnectSignsInOnOpenAndPostsOnUpdate() throws Exception
	{
		TwitterConnect connect = Robolectric.buildActivity(TwitterConnect.class).setup().get();
		signIn("ben", "pw");
		waitUntil(() -> "Connected to Twitter as ben".equals(ShadowToast.getTextOfLatestToast()));
		((EditText)connect.findViewById(R.id.twitter_main_status)).setText("Open for questions");
		connect.findViewById(R.id.twitter_main_update).performClick();
		waitUntil(() -> _twitter.getStatuses().contains("Open for questions"));
	}
}
