/*
 * Robolectric tests that play the code-setting board, the guessing board and the viewer against
 * the server that server() provides. Each test registers two players, starts a match and seeds
 * codes and guesses through call(). It then logs one player in, taps the match's row in the games
 * list and starts the screen that row opens. Pins are dragged from the tray to the slots by scene
 * coordinates. Results are read back from the drawn images, where the pin wall is the image 1200
 * high and guess and result pins are told apart by their widths of 70 and 35.
 */
package com.velravia.codebusters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.velravia.codebusters.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BoardsTest {
	// Tray place (yellow, red, green, orange, blue, purple) of each code digit: 1 red, 2 yellow,
	// 3 blue, 4 green, 5 orange, 6 purple; and the scene x of the four slots' centres.
	private static final int[] TRAY = {0, 1, 0, 4, 2, 3, 5};
	/**
	 * Each slot centre is a board's slot left edge (64, 182, 298, 414) plus half the 88 slot
	 * width.
	 */
	private static final int[] SLOT_X = {108, 226, 342, 458};
	// Centre y of the slots on the code-setting board and on the guessing board (ads shown).
	private static final int CODE_SLOTS = 54, GUESS_SLOTS = 684;

	@Before
	public void setUp() {
		server();
	}

	/** ann (start user, sets the first code) and ben in a started match: ids, names, couple id. */
	private static String[] match() {
		String a = uniqueName("ann"), b = uniqueName("ben");
		// p holds ann's id and name, ben's id and name, then the couple id from startMatch;
		// register's result is used as the player's id.
		String[] p = {register(a), a, register(b), b, null};
		p[4] = startMatch(p[0], p[2]);
		return p;
	}

	private static String couples(String id, String name) {
		// Reads one attribute of the player's getCouples reply, such as Solution, GameID, rounds
		// or opponentscore.
		return attr(call("getCouples", "id", id), name);
	}

	private static Activity openMatch(String id, String name, String opponent) throws Exception {
		return start(tapMatch(id, name, opponent));
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent next) throws Exception {
		// The screen class is looked up by the name in the intent's component, and setup takes it
		// through create, start and resume with that intent.
		return Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
	}

	/** Logs in, waits for the games list and taps the match's row; gives the screen it opens. */
	private static Intent tapMatch(String id, String name, String opponent) {
		logIn(id, name);
		CodeBustersActivity main = Robolectric.buildActivity(CodeBustersActivity.class).setup().get();
		// A one-element array carries the found row out of the lambda; only the list's first row
		// is searched, so the match must be shown first.
		View[] row = new View[1];
		waitFor("the games list", () -> main.getListAdapter() != null
				&& (row[0] = rowOf(main.getListAdapter().getView(0, null, null), opponent)) != null);
		row[0].performClick();
		// The intent is returned, not started, so a caller can start it later, for instance while
		// the server is broken.
		return shadowOf(main).getNextStartedActivity();
	}

	private static View rowOf(View view, String name) {
		if (view instanceof TextView && name.equals(((TextView) view).getText().toString())) {
			// The name's TextView sits inside the row; walking up to the first ancestor with a
			// String tag reaches the view that takes the click.
			while (!(view.getTag() instanceof String))
				view = (View) view.getParent();
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View row = rowOf(((ViewGroup) view).getChildAt(i), name);
			if (row != null)
				return row;
		}
		return null;
	}

	/** Drags the pins of a code from the tray onto the slots, one per digit, then taps the button beside them. */
	private static void play(Activity board, int slotY, String code) {
		for (int i = 0; i < code.length(); i++)
			drag(board, 56 + 106 * TRAY[code.charAt(i) - '0'], slotY + 119, SLOT_X[i], slotY);
		// x 568 is the centre of the 100 wide check button at x 518.
		tap(board, 568, slotY + 11);
	}

	private static float wallY(Activity board) {
		for (float[] image : drawn(board))
			if (image[1] == 1200)
				return image[3];
		throw new AssertionError("no pin wall");
	}

	/** The wall's rows, oldest first, each as its result pins in slot order: B black, W white. */
	private static List<String> rows(Activity board) {
		// Row indexes run from 1 to at most 15, and index 16 stays null to stop the loop below.
		String[] row = new String[17];
		float wall = wallY(board);
		for (float[] image : drawn(board)) {
			// Only guess pins (70 wide) and result pins (35 wide) are counted; the wall and other
			// images are skipped.
			if (image[0] != 70 && image[0] != 35)
				continue;
			// Row n lies at 1200 - 80n on the wall: guess pins 5 below, result pins 4 and 41 below.
			int n = (int) (1241 - image[3] + wall) / 80;
			// Example: with the wall at -450, a row 2 result pin drawn at -450 + 1200 - 160 + 41 =
			// 631 gives (1241 - 631 - 450) / 80 = 2. Guess pins add nothing but make the row
			// exist, so a guess scoring no pins reads as "".
			row[n] = (row[n] == null ? "" : row[n]) + (image[0] == 70 ? "" : image[4] == 0 ? "B" : "W");
		}
		List<String> rows = new ArrayList<>();
		// Rows are read from 1 up to the first index with no pins, so they must be contiguous.
		for (int n = 1; row[n] != null; n++)
			rows.add(row[n]);
		return rows;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static int imageOf(Activity a, int id) {
		// Gives the resource id the image's drawable was created from, for comparing with
		// R.drawable ids.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Waits until the guessing board shows these rows and no progress dialog. */
	private static void waitForRows(Activity board, List<String> rows) {
		waitFor("rows " + rows, () -> rows(board).equals(rows));
	}

	private static void finishPanel(Activity board) {
		waitFor("the finish panel", () -> shown(board, R.id.finishLayout));
	}

	@Test
	public void settingTheCodeSendsTheColoursDigitsOnceFourPinsAreSetThenShowsTheAd() throws Exception {
		String[] p = match();
		Activity board = openMatch(p[0], p[1], p[3]);
		assertTrue(board instanceof CBSolutionBoard);
		Dialog before = ShadowDialog.getLatestDialog();
		play(board, CODE_SLOTS, "215");
		// Three pins send nothing: no new dialog appears and the server's solution stays empty.
		assertSame(before, ShadowDialog.getLatestDialog());
		assertEquals("", couples(p[0], "Solution"));
		// play drags all four digits, the first three onto slots that already hold those colours,
		// and the tap then uploads 2156.
		play(board, CODE_SLOTS, "2156");
		// remove_ads is not set here, so the board goes on to the ad screen.
		waitFor("the ad screen", () -> shadowOf(board).peekNextStartedActivity() != null);
		assertEquals(CBAdActivity.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
		assertEquals("2156", couples(p[0], "Solution"));
	}

	@Test
	public void withoutAdsSettingTheCodeClosesTheBoard() throws Exception {
		String[] p = match();
		// Set before the board opens, remove_ads makes the board close itself after the upload
		// instead of opening the ad screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("CodeBusters", Context.MODE_PRIVATE).edit()
				.putBoolean("remove_ads", true).commit();
		Activity board = openMatch(p[0], p[1], p[3]);
		play(board, CODE_SLOTS, "6543");
		waitFor("the board to close", board::isFinishing);
		assertEquals("6543", couples(p[0], "Solution"));
	}

	@Test
	public void aTurnIsScoredAndBreakingTheCodeScoresAndOpensTheNextCode() throws Exception {
		String[] p = match();
		String game = couples(p[0], "GameID");
		call("uploadSolution", "gameID", game, "solution", "1234");
		// 2256 on 1234 scores one black for the 2 in second place; the first 2 gets no white
		// because the code's only 2 is already matched.
		call("playGuess", "gameID", game, "step", "0", "guess", "2256");
		Activity board = openMatch(p[2], p[3], p[1]);
		assertTrue(board instanceof CBGameBoard);
		waitForRows(board, List.of("B"));
		play(board, GUESS_SLOTS, "4321");
		// 4321 has every colour in the wrong place, so it scores four whites.
		waitForRows(board, List.of("B", "WWWW"));
		assertTrue(call("getGuesses", "gameID", game).contains("<Guess guess=\"4321\"/>"));
		play(board, GUESS_SLOTS, "1234");
		finishPanel(board);
		assertEquals(List.of("B", "WWWW", "BBBB"), rows(board));
		assertEquals("3 Turn(s)", text(board, R.id.turnsText));
		// The tests' figures fit 1600 minus 100 per turn: 3 turns give 1300, 2 give 1400, 1 gives
		// 1500 and 15 give 100.
		assertEquals("1300 Points", text(board, R.id.pointsText));
		assertEquals("1300", text(board, R.id.totalPlayerPoints));
		assertEquals("0", text(board, R.id.totalOpponentPoints));
		board.findViewById(R.id.doneButton).performClick();
		waitFor("the next code board", () -> shadowOf(board).peekNextStartedActivity() != null);
		assertEquals(CBSolutionBoard.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
		// Ben's points show on ann's couple as opponentscore, and the round count has moved to 2.
		assertEquals("1300", couples(p[0], "opponentscore"));
		assertEquals("2", couples(p[0], "rounds"));
	}

	@Test
	public void breakingTheCodeInTheLastRoundShowsTheEndScreen() throws Exception {
		String[] p = match();
		// Rounds 1-9: ben breaks ann's codes in 2 turns (5 x 1400), ann ben's in 1 (4 x 1500).
		for (int round = 1; round <= 10; round++) {
			String game = couples(p[0], "GameID");
			call("uploadSolution", "gameID", game, "solution", "1234");
			// Round 10's code is uploaded and left unguessed; it is ann's to break on the board,
			// giving 6000 + 1500 = 7500 against ben's 7000.
			if (round == 10)
				break;
			if (round % 2 == 1)
				call("playGuess", "gameID", game, "step", "0", "guess", "5555");
			call("playGuess", "gameID", game, "step", "1", "guess", "1234");
			call("createNewGame", "coupleID", p[4]);
		}
		Activity board = openMatch(p[0], p[1], p[3]);
		waitForRows(board, List.of());
		play(board, GUESS_SLOTS, "1234");
		finishPanel(board);
		assertEquals("7500", text(board, R.id.totalPlayerPoints));
		assertEquals("7000", text(board, R.id.totalOpponentPoints));
		board.findViewById(R.id.doneButton).performClick();
		waitFor("the end screen", () -> shown(board, R.id.endLayout));
		assertFalse(shown(board, R.id.finishLayout));
		assertEquals(R.drawable.end_won, imageOf(board, R.id.ImageView01));
		assertEquals("11", couples(p[0], "rounds"));
	}

	@Test
	public void theFifteenthGuessWinsWhenItBreaksTheCodeAndLosesOtherwise() throws Exception {
		for (String last : new String[] {"1234", "5555"}) {
			String[] p = match();
			String game = couples(p[0], "GameID");
			call("uploadSolution", "gameID", game, "solution", "1234");
			// Fourteen server-side guesses bring the game to its last turn; 5555 shares no colour
			// with 1234, so each row is empty.
			for (int i = 0; i < 14; i++)
				call("playGuess", "gameID", game, "step", "" + i, "guess", "5555");
			Activity board = openMatch(p[2], p[3], p[1]);
			waitForRows(board, Collections.nCopies(14, ""));
			play(board, GUESS_SLOTS, last);
			finishPanel(board);
			// A fifteenth guess that breaks the code still wins, for 100 points; a miss shows
			// lose_bg and hides the turns and points.
			if (last.equals("1234")) {
				assertNotEquals(R.drawable.lose_bg, imageOf(board, R.id.winImage));
				assertEquals("15 Turn(s)", text(board, R.id.turnsText));
				assertEquals("100 Points", text(board, R.id.pointsText));
				assertEquals("100", text(board, R.id.totalPlayerPoints));
			} else {
				assertEquals(R.drawable.lose_bg, imageOf(board, R.id.winImage));
				assertFalse(shown(board, R.id.turnsText) || shown(board, R.id.pointsText));
				assertEquals("0", text(board, R.id.totalPlayerPoints));
			}
		}
	}

	@Test
	public void aMissingOrUnreadableReplyClosesTheLoadingDialog() throws Exception {
		String[] p = match();
		Activity code = openMatch(p[0], p[1], p[3]);
		// Each block runs one request while brokenServer is in force with the given reply text: a
		// cut-off element, or null for none.
		try (AutoCloseable broken = brokenServer("<Solution")) {
			play(code, CODE_SLOTS, "2156");
			// The condition is already true, so this waits only for the progress dialog to close.
			waitFor("the upload's dialog to close", () -> true);
		}
		// The code is uploaded directly, so ben's row opens the guessing board, whose intent is
		// taken before the server is broken.
		call("uploadSolution", "gameID", couples(p[0], "GameID"), "solution", "1234");
		Intent guessing = tapMatch(p[2], p[3], p[1]);
		Activity board;
		try (AutoCloseable broken = brokenServer(null)) {
			board = start(guessing);
			waitFor("the server alert", () -> alertSays("Please make sure you're connected to the internet"));
		}
		try (AutoCloseable broken = brokenServer("<PlayGuess")) {
			play(board, GUESS_SLOTS, "4321");
			waitFor("the guess's dialog to close", () -> true);
		}
	}

	@Test
	public void theViewerShowsTheGuessesOnYourCodeAndScrollsWithinTheWall() throws Exception {
		String[] p = match();
		String game = couples(p[0], "GameID");
		call("uploadSolution", "gameID", game, "solution", "1234");
		call("playGuess", "gameID", game, "step", "0", "guess", "4321");
		call("playGuess", "gameID", game, "step", "1", "guess", "1243");
		Activity viewer = openMatch(p[0], p[1], p[3]);
		assertTrue(viewer instanceof CBGameViewer);
		// 4321 on 1234 gives four whites; 1243 has 1 and 2 in place and 4 and 3 swapped, giving
		// BBWW.
		waitFor("the guesses", () -> rows(viewer).equals(List.of("WWWW", "BBWW")));
		// The wall starts at -450. Drags move it by their distance (200 down gives -250), and it
		// stops at 0 and at -450 when dragged past either end.
		assertEquals(-450, wallY(viewer), 0.01);
		drag(viewer, 320, 300, 320, 500);
		assertEquals(-250, wallY(viewer), 0.01);
		drag(viewer, 320, 100, 320, 700);
		assertEquals(0, wallY(viewer), 0.01);
		drag(viewer, 320, 800, 320, 0);
		assertEquals(-450, wallY(viewer), 0.01);
	}

	@Test
	public void repeatedColoursScoreEachCodePinOnceBlacksFirst() throws Exception {
		// code, guess, result pins: a white must not claim an exact pin, nor an exact pin be lost.
		String[][] cases = {{"3114", "1156", "BW"}, {"1111", "1121", "BBB"}};
		// 3114 against 1156: the second 1 is black and the first 1 takes the code's other 1 as
		// white. 1111 against 1121: three blacks, and nothing for the 2.
		for (String[] c : cases) {
			String[] p = match();
			String game = couples(p[0], "GameID");
			call("uploadSolution", "gameID", game, "solution", c[0]);
			call("playGuess", "gameID", game, "step", "0", "guess", c[1]);
			// Each case is checked first on the guesser's board, then on the code owner's viewer.
			waitForRows(openMatch(p[2], p[3], p[1]), List.of(c[2]));
			Activity viewer = openMatch(p[0], p[1], p[3]);
			waitFor(c[0] + " " + c[1] + " scored " + c[2] + " on the viewer", () -> rows(viewer).equals(List.of(c[2])));
		}
	}
}
