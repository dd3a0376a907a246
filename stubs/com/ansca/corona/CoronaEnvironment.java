/*
 * Stand-in for the Corona engine's CoronaEnvironment: the application context, the running
 * CoronaActivity and the runtime listeners that it notifies.
 */
package com.ansca.corona;

import android.content.Context;

import java.util.ArrayList;

public class CoronaEnvironment {
	private static Context sApplicationContext;
	private static CoronaActivity sCoronaActivity;
	private static final ArrayList<CoronaRuntimeListener> sListeners = new ArrayList<CoronaRuntimeListener>();

	public static Context getApplicationContext() {
		return sApplicationContext;
	}

	public static CoronaActivity getCoronaActivity() {
		return sCoronaActivity;
	}

	static void setCoronaActivity(CoronaActivity activity) {
		sCoronaActivity = activity;
		if (activity != null) {
			sApplicationContext = activity.getApplicationContext();
		}
	}

	public static void addRuntimeListener(CoronaRuntimeListener listener) {
		sListeners.add(listener);
	}

	static ArrayList<CoronaRuntimeListener> getRuntimeListeners() {
		return new ArrayList<CoronaRuntimeListener>(sListeners);
	}
}
