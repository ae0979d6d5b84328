/*
 * Runs a QR-code scan payment on screen. After the views are bound, it resolves the user's id from
 * an access token, signing in through LoginActivity when there is none, and then starts the step-2
 * server request. On success, the returned string is used as the URL of a QR image, which is
 * downloaded in the background and shown. The order is then polled through PayHander every 10
 * seconds until a final status arrives, the query limit runs out or back is pressed. @Background
 * methods run off the UI thread, and @UiThread ones are posted back to it.
 */
package com.ixsario.sdk.pay.aliscan;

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

@EActivity(resName = "xcsdk_aliscan")
@WindowFeature({ Window.FEATURE_NO_TITLE })
public class AliScanPayActivity extends AbstractPayProviderActivity {

	private static final String LOG_TAG = AliScanPayActivity.class
			.getSimpleName();
	private static final int REQUEST_CODE_LOGIN = 90000;
	private static final int PAY_TYPE_ALI_SCAN = 24;
	// Static, so every instance of this activity shares it; afterViews resets it to 98 for each
	// new payment, and it is what back or the query limit finishes with.
	private static int PAY_STATUS = 98; // 初始为取消支付的状态
	private final int SHOW_PIC = 1;
	// Set in onDestroy so handler messages that arrive afterwards start no new query.
	private boolean isPageClosed = false;
	private int queryOrderCount = 0;
	private PayHander payHander;
	private Bitmap qrCodeBitmap;
	@ViewById(resName = "ali_qr_img")
	ImageView qrCodeImgView;

	private UserBasicInfo user;

	@AfterViews
	void afterViews() {
		PAY_STATUS = 98;
		reqContext.paymentType = PAY_TYPE_ALI_SCAN;
		// Created on the UI thread, so its messages are handled on the main looper.
		payHander = new PayHander();
		// A token supplied by the caller skips the sign-in screen; otherwise the login result
		// returns through onActivityResult.
		if (reqContext.accessToken != null && !reqContext.accessToken.isEmpty()) {
			getUserInfo(reqContext.accessToken);
		} else {
			LoginActivity.startMe(AliScanPayActivity.this, REQUEST_CODE_LOGIN,
					reqContext.clientId, reqContext.clientSecrect, false);

		}

	}

	@Override
	protected XCRechargeData doStep2ServerRequest(PaymentRequestContext reqContext)
			throws Exception {
		return XCAPI.aliQrcodePay(reqContext.userId, reqContext.partnerId, reqContext.outOrderNo);
	}

	@Override
	protected void forStep2ServerResponseFail(int status) {
		if (status == 601) {
			// 小葱账户余额不足
			recoverPayment(R.string.xcsdk_ixsario_account_lack);
		} else {
			super.forStep2ServerResponseFail(status);
		}
	}

	@Override
	protected void forStep2ServerResponseSuccess(String returnInfo,
			String outOrderNum) {
		// PAY_STATUS moves to 92 before the download starts, so back pressed from here on finishes
		// with 92 instead of 98.
		if (returnInfo != null) {
			PAY_STATUS = 92;
			getQrCodeFromNet(returnInfo);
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
			// The bitmap is kept in a field and SHOW_PIC is sent rather than shown here, since
			// views may only change on the UI thread. Any failure sends 95, which the handler's
			// default case finishes with.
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
			// getUserInfo runs in the background, so the token is stored on the context as soon as
			// the lookup is started, not after it returns.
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
			signInForced();
		} catch (RuntimeException e) {
			Log.e(LOG_TAG, "failed to get user id", e);
			payHander.sendEmptyMessage(95);
		}
	}

	/**
	 * 查询支付结果
	 */
	@Background
	void queryOrderInfo() {
		try {
			// The count is compared before it is incremented, so counts 0 to 40 query the server
			// (41 queries, about 400 s at 10 s spacing), and the 42nd call finishes.
			if (queryOrderCount++ > 40) {
				// 查询次数用完，按当前状态结束支付
				finishPayment(PAY_STATUS);
				return;
			}
			PayCallbackInfo backInfo = XCAPI.queryOrderInfo(reqContext.outOrderNo,
					reqContext.sign);
			// A null result, 92 or a failed query re-queries after 10 s. Any other status goes to
			// the handler, which finishes with it.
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
		// doStep2ServerRequest passes userId to aliQrcodePay, so it must be set before the async
		// request starts.
		reqContext.userId = user.getId();
		doStep2ServerRequestAync();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_LOGIN) {
			onSignIn(resultCode, data);
		} else {
			finishPayment(98);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isPageClosed = true;
		// Removing pending messages stops further polls after destroy. isPageClosed covers a
		// SHOW_PIC or 92 sent after it.
		if (payHander != null) {
			payHander.removeMessages(SHOW_PIC);
			payHander.removeMessages(92);
		}
	}

	class PayHander extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// SHOW_PIC starts the first poll and 92 the next one. Every other value, including 95
			// from the download or the user lookup, is final.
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
				// Back is consumed on both down and up, and only ACTION_DOWN finishes, so one
				// press finishes once.
				finishPayment(PAY_STATUS);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
