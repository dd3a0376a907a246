/*
 * Stand-in for Answers' CustomEvent: a named event with its attributes.
 */
package com.crashlytics.android.answers;

import java.util.Map;
import java.util.TreeMap;

public class CustomEvent {
	private final String fName;
	private final Map<String, Object> fAttributes = new TreeMap<String, Object>();

	public CustomEvent(String eventName) {
		fName = eventName;
	}

	/**
	 * Unlike Answers, this stub applies no limit on the number or length of attributes.
	 */
	public CustomEvent putCustomAttribute(String key, String value) {
		fAttributes.put(key, value);
		return this;
	}

	public CustomEvent putCustomAttribute(String key, Number value) {
		fAttributes.put(key, value);
		return this;
	}

	@Override
	public String toString() {
		return fName + " " + fAttributes;
	}
}
