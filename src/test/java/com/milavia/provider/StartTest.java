/*
 * Robolectric tests of the provider app's launch and shutdown. The first starts the app and checks
 * that the login screen opens with an empty e-mail field and a visible password field. It then
 * presses Back and hands the login result to the main activity. The second starts the
 * user-inactivity thread, closes the services and lets the idle timeout pass, failing if that
 * thread throws.
 */
package com.milavia.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;

import com.milavia.AppTestBase;
import com.milavia.library.services.Services;
import com.milavia.provider.activities.LoginActivity;

import org.junit.Test;

public class StartTest extends AppTestBase
{
	@Test
	public void startShowsLoginAndBackClosesTheApp()
	{
		startApp();
		LoginActivity login = openLogin();
		EditText email = (EditText)login.findViewById(R.id.login_main_email);
		assertEquals("", email.getText().toString());
		assertTrue(login.findViewById(R.id.login_main_password).isShown());

		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
		// Back only sets RESULT_CANCELED on the login activity. The main activity finishes only
		// after receiveResult delivers that result to it.
		assertFalse(_main.isFinishing());
		shadowOf(_main).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertTrue(_main.isFinishing());
	}

	@Test
	public void theInactivityThreadEndsWhenTheServicesClose() throws Exception
	{
		startApp();
		Services services = Services.getInstance();
		final Throwable[] failed = {null};
		// An exception on the inactivity thread would not fail the test by itself, so the default
		// handler records it in failed[0] for the final assert.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failed[0] = e);
		services.startUserInactivityDetectThread();
		services.close();
		// Idle past the timeout once the handler is gone.
		services.setLastInteractionTime(0);
		// Gives the thread 1.5 s to see an interaction time far past any timeout after the
		// services are closed.
		Thread.sleep(1500);
		// Restores the default handler so later tests run without it.
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertNull(failed[0]);
	}
}
