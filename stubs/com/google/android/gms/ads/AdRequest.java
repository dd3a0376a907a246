/*
 * Stand-in for Google Mobile Ads' AdRequest: the test devices and keywords of one request.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AdRequest {
	public static final int ERROR_CODE_INTERNAL_ERROR = 0;
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;

	private final List<String> fTestDevices;
	private final List<String> fKeywords;

	private AdRequest(Builder builder) {
		fTestDevices = new ArrayList<String>(builder.fTestDevices);
		fKeywords = new ArrayList<String>(builder.fKeywords);
	}

	public List<String> getKeywords() {
		return fKeywords;
	}

	/**
	 * True when the MD5 of this device's ANDROID_ID, in upper case, is one of the test devices.
	 */
	public boolean isTestDevice(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(androidId).getBytes("UTF-8"));
			return fTestDevices.contains(String.format("%032X", new BigInteger(1, digest)));
		} catch (Exception e) {
			return false;
		}
	}

	public static final class Builder {
		private final List<String> fTestDevices = new ArrayList<String>();
		private final List<String> fKeywords = new ArrayList<String>();

		public Builder addTestDevice(String deviceId) {
			fTestDevices.add(deviceId.toUpperCase(Locale.US));
			return this;
		}

		public Builder addKeyword(String keyword) {
			fKeywords.add(keyword);
			return this;
		}

		/**
		 * The flag is dropped in this stub; in Google Mobile Ads the built request carries it to
		 * the ad server.
		 */
		public Builder tagForChildDirectedTreatment(boolean tag) {
			return this;
		}

		/**
		 * Also dropped here, unlike Google Mobile Ads.
		 */
		public Builder setIsDesignedForFamilies(boolean designedForFamilies) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
