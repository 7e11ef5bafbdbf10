/*
 * Runs the app once on a new game server whose port the system picks, with the app pointed at it
 * through the codebusters.server property. It builds the launch intent's activity, and the screen
 * that activity starts if it starts one, then prints that screen's visible views. The server stops
 * in finally, even when a launch throws.
 */
package com.velravia.codebusters.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host here (Robolectric stands for the phone): starts the game server
 * stand-in on 127.0.0.1, points the app at it, launches the manifest's launcher activity and
 * prints the screen that shows. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		GameServer server = GameServer.start(0);
		System.setProperty("codebusters.server", server.baseUrl());
		try {
			Context context = RuntimeEnvironment.getApplication();
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			// Loads the class named in the intent, so any launcher activity is built without being
			// named here.
			Activity launcher = Robolectric.buildActivity(Activity.class.getClassLoader()
					.loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
			Activity shown = launcher;
			Intent next = shadowOf(launcher).getNextStartedActivity();
			// Only one forward is followed; a screen that this second one starts is not built.
			if (next != null)
				shown = Robolectric.buildActivity(Activity.class.getClassLoader()
						.loadClass(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			System.out.println("Screen: " + shown.getClass().getSimpleName());
			print(shown.getWindow().getDecorView(), "  ");
		} finally {
			server.stop();
		}
	}

	private static void print(View view, String indent) {
		// An invisible view hides its whole subtree, even children that are marked visible.
		if (view.getVisibility() != View.VISIBLE)
			return;
		String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		// Views with neither id nor text print nothing, but their children are still visited one
		// level deeper.
		if (!id.isEmpty() || !text.isEmpty())
			System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
