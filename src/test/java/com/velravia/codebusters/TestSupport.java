package com.velravia.codebusters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpServer;

import gameserver.GameServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the job tests: one game server stand-in per run, players, waiting, touches. */
public final class TestSupport {
	private static final AtomicInteger counter = new AtomicInteger();
	// Where the app's connections go: straight to the server, or to a broken one.
	private static volatile Proxy route = Proxy.NO_PROXY;
	/** Set when the app opens a connection on the main thread; a test clears it first. */
	public static volatile boolean connectedOnMainThread;

	private TestSupport() {
	}

	/** Starts the server stand-in once per JVM (SOAP.URL is read once) and points the app at it. */
	public static synchronized String server() {
		String base = System.getProperty("codebusters.server");
		if (base == null) {
			try {
				base = GameServer.start(0).baseUrl();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("codebusters.server", base);
		}
		// Each Robolectric sandbox loads its own copy of this class, so it puts its own in place.
		if (!(ProxySelector.getDefault() instanceof Network))
			ProxySelector.setDefault(new Network());
		return base;
	}

	private static final class Network extends ProxySelector {
		@Override
		public List<Proxy> select(URI uri) {
			if (Looper.myLooper() == Looper.getMainLooper())
				connectedOnMainThread = true;
			return List.of(route);
		}

		@Override
		public void connectFailed(URI uri, SocketAddress address, IOException e) {
		}
	}

	/**
	 * Until closed, every request the app sends is answered by a broken server: with reply null an
	 * HTTP error, as when the server does not answer, else a SOAP reply holding that text.
	 */
	public static AutoCloseable brokenServer(String reply) throws IOException {
		HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		broken.createContext("/", exchange -> {
			byte[] body = (reply == null ? "" : "<e:Envelope xmlns:e=\"http://schemas.xmlsoap.org/soap/envelope/\"><e:Body><r>"
					+ reply.replace("&", "&amp;").replace("<", "&lt;") + "</r></e:Body></e:Envelope>").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(reply == null ? 503 : 200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		broken.start();
		route = new Proxy(Proxy.Type.HTTP, broken.getAddress());
		return () -> {
			route = Proxy.NO_PROXY;
			broken.stop(0);
		};
	}

	/** Whether the latest alert is up and says this. */
	public static boolean alertSays(String message) {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return alert != null && alert.isShowing() && message.equals(((TextView) alert.findViewById(android.R.id.message)).getText().toString());
	}

	/** Calls the server through the app's own SOAP class; props are name, value pairs. */
	public static String call(String method, String... props) {
		server();
		SOAP soap = new SOAP(method);
		for (int i = 0; i < props.length; i += 2)
			soap.addProperty(props[i], props[i + 1]);
		Object result = soap.getResponse();
		return result == null ? null : result.toString();
	}

	/** The first value of the attribute in a reply, or null. */
	public static String attr(String xml, String name) {
		Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	public static String uniqueName(String prefix) {
		return prefix + counter.incrementAndGet() + "x" + (System.nanoTime() % 100000);
	}

	/** Registers a player (password "pw", e-mail NAME@mail.test) and gives its id. */
	public static String register(String name) {
		String id = attr(call("register", "username", name, "password", "pw", "email", name + "@mail.test"), "id");
		if (id == null)
			fail("could not register " + name);
		return id;
	}

	/** Stores what a login stores, and marks the tutorial seen, so the games list loads. */
	public static void logIn(String id, String name) {
		RuntimeEnvironment.getApplication().getSharedPreferences("CodeBusters", Context.MODE_PRIVATE).edit()
				.putString("ID", id).putString("currentName", name).putString("currentAvatar", id + ".png")
				.putBoolean("LoggedIn", true).putBoolean("sawTutorial", true).commit();
	}

	/** Creates an invite from one player to another and has it accepted: the inviter sets the first code. */
	public static String startMatch(String startId, String opponentId) {
		String couple = attr(call("createCouple", "startuser", startId, "opponent", opponentId), "id");
		call("acceptCouple", "accepted", "1", "coupleid", couple, "userturn", opponentId);
		return couple;
	}

	/**
	 * Runs the main looper until the condition holds and no progress dialog is up, as a player waits
	 * before the next tap, letting worker threads answer; fails after 10 s.
	 */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean() && ShadowDialog.getShownDialogs().stream()
					.noneMatch(d -> d instanceof ProgressDialog && d.isShowing()))
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Sends one touch to the board's render view at a point of the 640-wide scene. */
	public static void touch(Activity board, int action, float sceneX, float sceneY) {
		View view = board.findViewById(R.id.xmllayoutexample_rendersurfaceview);
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, sceneX / ScreenSize.touchMultiplyWidth,
				sceneY / ScreenSize.touchMultiplyHeight, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger going down at one scene point, moving in steps and lifting at another. */
	public static void drag(Activity board, float fromX, float fromY, float toX, float toY) {
		touch(board, MotionEvent.ACTION_DOWN, fromX, fromY);
		for (int step = 1; step <= 4; step++)
			touch(board, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 4, fromY + (toY - fromY) * step / 4);
		touch(board, MotionEvent.ACTION_UP, toX, toY);
	}

	public static void tap(Activity board, float sceneX, float sceneY) {
		touch(board, MotionEvent.ACTION_DOWN, sceneX, sceneY);
		touch(board, MotionEvent.ACTION_UP, sceneX, sceneY);
	}

	/** Images a board's render view draws, in the order drawn: width, height, scene x and y, centre colour. */
	public static List<float[]> drawn(Activity board) {
		List<float[]> out = new ArrayList<>();
		ArrayDeque<float[]> saved = new ArrayDeque<>();
		float[] at = {0, 0};
		board.findViewById(R.id.xmllayoutexample_rendersurfaceview).draw(new Canvas() {
			@Override
			public int save() {
				saved.push(at.clone());
				return saved.size();
			}

			@Override
			public void restore() {
				System.arraycopy(saved.pop(), 0, at, 0, 2);
			}

			@Override
			public void translate(float dx, float dy) {
				at[0] += dx;
				at[1] += dy;
			}

			@Override
			public void drawBitmap(Bitmap b, Rect src, RectF dst, Paint paint) {
				out.add(new float[] {b.getWidth(), b.getHeight(), at[0], at[1], b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xffffff});
			}
		});
		return out;
	}
}
