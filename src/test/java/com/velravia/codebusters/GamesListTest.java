/*
 * Tests the main games list under Robolectric against the server: each test builds players and
 * matches through direct server calls, opens the list as one player, and checks its rows or the
 * screens and server state its gestures lead to. The adapter yields one view at position 0 holding
 * every row in itemLayout plus the news text, so entries turns its children into a list of names,
 * using a bar's resource name for header and picture rows and the opponent's name for matches. row
 * finds a row by its tag, the string of its index in that list, and the touch helpers feed real
 * motion events so pull-to-refresh, long press and button hit testing run through the views' own
 * handling. Players are named uniquely and their server ids kept in ids, so each test sees only
 * its own matches.
 */
package com.velravia.codebusters;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.AdView;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.velravia.codebusters.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GamesListTest {
	/**
	 * Player name to server id, filled by player(); id() gives null for a name not registered
	 * through player().
	 */
	private final Map<String, String> ids = new HashMap<>();

	@Before
	public void setUp() {
		server();
	}

	private String player(String prefix) {
		String name = uniqueName(prefix);
		ids.put(name, register(name));
		return name;
	}

	private String id(String name) {
		return ids.get(name);
	}

	/** The active game of a player's only match. */
	private String gameOf(String name) {
		// Reads the GameID attribute of the player's couples reply, which for a player with one
		// match is that match's current game.
		return attr(call("getCouples", "id", id(name)), "GameID");
	}

	/** Plays games of a match, each solved at the first guess, starting from the given game. */
	private static void play(String couple, String game, int games) {
		for (int i = 0; i < games; i++) {
			call("uploadSolution", "gameID", game, "solution", "1234");
			call("playGuess", "gameID", game, "step", "1", "guess", "1234");
			// Each pass plays the game id carried in and hands the next game the server creates to
			// the following pass, so games = 0 plays nothing.
			game = attr(call("createNewGame", "coupleID", couple), "id");
		}
	}

	/** Logs the player in and opens the games list once it has loaded. */
	private CodeBustersActivity open(String name) {
		logIn(id(name), name);
		CodeBustersActivity a = Robolectric.buildActivity(CodeBustersActivity.class).setup().get();
		// Rows are read only once the adapter is set, so later reads do not see a list that has
		// not loaded.
		waitFor("the games list", () -> a.getListAdapter() != null);
		return a;
	}

	private static ViewGroup list(CodeBustersActivity a) {
		// The whole list is the one view at adapter position 0, asked for with no view to reuse on
		// every call, so reads reflect the latest data.
		return (ViewGroup) a.getListAdapter().getView(0, null, a.getListView());
	}

	/** Each row of the list: a header's or entry's picture name, or a match's opponent. */
	private static List<String> entries(CodeBustersActivity a) {
		List<String> out = new ArrayList<>();
		ViewGroup items = list(a).findViewById(R.id.itemLayout);
		for (int i = 0; i < items.getChildCount(); i++) {
			View bar = items.getChildAt(i).findViewById(R.id.barImage);
			// A child with barImage is a header or picture row, named by its background's
			// resource; any other child is a match, named by its opponent text.
			out.add(bar != null ? res(bar.getBackground()) : text(items.getChildAt(i), R.id.nameText));
		}
		return out;
	}

	private static String res(android.graphics.drawable.Drawable d) {
		// Maps the resource the drawable was created from to its entry name, e.g. a bar built from
		// a resource named titel_invite yields "titel_invite".
		return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(shadowOf(d).getCreatedFromResId());
	}

	private static View row(CodeBustersActivity a, String nameOrPicture) {
		// Rows are tagged with their index as a string; lastIndexOf picks the later row when a
		// name appears twice, as an opponent does once a rematch invite sits above the finished
		// match.
		return list(a).findViewById(R.id.itemLayout).findViewWithTag("" + entries(a).lastIndexOf(nameOrPicture));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String icon(View row) {
		return res(((ImageView) row.findViewById(R.id.stateImage)).getDrawable());
	}

	private static void waitForEntries(CodeBustersActivity a, String... expected) {
		waitFor("the list " + List.of(expected), () -> entries(a).equals(List.of(expected)));
	}

	private static void touch(View v, int action, float x, float y, long downTime) {
		// All events of one gesture share downTime, which ties the moves and the lift to their
		// press; each event is recycled once dispatched.
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A finger pulling the list down from its top, starting on the first row under the news. */
	private static void pull(CodeBustersActivity a) {
		View list = a.findViewById(R.id.pull_to_refresh_listview);
		long t = SystemClock.uptimeMillis();
		// Presses at y = 60, moves to 100, 140, 180, 220, 260 and 300, then lifts at 300: a
		// 240-pixel drag down in 40-pixel steps.
		touch(list, MotionEvent.ACTION_DOWN, 20, 60, t);
		for (int y = 100; y <= 300; y += 40)
			touch(list, MotionEvent.ACTION_MOVE, 20, y, t);
		touch(list, MotionEvent.ACTION_UP, 20, 300, t);
	}

	/** A finger held on the row past the long-press time, then lifted. */
	private static void longPress(View row) {
		long t = SystemClock.uptimeMillis();
		touch(row, MotionEvent.ACTION_DOWN, 20, 5, t);
		// Advancing the main looper past the long-press timeout lets the pending long-press
		// callback run while the finger is still down; lifting earlier would make it a tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 500));
		touch(row, MotionEvent.ACTION_UP, 20, 5, t);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger down and up on the centre of a button's word, through the activity's window. */
	private static void tapWord(CodeBustersActivity a, View button) {
		// The word is the sibling at index 1 in the button's parent, so the tap aims where the
		// text is drawn rather than at the button's own bounds.
		View word = ((ViewGroup) button.getParent()).getChildAt(1);
		int[] at = new int[2];
		word.getLocationInWindow(at);
		// Centre in window coordinates, e.g. a word at (100, 200) sized 80 by 30 gives (140, 215).
		float x = at[0] + word.getWidth() / 2f, y = at[1] + word.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Dispatched to the decor view so the window's own hit testing picks whichever view lies
		// at that point.
		touch(a.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, x, y, t);
		touch(a.getWindow().getDecorView(), MotionEvent.ACTION_UP, x, y, t);
		// Runs what the touch posted, such as the click, before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listShowsMatchesInSectionsWithScoresAndNews() throws Exception {
		String me = player("me"), inv = player("inv"), act = player("act"), pen = player("pen"), sent = player("sent"),
				last = player("last"), won = player("won"), draw = player("draw");
		call("createCouple", "startuser", id(inv), "opponent", id(me));
		startMatch(id(me), id(act));
		startMatch(id(pen), id(me));
		call("createCouple", "startuser", id(me), "opponent", id(sent));
		// Eight games played leave this match on its last round, as the row checks below expect.
		play(startMatch(id(me), id(last)), gameOf(last), 8);
		String wonCouple = startMatch(id(won), id(me));
		call("forfeitGame", "userID", id(won), "coupleID", wonCouple);
		play(startMatch(id(draw), id(me)), gameOf(draw), 10);

		CodeBustersActivity a = open(me);
		// Sections come in a fixed order, invites, active, sent and finished, with the start_game
		// row last.
		waitForEntries(a, "titel_invite", inv, "titel_activegames", act, last, pen, "titel_invitesend", sent,
				"titel_finished", won, draw, "start_game");
		assertEquals("wants to play CB", text(row(a, inv), R.id.statusText));
		View r = row(a, act);
		assertEquals("Round 1 of 5", text(r, R.id.roundText));
		// The pattern accepts 47 or 48, so the check holds on either side of an hour boundary.
		assertTrue(text(r, R.id.timeText).matches("4[78] hours left"));
		assertEquals("It's your turn!", text(r, R.id.turnText));
		assertEquals("state_active", icon(r));
		assertEquals("Last round!", text(row(a, last), R.id.roundText));
		assertEquals("6000", text(row(a, last), R.id.yourScore));
		assertEquals("Opponent's turn", text(row(a, pen), R.id.turnText));
		assertEquals("state_unactive", icon(row(a, pen)));
		assertEquals("Waiting...", text(row(a, sent), R.id.roundText));
		assertTrue(text(row(a, sent), R.id.timeText).matches("4[78] hours left"));
		r = row(a, won);
		assertEquals("game_won", icon(r));
		assertEquals("1 0", text(r, R.id.yourScore) + " " + text(r, R.id.opponentScore));
		// Finished matches hide their round text.
		assertEquals(View.GONE, r.findViewById(R.id.roundText).getVisibility());
		assertEquals("game_draw", icon(row(a, draw)));
		assertEquals("7500", text(row(a, draw), R.id.opponentScore));

		String feed;
		// server() returns the server's base address, which also serves the news feed.
		try (InputStream in = new URL(server() + "/rss.xml").openStream()) {
			feed = new String(in.readAllBytes(), "UTF-8");
		}
		// With (?s) the greedy .* before <message> reaches the last message element, and its text
		// replaces the whole feed.
		String news = feed.replaceAll("(?s).*<message>(.*)</message>.*", "$1");
		waitFor("the news", () -> text(list(a), R.id.rssText).equals(news));
	}

	@Test
	public void newPlayerSeesTheTutorialAndPullingDownShowsANewMatch() throws Exception {
		String me = player("me"), other = player("other");
		CodeBustersActivity a = open(me);
		// A player with no matches sees only the tutorial bar and the start row.
		waitForEntries(a, "tut_bar", "start_game");
		row(a, "tut_bar").performClick();
		assertEquals(CBTutorial.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// The invite is made on the server alone, so only a pull can bring it into the list.
		call("createCouple", "startuser", id(other), "opponent", id(me));
		// The pull with the server down raises the alert instead of showing new rows.
		try (AutoCloseable broken = brokenServer(null)) {
			pull(a);
			waitFor("the server alert", () -> alertSays("Please make sure you're connected to the internet"));
		}
		pull(a);
		waitForEntries(a, "titel_invite", other, "start_game");
		// The tutorial's intent was taken above, so null shows the pulls started no other screen.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	// Real text sizes, so a button narrower than its word shows as it does on a phone.
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void acceptingAnInviteStartsTheMatchAndDenyingDropsIt() {
		String me = player("me"), x = player("x"), y = player("y");
		call("createCouple", "startuser", id(x), "opponent", id(me));
		call("createCouple", "startuser", id(y), "opponent", id(me));
		CodeBustersActivity a = open(me);
		waitForEntries(a, "titel_invite", x, y, "start_game");

		// Cleared just before the tap, so any true value after it came from the accept.
		connectedOnMainThread = false;
		tapWord(a, row(a, x).findViewById(R.id.acceptButton));
		assertFalse(connectedOnMainThread);
		// Accepting moves x from invites to active matches, where the opponent moves first.
		waitForEntries(a, "titel_invite", y, "titel_activegames", x, "start_game");
		assertEquals("Round 1 of 5", text(row(a, x), R.id.roundText));
		assertEquals("Opponent's turn", text(row(a, x), R.id.turnText));

		tapWord(a, row(a, y).findViewById(R.id.denyButton));
		waitForEntries(a, "titel_activegames", x, "start_game");
		// Denying removes the match on the server too, so y has no couples left.
		assertFalse(call("getCouples", "id", id(y)).contains("<Couple"));
	}

	@Test
	public void invitingByEmail() {
		String me = player("me"), friend = player("friend");
		CodeBustersActivity a = open(me);
		waitForEntries(a, "tut_bar", "start_game");
		// The start row opens the new-game choices, and the email choice swaps them for the mail
		// form.
		row(a, "start_game").performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.newGameLayout).getVisibility());
		a.findViewById(R.id.newEmailButton).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.newGameLayout).getVisibility());
		View mail = a.findViewById(R.id.mailLayout);
		assertEquals(View.VISIBLE, mail.getVisibility());

		// An empty address is not sent: the form stays and no dialog is showing.
		a.findViewById(R.id.mailInviteButton).performClick();
		assertEquals(View.VISIBLE, mail.getVisibility());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		((EditText) a.findViewById(R.id.mailAddress)).setText("nobody@nowhere.test");
		a.findViewById(R.id.mailInviteButton).performClick();
		assertEquals(View.GONE, mail.getVisibility());
		// The expected error is the server's reply to the same invite, so only its text is
		// compared.
		String error = attr(call("inviteByEmail", "email", "nobody@nowhere.test", "userid", id(me)), "error");
		waitFor("the error", () -> alertSays(error));
		assertFalse(call("getCouples", "id", id(me)).contains("<Couple"));

		((EditText) a.findViewById(R.id.mailAddress)).setText(friend + "@mail.test");
		a.findViewById(R.id.mailInviteButton).performClick();
		// The second address leads the server to record an invite from me among friend's matches.
		waitFor("the invite on the server", () -> call("getCouples", "id", id(friend)).contains("userid=\"" + id(me) + "\""));
	}

	@Test
	public void askingForARandomOpponentWaitsThenPairsTwoPlayers() {
		String me = player("me"), other = player("other");
		CodeBustersActivity a = open(me);
		waitForEntries(a, "tut_bar", "start_game");
		row(a, "start_game").performClick();
		a.findViewById(R.id.newRandomButton).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.newGameLayout).getVisibility());
		// Asking alone leaves me waiting: a toast and no match yet.
		waitFor("the toast", () -> "Looking for an opponent!\nThis may take a few minutes!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(call("getCouples", "id", id(me)).contains("<Couple"));

		// Another player's request is paired with my waiting one, which a pull then shows with me
		// to move.
		call("createRandomGame", "userid", id(other));
		pull(a);
		waitForEntries(a, "titel_activegames", other, "start_game");
		assertEquals("It's your turn!", text(row(a, other), R.id.turnText));
	}

	@Test
	public void tappingAMatchOpensTheBoardForWhatIsToDo() {
		String me = player("me"), guess = player("guess"), set = player("set"), watch = player("watch"), wait = player("wait");
		startMatch(id(guess), id(me));
		call("uploadSolution", "gameID", gameOf(guess), "solution", "1234");
		startMatch(id(me), id(set));
		startMatch(id(me), id(watch));
		call("uploadSolution", "gameID", gameOf(watch), "solution", "1234");
		startMatch(id(wait), id(me));
		CodeBustersActivity a = open(me);
		waitFor("the matches", () -> entries(a).containsAll(List.of(guess, set, watch, wait)));

		// getNextStartedActivity consumes the intent, so each check sees only the screen its own
		// tap started; the name in the message shows which row failed.
		Object[][] expected = { { guess, CBGameBoard.class }, { set, CBSolutionBoard.class }, { watch, CBGameViewer.class } };
		for (Object[] e : expected) {
			row(a, (String) e[0]).performClick();
			assertEquals(e[0].toString(), ((Class<?>) e[1]).getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		// The guess tap must leave the static gameID set to that match's current game.
		assertEquals(gameOf(guess), CBGameBoard.gameID);
		row(a, wait).performClick();
		// A match waiting on the opponent opens nothing.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void longPressAndForfeitLosesTheMatch() {
		String me = player("me"), x = player("x");
		startMatch(id(me), id(x));
		CodeBustersActivity a = open(me);
		waitForEntries(a, "titel_activegames", x, "start_game");
		// A long press on an active match asks to forfeit and opens no board.
		longPress(row(a, x));
		assertEquals(View.VISIBLE, a.findViewById(R.id.forfeitScreen).getVisibility());
		assertEquals("Forfeit your game with " + x + "?", text(a.findViewById(R.id.forfeitScreen), R.id.forfeitText));
		assertNull(shadowOf(a).getNextStartedActivity());

		a.findViewById(R.id.forfeitButton).performClick();
		waitForEntries(a, "titel_finished", x, "start_game");
		assertEquals("game_lost", icon(row(a, x)));
		assertEquals("11", attr(call("getCouples", "id", id(x)), "rounds"));
		// On a finished match the same gesture offers a rematch instead.
		longPress(row(a, x));
		assertEquals(View.GONE, a.findViewById(R.id.forfeitScreen).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.rematchScreen).getVisibility());
	}

	@Test
	public void tappingAFinishedMatchAndAskingARematchInvitesTheSameOpponent() {
		String me = player("me"), x = player("x");
		call("forfeitGame", "userID", id(me), "coupleID", startMatch(id(x), id(me)));
		CodeBustersActivity a = open(me);
		waitForEntries(a, "titel_finished", x, "start_game");
		row(a, x).performClick();
		View rematch = a.findViewById(R.id.rematchScreen);
		assertEquals(View.VISIBLE, rematch.getVisibility());
		assertEquals("Invite " + x + " for a rematch?", text(rematch, R.id.rematchText));

		a.findViewById(R.id.rematchButton).performClick();
		// The rematch invite appears under sent invites while the finished match stays, so x is
		// listed twice.
		waitForEntries(a, "titel_invitesend", x, "titel_finished", x, "start_game");
	}

	@Test
	public void adBannerShowsUntilAdsAreRemoved() {
		String me = player("me");
		CodeBustersActivity a = open(me);
		ViewGroup ads = a.findViewById(R.id.adLayout);
		assertEquals(View.VISIBLE, ads.getVisibility());
		// The ad view is the last child of the ad layout.
		assertTrue(ads.getChildAt(ads.getChildCount() - 1) instanceof AdView);

		// commit writes the flag at once, so the list opened next reads it and hides the ads.
		RuntimeEnvironment.getApplication().getSharedPreferences("CodeBusters", 0).edit().putBoolean("remove_ads", true).commit();
		assertEquals(View.GONE, open(me).findViewById(R.id.adLayout).getVisibility());
	}
}
