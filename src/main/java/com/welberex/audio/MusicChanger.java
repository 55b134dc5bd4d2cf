/*
 * Plays one looping background music track, an .ogg file from a fixed folder on external storage,
 * and replaces any earlier track. The volume is remembered and applied to later tracks. The most
 * recently constructed object is reachable through getInstance().
 */
package com.welberex.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

public class MusicChanger {

	private MediaPlayer mp;

	public static Context context = null;
	
	protected String filePath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.welberex.montezumahd/";

	/**
	 * Stays null until a MusicChanger is constructed, so callers check getInstance() for null.
	 */
	static MusicChanger instance = null;
	
	public static MusicChanger getInstance() {
		return instance;
	}
	
	private HashMap<String, Integer> hashResources;

    private float mVolume = 1.0f;
	
	public MusicChanger() {
		instance = this;
	}
	
	public void closePlayer() {
		Log.v("Media Player", "close player");
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
	}
	
	public void playMusic(String fileName) {
		// Closing first keeps at most one music player alive.
		closePlayer();

		mp = new MediaPlayer();
		try {
			mp.setDataSource(filePath + "audio/music/" + fileName + ".ogg");
			mp.prepare();
			mp.setLooping(true);
            mp.setVolume(mVolume, mVolume);
			mp.start();
		} catch (IOException e) {
			// mp is left null after a failure, so pause, resume and setVolume do nothing until the
			// next successful playMusic.
			e.printStackTrace();
			mp.release();
			mp = null;
		}
	}

    public void setVolume(float volume) {
        // The stored level also applies to tracks started later.
        mVolume = volume;
        if (mp != null) {
            mp.setVolume(mVolume, mVolume);
        }
    }
	
	public void pause() {
		if (mp != null)
			mp.pause();
	}
	
	public void resume() {
		if (mp != null)
			mp.start();
	}
}
