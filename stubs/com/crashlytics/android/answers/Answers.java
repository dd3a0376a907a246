/*
 * Stand-in for Fabric's Answers kit: logs each event that it would send.
 */
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
	public static Answers getInstance() {
		return Fabric.getKit(Answers.class);
	}

	public void logCustom(CustomEvent event) {
		Log.i("Answers", event.toString());
	}

	public void logAddToCart(AddToCartEvent event) {
		Log.i("Answers", event.toString());
	}
}
