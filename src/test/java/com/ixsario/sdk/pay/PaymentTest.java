/*
 * Tests how a game starts a payment and how the pay screen that opens handles the chosen pay way,
 * using the shared fixture's game activity and in-process server. A startMe call must open
 * PaymentActivity_ for a result and carry a normalised request, or throw before anything opens.
 * Once the pay screen is open, each pay way from the server's order answer leads to its own page,
 * and every page shares one order.
 */
package com.ixsario.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.ixsario.sdk.pay.aliscan.AliScanPayActivity_;
import com.ixsario.sdk.pay.weixin.WeiXinScanPayActivity_;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import tv.ixsario.sdk.R;

/** Start a payment, choose a pay way. */
public class PaymentTest extends PayFlow {

	@Test
	public void startMeOpensThePayScreenWithTheRequest() {
		// Inputs are deliberately untidy: sign type "rsa", a notify URL with padding and a null
		// remark. The asserts below expect "RSA", a trimmed URL and an empty remark.
		PaymentHelper.startMe(game, 1001, 600, "rsa", "G-1", "com.example.game", "100 gems", "sig",
				" http://game/notify ", null, "cid", "secret");
		IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(888, started.requestCode);
		assertEquals(PaymentActivity_.class.getName(), started.intent.getComponent().getClassName());
		// Reads the request back out of the started intent, so these checks cover the whole path
		// from the call to the intent.
		PaymentRequestContext req = PaymentRequestContext.of(started.intent);
		assertEquals(1001, req.partnerId);
		assertEquals(600, req.amount);
		assertEquals("RSA", req.signType);
		assertEquals("G-1", req.partnerOrderNo);
		assertEquals("com.example.game", req.partnerPkgName);
		assertEquals("100 gems", req.goodsDes);
		assertEquals("sig", req.sign);
		assertEquals("http://game/notify", req.partnerNotifyUrl);
		assertEquals("", req.remark);
		assertEquals("cid", req.clientId);
		assertEquals("secret", req.clientSecrect);
	}

	@Test
	public void aBadRequestIsRefusedWithNoScreenOpened() {
		// The three calls fail for different reasons: amount 0, sign type "sha1", and a goods
		// description that is only a blank. The other tests show that lower-case "md5" passes.
		assertThrows(IllegalArgumentException.class, () -> PaymentHelper.startMe(game, 1001, 0, "md5",
				"G-1", "com.example.game", "100 gems", "sig", "", "", "cid", "secret"));
		assertThrows(IllegalArgumentException.class, () -> PaymentHelper.startMe(game, 1001, 600, "sha1",
				"G-1", "com.example.game", "100 gems", "sig", "", "", "cid", "secret"));
		assertThrows(IllegalArgumentException.class, () -> PaymentHelper.startMe(game, 1001, 600, "md5",
				"G-1", "com.example.game", " ", "sig", "", "", "cid", "secret"));
		// assertThrows swallows each exception, so this check proves that no failed call started a
		// screen before it threw.
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void thePayScreenShowsTheServersWaysAndAClickStartsThatWaysPage() {
		PaymentActivity pay = openPayScreen();
		GridView grid = (GridView) pay.findViewById(R.id.xcsdk_payways);
		// The stub server's /pay/order answer lists the ways [3,5,8,18], so the grid is expected
		// to hold one cell per way.
		assertEquals(4, grid.getAdapter().getCount());
		int[] ways = { 3, 5, 8, 18 };
		Class<?>[] pages = { AliScanPayActivity_.class, YeePayActivity.class, IxsarioCoinPayActivity.class,
				WeiXinScanPayActivity_.class };
		// The same pay screen takes all four clicks, and each click must start exactly one page,
		// so every next started activity belongs to that click.
		for (int i = 0; i < ways.length; i++) {
			click(pay, ways[i]);
			Intent started = shadowOf(pay).getNextStartedActivity();
			assertEquals(pages[i].getName(), started.getComponent().getClassName());
			PaymentRequestContext req = (PaymentRequestContext) started.getSerializableExtra("reqContext");
			// The stub numbers orders "XC" plus a running count. Every page carries XC1, so
			// clicking a way must reuse the order and never create a new one.
			assertEquals("XC1", req.outOrderNo);
			assertEquals(600, req.amount);
		}
		assertEquals(600, server.orders.get("XC1").amount);
	}

	@Test
	public void anOrderThatCannotBeCreatedEndsFailed() {
		// With the server down the order request gets no answer, so the pay screen is expected to
		// finish on its own and report 95.
		server.stop();
		PaymentHelper.startMe(game, 1001, 600, "md5", "G-1", "com.example.game", "100 gems", "sig",
				"", "", "cid", "secret");
		PaymentActivity pay = next(game);
		await(pay::isFinishing);
		assertEquals(95, status(pay));
	}
}
