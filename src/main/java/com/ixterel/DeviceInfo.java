/*
 * Collects a snapshot of device, app, locale, carrier, network and Google Play Services details
 * into the String fields of one shared instance. Most fields are filled once, in the constructor.
 * Each probe catches its own failures, so a value that cannot be read stays null and construction
 * still finishes. The advertising identifier and the device's Play Services version are written
 * later by a background thread that the constructor starts last. toJSON reflects over the instance
 * and emits every non-static, non-empty String field under its own field name, so a new String
 * field shows up in the JSON with no other change.
 */
package com.ixterel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.permissions.PermissionState;
import com.ansca.corona.permissions.PermissionsServices;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class DeviceInfo {
    private static final String TAG = "Corona";

    /**
     * Returned by getWifiMacAddress when the sysfs address file for the interface cannot be read.
     */
    private static final String WIFI_MAC_ADDRESS_ANDROID_6 = "02:00:00:00:00:00";
    private static final String WIFI_MAC_ADDRESS_UNKNOWN = "00:00:00:00:00:00";

    // Google
    private int device_gms_version = 0;
    /**
     * Filled as a side effect of isGooglePlayManifestConfigured from the app's manifest meta-data,
     * while device_gms_version above comes from the installed services package. As ints, neither
     * is emitted by toJSON; app_gps_version and device_gps_version carry their String forms.
     */
    private int app_gms_version = 0;
    /**
     * Written by the background thread in syncFetchAdvertisingId and read through isAdIdAvailable
     * from other threads, so volatile keeps the write visible.
     */
    private volatile boolean adIdAvailable;
    private volatile boolean adTrackingEnabled;
    /**
     * Null means not yet checked. The two is...() methods fill these on first call and return the
     * cached value after that.
     */
    private Boolean googlePlayServiceAvailable;
    private Boolean googlePlayManifestConfigured;

    /**
     * Defaults that the constructor overwrites. These numeric fields are not Strings, so toJSON
     * never includes them.
     */
    public int cpu_cores = 1;
    public long cpu_speed = 100;

    private Context context;

    public String platform;
    public String os_version;
    public String cpu_arch;
    public String device_model;
    public String device_name;
    public String device_manufacturer;
    public String serial_number;
    public String build_number;
    public String app_version;
    public String app_revision;
    public String android_id;
    public String mac_address;
    public volatile String advertising_id;
    public String country_sim;
    public String language_code;
    public String country_code;
    public String timezone;
    public String device_id;
    public volatile String device_gps_version;
    public volatile String app_gps_version;
    public String carrier_name;
    public String carrier_country_code;
    public String mobile_country_code;
    public String mobile_network_code;
    public String connection_type;
    public String pkg_sign;

    /**
     * Only session_last_at is assigned in this class. toJSON skips the others while they stay
     * null.
     */
    public String session_last_at;
    public String session_last_length;
    public String session_total_count;
    public String session_total_length;

    private DeviceInfo(Context context) {
        this.context = context;

        // android_id is read before the package lookup, so it survives when any later step in this
        // try throws and leaves app_version, app_revision and pkg_sign null.
        try {
            android_id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            app_version = info.versionName;
            app_revision = String.valueOf(info.versionCode);

            // 获取包名签名
            String sign = "";
            // sign is overwritten on each pass, so pkg_sign holds the digest of the last signature
            // in the array. "SHA" resolves to SHA-1, so each digest is 20 bytes and encodes to 28
            // Base64 characters.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT appends a trailing newline to the encoded text.
                sign = new String(Base64.encode(md.digest(), Base64.DEFAULT));
            }
            pkg_sign = sign;
            Log.d(TAG, "pkg_sign === " + pkg_sign);
        } catch (Exception ex) {
            // ignores if can't find
        }

        platform = "android";
        os_version = android.os.Build.VERSION.RELEASE;

        cpu_arch = detectCpuArch();
        cpu_cores = getNumCores();
        cpu_speed = getCPUSpeed();

        device_model = android.os.Build.MODEL;
        device_name = android.os.Build.DEVICE;
        device_manufacturer = android.os.Build.MANUFACTURER;

        // Below API level 9, serial_number stays null and toJSON omits it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            serial_number = getSerialNumber();
        }
        build_number = android.os.Build.DISPLAY;

        timezone = TimeZone.getDefault().getID();
        language_code = Locale.getDefault().getLanguage();
        country_code = Locale.getDefault().getCountry();

        try {
            // Produces the local time as a four-digit year, month and day, an underscore, then
            // hours, minutes and seconds, formatted with the default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            session_last_at = sdf.format(new Date());
        } catch (Exception ex) {
            Log.d(TAG, ex.getMessage());
        }

        // These probes need the context set above. fetchAdvertisingId must stay last: it only
        // starts a thread and returns, so construction does not block. Right after construction,
        // advertising_id and device_gps_version may still be null.
        detectTelephonyInfo();
        detectMacAddress();
        detectConnectionType();
        this.fetchAdvertisingId();
    }

    private void detectConnectionType() {
        try {
            // When there is no active network, getActiveNetworkInfo returns null, the
            // NullPointerException is caught and connection_type stays null. Any type other than
            // Wi-Fi or WiMAX, including Ethernet or Bluetooth, is reported as "mobile".
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager
                    .getActiveNetworkInfo();
            int networkType = activeNetworkInfo.getType();
            switch (networkType) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_WIMAX:
                connection_type = "wifi";
                break;

            default:
                connection_type = "mobile";
                break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    private void detectMacAddress() {
        mac_address = getWifiMacAddressWithWifiService(context);
    }

    private void detectTelephonyInfo() {
        try {
            TelephonyManager manager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            this.carrier_country_code = manager.getNetworkCountryIso();
            this.carrier_name = manager.getNetworkOperatorName();
            this.country_sim = manager.getSimCountryIso();

            // The SIM operator string is the 3-digit country code followed by a 2- or 3-digit
            // network code. For example, "310260" splits into "310" and "260". A null or shorter
            // value leaves both fields null.
            String networkOperator = manager.getSimOperator();
            if (networkOperator != null && networkOperator.length() >= 5) {
                this.mobile_country_code = networkOperator.substring(0, 3);
                this.mobile_network_code = networkOperator.substring(3);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    /**
     * Replaced unconditionally by createWith. Each construction also starts a new advertising-id
     * thread.
     */
    private static DeviceInfo instance;

    public static void createWith(Context context) {
        instance = new DeviceInfo(context);
    }

    /**
     * Lazily builds the instance from the Corona application context when createWith has not run.
     * The method is synchronized, but createWith is not.
     */
    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo(CoronaEnvironment.getApplicationContext());
        }
        return instance;
    }

    public String toJSON() {
        JSONObject json = new JSONObject();
        try {
            // getDeclaredFields also lists private fields. Reading them works here without
            // setAccessible because the caller is this same class. Static fields such as TAG and
            // the MAC constants are filtered out, and non-String or empty values are skipped, so
            // an empty pkg_sign does not appear at all.
            Field[] fields = this.getClass().getDeclaredFields();
            if (fields != null) {
                for (Field field : fields) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        Object object = field.get(this);
                        if (object != null && object instanceof String) {
                            String stringValue = (String) object;
                            if (stringValue.length() > 0) {
                                json.put(field.getName(), stringValue);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
        return json.toString();
    }

    // Google Play Advertising Identifier

    public void syncFetchAdvertisingId() {
        // Blocks on the calling thread, so normal callers go through fetchAdvertisingId. The &&
        // tests for the class before reading the manifest, and the manifest check also fills
        // app_gms_version, which the next log line reads. When the class is missing, the manifest
        // is never read.
        Log.i(TAG, "Looking for Google Play Services...");

        if (isGooglePlayServicesAvailable() && isGooglePlayManifestConfigured()) {
            Log.i(TAG, "Packaged Google Play Services found, fetching advertisingID...");
            Log.i(TAG, "Packaged Google Play Services version: " + this.app_gms_version);

            GoogleAdIdClient googleAdIdClient = new GoogleAdIdClient(this.context);
            this.adIdAvailable = googleAdIdClient.setupAdIdInfo();
            // Get google play version code
            try {
                // The installed services version is looked up whether or not the advertising id
                // was obtained.
                this.device_gms_version = context.getPackageManager().getPackageInfo(
                        "com.google.android.gms", 0).versionCode;
                this.device_gps_version = String.valueOf(device_gms_version);
                Log.i(TAG, "Device's Google Play Services version: " + this.device_gms_version);
            } catch (Exception e) {
                Log.i(TAG, "Error getting device's Google Play Services version");
            }

            if (this.adIdAvailable) {
                this.adTrackingEnabled = googleAdIdClient.isAdTrackingEnabled();
                this.advertising_id = googleAdIdClient.getAdvertisingId();
                Log.i(TAG, "Found advertising ID: " + this.advertising_id);
                Log.i(TAG, "Is ad tracking enabled: " + Boolean.toString(this.adTrackingEnabled));
            } else {
                Log.i(TAG, "Error getting advertisingID from Google Play Services");
            }
        } else {
            Log.i(TAG, "Google Play Services not found");
        }
    }

    /**
     * Starts a new, unpooled thread on every call and returns at once. Callers must read
     * advertising_id or isAdIdAvailable later, after the thread has written them.
     */
    public void fetchAdvertisingId() {
        new Thread(new Runnable() {
            public void run() {
                syncFetchAdvertisingId();
            }
        }).start();
    }

    /**
     * Only logs an error for each failed check. It neither returns a result nor changes behavior.
     */
    public void checkGooglePlayIntegration() {
        if (!this.isGooglePlayServicesAvailable()) {
            Log.e(TAG,
                    "App is disabled because Google Play Services was not found. For more information about including the Google Play services client library visit http://developer.android.com/google/play-services/setup.html or http://tech.tapjoy.com/product-overview/sdk-change-log/tapjoy-and-identifiers");
        }
        if (!this.isGooglePlayManifestConfigured()) {
            Log.e(TAG,
                    "Failed to load manifest.xml meta-data, 'com.google.android.gms.version' not found. For more information about including the Google Play services client library visit http://developer.android.com/google/play-services/setup.html");
        }
    }

    public boolean isGooglePlayServicesAvailable() {
        if (this.googlePlayServiceAvailable == null) {
            try {
                // Availability is judged only by whether the advertising-id client class can be
                // loaded through the app's class loader. Catching Error as well covers linkage
                // failures while loading.
                context.getClassLoader().loadClass(
                        "com.google.android.gms.ads.identifier.AdvertisingIdClient");
                this.googlePlayServiceAvailable = true;
            } catch (Exception | Error error) {
                this.googlePlayServiceAvailable = false;
            }
        }

        return this.googlePlayServiceAvailable;
    }

    public boolean isGooglePlayManifestConfigured() {
        if (this.googlePlayManifestConfigured == null) {
            try {
                // If the manifest has no meta-data bundle, metaData is null and the exception
                // makes the result false. If the bundle exists but lacks the key, getInt returns 0
                // and the result is true with version 0.
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                app_gms_version = applicationInfo.metaData.getInt("com.google.android.gms.version");
                app_gps_version = String.valueOf(app_gms_version);
                this.googlePlayManifestConfigured = true;
            } catch (Exception e) {
                this.googlePlayManifestConfigured = false;
            }
        }

        return this.googlePlayManifestConfigured;
    }

    public boolean isAdIdAvailable() {
        return adIdAvailable;
    }

    public String getAdvertisingId() {
        return this.advertising_id;
    }

    private String detectCpuArch() {
        String cpuArch = System.getProperty("os.arch");
        // Falls back to Build.CPU_ABI when the os.arch property is null or empty.
        if (cpuArch == null || cpuArch.length() <= 0) {
            cpuArch = Build.CPU_ABI;
        }
        return cpuArch;
    }

    private static int getNumCores() {
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                // Pattern.matches requires the whole name to match. So cpu0 through cpu7 count,
                // giving 8, while entries such as cpufreq or cpuidle do not.
                if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }

        try {
            File dir = new File("/sys/devices/system/cpu/");
            // listFiles returns null when the directory cannot be read. The resulting
            // NullPointerException is caught and the method reports 1 core.
            File[] files = dir.listFiles(new CpuFilter());
            return files.length;
        } catch (Exception e) {
            return 1;
        }

    }

    private static long getCPUSpeed() {
        try {
            String workdirectory = "/system/bin/";
            String cmd = "/system/bin/cat";
            String para = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
            // Runs cat on the first core's maximum-frequency file and parses the first output line
            // as a long. Any failure, including empty output that makes Long.valueOf throw,
            // returns the fixed fallback instead.
            ProcessBuilder builder = new ProcessBuilder(new String[] { cmd, para });
            if (workdirectory != null) {
                builder.directory(new File(workdirectory));
            }
            // Merging stderr into stdout means an error message from cat becomes the first line.
            // That line then fails to parse and leads to the fallback.
            builder.redirectErrorStream(true);
            Process process = builder.start();
            InputStream in = process.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String cpu = br.readLine();
            in.close();
            br.close();
            process.destroy();
            return Long.valueOf(cpu);
        } catch (Exception e) {
            e.printStackTrace();
            return 1400000;
        }
    }

    public String getSerialNumber() {
        String serial = null;
        try {
            Class<?> buildClass = Class.forName("android.os.Build");
            // SERIAL is static, so the object passed to field.get is ignored. The method returns
            // null when reflection fails or the field value is null.
            Field field = buildClass.getDeclaredField("SERIAL");

            if (!field.isAccessible()) {
                field.setAccessible(true);
            }
            serial = field.get(Build.class).toString();
            Log.d(TAG, "serial: " + serial);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return serial;
    }

    public static String getWifiMacAddressWithWifiService(Context context) {
        // WARNING, this method may return null on Android 6 or later if not
        // permission has been granted!
        PermissionsServices permissionServices = new PermissionsServices(context);
        // The Wi-Fi service is queried only when the Corona permission service reports
        // ACCESS_WIFI_STATE as granted. Otherwise null is returned without touching the service.
        PermissionState permissionStatus = permissionServices
                .getPermissionStateFor("android.permission.ACCESS_WIFI_STATE");
        if (permissionStatus == PermissionState.GRANTED) {
            String mac = null;
            try {
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifi.getConnectionInfo() != null
                        && wifi.getConnectionInfo().getMacAddress() != null) {
                    // Colons are removed and letters lowercased, so "0A:1B:2C:3D:4E:5F" becomes
                    // "0a1b2c3d4e5f". This differs from getWifiMacAddress, which keeps the colons.
                    mac = wifi.getConnectionInfo().getMacAddress().replace(":", "").toLowerCase();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (Error error) {
                error.printStackTrace();
            }
            return mac;
        } else {
            return null;
        }
    }

    // A way of getting the Mac address that does not depend on the Wifi service:
    // reads the network interfaces, falling back to the sysfs address file.
    public static String getWifiMacAddress() {
        String interfaceName = "wlan0";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface
                    .getNetworkInterfaces());
            // Every interface with a hardware address is logged. Only the one named wlan0 is
            // returned, so the loop stops at the first match.
            for (NetworkInterface intf : interfaces) {
                byte[] mac = intf.getHardwareAddress();
                if (mac != null) {
                    StringBuilder buf = new StringBuilder();
                    for (byte aMac : mac) {
                        // %02X formats a negative byte as its unsigned value. For example, the
                        // bytes 0x0A and 0xAB give "0A:AB:", and removing the trailing colon then
                        // lowercasing gives "0a:ab".
                        buf.append(String.format("%02X:", aMac));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }

                    Log.d(TAG, "NetworkInterface " + intf.getName() + " , " + buf.toString().toLowerCase());
                }

                if (!intf.getName().equalsIgnoreCase(interfaceName)) {
                    continue;
                }

                byte[] macBytes = intf.getHardwareAddress();
                if (macBytes == null) {
                    continue;
                }

                StringBuilder macAddress = new StringBuilder();
                for (byte b : macBytes) {
                    macAddress.append(String.format("%02X:", b));
                }
                if (macAddress.length() > 0) {
                    macAddress.deleteCharAt(macAddress.length() - 1);
                }
                return macAddress.toString().toLowerCase();
            }
        } catch (Exception ex) {
            Log.d(TAG, "getWifiMacAddress error " + ex.getMessage());
        }
        // Reached when wlan0 has no address, is absent, or interface listing throws. The file
        // fallback keeps the file's own separators but uppercases the text, unlike the lowercase
        // result above.
        String mac = "";
        try {
            mac = loadFileAsString("/sys/class/net/" + interfaceName + "/address").toUpperCase()
                    .trim();
        } catch (IOException ex) {
            Log.d(TAG, "loadFileAsString=== error " + ex.getMessage());
            mac = WIFI_MAC_ADDRESS_ANDROID_6;
        }
        return mac;
    }

    /**
     * Reads the whole file in chunks of up to 1024 bytes. The first three bytes are dropped when
     * the first chunk starts with a UTF-8 byte-order mark. The text is decoded as UTF-8 only in
     * that case; otherwise the platform default charset is used.
     */
    public static String loadFileAsString(String filename) throws java.io.IOException {
        final int BUFLEN = 1024;
        BufferedInputStream is = new BufferedInputStream(new FileInputStream(filename), BUFLEN);
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(BUFLEN);
            byte[] bytes = new byte[BUFLEN];
            boolean isUTF8 = false;
            for (int read, count = 0; (read = is.read(bytes)) != -1; count++) {
                if (count == 0 && bytes[0] == (byte) 0xEF && bytes[1] == (byte) 0xBB
                        && bytes[2] == (byte) 0xBF) {
                    isUTF8 = true;
                    baos.write(bytes, 3, read - 3); // drop UTF8 bom marker
                } else {
                    baos.write(bytes, 0, read);
                }
            }
            return isUTF8 ? new String(baos.toByteArray(), "UTF-8") : new String(baos.toByteArray());
        } finally {
            try {
                // The stream is always closed here, and any failure while closing is ignored so it
                // cannot hide the result or the original exception.
                is.close();
            } catch (Exception ex) {
            }
        }
    }
}
