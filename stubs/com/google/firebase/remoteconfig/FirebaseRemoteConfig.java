/*
 * Stand-in for Firebase Remote Config, with no server to fetch from: it serves the defaults that
 * were set, in the default namespace; a fetch succeeds with nothing new, and the next
 * activateFetched answers true once.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Keeps the values given to setDefaults as strings per namespace, and each getter parses them on
 * read, so a missing key gives "", 0 or false.
 */
public class FirebaseRemoteConfig {
	private static final String DEFAULT_NAMESPACE = "configns:firebase";
	private static FirebaseRemoteConfig sInstance;

	private final Map<String, Map<String, String>> fDefaults = new HashMap<String, Map<String, String>>();
	private FirebaseRemoteConfigSettings fSettings = new FirebaseRemoteConfigSettings.Builder().build();
	private boolean fFetched;

	public static synchronized FirebaseRemoteConfig getInstance() {
		if (sInstance == null) {
			sInstance = new FirebaseRemoteConfig();
		}
		return sInstance;
	}

	public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
		fSettings = settings;
	}

	public FirebaseRemoteConfigInfo getInfo() {
		// Firebase's info also reports the fetch time and status; this one carries only the
		// settings.
		return new FirebaseRemoteConfigInfo(fSettings);
	}

	/**
	 * Whole numbers are kept without a fraction, so 10.0 from Lua reads back as "10" and as a long.
	 */
	public void setDefaults(Map<String, Object> defaults) {
		Map<String, String> values = new HashMap<String, String>();
		for (Map.Entry<String, Object> entry : defaults.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
				value = ((Double) value).longValue();
			}
			values.put(entry.getKey(), String.valueOf(value));
		}
		fDefaults.put(DEFAULT_NAMESPACE, values);
	}

	public Task<Void> fetch(long cacheExpirationSeconds) {
		// cacheExpirationSeconds is ignored here, unlike Firebase, which uses it to decide whether
		// cached values may be reused.
		fFetched = true;
		return new Task<Void>(true);
	}

	public boolean activateFetched() {
		boolean activated = fFetched;
		fFetched = false;
		return activated;
	}

	private String value(String key, String namespace) {
		Map<String, String> values = fDefaults.get(namespace);
		return values == null ? null : values.get(key);
	}

	public String getString(String key) {
		return getString(key, DEFAULT_NAMESPACE);
	}

	public String getString(String key, String namespace) {
		String value = value(key, namespace);
		return value == null ? "" : value;
	}

	public long getLong(String key) {
		return getLong(key, DEFAULT_NAMESPACE);
	}

	public long getLong(String key, String namespace) {
		try {
			return Long.parseLong(value(key, namespace));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public double getDouble(String key) {
		return getDouble(key, DEFAULT_NAMESPACE);
	}

	public double getDouble(String key, String namespace) {
		try {
			return Double.parseDouble(value(key, namespace));
		} catch (NumberFormatException | NullPointerException e) {
			return 0;
		}
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, DEFAULT_NAMESPACE);
	}

	public boolean getBoolean(String key, String namespace) {
		String value = value(key, namespace);
		return "true".equalsIgnoreCase(value) || "1".equals(value);
	}

	public Set<String> getKeysByPrefix(String prefix) {
		return getKeysByPrefix(prefix, DEFAULT_NAMESPACE);
	}

	public Set<String> getKeysByPrefix(String prefix, String namespace) {
		Set<String> keys = new TreeSet<String>();
		Map<String, String> values = fDefaults.get(namespace);
		if (values != null) {
			for (String key : values.keySet()) {
				if (key.startsWith(prefix)) {
					keys.add(key);
				}
			}
		}
		return keys;
	}
}
