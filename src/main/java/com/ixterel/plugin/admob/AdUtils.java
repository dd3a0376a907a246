/*
 * Static helpers for the ad plugin. One maps a size name to an SDK AdSize; the other builds an
 * uppercase MD5 hex string from the device's ANDROID_ID for use as a test device id.
 */
package com.ixterel.plugin.admob;

import android.provider.Settings;

import com.ansca.corona.CoronaEnvironment;
import com.google.android.gms.ads.AdSize;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Class handling the utilities in AdMob.
 */
public class AdUtils {

    public static AdSize getAdSizeFromString(String s) {
        // BANNER is the default, so null or any unmatched name yields AdSize.BANNER; matching is
        // exact and case-sensitive, so "banner" also falls through to the default.
        AdSize size = AdSize.BANNER;
        if ("FULL_BANNER".equals(s)) {
            size = AdSize.FULL_BANNER;
        } else if ("SMART_BANNER".equals(s)) {
            size = AdSize.SMART_BANNER;
        } else if ("LEADERBOARD".equals(s)) {
            size = AdSize.LEADERBOARD;
        } else if ("LARGE_BANNER".equals(s)) {
            size = AdSize.LARGE_BANNER;
        } else if ("MEDIUM_RECTANGLE".equals(s)) {
            size = AdSize.MEDIUM_RECTANGLE;
        } else if ("WIDE_SKYSCRAPER".equals(s)) {
            size = AdSize.WIDE_SKYSCRAPER;
        } else if ("BANNER".equals(s)) {
            size = AdSize.BANNER;
        }
        return size;
    }

    public static String getMyTestDevice() {
        final String deviceId = Settings.Secure.getString(
                CoronaEnvironment.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return md5(deviceId).toUpperCase();
    }

    public static final String md5(final String s) {
        final String MD5 = "MD5";
        String ret = "";
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance(MD5);
            // getBytes uses the platform default charset, and s must be non-null.
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF maps the signed byte to 0..255: byte -1 becomes 255 and prints
                // as "ff", while 10 prints as "a" and the loop pads it to "0a", so each byte gives
                // exactly two hex digits.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            ret = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            // do nothing
        }
        // If MD5 is unavailable, the catch leaves ret as it was initialized.
        return ret;
    }
}
