/*
 * Stand-in for Fabric's Beta kit.
 */
package com.crashlytics.android.beta;

import io.fabric.sdk.android.Kit;

public class Beta extends Kit {
}
