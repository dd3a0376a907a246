/*
 * Stand-in for Play services' GoogleSignInResult: successful when it holds an account.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
	private final GoogleSignInAccount fAccount;

	public GoogleSignInResult(GoogleSignInAccount account) {
		fAccount = account;
	}

	public boolean isSuccess() {
		return fAccount != null;
	}

	public GoogleSignInAccount getSignInAccount() {
		return fAccount;
	}
}
