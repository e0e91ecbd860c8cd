/*
 * Keeps one shared SoundPool of short digit and alarm clips: getIns lazily creates the single
 * instance, soundPool must run first to load the clips and map small integer keys to the pool's
 * sound IDs, and each playSound overload looks up a key and plays that clip once at 0.9 volume.
 */
package com.dalrerio.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPools {
	private static SoundPools insPool = null;
	 /**
	  * Maps each key to the sound ID returned by SoundPool.load; only soundPool fills it.
	  */
	 private HashMap<Integer, Integer> spMap;
	 private SoundPool pool; 
	 @SuppressLint("UseSparseArrays")
	private SoundPools(){
		 spMap=new HashMap<>(16);
		 // Up to 16 streams can play at once on the music stream.
		 pool=new SoundPool(16, AudioManager.STREAM_MUSIC,	0);
		 
	 }
	 public static SoundPools getIns(){
		if (insPool==null) {
			insPool=new SoundPools();
		}
		return insPool;
	 }
	public void soundPool(Context context){
		 // The first pass fills keys 0 to 9 and leaves i at 10, which matches no check below;
		 // later passes reach 11 through 14, loading each once.
		 for (int i = 0; i < 15; i++) {
	        	if (i<10) {
	        		// digits 0-9 are loaded in one pass; key 10 stays unused
		        	spMap.put(i,pool.load(context, R.raw.sound_0, 1));
		        	i++;
		        	spMap.put(i,pool.load(context, R.raw.sound_1, 1));
		        	i++;
		        	spMap.put(i,pool.load(context, R.raw.sound_2, 1));
		        	i++;
		        	spMap.put(i,pool.load(context, R.raw.sound_3, 1));
		        	i++;
		        	spMap.put(i,pool.load(context, R.raw.sound_4, 1));
		        	i++;
		        	spMap.put(i,pool.load(context, R.raw.sound_5, 1));
		        	i++;
		        	spMap.put(i,pool.load(context, R.raw.sound_6, 1));
		        	i++;
		        	spMap.put(i,pool.load(context, R.raw.sound_7, 1));
		        	i++;
		        	spMap.put(i,pool.load(context, R.raw.sound_8, 1));
		        	i++;
		        	spMap.put(i,pool.load(context, R.raw.sound_9, 1));
		        	i++;
				}
	        	if(i==11)  spMap.put(i,pool.load(context, R.raw.sound_11, 1));
	        	if(i==12)  spMap.put(i,pool.load(context, R.raw.sound_12, 1));
	        	if(i==13)  spMap.put(i,pool.load(context, R.raw.sound_13, 1));
	        	if(i==14){
	        		 spMap.put(i,pool.load(context, R.raw.alarm, 1));
	        	}
			}
	}
	 public void playSound(char num){
		 // Subtracting 48 maps '0'..'9' to keys 0..9; any other char, or a call before soundPool,
		 // finds no key and unboxing null throws.
		 pool.play(spMap.get(num-48), 0.9F, 0.9F, 16, 0, 1.0F);
	 }
	 public void playSound(int keyCode){
		 // Valid keys are 0 to 9 and 11 to 14; any other keyCode unboxes null and throws.
		 pool.play(spMap.get(keyCode), 0.9F, 0.9F, 16, 0, 1.0F);
	 }
	 
	
}
