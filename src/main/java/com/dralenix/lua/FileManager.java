/*
 * Finds a lua module by name and opens it as an InputStream, trying each entry of LISTS_PRIORITY
 * in order until one opens. The three-argument openStream builds "relativePath/fileName.lua" and
 * reads it from the APK assets or from a folder under the app's external files directory. Any
 * exception is swallowed and gives null, so callers only see found or not found.
 */
package com.dralenix.lua;

import android.content.res.AssetManager;

import com.ansca.corona.CoronaEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FileManager {
	private static final String BASE_DIR_ASSETS = "Assets";
	private static final String BASE_DIR_SDCARD = "SDCard";
	private static final String FORMAT_PATH = "%s%s%s%s";
	public static final String LUA_EXT = ".lua";

	/**
	 * Locations searched for lua files, in order: a folder in the app's own
	 * external storage first, then the assets root.
	 */
	public static final String[][] LISTS_PRIORITY = {
			{ "FenlaRoCoronaLua", BASE_DIR_SDCARD },
			{ "", BASE_DIR_ASSETS} };

	public static InputStream openStream(String fileName, String relativePath,
			String baseDir) {
		InputStream is = null;
		try {
			if (BASE_DIR_ASSETS.equals(baseDir)) {
				AssetManager am = CoronaEnvironment.getApplicationContext()
						.getAssets();
				String filePath = String.format(FORMAT_PATH, relativePath,
						File.separator, fileName, LUA_EXT);
				// Asset paths are relative to the assets root, so "./" and a leading separator are
				// removed; e.g. relativePath "" with fileName "main" gives "/main.lua", trimmed to
				// "main.lua".
				if (filePath.startsWith("." + File.separator))
					filePath = filePath.replace("." + File.separator, "");
				if (filePath.startsWith(File.separator))
					filePath = filePath.substring(1);
				is = am.open(filePath);
			} else if (BASE_DIR_SDCARD.equals(baseDir)) {
				String filePath = String.format(FORMAT_PATH, CoronaEnvironment
						.getApplicationContext().getExternalFilesDir(null).getAbsolutePath()
						+ File.separator + relativePath, File.separator,
						fileName, LUA_EXT);
				File file = new File(filePath);
				// A missing file leaves the stream null, so the caller moves on to the next
				// location.
				if (file.exists()) {
					is = new FileInputStream(file);
				}
			}
		} catch (Exception e) {
		}
		return is;
	}

	public static InputStream openStream(String fileName) {
		InputStream is = null;
		for (int i = 0; i < LISTS_PRIORITY.length; i++) {
			String relativePath = LISTS_PRIORITY[i][0];
			String baseDir = LISTS_PRIORITY[i][1];
			is = openStream(fileName, relativePath, baseDir);
			// The first location that opens wins, so a file in external storage shadows an asset
			// with the same name.
			if (is != null)
				break;
		}
		return is;
	}
}
