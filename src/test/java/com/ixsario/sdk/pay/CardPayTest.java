/*
 * Card flow on the pay screen: four refused entries each break one field and must leave nothing
 * saved in the AllCardNums preferences. Then one card is saved and modified, a second is added and
 * the first is removed. Paying with the remaining card ends with status 92, still paying.
 */
package com.ixsario.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import tv.ixsario.sdk.R;

/** Pay by card through YeePay. */
public class CardPayTest extends PayFlow {

	@Test
	public void cardsAreCheckedSavedModifiedRemovedAndPaidWith() throws JSONException {
		PaymentActivity pay = openPayScreen();
		YeePayActivity page = choose(pay, 5);
		// The amount 600 from openPayScreen is shown divided by 100.
		assertEquals("支付金额：6.00 元", text(page, R.id.xcsdk_pay_amount));

		// Each row breaks one rule: a 15-digit number, an expiry with a slash, a two-digit CVV2,
		// and a phone refused by the mobile check; messages holds the expected toast for the same
		// row.
		String[][] refused = { { "622202020011223", "1228", "123", "13800138000" },
				{ "6222020200112233", "12/28", "123", "13800138000" },
				{ "6222020200112233", "1228", "12", "13800138000" },
				{ "6222020200112233", "1228", "123", "12800138000" } };
		int[] messages = { R.string.notice_cardwrong, R.string.notice_card_vakdity, R.string.notice_card_cvv2,
				R.string.notice_cardphone };
		for (int i = 0; i < refused.length; i++) {
			enter(page, refused[i][0], refused[i][1], refused[i][2], refused[i][3]);
			assertEquals(page.getString(messages[i]), ShadowToast.getTextOfLatestToast());
			assertNull(page.getSharedPreferences("AllCardNums", 0).getString("cards", null));
		}

		enter(page, "6222020200112233", "1228", "123", "13800138000");
		Spinner cards = (Spinner) page.findViewById(R.id.xcsdk_creditcard_list);
		await(() -> cards.getSelectedItem() != null);
		// The list masks all but the first and last four digits.
		assertEquals("6222******2233", cards.getSelectedItem().toString());
		page.findViewById(R.id.xcsdk_creditcard_modify).performClick();
		assertEquals("6222020200112233", text(page, R.id.xcsdk_creditcard_num));
		// The same number with a new expiry and CVV2 replaces the saved card instead of adding
		// another.
		enter(page, "6222020200112233", "1229", "456", "13800138000");
		page.findViewById(R.id.xcsdk_add_creditcard).performClick();
		enter(page, "6222020200998877", "0130", "789", "13900139000");
		JSONArray saved = new JSONArray(page.getSharedPreferences("AllCardNums", 0).getString("cards", null));
		assertEquals(2, saved.length());
		assertEquals("456", saved.getJSONObject(0).getString("cvv2"));
		assertEquals("1229", saved.getJSONObject(0).getString("expireDate"));

		// Remove drops the first saved card, leaving only 6222020200998877.
		page.findViewById(R.id.xcsdk_creditcard_remove).performClick();
		saved = new JSONArray(page.getSharedPreferences("AllCardNums", 0).getString("cards", null));
		assertEquals(1, saved.length());
		assertEquals("6222020200998877", saved.getJSONObject(0).getString("cardNum"));

		await(() -> "6222******8877".equals(String.valueOf(cards.getSelectedItem())));
		page.findViewById(R.id.xcsdk_pay_with_this).performClick();
		// The page finishes only after step 2 answers on its worker thread, so await keeps the
		// looper running.
		await(page::isFinishing);
		returnResult(pay, page);
		assertEquals(92, status(pay));
		// The server recorded the card number on order XC1, the order that openPayScreen created.
		assertEquals("6222020200998877", server.orders.get("XC1").cardNum);
	}

	/**
	 * Fills the four card fields and submits them with the finish button.
	 */
	private static void enter(YeePayActivity page, String cardNum, String expire, String cvv2, String phone) {
		((TextView) page.findViewById(R.id.xcsdk_creditcard_num)).setText(cardNum);
		((TextView) page.findViewById(R.id.xcsdk_creditcard_expire)).setText(expire);
		((TextView) page.findViewById(R.id.xcsdk_creditcard_cvv2)).setText(cvv2);
		((TextView) page.findViewById(R.id.xcsdk_creditcard_phone)).setText(phone);
		page.findViewById(R.id.xcsdk_finish_cardinfo).performClick();
	}

	private static String text(YeePayActivity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}
}
