/*
 * Stand-in for the Corona engine's CoronaActivity: a plain View stands in for the GL view, with an
 * overlay FrameLayout above it; the runtime is created with the activity, its listeners follow the
 * activity's life cycle, and the game's main.lua runs from the assets when there is one. A splash
 * view stored in fSplashView is removed after SPLASH_SCREEN_DURATION.
 */
package com.ansca.corona;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class CoronaActivity extends Activity {
	private static int SPLASH_SCREEN_DURATION = 1500;

	private LinearLayout fSplashView;
	private View fGLView;
	private FrameLayout fOverlayView;
	private Intent fInitialIntent;
	private CoronaRuntime fRuntime;
	private CoronaRuntimeTaskDispatcher fDispatcher;
	private boolean fWasStarted;
	private int fNextRequestCode = 1;
	private final HashMap<Integer, OnActivityResultHandler> fResultHandlers = new HashMap<Integer, OnActivityResultHandler>();

	public interface OnActivityResultHandler {
		void onHandleActivityResult(CoronaActivity activity, int requestCode, int resultCode, Intent data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fInitialIntent = getIntent();
		CoronaEnvironment.setCoronaActivity(this);

		FrameLayout contentView = new FrameLayout(this);
		fGLView = new View(this);
		contentView.addView(fGLView);
		fOverlayView = new FrameLayout(this);
		contentView.addView(fOverlayView);
		setContentView(contentView);

		fRuntime = new CoronaRuntime(this);
		fDispatcher = new CoronaRuntimeTaskDispatcher(fRuntime);
		for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners()) {
			listener.onLoaded(fRuntime);
		}
		try {
			InputStream main = getAssets().open("main.lua");
			fRuntime.run(main, "main.lua");
			main.close();
		} catch (IOException e) {
			Log.i("Corona", "No main.lua in the assets");
		}
		for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners()) {
			listener.onStarted(fRuntime);
		}

		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (fSplashView != null) {
					((ViewGroup) fSplashView.getParent()).removeView(fSplashView);
					fSplashView = null;
				}
			}
		}, SPLASH_SCREEN_DURATION);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (fWasStarted) {
			for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners()) {
				listener.onResumed(fRuntime);
			}
		}
		fWasStarted = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners()) {
			listener.onSuspended(fRuntime);
		}
	}

	@Override
	protected void onDestroy() {
		for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners()) {
			listener.onExiting(fRuntime);
		}
		fRuntime.dispose();
		if (CoronaEnvironment.getCoronaActivity() == this) {
			CoronaEnvironment.setCoronaActivity(null);
		}
		super.onDestroy();
	}

	private View getGLView() {
		return fGLView;
	}

	public FrameLayout getOverlayView() {
		return fOverlayView;
	}

	public Intent getInitialIntent() {
		return fInitialIntent;
	}

	public CoronaRuntimeTaskDispatcher getRuntimeTaskDispatcher() {
		return fDispatcher;
	}

	public int registerActivityResultHandler(OnActivityResultHandler handler) {
		int requestCode = fNextRequestCode++;
		fResultHandlers.put(requestCode, handler);
		return requestCode;
	}

	public void unregisterActivityResultHandler(OnActivityResultHandler handler) {
		fResultHandlers.values().remove(handler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		OnActivityResultHandler handler = fResultHandlers.get(requestCode);
		if (handler != null) {
			handler.onHandleActivityResult(this, requestCode, resultCode, data);
		}
	}
}
