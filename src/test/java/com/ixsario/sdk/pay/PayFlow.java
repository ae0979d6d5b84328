/*
 * Test base: each test starts a server on a free port, points XcServiceClient.serverUrl at it and
 * builds a plain game activity. Robolectric does not start activities from intents, so next builds
 * whatever the last started intent named. returnResult feeds a finished page's result back, and
 * await pumps the main looper while the pages' worker threads talk to the server. Tests chain
 * these as openPayScreen, choose, signIn and returnResult.
 */
package com.ixsario.sdk.pay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.IxsarioServer;
import tv.ixsario.sdk.R;
import tv.ixsario.sdk.XcServiceClient;

/**
 * What the host does between the pages under Robolectric: starts the page that an activity asked
 * for and hands its result back. Each test gets its own stand-in server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PayFlow {

	protected IxsarioServer server;
	protected Activity game;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port, so tests do not clash.
		server = new IxsarioServer(0);
		// Set before any activity starts, since every server call reads serverUrl.
		XcServiceClient.serverUrl = "http://localhost:" + server.port();
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The game starts a payment of 600 and the pay screen shows the server's ways. */
	protected PaymentActivity openPayScreen() {
		PaymentHelper.startMe(game, 1001, 600, "md5", "G-1", "com.example.game", "100 gems",
				"sig", "", "", "cid", "secret");
		return showingWays(next(game));
	}

	protected static PaymentActivity showingWays(final PaymentActivity pay) {
		// The ways appear only after createOrder returns from its background thread.
		await(() -> pay.findViewById(R.id.xcsdk_payways) != null);
		return pay;
	}

	/** Clicks the way's item on the pay screen. */
	protected static void click(PaymentActivity pay, int way) {
		GridView grid = (GridView) pay.findViewById(R.id.xcsdk_payways);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			// Items are matched by the way code shown in their itemname text; every matching item
			// is clicked.
			if (((TextView) item.findViewById(R.id.itemname)).getText().toString().equals(String.valueOf(way))) {
				grid.performItemClick(item, i, i);
			}
		}
	}

	protected static <T extends Activity> T choose(PaymentActivity pay, int way) {
		click(pay, way);
		return next(pay);
	}

	/** Creates the activity that `from` started last. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Class<? extends Activity> page = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// The started intent is passed on, so the page's onCreate sees its extras, e.g.
			// reqContext.
			return (T) Robolectric.buildActivity(page, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Hands the finished page's result to the activity that started it. */
	protected static void returnResult(Activity from, Activity page) {
		assertTrue(page.isFinishing());
		// receiveResult finds the request code through the page's starting intent and calls the
		// starter's onActivityResult.
		shadowOf(from).receiveResult(page.getIntent(), shadowOf(page).getResultCode(),
				shadowOf(page).getResultIntent());
		// Runs work that onActivityResult posted to the main looper, such as @UiThread calls.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static int status(Activity finished) {
		return shadowOf(finished).getResultIntent().getIntExtra("status", 0);
	}

	/** Signs in on the form that `page` opened, unless a kept sign-in closed it; returns the finished sign-in page. */
	protected static Activity signIn(Activity page, String username) {
		Activity login = next(page);
		// A kept token finishes the sign-in page in onCreate, so only a form that is still open is
		// filled in.
		if (!login.isFinishing()) {
			((TextView) login.findViewById(R.id.xcsdk_login_username)).setText(username);
			((TextView) login.findViewById(R.id.xcsdk_login_password)).setText("secret");
			login.findViewById(R.id.xcsdk_login_submit).performClick();
			await(login::isFinishing);
		}
		returnResult(page, login);
		return login;
	}

	/** Runs the main looper, 100 ms of its clock at a time, until done. */
	protected static void await(BooleanSupplier done) {
		// At most 500 rounds of 100 ms, 50 s of looper time in all; the 10 ms real sleep gives the
		// worker threads time to answer.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
