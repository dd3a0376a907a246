/*
 * Stand-in for Play services' Task: a finished task, whose listeners run on the main looper.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
	private final boolean fSuccessful;

	public Task(boolean successful) {
		fSuccessful = successful;
	}

	public boolean isSuccessful() {
		return fSuccessful;
	}

	public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(Task.this);
			}
		});
		return this;
	}
}
