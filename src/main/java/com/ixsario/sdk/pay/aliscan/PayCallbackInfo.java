/*
 * Holds only the status that XCAPI.queryOrderInfo reads; it is 0 when the answer has none.
 */
package com.ixsario.sdk.pay.aliscan;

/** The order's status as queryOrderInfo gives it. */
public class PayCallbackInfo {
	public int status;
}
