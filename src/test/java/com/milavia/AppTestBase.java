/*
 * Shared set-up for the app's Robolectric tests. Before each test, BackendServer and TwitterServer
 * start on port 0, so each gets a free port, and their base URLs are put into system properties.
 * The Services singleton is then cleared. After each test, Services is closed and both servers
 * stop. The helpers follow the app's own path: startApp builds MainActivity and its Home tab
 * child, openLogin builds the LoginActivity that MainActivity asked for, and login fills it,
 * submits it and feeds the result back. waitUntil and press drain the main looper, where
 * background results and dialog clicks arrive.
 */
package com.milavia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.milavia.library.services.Services;
import com.milavia.provider.R;
import com.milavia.provider.activities.HomeActivity;
import com.milavia.provider.activities.LoginActivity;
import com.milavia.provider.activities.MainActivity;
import com.milavia.standin.BackendServer;
import com.milavia.standin.TwitterServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/**
 * Starts the backend and Twitter stand-ins on free ports, points the app at them, and does the
 * host's part that Robolectric's TabHost leaves out: starting tab children with their parent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
	protected BackendServer _server;
	protected TwitterServer _twitter;
	protected MainActivity _main;
	protected HomeActivity _home;

	@Before
	public void startServers() throws Exception
	{
		_server = BackendServer.start(0, null);
		_twitter = TwitterServer.start(0);
		System.setProperty("milavia.webservices.url", _server.getBaseUrl());
		System.setProperty("milavia.twitter.url", _twitter.getBaseUrl());
		// Cleared only after the URLs are set, so an instance left over from an earlier test is
		// not reused with old addresses.
		Services.clearInstance();
	}

	@After
	public void stopServers()
	{
		Services.getInstance().close();
		_server.stop();
		_twitter.stop();
	}

	/** Runs the main looper until the condition holds (background tasks post back to it). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception
	{
		// Gives a 15-second deadline. The looper is drained before every check, so work posted by
		// background tasks has run before the condition is read.
		long end = System.currentTimeMillis() + 15000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			// Fails the test once the deadline has passed. The 20 ms sleep gives background
			// threads time between drains.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Presses a dialog button; the dialog hands the press to its listener through the main looper. */
	public static void press(AlertDialog dialog, int button)
	{
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static <T extends Activity> T startChild(Class<T> cls, Activity parent)
	{
		// The intent uses the parent as its context. The parent is set on the shadow before setup,
		// so the child's create already sees getParent().
		ActivityController<T> controller = Robolectric.buildActivity(cls, new Intent(parent, cls));
		shadowOf(controller.get()).setParent(parent);
		return controller.setup().get();
	}

	/** MainActivity's start, with its Home tab running: the login screen is then requested. */
	protected void startApp()
	{
		_main = Robolectric.buildActivity(MainActivity.class).setup().get();
		_home = startChild(HomeActivity.class, _main);
	}

	/** Opens the login screen that the start requested. */
	protected LoginActivity openLogin()
	{
		// Takes the next request recorded on MainActivity. Each call consumes one request, so
		// calling it again reads a later one.
		Intent login = shadowOf(_main).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(LoginActivity.class, login).setup().get();
	}

	/** Logs in from the start (made here unless made already) and hands the result to MainActivity. */
	protected void login(String email, String password)
	{
		// Reuses an app the test has already started. Otherwise it starts one here, which also
		// makes the login request that openLogin reads.
		if (_main == null)
			startApp();
		LoginActivity login = openLogin();
		((EditText)login.findViewById(R.id.login_main_email)).setText(email);
		((EditText)login.findViewById(R.id.login_main_password)).setText(password);
		login.findViewById(R.id.login_main_login).performClick();
		// Passes back the login's result code and intent as a delivered result. The login's own
		// intent identifies which request this answers.
		shadowOf(_main).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
	}
}
