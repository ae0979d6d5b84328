/*
 * startMe passes the client credentials and the forced flag. onCreate either answers at once from
 * the token kept in shared preferences or shows the form, whose submit runs signIn. signIn posts
 * the credentials on a worker thread and stores the new token. Back on the UI thread it ends
 * through signedIn, or shows a failure message and keeps the form.
 */
package tv.ixsario.sdk.security;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import tv.ixsario.sdk.R;
import tv.ixsario.sdk.XcServiceClient;

/**
 * Signs the user in. Not forced, a token kept from an earlier sign-in answers at once; otherwise a
 * form asks for user name and password. The result is RESULT_OK with extra "access_token"; Back
 * gives RESULT_CANCELED.
 */
public class LoginActivity extends Activity {

	private SharedPreferences tokenStore;

	public static void startMe(Activity activity, int requestCode, String clientId,
			String clientSecret, boolean forced) {
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("clientId", clientId);
		intent.putExtra("clientSecret", clientSecret);
		intent.putExtra("forced", forced);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tokenStore = getSharedPreferences("xcsdk_login", 0);
		String keptToken = tokenStore.getString("access_token", null);
		// The kept token is returned as it is, with no server call and no layout.
		if (keptToken != null && !getIntent().getBooleanExtra("forced", false)) {
			signedIn(keptToken);
			return;
		}
		setContentView(R.layout.xcsdk_login);
		findViewById(R.id.xcsdk_login_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				signIn();
			}
		});
	}

	void signIn() {
		// The user name is trimmed, but the password is sent as typed.
		final String username = ((TextView) findViewById(R.id.xcsdk_login_username)).getText().toString().trim();
		final String password = ((TextView) findViewById(R.id.xcsdk_login_password)).getText().toString();
		// Empty fields are refused before any thread starts.
		if (username.isEmpty() || password.isEmpty()) {
			Toast.makeText(this, R.string.xcsdk_login_empty, Toast.LENGTH_LONG).show();
			return;
		}
		new Thread() {
			@Override
			public void run() {
				String token = null;
				try {
					token = XcServiceClient.signIn(username, password,
							getIntent().getStringExtra("clientId"), getIntent().getStringExtra("clientSecret"));
					// Stored on the worker thread before the UI sees it, so a later non-forced
					// start already finds it.
					tokenStore.edit().putString("access_token", token).commit();
				} catch (RuntimeException e) {
					Log.e(LoginActivity.class.getSimpleName(), "sign-in failed", e);
				}
				final String signedInToken = token;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// token stays null when signIn threw, e.g. on refused credentials; the
						// form stays open for another try.
						if (signedInToken == null) {
							Toast.makeText(LoginActivity.this, R.string.xcsdk_login_failed, Toast.LENGTH_LONG).show();
						} else {
							signedIn(signedInToken);
						}
					}
				});
			}
		}.start();
	}

	private void signedIn(String token) {
		setResult(RESULT_OK, new Intent().putExtra("access_token", token));
		finish();
	}
}
