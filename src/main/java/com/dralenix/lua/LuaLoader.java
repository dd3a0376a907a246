package com.dralenix.lua;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.io.File;
import java.io.InputStream;

/**
 * Loading this library puts a file loader at the front of package.loaders, so require looks in
 * external storage and assets before any other loader.
 */
public class LuaLoader implements JavaFunction {
	private static final String PERMISSION_READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
	private static final String ERROR_PERMISSION = "Require permissions : "
			+ PERMISSION_READ_EXTERNAL_STORAGE;

	/**
	 * 
	 * Checks if the application has permission to read from the external
	 * storage card.
	 * 
	 * @param context
	 *            the application's context.
	 * @return true if the application is allowed to read from the external
	 *         storage card, false-otherwise.
	 * 
	 */
	private boolean checkReadExternalPermission(Context context) {
		String permission = PERMISSION_READ_EXTERNAL_STORAGE;
		int res = context.checkCallingOrSelfPermission(permission);
		return (res == PackageManager.PERMISSION_GRANTED);
	}

	@Override
	public int invoke(LuaState luaState) {
		int top = luaState.getTop();
		luaState.getGlobal("package");
		luaState.getField(-1, "loaders");
		// If package.loaders is not a table, no loader is inserted and only the library functions
		// are registered.
		if (luaState.isTable(-1)) {
			int t = luaState.getTop();
			int count = luaState.length(t);
			// Shift the existing loaders up to put the new one first.
			for (int i = count + 1; i > 1; i--) {
				luaState.rawGet(t, i - 1);
				luaState.rawSet(t, i);
			}
			luaState.pushJavaFunction(new NewLoadLuaFileWrapper());
			luaState.rawSet(t, 1);
		}
		// Drops the package and loaders tables pushed above, so the stack is back to the caller's
		// arguments before register.
		luaState.setTop(top);
		NamedJavaFunction[] funcs = { new GetSDCardDirectoryWrapper() };
		luaState.register(luaState.toString(1), funcs);
		return 1;
	}

	/**
	 * New loader: prefer use file in SDCARD than in Assets
	 * */
	private class NewLoadLuaFileWrapper implements JavaFunction {

		@Override
		public int invoke(LuaState luaState) {
			String fileName = null;
			if (luaState.isString(1)) {
				fileName = luaState.toString(1);
			}
			// A non-string module name gives null, which reports not found, and require moves on
			// to the next loader.
			return callLoadLuaFile(luaState, fileName);
		}

		private int callLoadLuaFile(LuaState luaState, String fileName) {

			// Returning 0 pushes nothing, so require tries the next loader. Returning 1 hands back
			// the chunk that load pushed.
			int result = 0; // Assume file not found.
			if (fileName != null) {
				// Module dots become path separators, e.g. "ui.button" becomes "ui/button".
				// FileManager appends ".lua".
				fileName = fileName.replace(".", File.separator);
				InputStream inputStream = FileManager.openStream(fileName);
				if (inputStream != null) {
					result = 1; // Found the lua file.
					try {
						luaState.load(inputStream, fileName);
					} catch (Exception e) {
						Log.i("Corona", String.valueOf(e.getMessage()));
						// A found file that fails to compile raises an error rather than falling
						// through to other loaders. The stream is still closed in finally.
						throw new RuntimeException(e.getMessage(), e);
					} finally {
						try {
							inputStream.close();
						} catch (Exception e) {
							Log.i("Corona", e.getMessage());
						}

					}
				}
			}
			return result;
		}
	}

	private class GetSDCardDirectoryWrapper implements NamedJavaFunction {
		@Override
		public int invoke(LuaState luaState) {
			// This is the public external storage root, not the app-specific directory that
			// FileManager searches.
			luaState.pushString(Environment.getExternalStorageDirectory()
					.getAbsolutePath());
			return 1;
		}

		@Override
		public String getName() {
			return "getSDCardDirectory";
		}
	}
}
