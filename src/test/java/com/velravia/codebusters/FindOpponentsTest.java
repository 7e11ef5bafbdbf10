/*
 * Drives the screens for finding an opponent under Robolectric against the server each test starts
 * through server(), and checks both what the screens show and what the server then holds. Each
 * test registers fresh players with uniqueName, reads list rows with rows, taps them with tapRow,
 * and waits on results with waitFor instead of asserting at once. The three Facebook tests share
 * openFacebookFriends, which fills the fields with a player, two friends and their Facebook ids
 * and writes the friend graph the friends screen shows. Server failures are forced inside
 * brokenServer blocks, and each test checks that the alert appears and that the same action
 * succeeds once the block has closed.
 */
package com.velravia.codebusters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.Facebook;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.velravia.codebusters.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FindOpponentsTest {
	/**
	 * Set by openFacebookFriends: the player (me), a friend who plays (bob) and one who does not
	 * (cid), with names, server ids and Facebook ids as decimal strings; the first test declares
	 * its own local bobName instead.
	 */
	private String meId, meName, meFb, bobId, bobName, bobFb, cidName, cidFb;

	@Before
	public void setUp() {
		server();
	}

	/** The names the list's laid-out rows show, top to bottom. */
	private static List<String> rows(Activity a) {
		// populateItems lays the adapter's items out as child views; without it the list has no
		// children to read, and only laid-out children end up in the result.
		ListView list = a.findViewById(android.R.id.list);
		shadowOf(list).populateItems();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
		return names;
	}

	private static void tapRow(Activity a, int position) {
		ListView list = a.findViewById(android.R.id.list);
		shadowOf(list).populateItems();
		// The position doubles as a child index, which holds only while the list's first child is
		// item 0.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	/**
	 * Depth-first search of the view tree for a TextView whose whole text equals the string; a
	 * partial match does not count.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (shows(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}

	private static boolean posted(String target, String... parts) {
		// Iterates under the list's own monitor, so the loop does not run while another holder of
		// that monitor adds a post.
		synchronized (Facebook.posts) {
			for (String[] post : Facebook.posts)
				if (post[0].equals(target) && List.of(parts).stream().allMatch(post[1]::contains))
					return true;
		}
		return false;
	}

	@Test
	public void searchListsMatchingPlayersAndTheInviteShowsOnTheGamesList() throws Exception {
		String stem = uniqueName("sam");
		String bobName = stem + "bob";
		register(bobName);
		register(uniqueName("zed"));
		logIn(register(stem + "me"), stem + "me");
		ActivityController<CodeBustersActivity> main = Robolectric.buildActivity(CodeBustersActivity.class).setup();
		waitFor("the games list", () -> true);

		main.get().findViewById(R.id.newUsernameButton).performClick();
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		CBSearchPlayer search = Robolectric.buildActivity(CBSearchPlayer.class, next).setup().get();
		((EditText) search.findViewById(R.id.searchField)).setText(stem.substring(2));
		search.findViewById(R.id.searchButton).performClick();
		// The query is the stem without its first two characters, which both bob's and the
		// searcher's names contain, so a result of only bob shows the searching player is left
		// out.
		waitFor("the matching players", () -> rows(search).equals(List.of(bobName)));
		// Inside this block server calls fail, so the repeated search and the invite tap must each
		// raise the connection alert, and the failed search must keep the earlier rows.
		try (AutoCloseable broken = brokenServer(null)) {
			search.findViewById(R.id.searchButton).performClick();
			waitFor("the search's server alert", () -> alertSays("Please make sure you're connected to the internet"));
			assertEquals(List.of(bobName), rows(search));
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
			tapRow(search, 0);
			waitFor("the invite's server alert", () -> alertSays("Please make sure you're connected to the internet"));
		}

		// With the server working again, the same tap sends the invite and closes the search
		// screen.
		tapRow(search, 0);
		waitFor("the search screen to close", search::isFinishing);
		// Takes the main screen through stop and restart, as when the search screen closes over
		// it, so it can show the new invite to bob as waiting.
		main.pause().stop().restart().resume();
		ListView games = main.get().findViewById(android.R.id.list);
		waitFor("the sent invite on the games list", () -> {
			// Repopulated on every poll so that rows added after the reload are laid out before
			// they are searched.
			shadowOf(games).populateItems();
			return shows(games, bobName) && shows(games, "Waiting...");
		});
	}

	/** A player with a Facebook friend who has the app (bob) and one who has not (cid), on the friends screen. */
	private CBSearchFacebook openFacebookFriends(boolean bobOnServer) throws IOException {
		meName = uniqueName("fay");
		meId = register(meName);
		bobName = uniqueName("bob");
		bobId = register(bobName);
		cidName = uniqueName("cid");
		// Consecutive nanoTime values keep the three Facebook ids distinct, e.g. n = 5000 gives
		// 5000, 5001 and 5002.
		long n = System.nanoTime();
		meFb = "" + n;
		bobFb = "" + (n + 1);
		cidFb = "" + (n + 2);
		// When set, the server links bob's Facebook id to his account; the false case checks the
		// error when it has no such link.
		if (bobOnServer)
			call("setFacebookUID", "fbID", bobFb, "userid", bobId);
		Path graph = Files.createTempFile("graph", ".json");
		graph.toFile().deleteOnExit();
		// has_app is true for bob and false for cid, which decides which of the screen's two lists
		// each friend shows in.
		Files.writeString(graph, "{\"me\": {\"id\": \"" + meFb + "\", \"name\": \"" + meName + "\"}, \"friends\": ["
				+ "{\"uid\": \"" + bobFb + "\", \"name\": \"" + bobName + "\", \"pic_small\": null, \"has_app\": true},"
				+ "{\"uid\": \"" + cidFb + "\", \"name\": \"" + cidName + "\", \"pic_small\": \"\", \"has_app\": false}]}");
		// Must be set before the screen is built below, since it names the graph file that
		// screen's friends come from.
		System.setProperty("facebook.graph", graph.toString());
		logIn(meId, meName);
		CBSearchFacebook screen = Robolectric.buildActivity(CBSearchFacebook.class).setup().get();
		// Only bob is listed at first; cid appears only after the invite button switches lists.
		waitFor("the friends who play", () -> rows(screen).equals(List.of(bobName)));
		return screen;
	}

	@Test
	public void facebookFriendWhoPlaysIsChallenged() throws Exception {
		CBSearchFacebook screen = openFacebookFriends(true);
		// With the server down the challenge tap only raises the alert and leaves the screen open
		// for the retry.
		try (AutoCloseable broken = brokenServer(null)) {
			tapRow(screen, 0);
			waitFor("the server alert", () -> alertSays("Please make sure you're connected to the internet"));
		}
		// Another player's challenge to my Facebook id only gets an id back once the server links
		// that id to me, which this test never does itself, so this waits for that link before the
		// real tap.
		String danId = register(uniqueName("dan"));
		waitFor("the server to hold my Facebook id",
				() -> attr(call("createCoupleFacebook", "startuser", danId, "fbID", meFb), "id") != null);

		tapRow(screen, 0);
		waitFor("the friends screen to close", screen::isFinishing);
		String bobGames = call("getCouples", "id", bobId);
		// Bob's matches must now include one started by me; on failure the message shows the whole
		// reply.
		assertTrue(bobGames, bobGames.contains("<startuser userid=\"" + meId + "\""));
	}

	@Test
	public void challengingAFriendTheServerDoesNotKnowShowsItsErrorAndStays() throws IOException {
		CBSearchFacebook screen = openFacebookFriends(false);
		// The expected text is the server's own reply to the same request, so the test does not
		// depend on its wording.
		String expected = attr(call("createCoupleFacebook", "startuser", meId, "fbID", bobFb), "error");
		tapRow(screen, 0);
		waitFor("the error alert", () -> alertSays(expected));
		assertFalse(screen.isFinishing());
		// The failed challenge created no match for bob.
		assertFalse(call("getCouples", "id", bobId).contains("<Couple"));
	}

	@Test
	public void facebookFriendWhoDoesNotPlayIsInvitedOnTheirWallAndShareGoesOnMine() throws IOException {
		CBSearchFacebook screen = openFacebookFriends(true);
		// Switches the list to friends without the app, so cid is the only row.
		screen.findViewById(R.id.inviteButton).performClick();
		waitFor("the friends to invite", () -> rows(screen).equals(List.of(cidName)));

		tapRow(screen, 0);
		// The invite goes to cid's wall, greets cid by name and carries my name.
		waitFor("the invite on the friend's wall", () -> posted(cidFb, "Hey " + cidName + "!", meName));
		screen.findViewById(R.id.shareButton).performClick();
		// Sharing posts to the "me" target rather than a friend, and the screen stays open
		// afterwards.
		waitFor("the challenge on my wall", () -> posted("me", "Challenge me", meName));
		assertFalse(screen.isFinishing());
	}
}
