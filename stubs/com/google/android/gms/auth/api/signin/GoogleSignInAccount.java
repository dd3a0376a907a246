/*
 * Stand-in for Play services' GoogleSignInAccount.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
	private final String fEmail;
	private final String fId;
	private final Uri fPhotoUrl;
	private final String fDisplayName;
	private final String fFamilyName;
	private final String fGivenName;

	/**
	 * This constructor is public only in this stub; in Play services, apps get the account from
	 * GoogleSignInResult.
	 */
	public GoogleSignInAccount(String email, String id, Uri photoUrl, String displayName, String familyName,
			String givenName) {
		fEmail = email;
		fId = id;
		fPhotoUrl = photoUrl;
		fDisplayName = displayName;
		fFamilyName = familyName;
		fGivenName = givenName;
	}

	public String getEmail() {
		return fEmail;
	}

	public String getId() {
		return fId;
	}

	public Uri getPhotoUrl() {
		return fPhotoUrl;
	}

	public String getDisplayName() {
		return fDisplayName;
	}

	public String getFamilyName() {
		return fFamilyName;
	}

	public String getGivenName() {
		return fGivenName;
	}
}
