/*
 * Coin flow: a user with no coins gets 601, a message and a return to the ways. After 1000 coins
 * are credited, a second try pays the 600 order with status 90 and leaves 1000 − 600 = 400.
 */
package com.ixsario.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import tv.ixsario.sdk.R;

/** Pay with Ixsario coins. */
public class CoinPayTest extends PayFlow {

	@Test
	public void aShortBalanceReturnsToTheWaysAndCreditedCoinsPay() {
		PaymentActivity pay = openPayScreen();
		IxsarioCoinPayActivity page = choose(pay, 8);
		signIn(page, "gamer");
		payWithCoins(page);
		assertEquals("余额：0 Ixsario币", ((TextView) page.findViewById(R.id.xcsdk_pay_xccoin_balance)).getText().toString());
		assertEquals(page.getString(R.string.xcsdk_ixsario_account_lack), ShadowToast.getTextOfLatestToast());
		returnResult(pay, page);
		// RESULT_CANCELED from recoverPayment must not end the pay screen.
		assertFalse(pay.isFinishing());

		server.credit("gamer", 1000);
		page = choose(pay, 8);
		signIn(page, "gamer"); // the kept token answers at once
		payWithCoins(page);
		returnResult(pay, page);
		assertEquals(90, status(pay));
		assertEquals(400, server.balance("gamer"));
	}

	/**
	 * Clicks pay once the button is enabled, then waits for step 2 to finish the page.
	 */
	private static void payWithCoins(IxsarioCoinPayActivity page) {
		Button payBtn = (Button) page.findViewById(R.id.xcsdk_xccoin_pay);
		await(payBtn::isEnabled);
		payBtn.performClick();
		await(page::isFinishing);
	}
}
