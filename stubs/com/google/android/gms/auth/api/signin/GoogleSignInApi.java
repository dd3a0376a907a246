/*
 * Stand-in for Play services' GoogleSignInApi: the sign-in screen is an intent with the action
 * SIGN_IN_ACTION; the intent that it returns holds the account as string extras (email, id,
 * displayName, givenName, familyName, photoUrl), and is a failed sign-in without an id.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {
	public static final String SIGN_IN_ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

	public Intent getSignInIntent(GoogleApiClient client) {
		return new Intent(SIGN_IN_ACTION);
	}

	public GoogleSignInResult getSignInResultFromIntent(Intent data) {
		if (data == null || data.getStringExtra("id") == null) {
			return new GoogleSignInResult(null);
		}
		String photoUrl = data.getStringExtra("photoUrl");
		return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra("email"), data.getStringExtra("id"),
				photoUrl == null ? null : Uri.parse(photoUrl), data.getStringExtra("displayName"),
				data.getStringExtra("familyName"), data.getStringExtra("givenName")));
	}
}
