/*
 * Pay screen: onCreate reads the request and calls createOrder, which AndroidAnnotations runs off
 * the UI thread, and its ways reach showWays on the UI thread. The ways appear only after
 * XCAPI.createOrder has stored outOrderNo in reqContext. Every page started from onPaywaySelected
 * therefore gets a request that names the server order. A failed order creation and every
 * RESULT_OK page end both go through finishWithStatus.
 */
package com.ixsario.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.ixsario.sdk.pay.aliscan.AliScanPayActivity_;
import com.ixsario.sdk.pay.weixin.WeiXinScanPayActivity_;
import com.ixsario.xcapi.XCAPI;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

/**
 * The pay screen: creates the order on the server (step 1), shows the ways that the server offers
 * and starts the chosen way's page. That page's final status goes back to the game as int extra
 * "status"; a page that recovers leaves the ways on screen.
 */
@EActivity
public class PaymentActivity extends Activity implements PaywaySelectedCallback {

	private static final String LOG_TAG = PaymentActivity.class.getSimpleName();
	private static final int REQUEST_CODE_PAY = 1;

	PaymentRequestContext reqContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		reqContext = PaymentRequestContext.of(getIntent());
		createOrder();
	}

	@Background
	void createOrder() {
		try {
			showWays(XCAPI.createOrder(reqContext));
		} catch (RuntimeException e) {
			Log.e(LOG_TAG, "failed to create the order", e);
			finishWithStatus(new Intent().putExtra("status", 95));
		}
	}

	@UiThread
	void showWays(int[] ways) {
		Bundle args = new Bundle();
		args.putIntArray("ways", ways);
		PaymentWayFragment fragment = new PaymentWayFragment_();
		fragment.setArguments(args);
		getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}

	@Override
	public void onPaywaySelected(int way) {
		Class<?> page;
		switch (way) {
		case 3:
			page = AliScanPayActivity_.class;
			break;
		case 5:
			page = YeePayActivity.class;
			break;
		case 8:
			page = IxsarioCoinPayActivity.class;
			break;
		case 18:
			page = WeiXinScanPayActivity_.class;
			break;
		// A code outside 3, 5, 8 and 18 is ignored and the ways stay on screen.
		default:
			return;
		}
		Intent intent = new Intent(this, page);
		intent.putExtra(AbstractPayProviderActivity.EXTRA_REQ_CONTEXT, reqContext);
		startActivityForResult(intent, REQUEST_CODE_PAY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_CANCELED, from recoverPayment or Back, leaves the ways so that another can be
		// chosen.
		if (requestCode == REQUEST_CODE_PAY && resultCode == RESULT_OK) {
			finishWithStatus(data);
		}
	}

	/**
	 * Runs on the UI thread because createOrder calls it from its background thread.
	 */
	@UiThread
	void finishWithStatus(Intent status) {
		setResult(RESULT_OK, status);
		finish();
	}

	// AndroidAnnotations 3 binds views through a non-generic findViewById.
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}
}
