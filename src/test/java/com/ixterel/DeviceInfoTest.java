/*
 * Checks the JSON that Lua gets from system.getDeviceInfo() and the display values, after the test
 * sets up the Android settings, the package signature, a permission or an installed package.
 * DeviceInfo is built when the app starts, so refresh() rebuilds it after that setup and before
 * start(), letting the new values reach Lua.
 */
package com.ixterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Point;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.security.MessageDigest;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest extends LuaApp {
    private final Application app = RuntimeEnvironment.getApplication();

    private JSONObject deviceInfo() throws Exception {
        return new JSONObject(lua("return system.getDeviceInfo()"));
    }

    /** Builds the device info again, as the app does on its start, and runs its Play services fetch. */
    private void refresh() {
        DeviceInfo.createWith(app);
        // syncFetchAdvertisingId runs the Play services fetch right away, so its result is in
        // place before start().
        DeviceInfo.getInstance().syncFetchAdvertisingId();
    }

    @Test
    public void luaSeesTheScreenAndTheDevice() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // Signature takes hex text, so the signing bytes are {1, 2}, the same bytes digested
        // below.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0102")};
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        refresh();
        start();
        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(screen);
        assertEquals(screen.x + " " + screen.y + " 0",
                lua("return display.realPixelWidth .. ' ' .. display.realPixelHeight .. ' ' .. display.navigatorBarPixelHeight"));
        JSONObject info = deviceInfo();
        assertEquals("a1b2c3", info.getString("android_id"));
        assertEquals("1.0 1 android", info.getString("app_version") + " " + info.getString("app_revision") + " "
                + info.getString("platform"));
        // pkg_sign is the Base64 SHA-1 digest of the signing bytes; trim drops any trailing line
        // break.
        String sha = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA").digest(new byte[] {1, 2}));
        assertEquals(sha, info.getString("pkg_sign").trim());
        for (String field : new String[] {"os_version", "cpu_arch", "device_model", "language_code", "timezone",
                "connection_type", "mac_address", "app_gps_version"}) {
            assertTrue(field, info.getString(field).length() > 0);
        }
        // Without the Play services package installed, advertising_id is absent.
        assertFalse(info.has("advertising_id"));
        // The initial intent carries the launching intent's flags under the extra
        // ezos_intent_flags.
        assertEquals(activity.getIntent().getFlags(), activity.getInitialIntent().getIntExtra("ezos_intent_flags", -1));
    }

    @Test
    public void noMacAddressWithoutTheWifiPermission() throws Exception {
        start();
        // This test grants no ACCESS_WIFI_STATE, unlike the first one.
        assertFalse(deviceInfo().has("mac_address"));
    }

    @Test
    public void advertisingIdWhereGooglePlayServicesAreInstalled() throws Exception {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.versionCode = 12451099;
        shadowOf(app.getPackageManager()).installPackage(gms);
        Settings.Secure.putString(app.getContentResolver(), "advertising_id", "38400000-8cf0-11bd-b23e-10b96e40000d");
        refresh();
        start();
        JSONObject info = deviceInfo();
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", info.getString("advertising_id"));
        // device_gps_version reports the installed package's version code, while app_gps_version
        // stays at 12451000.
        assertEquals("12451099", info.getString("device_gps_version"));
        assertEquals("12451000", info.getString("app_gps_version"));
        assertTrue(DeviceInfo.getInstance().isAdIdAvailable());
    }

    @Test
    public void navigationBarHeightWhereTheDeviceHasABar() {
        // With this fingerprint the reported bar height must equal the framework's
        // navigation_bar_height dimension and be positive; the default build gives 0, as the first
        // test shows.
        ShadowBuild.setFingerprint("generic/sdk/device");
        start();
        int id = app.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        assertEquals(String.valueOf(app.getResources().getDimensionPixelSize(id)), lua("return display.navigatorBarPixelHeight"));
        assertTrue(Integer.parseInt(lua("return display.navigatorBarPixelHeight")) > 0);
    }
}
