/*
 * Stand-in for the Corona engine's Controller: owns the runtime's media manager.
 */
package com.ansca.corona;

import android.content.Context;

public class Controller {
	private MediaManager myMediaManager;

	Controller(CoronaRuntime runtime, Context context) {
		myMediaManager = new MediaManager(runtime, context);
	}

	public MediaManager getMediaManager() {
		return myMediaManager;
	}
}
