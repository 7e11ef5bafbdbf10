/*
 * Robolectric tests that drive the settings, help, remove-ads and code-upload flows against the
 * game server set up before each test. mainScreen registers a fresh player, optionally opens a
 * match, stores the login in the shared preferences and builds the games list. open then clicks a
 * button and builds the screen that click asked for, because Robolectric records a started intent
 * without running it. mainScreen sets the fields id and couple, which later steps read, so it has
 * to run first. The static purchase answer in Billing is reset after each test.
 */
package com.velravia.codebusters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import billing.Billing;

import com.google.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.velravia.codebusters.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Id of the player from the latest mainScreen call; the avatar check expects the URL id +
	 * ".png" that logIn stores, and uploadCode asks the server for this id's couples.
	 */
	private String id;
	private String couple;

	@Before
	public void setUp() {
		// Starts the server once per JVM and installs the proxy selector in this sandbox;
		// mainScreen registers players on that server, so this runs first.
		server();
	}

	@After
	public void tearDown() {
		// The paid answer is a static flag, so if it were left true, every later purchase in the
		// run would succeed.
		Billing.setPaidForTest(false);
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("CodeBusters", Context.MODE_PRIVATE);
	}

	/** A fresh logged-in player on the games list, loaded; with an opponent, a new match in it. */
	private ActivityController<CodeBustersActivity> mainScreen(String opponent) {
		String name = uniqueName("set");
		id = register(name);
		if (opponent != null)
			couple = startMatch(id, opponent);
		logIn(id, name);
		ActivityController<CodeBustersActivity> main = Robolectric.buildActivity(CodeBustersActivity.class).setup();
		waitForProgress();
		return main;
	}

	private static void waitForProgress() {
		// The condition is always true: this only idles the main looper until no progress dialog
		// shows, and fails after 10 s.
		waitFor("the progress dialog to close", () -> true);
	}

	/** Clicks a button and builds the screen it starts, checking which screen that is. */
	private static <T extends Activity> ActivityController<T> open(Activity from, int button, Class<T> screen) {
		from.findViewById(button).performClick();
		// The intent is only recorded; building the screen from that same intent hands it the
		// extras the click put there.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup();
	}

	private static boolean hasBanner(Activity a) {
		ViewGroup layout = (ViewGroup) a.findViewById(R.id.adLayout);
		boolean banner = false;
		for (int i = 0; i < layout.getChildCount(); i++)
			banner |= layout.getChildAt(i) instanceof AdView;
		// A banner counts only when the layout holds an AdView child and is itself visible: a
		// hidden layout that holds an AdView answers false.
		return banner && layout.getVisibility() == View.VISIBLE;
	}

	@Test
	public void settingsShowTheAvatarAndTheRemoveAdsButtonStartsThePurchase() {
		CodeBustersActivity main = mainScreen(null).get();
		CBOptionsScreen settings = open(main, R.id.settingsButton, CBOptionsScreen.class).get();

		BitmapDrawable avatar = (BitmapDrawable) ((ImageView) settings.findViewById(R.id.avatar)).getDrawable();
		// The bitmap is compared by identity, so the settings screen must show the very Bitmap
		// cached in avatarList under this player's avatar URL, not a new copy.
		assertTrue(CodeBustersActivity.avatarList.stream().anyMatch(a -> a.avatarURL.equals(id + ".png") && a.avatarBitmap == avatar.getBitmap()));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.adMainLayout).getVisibility());

		// Cleared first, so the assertion below proves that this click set it.
		MenuMarket.pressedRemove = false;
		settings.findViewById(R.id.adButton).performClick();
		assertEquals(MenuMarket.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertTrue(MenuMarket.pressedRemove);
	}

	@Test
	public void removingAdsKeepsThemUnlessPaidThenHidesEveryBanner() {
		ActivityController<CodeBustersActivity> main = mainScreen(null);
		assertTrue(hasBanner(main.get()));

		// Unpaid (the billing stand-in's answer): told, and the ads stay.
		ActivityController<MenuMarket> market = open(main.get(), R.id.removeAdsButton, MenuMarket.class);
		assertTrue(market.get().isFinishing());
		assertEquals("The purchase was not completed.\nThe ads stay!", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().getBoolean("remove_ads", false));
		// Leaving the games list and coming back runs onRestart and onResume again, so the banner
		// is checked after that refresh.
		main.pause().stop().restart().resume();
		waitForProgress();
		assertTrue(hasBanner(main.get()));

		// Paid, from the settings screen.
		Billing.setPaidForTest(true);
		ActivityController<CBOptionsScreen> settings = open(main.get(), R.id.settingsButton, CBOptionsScreen.class);
		// Paused as when MenuMarket covers it; the later resume is what has to hide its ad section
		// once remove_ads is true.
		settings.pause();
		assertTrue(open(settings.get(), R.id.adButton, MenuMarket.class).get().isFinishing());
		assertTrue(prefs().getBoolean("remove_ads", false));
		settings.resume();
		assertEquals(View.GONE, settings.get().findViewById(R.id.adMainLayout).getVisibility());
		main.pause().stop().restart().resume();
		waitForProgress();
		assertEquals(View.GONE, main.get().findViewById(R.id.adLayout).getVisibility());
	}

	@Test
	public void helpShowsTheFaqPageAndOpensTheTutorial() throws Exception {
		CBFAQScreen help = open(mainScreen(null).get(), R.id.helpButton, CBFAQScreen.class).get();
		WebView page = (WebView) help.findViewById(R.id.webview);
		// The shadow only records the URL that was loaded; the next line checks that the asset
		// exists and is not empty.
		assertEquals("file:///android_asset/faq.html", shadowOf(page).getLastLoadedUrl());
		assertTrue(help.getAssets().open("faq.html").available() > 0);
		open(help, R.id.tutButton, CBTutorial.class);
	}

	@Test
	public void uploadingACodeShowsTheAdAndATapReturnsToTheGames() {
		Activity ad = uploadCode(false);
		assertTrue(hasBanner(ad));

		long now = SystemClock.uptimeMillis();
		ad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		ad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 100, 0));
		Intent back = shadowOf(ad).getNextStartedActivity();
		assertEquals(CodeBustersActivity.class.getName(), back.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TOP brings back the existing games list by closing the screens above
		// it.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(ad.isFinishing());
	}

	@Test
	public void withoutAdsUploadingACodeClosesTheBoardWithNoAd() {
		uploadCode(true);
	}

	/**
	 * The player opens their new match from the games list, sets a code and sends it: gives the ad
	 * screen the board starts, or null when the board closed without one.
	 */
	private Activity uploadCode(boolean removeAds) {
		prefs().edit().putBoolean("remove_ads", removeAds).commit();
		ActivityController<CodeBustersActivity> main = mainScreen(register(uniqueName("opp")));
		// List rows carry their index as a string tag; row stays -1 when the new match is absent,
		// so the lookup below finds no view and the test fails there.
		int row = -1;
		for (int i = 0; i < main.get().coupleList.size(); i++)
			if (couple.equals(main.get().coupleList.get(i).coupleID))
				row = i;
		main.get().getListView().findViewWithTag(row + "").performClick();
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(CBSolutionBoard.class.getName(), next.getComponent().getClassName());
		CBSolutionBoard board = Robolectric.buildActivity(CBSolutionBoard.class, next).setup().get();

		// Drags four pins from the tray at scene y 173 into the slots at y 54, left to right;
		// touch converts scene points to view pixels. The pins taken from x 56, 162, 480 and 586
		// make the code 2136 checked below.
		drag(board, 56, 173, 108, 54);
		drag(board, 162, 173, 226, 54);
		drag(board, 480, 173, 342, 54);
		drag(board, 586, 173, 458, 54);
		tap(board, 568, 65);
		waitForProgress();
		assertEquals("2136", attr(call("getCouples", "id", id), "Solution"));
		// Without ads the board just finishes; with ads it starts CBAdActivity, which is built and
		// handed to the caller.
		if (removeAds) {
			assertTrue(board.isFinishing());
			assertNull(shadowOf(board).getNextStartedActivity());
			return null;
		}
		Intent ad = shadowOf(board).getNextStartedActivity();
		assertEquals(CBAdActivity.class.getName(), ad.getComponent().getClassName());
		return Robolectric.buildActivity(CBAdActivity.class, ad).setup().get();
	}
}
