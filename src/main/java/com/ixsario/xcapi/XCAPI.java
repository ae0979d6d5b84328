/*
 * Each call posts a form through XcServiceClient.call, so a refused token throws
 * UnauthorizedException and other failures throw RuntimeException. Step 1 returns the way codes
 * and also sets outOrderNo on the request, which every step 2 call then sends. The step 2 calls
 * turn the JSON answer into XCRechargeData for AbstractPayProviderActivity to judge.
 */
package com.ixsario.xcapi;

import com.ixsario.sdk.pay.PaymentRequestContext;
import com.ixsario.sdk.pay.aliscan.PayCallbackInfo;
import com.ixsario.sdk.pay.yee.WeiXinPayInfo;
import com.ixsario.xcobject.XCRechargeData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ixsario.sdk.XcServiceClient;

/** The payment server's calls, at XcServiceClient.serverUrl. */
public class XCAPI {

	/** Step 1: creates the order for the request, sets its outOrderNo, returns the pay ways. */
	public static int[] createOrder(PaymentRequestContext req) {
		JSONObject json = XcServiceClient.call("/pay/order", "partnerId", req.partnerId,
				"amount", req.amount, "orderNo", req.partnerOrderNo, "packageName", req.partnerPkgName,
				"goodsDes", req.goodsDes, "signType", req.signType, "sign", req.sign,
				"notifyUrl", req.partnerNotifyUrl, "remark", req.remark, "channelId", req.channel);
		// The pay pages read outOrderNo from this same object, so step 1 has to run before any way
		// is chosen.
		req.outOrderNo = json.optString("outOrderNo");
		JSONArray waysJSON = json.optJSONArray("ways");
		int[] ways = new int[waysJSON.length()];
		for (int i = 0; i < ways.length; i++) {
			// optInt gives 0 for an entry that is not a number.
			ways[i] = waysJSON.optInt(i);
		}
		return ways;
	}

	/** Pays the order with the user's coins: the paid status, or 601 when the balance is short. */
	public static XCRechargeData ixsarioCoinPay(int userId, int partnerId, String outOrderNo) {
		return rechargeData(XcServiceClient.call("/pay/coin", "userId", userId,
				"partnerId", partnerId, "outOrderNo", outOrderNo));
	}

	/** Pays the order by card through YeePay; the status is the order's. */
	public static XCRechargeData yeePay(int partnerId, String outOrderNo, String cardNum,
			String expireDate, String cvv2, String phone) {
		return rechargeData(XcServiceClient.call("/pay/card", "partnerId", partnerId,
				"outOrderNo", outOrderNo, "cardNum", cardNum, "expireDate", expireDate,
				"cvv2", cvv2, "phone", phone));
	}

	/** returnInfo is the address of the Alipay QR image. */
	public static XCRechargeData aliQrcodePay(int userId, int partnerId, String outOrderNo) {
		return rechargeData(XcServiceClient.call("/pay/aliqr", "userId", userId,
				"partnerId", partnerId, "outOrderNo", outOrderNo));
	}

	/** returnInfo is the code_url of the WeChat order. */
	public static XCRechargeData WeiXinQrcodePay(int userId, int partnerId, String outOrderNo)
			throws JSONException {
		WeiXinPayInfo info = WeiXinPayInfo.fromJson(XcServiceClient.call("/pay/weixinqr",
				"userId", userId, "partnerId", partnerId, "outOrderNo", outOrderNo));
		XCRechargeData data = new XCRechargeData();
		data.status = info.status;
		// The order number comes from the argument, not from the answer, unlike in rechargeData.
		data.returnInfo = info.orderInfo == null ? null : info.orderInfo.code_url;
		data.outOrderNum = outOrderNo;
		return data;
	}

	public static PayCallbackInfo queryOrderInfo(String outOrderNo, String sign) {
		PayCallbackInfo info = new PayCallbackInfo();
		// optInt yields 0 when the answer carries no status.
		info.status = XcServiceClient.call("/pay/query", "outOrderNo", outOrderNo, "sign", sign)
				.optInt("status");
		return info;
	}

	private static XCRechargeData rechargeData(JSONObject json) {
		XCRechargeData data = new XCRechargeData();
		// A body without status gives 0, which is neither 90 nor 92, so
		// AbstractPayProviderActivity treats it as a failure.
		data.status = json.optInt("status");
		// The explicit null default makes a missing field null.
		data.returnInfo = json.optString("returnInfo", null);
		data.outOrderNum = json.optString("outOrderNo", null);
		return data;
	}
}
