/*
 * Stand-in for Facebook's AppLinkData: the deferred app link is the URL in the system property
 * facebook.deferredAppLink (none set, no link); its ref and promotionCode come from the query
 * parameters ref and promo_code, its argument bundle holds all the query parameters.
 */
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class AppLinkData {
	public interface CompletionHandler {
		void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
	}

	private final Uri fTargetUri;
	private final Bundle fArguments = new Bundle();

	private AppLinkData(Uri targetUri) {
		fTargetUri = targetUri;
		for (String name : targetUri.getQueryParameterNames()) {
			fArguments.putString(name, targetUri.getQueryParameter(name));
		}
	}

	/**
	 * The link comes from a system property; the real SDK fetches it from Facebook.
	 */
	public static void fetchDeferredAppLinkData(Context context, final CompletionHandler handler) {
		final String link = System.getProperty("facebook.deferredAppLink");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				handler.onDeferredAppLinkDataFetched(link == null ? null : new AppLinkData(Uri.parse(link)));
			}
		});
	}

	public String getRef() {
		return fTargetUri.getQueryParameter("ref");
	}

	public String getPromotionCode() {
		return fTargetUri.getQueryParameter("promo_code");
	}

	public Uri getTargetUri() {
		return fTargetUri;
	}

	public Bundle getArgumentBundle() {
		return fArguments;
	}

	public Bundle getRefererData() {
		return null;
	}
}
