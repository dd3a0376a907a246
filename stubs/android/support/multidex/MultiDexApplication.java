/*
 * Stand-in for the support library's MultiDexApplication, which Maven Central does not serve: on
 * this JVM every class is in one class path, so it is a plain Application.
 */
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
