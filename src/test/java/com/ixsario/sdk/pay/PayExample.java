/*
 * Runs a game through the pay screen, the Alipay choice, sign-in and Back, printing each step.
 * GameActivity starts a payment of 600 in onCreate, so building it is enough to open the pay
 * screen. The test then drives that screen with PayFlow's helpers.
 */
package com.ixsario.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import tv.ixsario.sdk.R;

/**
 * The example: a game takes a payment, under Robolectric (the host), from the stand-in server.
 * Run it with `mvn -q test -Dtest=PayExample`.
 */
public class PayExample extends PayFlow {

	/** The game: asks to be paid for a sample order and shows the status that comes back. */
	public static class GameActivity extends Activity {
		TextView statusView;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			statusView = new TextView(this);
			setContentView(statusView);
			PaymentHelper.startMe(this, 1001, 600, "md5", "GAME-ORDER-1", getPackageName(), "100 gems",
					"signature-of-the-order", "", "", "game-client", "game-secret");
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (requestCode == 888) {
				statusView.setText(data == null ? "payment cancelled" : "payment status: " + data.getIntExtra("status", 0));
			}
		}
	}

	@Test
	public void run() {
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		PaymentActivity pay = showingWays(next(game));
		GridView ways = (GridView) pay.findViewById(R.id.xcsdk_payways);
		StringBuilder shown = new StringBuilder();
		// Reads each grid item's type entry to list the way codes the server offered.
		for (int i = 0; i < ways.getAdapter().getCount(); i++) {
			shown.append(' ').append(((Map<?, ?>) ways.getAdapter().getItem(i)).get("type"));
		}
		System.out.println("the pay screen shows the ways" + shown + " for order " + pay.reqContext.outOrderNo
				+ " (3 Alipay, 5 YeePay card, 8 Ixsario coins, 18 WeChat)");

		Activity alipay = choose(pay, 3);
		System.out.println("the user picks Alipay and signs in as demo");
		signIn(alipay, "demo");
		ImageView qr = (ImageView) alipay.findViewById(R.id.ali_qr_img);
		// The image is set asynchronously, so the looper runs until it appears.
		await(() -> qr.getDrawable() != null);
		System.out.println("the Alipay page shows its QR image; the order waits to be paid");

		// Back is sent as a key event, so the Alipay page handles it as it would a user's key
		// press.
		alipay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		System.out.println("the user presses Back");
		returnResult(pay, alipay);
		// The pay screen must have finished by now, as returnResult asserts, before its result
		// goes to the game.
		returnResult(game, pay);
		System.out.println("the game shows: " + game.statusView.getText());
	}
}
