/*
 * Extends the Corona media manager so that its private sound state can be used here. The
 * constructor first changes a static stream-count setting and then calls init. init reads three
 * private objects of the base class into local fields through reflection: the sound-id map, the
 * media-player map and the sound pool. setVolume then also applies volume straight to the sound
 * pool. The two load methods record the id they just loaded, which getCurrentSoundID reports. If
 * the reflection in init fails, the three local fields stay null.
 */
package com.ansca.corona;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;

public class NewMediaManager extends MediaManager{

	private HashMap<Integer, Integer> idToSoundPoolIdMap;
	private HashMap<Integer, MediaPlayer> mediaPlayers;
	private SoundPool soundPool;
	private int currentSoundID;
	
	public NewMediaManager(CoronaRuntime runtime, Context context) {
		super(runtime, context);
		
		try {
		    // The static value is shared by every MediaManager instance, and it is changed before
		    // the init() call at the end of this constructor so that call runs with it.
		    Class<?> mediaManagerClass = Class.forName("com.ansca.corona.MediaManager");
			Field streamsField = mediaManagerClass.getDeclaredField("SOUNDPOOL_STREAMS");
			streamsField.setAccessible(true);
			streamsField.set(null, 8);// 이거 변경한 값이 static이라서 이전것은 적용이 안됨.
			Log.i("Corona", "NewMediaManager === "+streamsField.get(null));
			streamsField.setAccessible(false);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		catch (Error e) {
			e.printStackTrace();
		}
		
		init();
	}
	
	@Override
	public void init () {
		super.init();
		
		try {
		    Class<?> mediaManagerClass = Class.forName("com.ansca.corona.MediaManager");
			Field idToSoundPoolIdMapField = null;
			Field mediaPlayersField = null;
			Field soundPoolField = null;
			
			// Logs every declared field name of MediaManager, which shows what exists when one of
			// the lookups below throws NoSuchFieldException.
			Field[] fields = mediaManagerClass.getDeclaredFields();
			for(Field f:fields){
				Log.i("Corona","init began "+f.getName());
			}
			idToSoundPoolIdMapField = mediaManagerClass.getDeclaredField("myIdToSoundPoolIdMap");
			mediaPlayersField = mediaManagerClass.getDeclaredField("myMediaPlayers");
			soundPoolField = mediaManagerClass.getDeclaredField("mySoundPool");
			
			idToSoundPoolIdMapField.setAccessible(true);
			mediaPlayersField.setAccessible(true);
			soundPoolField.setAccessible(true);

			Log.i("Corona","init start ======== "+idToSoundPoolIdMapField+" , "+mediaPlayersField+" , "+soundPoolField);
			
			// The casts are unchecked; the local fields refer to the same map and pool objects the
			// base instance held when init ran.
			idToSoundPoolIdMap = (HashMap<Integer, Integer>) idToSoundPoolIdMapField.get(this);
			mediaPlayers = (HashMap<Integer, MediaPlayer>) mediaPlayersField.get(this);
			soundPool = (SoundPool) soundPoolField.get(this);
			
			idToSoundPoolIdMapField.setAccessible(false);
			mediaPlayersField.setAccessible(false);
			soundPoolField.setAccessible(false);
			
			Log.i("Corona","init done ======== "+idToSoundPoolIdMap+" , "+mediaPlayers+" , "+soundPool);
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.e("Corona","init exception : "+e.getMessage());
		}
		catch (Error e) {
			e.printStackTrace();
			Log.e("Corona","init error : "+e.getMessage());
		}
	}
	
	@Override
	public void setVolume(int audioId, float volume) {
		super.setVolume(audioId, volume);
		Log.i("Corona","setVolume "+audioId+" , "+volume);
		// Ids held in mediaPlayers are left to the base call. Other ids are looked up in the
		// sound-id map, and a mapped id gets the same left and right volume. For example, audioId
		// 5 mapped to 12 calls soundPool.setVolume(12, v, v).
		if (mediaPlayers != null && !mediaPlayers.containsKey(audioId)) {
			// Fetch the sound pool unique ID from the lookup table.
			Integer soundPoolId = null;
			if (idToSoundPoolIdMap != null){
				soundPoolId = idToSoundPoolIdMap.get(audioId);
			}
			Log.i("Corona","setVolume "+audioId+" , "+soundPoolId+" , "+volume);
			if (soundPoolId != null) {
				// Set the volume.
				soundPool.setVolume(soundPoolId.intValue(), volume, volume);
			}
		}		
	}
	
	@Override
	public void loadEventSound(int groupId, String inSoundName) {
		Log.i("Corona","loadEventSound========== "+groupId+" , "+inSoundName+" , "+Integer.toHexString(groupId));
		// Reset first, so a load that does not add groupId to the sound-id map leaves
		// currentSoundID at 0.
		currentSoundID = 0;
		super.loadEventSound(groupId, inSoundName);
		
		if(idToSoundPoolIdMap.containsKey(groupId))currentSoundID = groupId;
	}
	
	@Override
	public void loadSound(int groupId, String inSoundName) {
		Log.i("Corona","loadSound========== "+groupId+" , "+inSoundName+" , "+Integer.toHexString(groupId));
		// Same reset as in loadEventSound, but success is judged by groupId appearing in
		// mediaPlayers.
		currentSoundID = 0;
		super.loadSound(groupId, inSoundName);
		
		if(mediaPlayers.containsKey(groupId))currentSoundID = groupId;
	}
	
	/**
	 * Returns the id of the last load if that load registered it, else 0; a groupId of 0 is
	 * indistinguishable from a failed load.
	 */
	public int getCurrentSoundID(){
		return currentSoundID;
	}
}
