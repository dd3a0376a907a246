/*
 * Gives other code access to the Corona controller's media manager. changeMediaManager puts a
 * replacement into the controller's private field through reflection. The other two calls pass
 * stop and volume requests to whatever manager the controller returns.
 */
package com.ansca.corona;

import android.util.Log;

import java.lang.reflect.Field;

public class CoronaNativeFactory {
	// This class extract native interface of Corona.
	
	public static void changeMediaManager(CoronaRuntime runtime, NewMediaManager manager) {
		// NewMediaManager를 설정해줌.
		try {		    
		    Class<?> controllerClass = Class.forName("com.ansca.corona.Controller");
		    Field myMediaManagerField = controllerClass.getDeclaredField("myMediaManager");
			myMediaManagerField.setAccessible(true);
			// The field is opened only for this write and closed again.
			myMediaManagerField.set(runtime.getController(), manager);
			myMediaManagerField.setAccessible(false);			
			
			Log.i("Corona", "changeMediaManager succeed");
		}
		catch (Exception e) {
			// A failed lookup or write is only printed, so the call still returns normally and no
			// manager is set.
			e.printStackTrace();
		}
		catch (Error e) {
			e.printStackTrace();
		}

	}
	
	public static void stopMedia(CoronaRuntime runtime, int id) {
		runtime.getController().getMediaManager().stopMedia(id);
	}
	
	public static void setMediaVolume(CoronaRuntime runtime, int id, float volume) {
		runtime.getController().getMediaManager().setVolume(id, volume);
	}	
	
}
