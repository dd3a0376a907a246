/*
 * Stand-in for Fabric: keeps the kits that were started.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/**
 * Kits are stored by class and logged, never actually initialized.
 */
public class Fabric {
	private static final HashMap<Class<?>, Kit> sKits = new HashMap<Class<?>, Kit>();

	public static synchronized void with(Context context, Kit... kits) {
		for (Kit kit : kits) {
			sKits.put(kit.getClass(), kit);
			Log.i("Fabric", "Started " + kit.getClass().getSimpleName());
		}
	}

	public static synchronized <T extends Kit> T getKit(Class<T> kitClass) {
		return kitClass.cast(sKits.get(kitClass));
	}
}
