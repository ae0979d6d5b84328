/*
 * Tests the Alipay (way 3) and WeChat (way 18) scan-to-pay pages. A page opens from the pay
 * screen, signs in and waits for its QR image. When the server marks the order paid, the page must
 * finish and the pay screen must report 90. Pressing back must give 92, a failed status query must
 * be retried, and failing to load the user or the QR image must give 95.
 */
package com.ixsario.sdk.pay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ImageView;

import org.junit.Test;

import tv.ixsario.sdk.R;

/** Alipay and WeChat scan-to-pay. */
public class ScanPayTest extends PayFlow {

	@Test
	public void aliScanShowsTheQrAndEndsPaidOnceTheOrderIsPaid() {
		scanPaysOnceTheOrderIsPaid(3, R.id.ali_qr_img, 24);
	}

	@Test
	public void weiXinScanShowsTheQrAndEndsPaidOnceTheOrderIsPaid() {
		scanPaysOnceTheOrderIsPaid(18, R.id.weixin_qr_img, 25);
	}

	@Test
	public void backWhileScanPayingEndsWithPaying() {
		PaymentActivity pay = openPayScreen();
		Activity page = showingQr(pay, 18, R.id.weixin_qr_img);
		// The order is never marked paid, so after back the result is the stub's unpaid status.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		returnResult(pay, page);
		assertEquals(92, status(pay));
	}

	@Test
	public void aScanPageRetriesAQueryThatFailed() {
		// The next /pay/query call answers 503, and the flow must still end paid, so the page has
		// to keep querying after an error.
		server.failOnce("/pay/query");
		scanPaysOnceTheOrderIsPaid(3, R.id.ali_qr_img, 24);
		// The stub removes a failOnce path when it fires, so it is armed again for the second
		// flow.
		server.failOnce("/pay/query");
		scanPaysOnceTheOrderIsPaid(18, R.id.weixin_qr_img, 25);
	}

	@Test
	public void aScanPageThatCannotLoadTheUserOrTheQrImageEndsFailed() {
		// /user/info is called after sign-in, and /pay/aliqr.png is the image URL that the stub's
		// /pay/aliqr answer points to for way 3.
		for (String path : new String[] { "/user/info", "/pay/aliqr.png" }) {
			server.failOnce(path);
			PaymentActivity pay = openPayScreen();
			Activity page = choose(pay, 3);
			signIn(page, "scanner");
			await(page::isFinishing);
			returnResult(pay, page);
			// The path is the assert message, so a failure names the call that was broken.
			assertEquals(path, 95, status(pay));
		}
	}

	private void scanPaysOnceTheOrderIsPaid(int way, int qrImage, int paymentType) {
		PaymentActivity pay = openPayScreen();
		AbstractPayProviderActivity page = showingQr(pay, way, qrImage);
		assertEquals(paymentType, page.reqContext.paymentType);
		// Sets the stub order's status to 90, which is what the next /pay/query answers.
		server.markPaid(page.reqContext.outOrderNo);
		await(page::isFinishing);
		returnResult(pay, page);
		assertEquals(90, status(pay));
	}

	private static AbstractPayProviderActivity showingQr(PaymentActivity pay, int way, int qrImage) {
		AbstractPayProviderActivity page = choose(pay, way);
		signIn(page, "scanner");
		ImageView qr = (ImageView) page.findViewById(qrImage);
		// Waits until the image view has a drawable, so the QR was actually fetched before the
		// caller goes on.
		await(() -> qr.getDrawable() != null);
		return page;
	}
}
