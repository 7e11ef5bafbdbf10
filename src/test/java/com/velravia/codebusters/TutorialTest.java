/*
 * Robolectric tests of the practice game and its promo-code reward in CBTutorial. setUp logs in a
 * fresh player and opens the tutorial the way a first start does. play drags pins by scene
 * coordinates and taps check. rows() rebuilds the pin wall from the pictures the render view
 * draws, so the scoring is checked from what the player sees. Tests read and overwrite the static
 * CBTutorial.solution, and they ask the server directly for the promo code or error the app should
 * show.
 */
package com.velravia.codebusters;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.velravia.codebusters.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
	// Scene points (centres) from CBTutorial.onLoadScene: the tray pin for each code digit 1-6, the
	// four slots and the check button.
	private static final int[] TRAY_X = {162, 56, 480, 268, 374, 586};
	private static final int TRAY_Y = 903;
	private static final int[] SLOT_X = {108, 226, 342, 458};
	private static final int SLOT_Y = 784;
	private static final int CHECK_X = 568;
	private static final int CHECK_Y = 795;
	// The colours of the pin pictures for digits 1-6, then the black and white result pins.
	private static final int[] COLOURS = {0xdc1e1e, 0xffdd00, 0x1e5adc, 0x1eaa3c, 0xff8c00, 0x8c32b4, 0x000000, 0xffffff};
	/**
	 * Index-aligned with COLOURS: a drawn pin whose centre colour is COLOURS[c] is read as
	 * PIN_CHARS.charAt(c).
	 */
	private static final String PIN_CHARS = "123456BW";

	private String id;
	private ActivityController<CBTutorial> controller;
	private CBTutorial tutorial;

	@Before
	public void setUp() {
		String name = uniqueName("tut");
		id = register(name);
		logIn(id, name);
		// A player's first start: the main screen opens the tutorial.
		prefs().edit().putBoolean("sawTutorial", false).commit();
		// logIn set sawTutorial; clearing it just before is what makes this main screen start
		// CBTutorial.
		ActivityController<CodeBustersActivity> main = Robolectric.buildActivity(CodeBustersActivity.class).setup();
		Intent opened = shadowOf(main.get()).getNextStartedActivity();
		main.pause();
		assertEquals(CBTutorial.class.getName(), opened.getComponent().getClassName());
		controller = Robolectric.buildActivity(CBTutorial.class, opened).setup();
		tutorial = controller.get();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("CodeBusters", Context.MODE_PRIVATE);
	}

	/** Drags the pins of a code from the tray into the slots and taps the check button. */
	private void play(String code) {
		for (int i = 0; i < 4; i++) {
			// Digit d picks TRAY_X[d - 1]; for example "2136" drags from x 56, 162, 480 and 586
			// into slots 0 to 3.
			int digit = code.charAt(i) - '0';
			drag(tutorial, TRAY_X[digit - 1], TRAY_Y, SLOT_X[i], SLOT_Y);
		}
		tap(tutorial, CHECK_X, CHECK_Y);
	}

	private boolean shown(int id) {
		return tutorial.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Draws the board and reads the rows on its pin wall, the lowest first: each the guess's digits
	 * then its result pins, e.g. "1523BBWW".
	 */
	private List<String> rows() {
		List<float[]> drawn = drawn(tutorial);
		float wallY = 0;
		// The wall is the picture 1200 high; its y is the origin that pin rows are measured from.
		for (float[] d : drawn)
			if (d[1] == 1200)
				wallY = d[3];
		TreeMap<Integer, TreeMap<Integer, Character>> rows = new TreeMap<>();
		for (float[] d : drawn) {
			// y is the pin's offset from the wall top, and its row number is (1200 - y + 83) / 80
			// in integer division: y 1160 gives 1, y 1080 gives 2, so lower pins come first.
			int y = Math.round(d[3] - wallY);
			// Kind 0 is a guess pin (70 wide) and kind 1 a result pin (35 wide); other pictures,
			// and pins of an unknown colour, are skipped.
			int kind = d[0] == 70 ? 0 : d[0] == 35 ? 1 : -1;
			// The key sorts guess pins before result pins, then by y and x: a guess pin at y 1160,
			// x 108 has key 1160108, and a result pin there has key 2160108.
			for (int c = 0; kind >= 0 && c < COLOURS.length; c++)
				if (COLOURS[c] == (int) d[4])
					rows.computeIfAbsent((1200 - y + 83) / 80, n -> new TreeMap<>())
							.put(kind * 1000000 + y * 1000 + Math.round(d[2]), PIN_CHARS.charAt(c));
		}
		List<String> out = new ArrayList<>();
		for (TreeMap<Integer, Character> row : rows.values()) {
			StringBuilder s = new StringBuilder();
			row.values().forEach(s::append);
			out.add(s.toString());
		}
		return out;
	}

	@Test
	public void fourPagesShowAndTheLastPagesDoneHidesThem() {
		assertTrue(shown(R.id.tutorialLayout));
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.viewPager);
		assertEquals(4, pager.getAdapter().getCount());
		Set<Integer> pictures = new HashSet<>();
		View last = null;
		for (int page = 0; page < 4; page++) {
			pager.setCurrentItem(page);
			// Waits until the pager holds page views after the switch.
			waitFor("page " + page, () -> pager.getChildCount() > 0);
			// The pager keeps neighbouring pages as children as well, so pictures are gathered
			// from every child; the done button must show on the tut_four page only.
			for (int i = 0; i < pager.getChildCount(); i++) {
				View child = pager.getChildAt(i);
				int picture = shadowOf(child.findViewById(R.id.tutImage).getBackground()).getCreatedFromResId();
				pictures.add(picture);
				assertEquals(picture == R.drawable.tut_four, child.findViewById(R.id.doneButton).getVisibility() == View.VISIBLE);
				if (picture == R.drawable.tut_four)
					last = child.findViewById(R.id.doneButton);
			}
		}
		assertEquals(Set.of(R.drawable.tut_one, R.drawable.tut_two, R.drawable.tut_three, R.drawable.tut_four), pictures);
		last.performClick();
		assertFalse(shown(R.id.tutorialLayout));
	}

	private int picture(int id) {
		return shadowOf(((ImageView) tutorial.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void practiceGameIsScoredAndWinningGivesThePromoCode() {
		assertEquals("C. Odebuster", ((TextView) tutorial.findViewById(R.id.opponentName)).getText().toString());
		String code = CBTutorial.solution;
		// Swapping the middle digits keeps two pins exact and misplaces two, which scores BBWW
		// when those two digits differ.
		String swapped = "" + code.charAt(0) + code.charAt(2) + code.charAt(1) + code.charAt(3);
		// A colour guessed twice counts once.
		play("1111");
		play(swapped);
		assertEquals(List.of("1111B", swapped + "BBWW"), rows());
		assertFalse(shown(R.id.finishLayout));

		// Leaving the screen and coming back keeps the code.
		controller.pause().stop().restart().start().resume();
		play(code);
		assertEquals(List.of("1111B", swapped + "BBWW", code + "BBBB"), rows());
		assertTrue(shown(R.id.finishLayout));
		assertEquals(R.drawable.tut_win, picture(R.id.winImage));
		// Asking the server for this player's promo code again must give the code the app received
		// and shows.
		String promo = attr(call("setPromoCode", "userid", id), "code");
		TextView codeText = (TextView) tutorial.findViewById(R.id.codeText);
		waitFor("the promo code", () -> promo.equals(codeText.getText().toString()));
		assertTrue(shown(R.id.codeText));

		tutorial.findViewById(R.id.webButton).performClick();
		ClipboardManager clipboard = (ClipboardManager) tutorial.getSystemService(Context.CLIPBOARD_SERVICE);
		// The web button copies the code to the clipboard before it opens an http page.
		assertEquals(promo, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		Intent web = shadowOf(tutorial).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http", web.getData().getScheme());

		// Opened again from the help screen: no pages, a free code, and the stored promo code.
		CBFAQScreen help = Robolectric.buildActivity(CBFAQScreen.class).setup().get();
		help.findViewById(R.id.tutButton).performClick();
		tutorial = Robolectric.buildActivity(CBTutorial.class, shadowOf(help).getNextStartedActivity()).setup().get();
		assertFalse(shown(R.id.tutorialLayout));
		// A free code may repeat a colour: an exact pin is black even where a white could take it.
		CBTutorial.solution = "1111";
		play("1121");
		// 1121 against 1111: the three exact 1s give BBB, and the 2 gives nothing.
		assertEquals(List.of("1121BBB"), rows());
		play(CBTutorial.solution);
		assertTrue(shown(R.id.finishLayout));
		assertEquals(promo, ((TextView) tutorial.findViewById(R.id.codeText)).getText().toString());
	}

	@Test
	public void aRefusedPromoCodeShowsTheServersError() {
		// With ID "0" the app asks for player 0's code; the test asks the server the same to learn
		// the error text the alert must show.
		prefs().edit().putString("ID", "0").commit();
		play(CBTutorial.solution);
		String error = attr(call("setPromoCode", "userid", "0"), "error");
		waitFor("the error alert", () -> alertSays(error));
		assertEquals("", ((TextView) tutorial.findViewById(R.id.codeText)).getText().toString());
	}

	@Test
	public void theFifteenthGuessWinsWhenItBreaksTheCode() {
		String code = CBTutorial.solution;
		// First and last digits swapped, a wrong guess that stays in the slots.
		play("" + code.charAt(3) + code.charAt(1) + code.charAt(2) + code.charAt(0));
		// The slots keep the last guess, so each bare tap on check submits it again, here as
		// guesses 2 to 14.
		for (int guess = 2; guess <= 14; guess++)
			tap(tutorial, CHECK_X, CHECK_Y);
		play(code);
		// The winning fifteenth guess adds its row instead of ending the game as a loss.
		assertEquals(15, rows().size());
		assertEquals(R.drawable.tut_win, picture(R.id.winImage));
		waitFor("the promo code", () -> ((TextView) tutorial.findViewById(R.id.codeText)).length() > 0);
	}

	@Test
	public void fifteenWrongGuessesLoseAndDoneClearsTheBoardForANewCode() {
		String code = CBTutorial.solution;
		String wrong = "" + code.charAt(3) + code.charAt(1) + code.charAt(2) + code.charAt(0);
		play(wrong);
		for (int guess = 2; guess <= 15; guess++) {
			assertFalse(shown(R.id.finishLayout));
			tap(tutorial, CHECK_X, CHECK_Y);
		}
		List<String> rows = rows();
		assertEquals(15, rows.size());
		assertEquals(Set.of(wrong + "BBWW"), new HashSet<>(rows));
		assertTrue(shown(R.id.finishLayout));
		assertEquals(R.drawable.tut_lose, picture(R.id.winImage));
		assertFalse(shown(R.id.codeText));

		tutorial.findViewById(R.id.doneButton).performClick();
		assertFalse(shown(R.id.finishLayout));
		// Done empties the wall and play goes on: one more tap on check adds a single row.
		assertEquals(List.of(), rows());
		tap(tutorial, CHECK_X, CHECK_Y);
		assertEquals(1, rows().size());
	}
}
