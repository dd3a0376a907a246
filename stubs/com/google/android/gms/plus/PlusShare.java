/*
 * Stand-in for Play services' PlusShare: a share is an ACTION_SEND intent whose text is the text
 * followed by the link.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PlusShare {
	public static class Builder {
		private final Intent fIntent = new Intent(Intent.ACTION_SEND);
		private String fText;
		private Uri fContentUrl;

		public Builder(Context context) {
		}

		public Builder setType(String mimeType) {
			fIntent.setType(mimeType);
			return this;
		}

		public Builder setText(CharSequence text) {
			fText = text.toString();
			return this;
		}

		public Builder setContentUrl(Uri uri) {
			fContentUrl = uri;
			return this;
		}

		public Intent getIntent() {
			String text = fText == null ? "" : fText;
			if (fContentUrl != null) {
				text = text.isEmpty() ? fContentUrl.toString() : text + " " + fContentUrl;
			}
			return fIntent.putExtra(Intent.EXTRA_TEXT, text);
		}
	}
}
