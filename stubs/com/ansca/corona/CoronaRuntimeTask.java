/*
 * Stand-in for the Corona engine's CoronaRuntimeTask: work that the dispatcher runs with the runtime.
 */
package com.ansca.corona;

public interface CoronaRuntimeTask {
	void executeUsing(CoronaRuntime runtime);
}
