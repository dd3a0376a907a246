/*
 * Stand-in for Play services' GoogleSignInOptions: the scopes asked for.
 */
package com.google.android.gms.auth.api.signin;

import java.util.HashSet;
import java.util.Set;

public class GoogleSignInOptions {
	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new HashSet<String>());

	private final Set<String> fScopes;

	private GoogleSignInOptions(Set<String> scopes) {
		fScopes = scopes;
	}

	public static final class Builder {
		private final Set<String> fScopes;

		public Builder(GoogleSignInOptions options) {
			fScopes = new HashSet<String>(options.fScopes);
		}

		public Builder requestEmail() {
			fScopes.add("email");
			return this;
		}

		public Builder requestProfile() {
			fScopes.add("profile");
			return this;
		}

		public Builder requestId() {
			fScopes.add("openid");
			return this;
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions(fScopes);
		}
	}
}
