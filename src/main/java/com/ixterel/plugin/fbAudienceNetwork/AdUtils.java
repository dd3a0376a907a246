/*
 * Helpers that map a Lua banner size string to an SDK AdSize and derive this device's test id as
 * the uppercase MD5 hex of its Android ID.
 */
package com.ixterel.plugin.fbAudienceNetwork;

import android.provider.Settings;

import com.ansca.corona.CoronaEnvironment;
import com.facebook.ads.AdSize;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdUtils {

    public static AdSize getAdSizeFromString(String bannerSize) {
        // Any unmatched value, including null or an empty string, keeps the BANNER_HEIGHT_50
        // default.
        AdSize size = AdSize.BANNER_HEIGHT_50;
        if ("BANNER_HEIGHT_50".equals(bannerSize)) {
            size = AdSize.BANNER_HEIGHT_50;
        } else if ("BANNER_HEIGHT_90".equals(bannerSize)) {
            size = AdSize.BANNER_HEIGHT_90;
        } else if ("BANNER_320_50".equals(bannerSize)) {
            size = AdSize.BANNER_320_50;
        } else if ("INTERSTITIAL".equals(bannerSize)) {
            size = AdSize.INTERSTITIAL;
        } else if ("RECTANGLE_HEIGHT_250".equals(bannerSize)) {
            size = AdSize.RECTANGLE_HEIGHT_250;
        }

        return size;
    }

    public static String getMyTestDevice() {
        final String android_id = Settings.Secure.getString(CoronaEnvironment.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // The 16-byte digest becomes 32 hex characters, which are then uppercased.
        return AdUtils.md5(android_id).toUpperCase();
    }

    public final static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns a negative byte into 0..255, and padding makes each byte
                // exactly two digits, so byte 10 gives "a" and then "0a".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
        }
        // Reached only when the platform has no MD5 provider.
        return "";
    }
}
