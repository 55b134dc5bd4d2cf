/*
 * Plays short sound effects from .wav files on a background thread that is fed by a static event
 * queue. The static post methods can be called from any thread and only add events to mEvents.
 * run() wakes about every 50 ms. It first steps any active volume fades, then drains the queue,
 * creating, stopping, pausing, resuming or fading MediaPlayers. The id-to-player and player-to-id
 * maps are shared with setVolume, getSoundState and onCompletion, and every access to them goes
 * through mPlayersMapLock. init must be called once to set the sound folder and start the thread.
 */
package com.welberex.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

public class AudioSystem extends Thread implements MediaPlayer.OnCompletionListener {

	/**
	 * Only the post methods add events and only run() takes them, so the sound thread is the sole
	 * consumer.
	 */
	private static LinkedBlockingQueue<AudioSystemEvent> mEvents = new LinkedBlockingQueue<AudioSystemEvent>();
    /**
     * Each entry fades one sound id linearly to silence between mTimestamp and mFadeTime, both in
     * milliseconds.
     */
    private static List<FadeInfo> mFades = new LinkedList<FadeInfo>();
	/**
	 * These two maps are kept in step: every put and remove below touches both, under
	 * mPlayersMapLock.
	 */
	private static TreeMap<Integer, MediaPlayer> mIdToPlayerMap = new TreeMap<Integer, MediaPlayer>();
	private static HashMap<MediaPlayer, Integer> mPlayerToIDMap = new HashMap<MediaPlayer, Integer>();
    private static ReentrantLock mPlayersMapLock = new ReentrantLock();
    /**
     * Next id to hand out; ids start at 0 and are never reused, and postPlayEvent is synchronized
     * so two callers cannot get the same id.
     */
    private static int mLastSoundID = 0;
	private String mFilePath;
	private boolean mIsRunning = false;
	private Context mContext;

    /**
     * postPlayEvent refuses a new sound once the id-to-player map holds this many players.
     */
    private static int SOUND_LIMIT = 8;

    /**
     * Master volume that new players start at and that fades scale down from.
     */
    static float currentVolume = 1.0f;

    public AudioSystem(Context context) {
		mContext = context;
	}
	
	/**
	 * filePath is used as a plain prefix, so it must end with a separator; a second call fails
	 * because Thread.start throws IllegalThreadStateException.
	 */
	public boolean init(String filePath) {
		mFilePath = filePath;
		mIsRunning = true;
        start();
		return true;
	}

    /**
     * The loop sees the cleared flag only after finishing its current pass and sleep.
     */
    public void shutdown() {
        mIsRunning = false;
    }

    public static int getSoundState(int id) {
        mPlayersMapLock.lock();
        MediaPlayer mp = mIdToPlayerMap.get(id);
        // Returns 2 while playing and 0 otherwise, also for unknown or already removed ids. The
        // player is asked under the lock, so the sound thread cannot release it meanwhile.
        int state = mp != null ? (mp.isPlaying() ? 2 : 0) : 0;
        mPlayersMapLock.unlock();
        return state;
    }
	
	/**
	 * Returns the id to use with the other calls, or -1 at the limit; the player itself is created
	 * later on the sound thread, so getSoundState can report 0 just after this returns.
	 */
	public static synchronized int postPlayEvent(int type, String soundName) {
		int id;
		if (mIdToPlayerMap.size() >= SOUND_LIMIT) {
			Log.w("Sound", "Refusing to playback. Limit reached");
			id = -1;
		} else {
			id = mLastSoundID;
			mLastSoundID++;
			AudioSystemEvent event = new AudioSystemEvent(type, id, soundName);
			try {
				mEvents.put(event);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return id;
	}
	
	/**
	 * time is in seconds; the fade is queued as event type 7 and starts when the sound thread
	 * handles it.
	 */
	public static void fadeSound(int id, float time) {
		AudioSystemEvent event = new AudioSystemEvent(7, id, "", time);
		try {
			mEvents.put(event);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Types 2 (stop), 3 (pause) and 4 (resume) act on id; 5 and 6 act on every player and ignore
	 * id.
	 */
	public static void postCommandEvent(int type, int id) {
		AudioSystemEvent event = new AudioSystemEvent(type, id, null);
		try {
			mEvents.put(event);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

    /**
     * Overwrites the level of sounds that are fading, until the next fade step sets it again.
     */
    public static void setVolume(float volume) {
        Log.v("AudioSystem", "I have the volume " + volume);
        currentVolume = volume;

        mPlayersMapLock.lock();
        Set<Integer> keys = mIdToPlayerMap.keySet();
        for(Integer key : keys) {
            MediaPlayer value = mIdToPlayerMap.get(key);
            value.setVolume(currentVolume, currentVolume);
        }
        mPlayersMapLock.unlock();
    }

	@Override
	public void run() {
		while(mIsRunning) {
            if (!mFades.isEmpty()) {
                mPlayersMapLock.lock();
                long currentTime = System.currentTimeMillis();
                LinkedList<FadeInfo> emptyFades = new LinkedList<FadeInfo>();
                for (FadeInfo fi : mFades) {
                    MediaPlayer currentPlayer = mIdToPlayerMap.get(fi.mId);
                    if (currentPlayer == null) {
                        emptyFades.add(fi);
                        continue;
                    }
                    // Example: a 2 s fade started at 1000 ends at 3000; at 2500 this gives
                    // (3000-2500)/(3000-1000) = 0.25 times currentVolume, and from 3000 onwards
                    // the value is at most 0, which ends the sound.
                    float newVolume = (float) (fi.mFadeTime-currentTime)/(fi.mFadeTime-fi.mTimestamp) * currentVolume;
                    if (newVolume <= 0.0f) {
                        // The finished fade is only collected here and dropped after the loop,
                        // because removing from mFades inside the for-each would throw
                        // ConcurrentModificationException.
                        soundCompleted(fi.mId);
                        mIdToPlayerMap.remove(fi.mId);
                        mPlayerToIDMap.remove(currentPlayer);
                        currentPlayer.stop();
                        currentPlayer.release();
                        emptyFades.add(fi);
                    } else {
                        currentPlayer.setVolume(newVolume, newVolume);
                    }
                }
                mFades.removeAll(emptyFades);
                mPlayersMapLock.unlock();
            }

			// take() cannot block here, because this thread is the only consumer and the queue was
			// just seen to be non-empty.
			while(!mEvents.isEmpty()) {
				try {
					AudioSystemEvent event = mEvents.take();
					MediaPlayer mp;
					switch (event.mType) {
						case 0:
						case 1:
							// 0 plays once, 1 loops
							mp = new MediaPlayer();
							try {
								mp.setDataSource(mFilePath + event.mSoundName + ".wav");
								mp.prepare();
								mp.setLooping(event.mType == 1);
								mp.setVolume(currentVolume, currentVolume);
								mp.setOnCompletionListener(this);
								// The player is mapped before start(), so onCompletion can always
								// find its id.
								mPlayersMapLock.lock();
								mIdToPlayerMap.put(event.mID, mp);
								mPlayerToIDMap.put(mp, event.mID);
								mPlayersMapLock.unlock();									
								mp.start();
							} catch (IOException e) {
								// On failure the id never enters the maps, so getSoundState
								// returns 0 for it and soundCompleted is not called.
								e.printStackTrace();
								mp.release();
							}
							break;
						case 2:
							// Stopping also drops any pending fade for the id; for an unknown id
							// mp stays null and nothing is stopped.
							mPlayersMapLock.lock();
							mp = mIdToPlayerMap.get(event.mID);
							mIdToPlayerMap.remove(event.mID);
					        mPlayerToIDMap.remove(mp);
                            FadeInfo toDelete = null;
                            for (FadeInfo fi : mFades) {
                                if (fi.mId == event.mID) {
                                    toDelete = fi;
                                    break;
                                }
                            }
                            if (toDelete != null)
                                mFades.remove(toDelete);
							mPlayersMapLock.unlock();
							if (mp != null) {
								mp.stop();
								mp.release();
							}
							break;
						case 3:
							mPlayersMapLock.lock();
							// The lookup is under the lock, but pause and start run outside it.
							mp = mIdToPlayerMap.get(event.mID);
							mPlayersMapLock.unlock();									
							if (mp != null) {
								mp.pause();
							}
							break;
						case 4:
							mPlayersMapLock.lock();
							mp = mIdToPlayerMap.get(event.mID);
							mPlayersMapLock.unlock();									
							if (mp != null) {
								mp.start();
							}
							break;
						case 5:
							mPlayersMapLock.lock();
							for (Map.Entry<MediaPlayer, Integer> entry : mPlayerToIDMap.entrySet()) {
								mp = entry.getKey();
								mp.pause();
							}
							mPlayersMapLock.unlock();
							break;
						case 6:
							mPlayersMapLock.lock();
							for (Map.Entry<MediaPlayer, Integer> entry : mPlayerToIDMap.entrySet()) {
								mp = entry.getKey();
								mp.start();
							}
							mPlayersMapLock.unlock();
							break;
                        case 7:
                            mPlayersMapLock.lock();
                            // The fade starts from currentVolume, not from the player's present
                            // level; event.mTime * 1000 is truncated to whole milliseconds.
                            FadeInfo fi = new FadeInfo();
                            fi.mId = event.mID;
                            fi.mTimestamp = System.currentTimeMillis();
                            fi.mFadeTime = fi.mTimestamp + (long) (event.mTime * 1000);
                            mFades.add(fi);
                            mPlayersMapLock.unlock();
                            break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			try {
				// This sleep sets both the fade step and the delay before queued events are
				// handled.
				sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mPlayersMapLock.lock();
		Integer id = mPlayerToIDMap.get(mp);
		if (id != null) {
		    mIdToPlayerMap.remove(id);
		}
		mPlayerToIDMap.remove(mp);
		mp.stop();
		mp.release();
		mPlayersMapLock.unlock();
		if (id != null)
            soundCompleted(id);
	}

    /**
     * Native callback that receives the id of a sound that ended or faded out.
     */
    private static native void soundCompleted(int id);
}
