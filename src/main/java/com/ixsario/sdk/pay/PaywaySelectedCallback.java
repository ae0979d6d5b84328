/*
 * One call per chosen way, with the code of that way; PaymentActivity maps the code to a pay page.
 */
package com.ixsario.sdk.pay;

/** Implemented by the activity that hosts PaymentWayFragment. */
public interface PaywaySelectedCallback {
	void onPaywaySelected(int way);
}
