/*
 * Stand-in for the Corona engine's MediaManager: event sounds load into a SoundPool of
 * SOUNDPOOL_STREAMS streams, other sounds into MediaPlayers; file names are assets or absolute paths.
 */
package com.ansca.corona;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class MediaManager {
	private static int SOUNDPOOL_STREAMS = 4;

	private final Context myContext;
	private HashMap<Integer, Integer> myIdToSoundPoolIdMap;
	private HashMap<Integer, MediaPlayer> myMediaPlayers;
	private SoundPool mySoundPool;

	public MediaManager(CoronaRuntime runtime, Context context) {
		myContext = context;
		init();
	}

	public void init() {
		myIdToSoundPoolIdMap = new HashMap<Integer, Integer>();
		myMediaPlayers = new HashMap<Integer, MediaPlayer>();
		mySoundPool = new SoundPool(SOUNDPOOL_STREAMS, AudioManager.STREAM_MUSIC, 0);
	}

	private AssetFileDescriptor open(String soundName) throws IOException {
		if (new File(soundName).isAbsolute()) {
			return new AssetFileDescriptor(android.os.ParcelFileDescriptor.open(new File(soundName),
					android.os.ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
		}
		return myContext.getAssets().openFd(soundName);
	}

	public void loadEventSound(int id, String soundName) {
		try {
			AssetFileDescriptor fd = open(soundName);
			myIdToSoundPoolIdMap.put(id, mySoundPool.load(fd, 1));
			fd.close();
		} catch (IOException e) {
			Log.i("Corona", "loadEventSound failed: " + soundName);
		}
	}

	public void loadSound(int id, String soundName) {
		try {
			AssetFileDescriptor fd = open(soundName);
			MediaPlayer player = new MediaPlayer();
			player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			player.prepare();
			fd.close();
			myMediaPlayers.put(id, player);
		} catch (IOException e) {
			Log.i("Corona", "loadSound failed: " + soundName);
		}
	}

	public void playMedia(int id, boolean loop) {
		MediaPlayer player = myMediaPlayers.get(id);
		if (player != null) {
			player.setLooping(loop);
			player.start();
		}
	}

	public void setVolume(int id, float volume) {
		MediaPlayer player = myMediaPlayers.get(id);
		if (player != null) {
			player.setVolume(volume, volume);
		}
	}

	public void stopMedia(int id) {
		MediaPlayer player = myMediaPlayers.get(id);
		if (player != null) {
			player.stop();
		}
	}
}
