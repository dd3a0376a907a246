/*
 * Application class that, on startup, registers a Corona runtime listener and creates the
 * DeviceInfo instance. When a runtime finishes loading, the listener writes the real screen size
 * and the navigation bar height into the Lua display table. It also copies the launch intent's
 * flags into that intent's extras. Finally it adds a system.getDeviceInfo Lua function that
 * returns DeviceInfo's JSON. The other runtime callbacks do nothing.
 */
package com.ixterel;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.view.Display;
import android.view.WindowManager;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.lang.reflect.Method;

public class CoronaApplication extends MultiDexApplication {
	private Runnable monitor;

	@Override
	public void onCreate() {
		super.onCreate();
	    CoronaEnvironment.addRuntimeListener(new CoronaRuntimeEventHandler());
	    // Initializes the DeviceInfo instance.
	    DeviceInfo.createWith(this);
	}
	
	/**
	 * Builds whose fingerprint starts with "generic" always return true. Others return the
	 * framework's config_showNavigationBar flag, or false when that resource is not found. A break
	 * True jumps past return true into the block that returns false.
	 */
	public static boolean hasNavBar (Resources resources)
	{
	    if (!Build.FINGERPRINT.startsWith ("generic")) {
	    	True: {
	    		int id = resources.getIdentifier ("config_showNavigationBar", "bool", "android");

	    		if (id > 0) {
	    			if (resources.getBoolean (id) == false) {
	    				break True;
	    			}
	    		}
	    		else {
	    			break True;
	    		}

	    		return true;
	    	}

	    	False: {
	    		return false;
	    	}
	    }
	    else {
	        return true;
	    }
	}	
	
    /**
     * CoronaRuntimeListener handler for Corona events.
     */
	private class CoronaRuntimeEventHandler implements CoronaRuntimeListener
	{
		@Override
		public void onLoaded(final CoronaRuntime runtime) {			
			GetDeviceInfo(runtime);
		}
		@Override
		public void onStarted(CoronaRuntime runtime) {
			
		}
		@Override
		public void onSuspended(CoronaRuntime runtime) {
			
		}
		@Override
		public void onResumed(CoronaRuntime runtime) {
			
		}
		@Override
		public void onExiting(CoronaRuntime runtime) {
			
		}
		
		private void GetDeviceInfo(CoronaRuntime runtime){
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			
			Display display = windowManager.getDefaultDisplay();
			int width, height;
			
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
				Point size = new Point();
				display.getRealSize( size );
				width = size.x;
				height = size.y;
			} else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
				// On API 14 to 16, the hidden getRawWidth and getRawHeight are called through
				// reflection; if that fails, getWidth and getHeight are used.
				try {
					Method mGetRawH = Display.class.getDeclaredMethod( "getRawHeight" );
					Method mGetRawW = Display.class.getDeclaredMethod( "getRawWidth" );
					mGetRawH.setAccessible(true);
					mGetRawW.setAccessible(true);					
					width = (Integer) mGetRawW.invoke( display );
					height = (Integer) mGetRawH.invoke( display );
				} catch( Exception ex ) {
					width = display.getWidth();
					height = display.getHeight();
				}
			} else {
				width = display.getWidth();
				height = display.getHeight();
			}
			
			LuaState L = runtime.getLuaState();
			// The stack top is saved so that setTop at the end drops the display and system tables
			// pushed below.
			int top=L.getTop();

			L.getGlobal("display");
			
			L.pushInteger(width);
			// Index -2 is the display table just below the pushed value; setField pops the value,
			// so display is back on top for the next pair.
			L.setField(-2, "realPixelWidth");	
			
			L.pushInteger(height);
			L.setField(-2, "realPixelHeight");	
			
			int navigatorBarHeight=0;
			
			Resources resources = getResources();
			
			int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
	
			if (id > 0){
				navigatorBarHeight = resources.getDimensionPixelSize(id);
			}
			
			boolean hasnavi = hasNavBar(getResources());
			
			// The height is only reported when hasNavBar is true. For example, a resource value of
			// 126 px still gives 0 when hasNavBar is false.
			if(hasnavi==true&&navigatorBarHeight>0){
				L.pushInteger(navigatorBarHeight);
			}else{
				L.pushInteger(0);
			}
			L.setField(-2, "navigatorBarPixelHeight");
			
	        com.ansca.corona.CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
	        // Both branches store the flags under the same extras key; the first one attaches a
	        // new Bundle because the intent has no extras yet.
	        Intent intent = coronaActivity.getInitialIntent();
        	
        	// 인텐트 플래그에 대한 게임구동시에 대한 값을 정상적으로 얻기 위해
	        if(intent.getExtras() == null) {
	        	Bundle bundle = new Bundle();
	        	bundle.putInt("ezos_intent_flags", intent.getFlags());
	        	intent.putExtras(bundle);
	        } else {
	        	intent.putExtra("ezos_intent_flags", intent.getFlags());
	        }
	        
			L.getGlobal("system");
	        
	        // Each Lua call reads the DeviceInfo instance at that moment and returns one string
	        // result.
	        L.pushJavaFunction(new JavaFunction(){
				@Override
				public int invoke(LuaState L) {
					L.pushString(DeviceInfo.getInstance().toJSON());
					return 1;
				}
	        });
	        
			L.setField(-2, "getDeviceInfo");
			L.setTop(top);
	        
		}		
	}	
}
