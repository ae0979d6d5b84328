/*
 * Sign-in page tests against the local server: an empty form is refused, a form sign-in yields a
 * token for user alice, a kept token answers at once unless forced, and a refused token throws
 * UnauthorizedException.
 */
package com.ixsario.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import tv.ixsario.sdk.R;
import tv.ixsario.sdk.UnauthorizedException;
import tv.ixsario.sdk.UserBasicInfo;
import tv.ixsario.sdk.XcServiceClient;
import tv.ixsario.sdk.security.LoginActivity;

/** Sign in. */
public class LoginTest extends PayFlow {

	@Test
	public void signingInOnTheFormGivesATokenForTheUser() {
		LoginActivity.startMe(game, 7, "cid", "secret", false);
		Activity login = next(game);
		login.findViewById(R.id.xcsdk_login_submit).performClick();
		// Nothing was typed, so the empty-fields message shows and the page stays.
		assertEquals(login.getString(R.string.xcsdk_login_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		LoginActivity.startMe(game, 7, "cid", "secret", false);
		UserBasicInfo user = XcServiceClient.getUserBasicInfo(token(signIn(game, "alice")));
		assertEquals(1, user.getId());
		assertEquals("alice", user.getUsername());
		// Coins is 0, not null, so the server sent a coins field.
		assertEquals(Integer.valueOf(0), user.getCoins());
	}

	@Test
	public void aKeptTokenAnswersAtOnceUnlessForced() {
		LoginActivity.startMe(game, 7, "cid", "secret", false);
		String kept = token(signIn(game, "alice"));

		LoginActivity.startMe(game, 7, "cid", "secret", false);
		Activity login = next(game);
		// Finishing right after creation shows that the kept token was used without the form.
		assertTrue(login.isFinishing());
		assertEquals(kept, token(login));

		LoginActivity.startMe(game, 7, "cid", "secret", true);
		assertFalse(next(game).isFinishing());
	}

	@Test
	public void aRefusedTokenThrowsUnauthorized() {
		assertThrows(UnauthorizedException.class, () -> XcServiceClient.getUserBasicInfo("no-such-token"));
	}

	/**
	 * Reads the token from the sign-in page's result intent.
	 */
	private static String token(Activity login) {
		return shadowOf(login).getResultIntent().getStringExtra("access_token");
	}
}
