/*
 * Coin pay page: onCreate puts IxsarioCoinFragment on screen with the amount and client
 * credentials, sign-in results reach the fragment through onActivityResult, and the fragment's
 * onIxsarioCoinPay starts step 2 with the user's id. A paid answer ends the payment as 90; a short
 * balance (601) returns to the ways with a message.
 */
package com.ixsario.sdk.pay;

import android.content.Intent;
import android.os.Bundle;

import com.ixsario.xcapi.XCAPI;
import com.ixsario.xcobject.XCRechargeData;

import tv.ixsario.sdk.R;

/** Way 8: the user signs in on IxsarioCoinFragment and pays the order with coins. */
public class IxsarioCoinPayActivity extends AbstractPayProviderActivity
		implements IxsarioCoinFragment.IxsarioCoinCallback {

	static final int REQUEST_CODE_LOGIN = 90000;
	private IxsarioCoinFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = new Bundle();
		args.putInt("amount", reqContext.amount);
		args.putString("clientId", reqContext.clientId);
		args.putString("clientSecret", reqContext.clientSecrect);
		fragment = new IxsarioCoinFragment_();
		fragment.setArguments(args);
		getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for REQUEST_CODE_LOGIN go to the fragment; other request codes are ignored.
		if (requestCode == REQUEST_CODE_LOGIN) {
			fragment.onSignIn(resultCode, data);
		}
	}

	@Override
	public void onIxsarioCoinPay(int amount, int uid) {
		// Must be set before step 2 starts, because doStep2ServerRequest reads the id from
		// reqContext on the worker thread.
		reqContext.userId = uid;
		doStep2ServerRequestAync();
	}

	@Override
	protected XCRechargeData doStep2ServerRequest(PaymentRequestContext reqContext) {
		return XCAPI.ixsarioCoinPay(reqContext.userId, reqContext.partnerId, reqContext.outOrderNo);
	}

	// The server answers coin pay with the paid status or 601.
	@Override
	protected void forStep2ServerResponseSuccess(String returnInfo, String outOrderNum) {
		finishPayment(STATUS_PAID);
	}

	@Override
	protected void forStep2ServerResponseFail(int status) {
		if (status == 601) {
			recoverPayment(R.string.xcsdk_ixsario_account_lack);
		} else {
			super.forStep2ServerResponseFail(status);
		}
	}
}
