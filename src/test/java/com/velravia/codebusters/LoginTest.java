/*
 * Tests logging in and registering under Robolectric against the server, reading results from the
 * app's "CodeBusters" preferences and from the latest alert. Screens are built from the intents
 * the previous screen starts, so each step checks which screen comes next before driving it.
 * Server errors are compared with the server's own reply to the same request rather than fixed
 * text.
 */
package com.velravia.codebusters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.velravia.codebusters.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() {
		server();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("CodeBusters", Context.MODE_PRIVATE);
	}

	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String alertMessage() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// null when no alert has been shown; otherwise the text of its message view.
		return alert == null ? null : ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void newUserRegistersAndEntersTheAppWithTheTutorial() {
		ActivityController<CodeBustersActivity> main = Robolectric.buildActivity(CodeBustersActivity.class).setup();
		// With no login saved, the main screen sends the user to the login screen first.
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(CBLoginScreen.class.getName(), next.getComponent().getClassName());

		CBLoginScreen login = Robolectric.buildActivity(CBLoginScreen.class, next).setup().get();
		login.findViewById(R.id.registerButton).performClick();
		next = shadowOf(login).getNextStartedActivity();
		assertEquals(CBRegisterScreen.class.getName(), next.getComponent().getClassName());

		CBRegisterScreen register = Robolectric.buildActivity(CBRegisterScreen.class, next).setup().get();
		String name = uniqueName("ann");
		type(register, R.id.nameText, name);
		type(register, R.id.passText, "secret");
		type(register, R.id.verifyText, "secret");
		type(register, R.id.mailText, name + "@mail.test");
		register.findViewById(R.id.registerButton).performClick();
		// Registering goes through the server, so the test waits for the screen to finish before
		// reading preferences.
		waitFor("the register screen to close", register::isFinishing);

		assertTrue(prefs().getBoolean("LoggedIn", false));
		assertEquals(name, prefs().getString("currentName", ""));
		// The stored ID must equal the id the server returns for logging in with the new name and
		// password.
		assertEquals(attr(call("login", "username", name, "password", "secret"), "id"), prefs().getString("ID", ""));

		// Restarting the main screen once logged in starts the tutorial for the new player.
		main.stop().restart();
		assertEquals(CBTutorial.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsTheServersErrorAndStays() {
		String name = uniqueName("bob");
		register(name);
		CBLoginScreen login = Robolectric.buildActivity(CBLoginScreen.class).setup().get();
		type(login, R.id.nameText, name);
		type(login, R.id.passText, "wrong");
		login.findViewById(R.id.playButton).performClick();
		String expected = attr(call("login", "username", name, "password", "wrong"), "error");
		// Waits for an exact match of the server's error text.
		waitFor("the error alert", () -> expected.equals(alertMessage()));
		assertFalse(login.isFinishing());
		// A failed login saves no logged-in state.
		assertFalse(prefs().getBoolean("LoggedIn", false));
	}

	@Test
	public void mismatchedPasswordsSendNothing() {
		CBRegisterScreen register = Robolectric.buildActivity(CBRegisterScreen.class).setup().get();
		String name = uniqueName("cid");
		type(register, R.id.nameText, name);
		type(register, R.id.passText, "one");
		type(register, R.id.verifyText, "two");
		type(register, R.id.mailText, name + "@mail.test");
		register.findViewById(R.id.registerButton).performClick();
		// Checked at once, with no wait, so the mismatch alert is raised by the screen without
		// waiting on the server.
		assertNotNull(alertMessage());
		assertFalse(register.isFinishing());
		// Logging in with the first password fails, so no account was made.
		assertNotNull(attr(call("login", "username", name, "password", "one"), "error"));
	}
}
