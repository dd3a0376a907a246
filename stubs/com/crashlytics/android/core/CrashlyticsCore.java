/*
 * Stand-in for Crashlytics' core: keeps the user, the keys and the log that a crash report would
 * carry; crash() throws with them in its message.
 */
package com.crashlytics.android.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CrashlyticsCore {
	private final Map<String, String> fKeys = new TreeMap<String, String>();
	private final List<String> fLog = new ArrayList<String>();
	private String fUserIdentifier;
	private String fUserName;

	/**
	 * The real kit carries the user, keys and log in the crash report it sends; this stub instead
	 * puts them into the message of the RuntimeException it throws.
	 */
	public void crash() {
		throw new RuntimeException("Crashlytics crash: user " + fUserIdentifier + " (" + fUserName + "), keys "
				+ fKeys + ", log " + fLog);
	}

	public void setUserIdentifier(String identifier) {
		fUserIdentifier = identifier;
	}

	public void setUserName(String name) {
		fUserName = name;
	}

	public void log(int priority, String tag, String msg) {
		Log.println(priority, tag, msg);
		fLog.add(priority + "/" + tag + ": " + msg);
	}

	public void setBool(String key, boolean value) {
		fKeys.put(key, String.valueOf(value));
	}

	public void setDouble(String key, double value) {
		fKeys.put(key, String.valueOf(value));
	}

	public void setString(String key, String value) {
		fKeys.put(key, value);
	}

	public void setInt(String key, int value) {
		fKeys.put(key, String.valueOf(value));
	}

	public void setLong(String key, long value) {
		fKeys.put(key, String.valueOf(value));
	}

	public void setFloat(String key, float value) {
		fKeys.put(key, String.valueOf(value));
	}
}
