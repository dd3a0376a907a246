/*
 * Stand-in for Play services' HitBuilders: each builder makes the parameter map of one hit.
 */
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {
	/**
	 * The keys lack the leading ampersand that Play services puts on its hit parameter names, such
	 * as &t and &ec.
	 */
	static class HitBuilder {
		final Map<String, String> fHit = new LinkedHashMap<String, String>();

		HitBuilder(String type) {
			fHit.put("t", type);
		}

		public Map<String, String> build() {
			return new LinkedHashMap<String, String>(fHit);
		}
	}

	public static class EventBuilder extends HitBuilder {
		public EventBuilder() {
			super("event");
		}

		public EventBuilder setCategory(String category) {
			fHit.put("ec", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			fHit.put("ea", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			fHit.put("el", label);
			return this;
		}

		public EventBuilder setValue(long value) {
			fHit.put("ev", Long.toString(value));
			return this;
		}
	}

	public static class ScreenViewBuilder extends HitBuilder {
		public ScreenViewBuilder() {
			super("screenview");
		}
	}

	public static class ExceptionBuilder extends HitBuilder {
		public ExceptionBuilder() {
			super("exception");
		}

		public ExceptionBuilder setDescription(String description) {
			fHit.put("exd", description);
			return this;
		}

		public ExceptionBuilder setFatal(boolean fatal) {
			fHit.put("exf", fatal ? "1" : "0");
			return this;
		}
	}
}
