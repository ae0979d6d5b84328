/*
 * Card pay page: YeePayFragment gets the amount, and its onCreditCardSelected stores the card and
 * phone in reqContext and starts step 2. doStep2ServerRequest then sends them with the order
 * number to XCAPI.yeePay.
 */
package com.ixsario.sdk.pay;

import android.os.Bundle;

import com.ixsario.sdk.pay.YeePayFragment.CreditCardInfo;
import com.ixsario.xcapi.XCAPI;
import com.ixsario.xcobject.XCRechargeData;

/** Way 5: the user picks or enters a card on YeePayFragment and pays the order with it. */
public class YeePayActivity extends AbstractPayProviderActivity implements YeePayFragment.Callback {

	/**
	 * Written by step 2 on the worker thread and read by the success hook, which gets only
	 * returnInfo and outOrderNum; it holds 90 or 92 whenever it is read there.
	 */
	private int payStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YeePayFragment fragment = YeePayFragment_.builder().build();
		fragment.getArguments().putInt("amount", reqContext.amount);
		getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}

	@Override
	public void onCreditCardSelected(CreditCardInfo cardInfo) {
		reqContext.extra = cardInfo;
		reqContext.phone = cardInfo.phone;
		doStep2ServerRequestAync();
	}

	@Override
	protected XCRechargeData doStep2ServerRequest(PaymentRequestContext reqContext) {
		CreditCardInfo card = (CreditCardInfo) reqContext.extra;
		XCRechargeData data = XCAPI.yeePay(reqContext.partnerId, reqContext.outOrderNo,
				card.cardNum, card.expireDate, card.cvv2, reqContext.phone);
		payStatus = data.status;
		return data;
	}

	// Card pay ends with the order's status: paid, or still paying.
	@Override
	protected void forStep2ServerResponseSuccess(String returnInfo, String outOrderNum) {
		finishPayment(payStatus);
	}
}
