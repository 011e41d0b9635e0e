/*
 * Drives the provider app's login against the test server and checks both outcomes. A good login
 * must leave the main activity running, sign in the profile, start chat polling and reach the home
 * toolbar. After a service teardown and restart, the e-mail must still be prefilled. A wrong
 * password must keep the login screen open, with the server's message in a dialog.
 */
package com.milavia.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.milavia.AppTestBase;
import com.milavia.library.server.api.ServerApiJson;
import com.milavia.library.services.Services;
import com.milavia.provider.activities.HomeActivity;
import com.milavia.provider.activities.LoginActivity;
import com.milavia.provider.activities.StatusActivity;
import com.milavia.provider.datamanagers.ProviderChatDataManager;
import com.milavia.provider.datamanagers.ProviderProfileDataManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends AppTestBase
{
	@Test
	public void goodLoginStaysOnTheTabsAndRemembersTheEmail() throws Exception
	{
		startApp();
		// The status tab is opened and selected before logging in, so the later isFinishing check
		// shows the login returns to the tabs instead of closing them.
		startChild(StatusActivity.class, _home);
		_home.getTabHost().setCurrentTabByTag(_home.getString(R.string.tab_status));
		login("anna.carter@example.com", "secret1");
		assertFalse(_main.isFinishing());
		ProviderProfileDataManager profile = (ProviderProfileDataManager)Services.getInstance().getDataManager("ProviderProfileDataManager");
		assertTrue(profile.isAuthenticated());
		assertEquals("Anna", profile.getProfile().firstName);
		// Polling has started: a client's question reaches the chat manager with no screen open.
		ProviderChatDataManager chats = (ProviderChatDataManager)Services.getInstance().getDataManager("ProviderChatDataManager");
		// The question is inserted through a separate ServerApiJson client that never touches the
		// app, so only the app's own polling can bring it into chats; waitUntil covers that
		// delayed arrival.
		new ServerApiJson(_server.getBaseUrl()).insertOrOpenChat2(null, 101, -1, "Is a fever of 39 serious?", "client", -1);
		waitUntil(() -> chats.getAllQuestions().size() == 1);
		// EventLogin reaches Home: the Upgrade item turns to Premium for this premium account.
		waitUntil(() -> _home.getToolbars().get(HomeActivity.UpgradeButtonId).title.getText().toString().equals(_home.getString(R.string.premium)));

		// Closing and then clearing the services drops every in-memory login, so the e-mail shown
		// after the next startApp must have outlived them.
		Services.getInstance().close();
		Services.clearInstance();
		startApp();
		LoginActivity next = openLogin();
		assertEquals("anna.carter@example.com", ((EditText)next.findViewById(R.id.login_main_email)).getText().toString());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage()
	{
		startApp();
		LoginActivity login = openLogin();
		((EditText)login.findViewById(R.id.login_main_email)).setText("anna.carter@example.com");
		((EditText)login.findViewById(R.id.login_main_password)).setText("wrong1");
		login.findViewById(R.id.login_main_login).performClick();
		assertFalse(login.isFinishing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("The password is not correct.", shadowOf(dialog).getMessage().toString());
	}
}
