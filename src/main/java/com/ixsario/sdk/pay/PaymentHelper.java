/*
 * Checks a merchant order's fields and packs them into a Bundle that starts PaymentActivity_ for a
 * result. Invalid input throws IllegalArgumentException before any activity is launched. The key
 * constants are the names under which PaymentActivity_ finds each value, so they must stay in step
 * with it.
 */
package com.ixsario.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentHelper {

	/**
	 * Extra keys shared with the receiving activity; renaming one means that activity no longer
	 * finds the value.
	 */
	static final String INTENT_KEY_PARTERID = "partnerId";
	static final String INTENT_KEY_AMOUNT = "amount";
	static final String INTENT_KEY_SIGNTYPE = "signType";
	static final String INTENT_KEY_ORDERNO = "orderNo";
	static final String INTENT_KEY_PACKAGENAME = "packageName";
	static final String INTENT_KEY_GOODESDES = "goodsDes";
	static final String INTENT_KEY_SIGNATURE = "signature";
	static final String INTENT_KEY_NOTIFYURL = "notifyUrl";
	static final String INTENT_KEY_REMARK = "remark";
	static final String INTENT_CLIENT_ID = "client_id";
	static final String INTENT_CLIENT_SECRET = "client_secret";

	/**
	 * Only partnerId, amount, signType, orderNo, pkgName, goodsDes and signature are validated;
	 * notifyUrl, remark, clientId and clientSecret are passed through as given, null included.
	 */
	public static void startMe(Activity caller, int partnerId, int amount,
			String signType, String orderNo, String pkgName,
			String goodsDes, String signature, String notifyUrl, 
			String remark, String clientId, String clientSecret) {

		checkParameters(partnerId, amount, signType, orderNo, pkgName, goodsDes, signature);

		Bundle bundle = new Bundle();
		bundle.putInt(INTENT_KEY_PARTERID, partnerId);
		bundle.putInt(INTENT_KEY_AMOUNT, amount);
		bundle.putString(INTENT_KEY_SIGNTYPE, signType);
		bundle.putString(INTENT_KEY_ORDERNO, orderNo);
		bundle.putString(INTENT_KEY_PACKAGENAME, pkgName);
		bundle.putString(INTENT_KEY_GOODESDES, goodsDes);
		bundle.putString(INTENT_KEY_SIGNATURE, signature);
		bundle.putString(INTENT_KEY_NOTIFYURL, notifyUrl);
		bundle.putString(INTENT_KEY_REMARK, remark);
		bundle.putString(INTENT_CLIENT_ID, clientId);
		bundle.putString(INTENT_CLIENT_SECRET, clientSecret);

		Intent payIntent = new Intent(caller, PaymentActivity_.class);
		payIntent.putExtras(bundle);

		// The result comes back to the caller's onActivityResult with request code 888.
		caller.startActivityForResult(payIntent, 888);
	}

	private static void checkParameters(int partnerId, int amount,
			String signType, String orderNo, String pkgName, String goodsDes,
			String signature) {

		if (partnerId <= 0) {
			throw new IllegalArgumentException("partnerId is invalid: " + partnerId);
		}
		if (amount <= 0) {
			throw new IllegalArgumentException("amount is invalid: " + amount);
		}
		// The case is ignored, so "rsa" and "MD5" pass; a null signType fails both comparisons and
		// is rejected.
		if (!"RSA".equalsIgnoreCase(signType) && !"md5".equalsIgnoreCase(signType)) {
			throw new IllegalArgumentException("Invalid signType: " + signType);
		}
		checkRequiredString("orderNo", orderNo);
		checkRequiredString("pkgName", pkgName);
		checkRequiredString("goodsDes", goodsDes);
		checkRequiredString("signature", signature);
	}
	
	/**
	 * Rejects null and whitespace-only values, so "  " trims to empty and throws. The trimmed
	 * value is only tested; the caller's untrimmed string is what gets stored.
	 */
	private static void checkRequiredString(String name, String value) {
		if (value == null) {
			throw new IllegalArgumentException(name + " is required!");
		}
		value = value.trim();
		if (value.isEmpty()) {
			throw new IllegalArgumentException(name + " is required!");
		}
	}
}
