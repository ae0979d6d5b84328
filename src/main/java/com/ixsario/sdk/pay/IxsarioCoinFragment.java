/*
 * Shows the coin-payment screen: it reads the amount and client credentials from the fragment
 * arguments, displays the amount, and starts a login screen as soon as the host activity is
 * created. The login result reaches onSignIn. On success, onSignIn fetches the user's basic info
 * on a background thread and hands it to gotUserInfo on the UI thread, which fills in the balance
 * and username and enables the pay button. A rejected token starts login again with the forced
 * flag. Pressing pay passes the amount and the user id to the host activity, which must implement
 * IxsarioCoinCallback.
 */
package com.ixsario.sdk.pay;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import tv.ixsario.sdk.R;
import tv.ixsario.sdk.UnauthorizedException;
import tv.ixsario.sdk.UserBasicInfo;
import tv.ixsario.sdk.XcServiceClient;
import tv.ixsario.sdk.security.LoginActivity;

@EFragment(resName = "xcsdk_xccoin_fragment")
public class IxsarioCoinFragment extends Fragment {

	@ViewById(resName = "xcsdk_pay_xccoin_amount")
	TextView payingAmountView;

	@ViewById(resName = "xcsdk_pay_xccoin_balance")
	TextView balanceView;

	@ViewById(resName = "xcsdk_pay_user")
	TextView userView;

	@ViewById(resName = "xcsdk_xccoin_pay")
	Button payBtn;
	
	private static final String LOG_TAG = IxsarioCoinFragment.class.getSimpleName();
	
	private int amount;
	private String clientId;
	private String clientSecrect;
	
	private UserBasicInfo user;

	/**
	 * Runs once the views are bound, before onActivityCreated, so clientId and clientSecrect are
	 * set by the time login starts; the secret is read under the key "clientSecret".
	 */
	@AfterViews void afterViews() {
		amount = getArguments().getInt("amount");
		clientId = getArguments().getString("clientId");
		clientSecrect = getArguments().getString("clientSecret");
		payingAmountView.setText(String.format(getResources().getString(R.string.xcsdk_pay_xccoin_show), amount));
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts a non-forced login each time the activity is created; signInForced passes true
		// instead.
		LoginActivity.startMe(getActivity(), IxsarioCoinPayActivity.REQUEST_CODE_LOGIN, clientId, clientSecrect, false);
	}

	@Click(resName = "xcsdk_pay_xclogin")
	@UiThread
	void signInForced() {
		LoginActivity.startMe(getActivity(), IxsarioCoinPayActivity.REQUEST_CODE_LOGIN, clientId, clientSecrect, true);
	}
	
	/**
	 * Any result other than RESULT_OK is ignored, so the pay button keeps its previous state.
	 */
	void onSignIn(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			String accessToken = data.getStringExtra("access_token");
			getUserInfo(accessToken);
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
		}
	}

	@UiThread
	void gotUserInfo(UserBasicInfo user) {
		this.user = user;
		if (user.getCoins() != null) {
			String balanceText = String.format(getResources().getString(R.string.xcsdk_pay_xccoin_balance), user.getCoins());
			balanceView.setText(balanceText);
		} else {
			balanceView.setText(R.string.xcsdk_pay_balance_unknown);
		}
		String username = String.format(getResources().getString(R.string.xcsdk_pay_xcid), user.getUsername());
		userView.setText(username);

		// The pay button is enabled only after user is set, because pay() reads user.getId().
		payBtn.setEnabled(true);
	}
	
	@Click(resName = "xcsdk_xccoin_pay")
	void pay() {
		((IxsarioCoinCallback) getActivity()).onIxsarioCoinPay(amount, user.getId());
	}
	
	public interface IxsarioCoinCallback {
		public void onIxsarioCoinPay(int amount, int uid);
	}
}
