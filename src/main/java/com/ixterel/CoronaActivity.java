/*
 * Extends the Corona activity with three behaviours. First, launcher intents that arrive while the
 * activity runs become an "onNewIntent" Lua event carrying url, action, categories, extras and
 * flags; pushToLua converts the Java values. Second, updateSplashScreen, run from onCreate,
 * reaches the base activity's private splash view and GL view through reflection. It adds an image
 * from assets when no splash exists and enlarges the image to cover the screen. Third, key events
 * are swallowed from onSaveInstanceState until onRestoreInstanceState or onResume, which is
 * tracked by hasSavedState.
 */
package com.ixterel;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ansca.corona.CoronaData;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

public class CoronaActivity extends com.ansca.corona.CoronaActivity {
	/**
	 * Set to true by onSaveInstanceState and cleared by onCreate, onRestoreInstanceState and
	 * onResume; while it is true, both key handlers return true without calling the base.
	 */
	private boolean hasSavedState=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hasSavedState = false;
		// Placed after super.onCreate because it reads the base activity's splash field and GL
		// view; any failure inside is only logged.
		updateSplashScreen();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        // Only intents with ACTION_MAIN and the LAUNCHER category produce a Lua event. Any other
        // intent, or one with no categories, is left to the base class alone.
        if (!Intent.ACTION_MAIN.equals(intent.getAction())
        	|| intent.getCategories() == null
        	|| !intent.getCategories().contains(Intent.CATEGORY_LAUNCHER))
        {
        	return;
        }
        

		
		// The event is built inside a task given to the runtime task dispatcher, which passes in
		// the runtime whose LuaState is used; the task captures the intent parameter.
		getRuntimeTaskDispatcher().send( new CoronaRuntimeTask() {
			@Override
			public void executeUsing(CoronaRuntime runtime) {
				LuaState L = runtime.getLuaState();
				
				// Create a Lua event table to be dispatched.
				CoronaLua.newEvent(L, "onNewIntent");
				// The absolute stack index of the event table is kept, so later pushes do not
				// change where setField writes.
				int rootLuaTableStackIndex = L.getTop();

				// Add the url property.
				Uri uri = intent.getData();
				// A missing data Uri still gives a url field, set to an empty string.
				L.pushString((uri != null) ? uri.toString() : "");
				L.setField(rootLuaTableStackIndex, "url");

				// Add the androidIntent table.
				{
					// Create the androidIntent table.
					L.newTable();
					// Absolute index of the androidIntent table, for the same reason as the event
					// table above.
					int intentLuaTableStackIndex = L.getTop();
					
					// Add the action.
					L.pushString(intent.getAction());
					L.setField(intentLuaTableStackIndex, "action");
					
					// Add the categories.
					boolean wasPushed = pushToLua(L, intent.getCategories());
					// When nothing was pushed, an empty table is pushed so that setField still
					// finds a value on top of the table.
					if (!wasPushed) {
						L.newTable();
					}
					L.setField(intentLuaTableStackIndex, "categories");

					// Add the extras.
					{
						// Create an "extras" table.
						L.newTable();
						int extrasLuaTableStackIndex = L.getTop();
						
						// Push the Intent object's extras bundle object as a lua table.
						Bundle bundle = intent.getExtras();
						if (bundle != null && bundle.size() > 0) {
							// Add each extra to the lua table.
							for (String nextKey : bundle.keySet()) {
								// Extras whose values cannot be converted push nothing and set no
								// key, so the stack stays balanced.
								wasPushed = pushToLua(L, bundle.get(nextKey));
								if (wasPushed) {
									L.setField(extrasLuaTableStackIndex, nextKey);
								}
							}
						}
						
						// Add the "extras" table to the androidIntent table we're creating.
						L.setField(intentLuaTableStackIndex, "extras");
					}

					// Add the flags.
					L.pushInteger(intent.getFlags());
					L.setField(intentLuaTableStackIndex, "flags");
					
					// Attach the "androidIntent" table created above to the root-level event table being created.
					L.setField(rootLuaTableStackIndex, "androidIntent");
				}
				
				// Dispatch the event to Lua.
				CoronaLua.dispatchRuntimeEvent(L, 0);
			}
		} );
	}
	

	/**
	 * Reuses the splash view the base activity made or builds one from gfx/hd/splash.jpg, then
	 * enlarges the image uniformly. Any throwable is caught and logged, so a failure part way
	 * leaves whatever steps already ran.
	 */
	public void updateSplashScreen() {
		try {
			Class<?> coronaActivityClass = com.ansca.corona.CoronaActivity.class;
			Field splashView = coronaActivityClass.getDeclaredField("fSplashView");
			Field splashDuration = coronaActivityClass.getDeclaredField("SPLASH_SCREEN_DURATION");
			Method getGLView = coronaActivityClass.getDeclaredMethod("getGLView");
			splashView.setAccessible(true);
			splashDuration.setAccessible(true);
			getGLView.setAccessible(true);

			// Fetch the base activity's splash screen view.
			LinearLayout splashScreen = (LinearLayout)splashView.get(this);
			// The new splash goes into the GL view's parent so it covers the GL view; the cast
			// expects that parent to be a ViewGroup.
			ViewGroup mainView = (ViewGroup)((View)getGLView.invoke(this)).getParent();
			Bitmap origin = null;
			ImageView imageView;

			// If no splash screen view exists, then add the "splash.jpg" file to indicate that the app is loading.
			if (splashScreen != null) {
				// An existing splash is expected to have an ImageView with a BitmapDrawable as its
				// first child; that bitmap becomes the source for scaling.
				imageView = (ImageView)splashScreen.getChildAt(0);
				BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
				origin = drawable.getBitmap();
				imageView.forceLayout();
			}
			else{
				splashScreen = new LinearLayout(this);
				splashScreen.setOrientation(LinearLayout.VERTICAL);
				splashScreen.setBackgroundColor(Color.BLACK);

				imageView = new ImageView(this);
				imageView.setScaleType(ImageView.ScaleType.CENTER);
				
				AssetManager assets = getAssets();
				try {
					// If the asset cannot be opened, the catch logs it and no view is added. If
					// decoding returns null, origin stays null and the scaling below is skipped.
					InputStream splash = assets.open("gfx/hd/splash.jpg");
					origin = BitmapFactory.decodeStream(splash);
					splash.close();
					imageView.setImageBitmap(origin);

					// Add "splashScreen" view to the activity's view. This will cover up the GL view.
					splashScreen.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
																				  LinearLayout.LayoutParams.MATCH_PARENT));
					mainView.addView(splashScreen, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
																				  FrameLayout.LayoutParams.MATCH_PARENT));
					// Writes the new view into the base activity's private field, so that field
					// now refers to it.
					splashView.set(this, splashScreen);
				}
				catch(Throwable e){				
					Log.d("Corona","decodeStream "+e.getMessage());
				}

			}
			splashView.setAccessible(false);
			splashDuration.setAccessible(false);
			getGLView.setAccessible(false);
			
			WindowManager windowManager = (WindowManager) this.getSystemService( Context.WINDOW_SERVICE);		
			Display display = windowManager.getDefaultDisplay();
			Point size = new Point();			
	
			// getRealSize exists from API 17 and includes system decorations; older versions use
			// getSize.
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
				display.getRealSize( size );
			} else{
				display.getSize( size );
			}	
			
			// Stretch the splash image to cover the whole screen.
			if (origin != null && (size.x > origin.getWidth() || size.y > origin.getHeight())){
				
				// The larger ratio is used so that both sides reach the screen size. For example,
				// a 1440x2560 screen with an 800x1280 image gives ratios 1.8 and 2.0, so the image
				// becomes 1600x2560.
				float wrate = (float)size.x / origin.getWidth();
				float hrate = (float)size.y / origin.getHeight();
				float rate = Math.max(wrate, hrate);

				// The layout params are set to the scaled size and then reused as the target size
				// of the bitmap; the int cast truncates.
				imageView.getLayoutParams().width = (int)(origin.getWidth()*rate);
				imageView.getLayoutParams().height = (int)(origin.getHeight()*rate);
				
				Bitmap scaled = Bitmap.createScaledBitmap(origin, imageView.getLayoutParams().width,
						imageView.getLayoutParams().height, true);
				imageView.setImageBitmap(scaled);
				// On GINGERBREAD_MR1 and below the original bitmap is recycled only when createScaledBitmap
				// returned a new bitmap.
				if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 && (scaled.getWidth() != origin.getWidth() || scaled.getHeight() != origin.getHeight())){
					origin.recycle();
				}
			}
		}
		catch(Throwable e) {
			Log.d("Corona","updateSplashScreen error : "+e.getMessage());
		}
	}
	
	/**
	 * For a convertible non-null value, pushes one Lua value and returns true. For null or an
	 * unsupported type, it pushes nothing and returns false, which callers rely on to keep the Lua
	 * stack balanced. Containers are converted recursively, and entries that cannot be converted
	 * are left out.
	 */
	private boolean pushToLua(LuaState luaState, Object value)
	{
		boolean wasPushed = false;
		
		// Validate.
		if ((luaState == null) || (value == null)) {
			return false;
		}
		
		// Determine the Lua value that best corresponds to the Java value.
		if (value instanceof Boolean) {
			luaState.pushBoolean((Boolean)value);
		}
		else if ((value instanceof Float) || (value instanceof Double)) {
			// Float and Double are checked before the general Number branch, so they keep their
			// fractions.
			luaState.pushNumber(((Number)value).doubleValue());
		}
		else if (value instanceof Number) {
			// Every other Number is narrowed by intValue(). For example, a Long of 4294967297
			// becomes 1.
			luaState.pushInteger(((Number)value).intValue());
		}
		else if (value instanceof Character) {
			luaState.pushString(value.toString());
		}
		else if (value instanceof String) {
			luaState.pushString((String)value);
		}
		else if (value instanceof File) {
			luaState.pushString(((File)value).getAbsolutePath());
		}
		else if (value instanceof Uri) {
			luaState.pushString(value.toString());
		}
		else if (value instanceof CoronaData) {
			((CoronaData)value).pushTo(luaState);
		}
		else if (value instanceof Bundle) {
			// Push the Bundle as a table.
			Bundle bundle = (Bundle)value;
			if (bundle.size() > 0) {
				// The size is only a capacity hint. Skipped values mean the table can end up with
				// fewer keys than the Bundle has.
				luaState.newTable(0, bundle.size());
				int tableIndex = luaState.getTop();
				for (String key : bundle.keySet()) {
					wasPushed = pushToLua(luaState, bundle.get(key));
					if (wasPushed) {
						luaState.setField(tableIndex, key);
					}
				}
			}
			else {
				luaState.newTable();
			}
		}
		else if (value.getClass().isArray()) {
			// Push the array as a table.
			int arrayLength = Array.getLength(value);
			if (arrayLength > 0) {
				luaState.newTable(arrayLength, 0);
				int tableIndex = luaState.getTop();
				for (int i = 0; i < arrayLength; i++) {
					wasPushed = pushToLua(luaState, Array.get(value, i));
					if (wasPushed) {
						// Lua arrays start at 1, so element i goes to key i + 1, and a skipped
						// element leaves a hole at that key.
						luaState.rawSet(tableIndex, i + 1);
					}
				}
			}
			else {
				luaState.newTable();
			}
		}
		else if (value instanceof Map) {
			// Push the Map as a table.
			Map map = (Map)value;
			if (map.size() > 0) {
				luaState.newTable(0, map.size());
				int tableIndex = luaState.getTop();
				for (Object entryObject : map.entrySet()) {
					Map.Entry entry = (Map.Entry)entryObject;
					// Only String and Number keys are kept, and both are stored as string fields.
					// For example, an Integer key 3 becomes field "3", not array index 3.
					if ((entry.getKey() instanceof String) || (entry.getKey() instanceof Number)) {
						wasPushed = pushToLua(luaState, entry.getValue());
						if (wasPushed) {
							luaState.setField(tableIndex, entry.getKey().toString());
						}
					}
				}
			}
			else {
				luaState.newTable();
			}
		}
		else if (value instanceof Iterable) {
			// Push the Iterable object as an array.
			luaState.newTable();
			int tableIndex = luaState.getTop();
			int iterationCount = 0;
			for (Object iterationValue : (Iterable)value) {
				wasPushed = pushToLua(luaState, iterationValue);
				if (wasPushed) {
					luaState.rawSet(tableIndex, iterationCount + 1);
				}
				// The count also advances for skipped values, so later items keep the position
				// they had in the Iterable.
				iterationCount++;
			}
		}
		else {
			// Value cannot be converted. Return false.
			return false;
		}
		return true;
	}	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// While state is saved, key events are reported as handled and never reach the base
		// activity.
		if(this.hasSavedState)
			return true;
	
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(this.hasSavedState)
			return true;
		
		return super.onKeyDown(keyCode, event);
	}		
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Set before the base call, so key events are blocked from this point on.
		this.hasSavedState = true;
		super.onSaveInstanceState(outState);
	}	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		this.hasSavedState = false;
		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	protected void onResume() {
		// Cleared before the base resume runs, so key input is accepted again.
		this.hasSavedState = false;
		super.onResume();
	}	
}
