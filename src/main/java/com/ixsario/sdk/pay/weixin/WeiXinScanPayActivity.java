/*
 * Shows a QR code for a scan payment and waits for the result. Once the views are bound, a user id
 * is resolved from the caller's access token or from a LoginActivity sign-in, and the base class's
 * step-2 request is then started. On success, the returned code is appended to a server image URL,
 * downloaded off the UI thread and displayed. PayHander then drives order queries every 10 seconds
 * until the server reports a final status, the query limit is reached or back is pressed.
 * PAY_STATUS holds the status used for those last two exits.
 */
package com.ixsario.sdk.pay.weixin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;

import com.ixsario.sdk.pay.AbstractPayProviderActivity;
import com.ixsario.sdk.pay.PaymentRequestContext;
import com.ixsario.sdk.pay.aliscan.PayCallbackInfo;
import com.ixsario.xcapi.XCAPI;
import com.ixsario.xcobject.XCRechargeData;

import java.io.InputStream;
import java.net.URL;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import tv.ixsario.sdk.R;
import tv.ixsario.sdk.UnauthorizedException;
import tv.ixsario.sdk.UserBasicInfo;
import tv.ixsario.sdk.XcServiceClient;
import tv.ixsario.sdk.security.LoginActivity;

@EActivity(resName = "xcsdk_weixin")
@WindowFeature({ Window.FEATURE_NO_TITLE })
public class WeiXinScanPayActivity extends AbstractPayProviderActivity {

	private static final String LOG_TAG = WeiXinScanPayActivity.class.getSimpleName();
	private static final int REQUEST_CODE_LOGIN = 90000; 
	private static final int PAY_TYPE_WEIXIN_SCAN = 25;
	// Shared by all instances because it is static, so afterViews must reset it to 98 before a new
	// payment starts.
	private static int PAY_STATUS = 98; // 初始为取消支付的状态
	private final int SHOW_PIC = 1;
	// Checked by the handler so no query starts after onDestroy.
	private boolean isPageClosed = false;
	private int queryOrderCount = 0;
	private PayHander payHander;
	private Bitmap qrCodeBitmap;
	@ViewById(resName = "weixin_qr_img")
	ImageView qrCodeImgView;
	private UserBasicInfo user;
	// Prefix for the QR image. forStep2ServerResponseSuccess appends returnInfo, so "abc" gives
	// serverUrl + "/tvstore/qrCodeImg.action?code_url=abc". It is built once per instance from
	// XcServiceClient.serverUrl.
	private String qrCodeImgUrl = XcServiceClient.serverUrl + "/tvstore/qrCodeImg.action?code_url=";

	@AfterViews
	void afterViews() {
		PAY_STATUS = 98;
		reqContext.paymentType = PAY_TYPE_WEIXIN_SCAN;
		// Bound to the UI thread's looper, so every handleMessage call, and each finishPayment it
		// makes, runs there.
		payHander = new PayHander();
		if (reqContext.accessToken != null && !reqContext.accessToken.isEmpty()) {
			getUserInfo(reqContext.accessToken);
		} else {
			LoginActivity.startMe(WeiXinScanPayActivity.this, REQUEST_CODE_LOGIN,
					reqContext.clientId, reqContext.clientSecrect, false);
		}

	}

	@Override
	protected XCRechargeData doStep2ServerRequest(PaymentRequestContext reqContext)
			throws Exception {
		return XCAPI.WeiXinQrcodePay(reqContext.userId, reqContext.partnerId, reqContext.outOrderNo);
	}

	@Override
	protected void forStep2ServerResponseFail(int status) {
		// 601 reopens the payment with the account-lack string; other statuses take the base class
		// handling.
		if (status == 601) {
			recoverPayment(R.string.xcsdk_ixsario_account_lack);
		} else {
			super.forStep2ServerResponseFail(status);
		}
	}

	@Override
	protected void forStep2ServerResponseSuccess(String returnInfo,
			String outOrderNum) {
		// A null code ends with 95. Otherwise PAY_STATUS becomes 92 first, so back pressed while
		// the image loads finishes with 92 rather than 98.
		if (returnInfo != null) {
			PAY_STATUS = 92;
			getQrCodeFromNet(qrCodeImgUrl + returnInfo);
		} else {
			finishPayment(95);
		}
	}

	@UiThread
	void showQrcodePic() {
		if (qrCodeImgView == null) {
			finishPayment(95);
			return;
		}
		if (qrCodeBitmap != null) {
			qrCodeImgView.setImageBitmap(qrCodeBitmap);
		}
	}

	@Background
	void getQrCodeFromNet(String qrCodeUrl) {
		try {
			URL url = new URL(qrCodeUrl);
			// Decoded off the UI thread and handed over by SHOW_PIC. Any exception here, including
			// a malformed URL, sends 95 and ends the payment.
			InputStream inputStream = url.openStream();
			qrCodeBitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			payHander.sendEmptyMessage(SHOW_PIC);
		} catch (Exception e) {
			e.printStackTrace();
			payHander.sendEmptyMessage(95);
		}
	}

	@Click(resName = "xcsdk_pay_xclogin")
	@UiThread
	void signInForced() {
		LoginActivity.startMe(this, REQUEST_CODE_LOGIN, reqContext.clientId,
				reqContext.clientSecrect, true);
	}

	void onSignIn(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			String accessToken = data.getStringExtra("access_token");
			if (accessToken == null || accessToken.isEmpty()) {
				finishPayment(95);
				return;
			}
			// The lookup is asynchronous; the new token is saved on the context right after it is
			// started.
			getUserInfo(accessToken);
			reqContext.accessToken = accessToken;
		} else {
			finishPayment(95);
		}
	}

	@Background
	void getUserInfo(String accessToken) {
		try {
			UserBasicInfo user = XcServiceClient.getUserBasicInfo(accessToken);
			gotUserInfo(user);
		} catch (UnauthorizedException e) {
			Log.e(LOG_TAG, "UnauthorizedException", e);
			// signInForced is @UiThread, so the login screen is posted to the main thread from
			// this background method.
			signInForced();
		} catch (RuntimeException e) {
			Log.e(LOG_TAG, "failed to get user id", e);
			payHander.sendEmptyMessage(95);
		}
	}

	@Background
	void queryOrderInfo() {
		try {
			// Post-increment means counts 0 through 40 still query, which is 41 queries about 10 s
			// apart, and the call after that finishes with the current PAY_STATUS.
			if (queryOrderCount++ > 40) {
				// 查询次数用完，按当前状态结束支付
				finishPayment(PAY_STATUS);
				return;
			}
			PayCallbackInfo backInfo = XCAPI.queryOrderInfo(reqContext.outOrderNo,
					reqContext.sign);
			// Null, 92 or a failed query schedules another query in 10 s; any other status finishes
			// through the handler.
			if (backInfo != null && backInfo.status != 92) {
				payHander.sendEmptyMessage(backInfo.status);
			} else {
				payHander.sendEmptyMessageDelayed(92, 10000);
			}
		} catch (Exception e) {
			e.printStackTrace();
			payHander.sendEmptyMessageDelayed(92, 10000);
		}
	}

	@UiThread
	void gotUserInfo(UserBasicInfo user) {
		this.user = user;
		// Needed before doStep2ServerRequestAync, because doStep2ServerRequest sends userId to
		// WeiXinQrcodePay.
		reqContext.userId = user.getId();
		doStep2ServerRequestAync();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_LOGIN) {
			// Only the login request code is expected here; any other request finishes with 98.
			onSignIn(resultCode, data);
		} else {
			finishPayment(98);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isPageClosed = true;
		// Pending SHOW_PIC and 92 messages are dropped so no poll starts after destroy.
		// isPageClosed guards one sent after it.
		if (payHander != null) {
			payHander.removeMessages(SHOW_PIC);
			payHander.removeMessages(92);
		}
	}

	class PayHander extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// SHOW_PIC shows the image and starts polling, and 92 continues it. Any other value is
			// final and is stored in PAY_STATUS before finishing.
			switch (msg.what) {
			case SHOW_PIC:
				if (isPageClosed)
					break;
				showQrcodePic();
				queryOrderInfo();
				break;
			case 92:
				PAY_STATUS = msg.what;
				if (!isPageClosed) 
					queryOrderInfo();
				break;
			default:
				PAY_STATUS = msg.what;
				finishPayment(PAY_STATUS);
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// Back is swallowed for every action, but only ACTION_DOWN finishes, so a single
				// press ends the payment once.
				finishPayment(PAY_STATUS);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
