/*
 * Base for a pay way's page: onCreate takes the request from the starting intent, a subclass
 * starts step 2 with doStep2ServerRequestAync, and the answer comes back on the UI thread to one
 * of two hooks. The subclass supplies the server call and the success hook. The failure hook ends
 * with status 95 unless a subclass overrides it. The hooks end the page through finishPayment,
 * whose RESULT_OK ends the whole payment, or through recoverPayment, whose RESULT_CANCELED keeps
 * the pay screen open.
 */
package com.ixsario.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ixsario.xcobject.XCRechargeData;

/**
 * A pay way's page. PaymentActivity starts it with the request (extra "reqContext"); step 2 of
 * the payment runs on the server; the page ends with finishPayment(status), which goes back to the
 * game, or with recoverPayment(message), which returns to the ways.
 */
public abstract class AbstractPayProviderActivity extends Activity {

	/** The order is paid (beside 92 paying, 95 failed, 98 cancelled, 601 balance short). */
	public static final int STATUS_PAID = 90;
	static final String EXTRA_REQ_CONTEXT = "reqContext";
	private static final String LOG_TAG = AbstractPayProviderActivity.class.getSimpleName();

	protected PaymentRequestContext reqContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before Activity.onCreate, so a subclass that calls super.onCreate first already has
		// reqContext when its own code runs.
		reqContext = (PaymentRequestContext) getIntent().getSerializableExtra(EXTRA_REQ_CONTEXT);
		super.onCreate(savedInstanceState);
	}

	protected abstract XCRechargeData doStep2ServerRequest(PaymentRequestContext reqContext)
			throws Exception;

	protected abstract void forStep2ServerResponseSuccess(String returnInfo, String outOrderNum);

	protected void forStep2ServerResponseFail(int status) {
		finishPayment(95);
	}

	/** Runs step 2 off the UI thread; a paying or paid answer is a success, any other a failure. */
	protected void doStep2ServerRequestAync() {
		new Thread() {
			@Override
			public void run() {
				XCRechargeData data = null;
				try {
					data = doStep2ServerRequest(reqContext);
				} catch (Exception e) {
					Log.e(LOG_TAG, "step 2 failed", e);
				}
				final XCRechargeData result = data;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// An exception in step 2 leaves result null and is reported as 95;
						// otherwise any status but 92 or 90, e.g. 601, is passed on unchanged.
						if (result == null) {
							forStep2ServerResponseFail(95);
						} else if (result.status == 92 || result.status == STATUS_PAID) {
							forStep2ServerResponseSuccess(result.returnInfo, result.outOrderNum);
						} else {
							forStep2ServerResponseFail(result.status);
						}
					}
				});
			}
		}.start();
	}

	/** Shows the message and returns to the ways, where another one can be chosen. */
	protected void recoverPayment(int messageId) {
		Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
		// PaymentActivity finishes only on RESULT_OK, so this result leaves its ways on screen.
		setResult(RESULT_CANCELED);
		finish();
	}

	protected void finishPayment(int status) {
		setResult(RESULT_OK, new Intent().putExtra("status", status));
		finish();
	}

	// AndroidAnnotations 3 binds views through a non-generic findViewById.
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}
}
