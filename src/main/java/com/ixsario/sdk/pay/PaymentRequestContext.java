/*
 * Holds the parameters of one payment request. of(Intent) reads the partner's order, amount,
 * signature, notify URL and client credentials from named Intent extras. The scan-payment
 * activities later set paymentType and userId on the same object. The class is Serializable and
 * its fields are public, so callers read and write them directly.
 */
package com.ixsario.sdk.pay;

import android.content.Intent;

import java.io.Serializable;

import tv.ixsario.sdk.XcUtils;

public class PaymentRequestContext implements Serializable {
	private static final long serialVersionUID = 1L;
	public int partnerId;
	public int amount;
	public String partnerOrderNo;
	public String partnerPkgName;
	public String partnerNotifyUrl;
	public String signType;
	public String sign;
	public String goodsDes;
	public String remark;
	public String clientId;
	public String clientSecrect;
	public String accessToken;
	public String outOrderNo;
	public String ixsarioOrderNo;
	public String channel;
	public String ixsarioNotifyUrl;
	public int userId;
	public int paymentType;
	public String phone;
	public Object extra;

	public PaymentRequestContext() {
		super();
	}

	/**
	 * Missing extras fall back to -1 for partnerId, 0 for amount and null for the plain string
	 * fields. outOrderNo, ixsarioOrderNo, ixsarioNotifyUrl, userId, paymentType, phone and extra
	 * are never read from the Intent and keep their defaults here.
	 */
	public static PaymentRequestContext of(Intent intent) {
		PaymentRequestContext req = new PaymentRequestContext();
		req.partnerId = intent.getIntExtra("partnerId", -1);
		req.amount = intent.getIntExtra("amount", 0);
		req.partnerOrderNo = intent.getStringExtra("orderNo");
		req.partnerPkgName = intent.getStringExtra("packageName");
		req.partnerNotifyUrl = XcUtils.trimToEmpty(intent
				.getStringExtra("notifyUrl"));
		req.signType = intent.getStringExtra("signType");
		// Case is normalized only for the two known types: "rsa" becomes "RSA" and "MD5" becomes
		// "md5". Any other value, including null, is kept as given.
		if ("RSA".equalsIgnoreCase(req.signType)) {
			req.signType = "RSA";
		} else if ("md5".equalsIgnoreCase(req.signType)) {
			req.signType = "md5";
		}
		req.sign = intent.getStringExtra("signature");
		req.goodsDes = intent.getStringExtra("goodsDes");
		req.remark = XcUtils.trimToEmpty(intent.getStringExtra("remark"));
		req.channel = XcUtils.trimToEmpty(intent.getStringExtra("channelId"));
		req.clientId = intent.getStringExtra("client_id");
		req.clientSecrect = intent.getStringExtra("client_secret");
		req.accessToken = intent.getStringExtra("accessToken");
		return req;
	}

	@Override
	public String toString() {
		return "PaymentRequestContext [partnerId=" + partnerId + ", amount="
				+ amount + ", partnerOrderNo=" + partnerOrderNo
				+ ", partnerPkgName=" + partnerPkgName + ", partnerNotifyUrl="
				+ partnerNotifyUrl + ", signType=" + signType + ", sign="
				+ sign + ", goodsDes=" + goodsDes + ", remark=" + remark
				+ ", clientId=" + clientId + ", clientSecrect=" + clientSecrect
				+ ", accessToken=" + accessToken + ", outOrderNo="
				+ outOrderNo + ", ixsarioOrderNo=" + ixsarioOrderNo
				+ ", channel=" + channel + ", ixsarioNotifyUrl="
				+ ixsarioNotifyUrl + ", paymentType=" + paymentType
				+ ", extra=" + extra + ", phone=" + phone + ", userId="
				+ userId + "]";
	}

}
