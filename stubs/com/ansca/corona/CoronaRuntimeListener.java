/*
 * Stand-in for the Corona engine's CoronaRuntimeListener: the runtime's life cycle, as the
 * CoronaActivity stand-in drives it.
 */
package com.ansca.corona;

public interface CoronaRuntimeListener {
	void onLoaded(CoronaRuntime runtime);

	void onStarted(CoronaRuntime runtime);

	void onSuspended(CoronaRuntime runtime);

	void onResumed(CoronaRuntime runtime);

	void onExiting(CoronaRuntime runtime);
}
