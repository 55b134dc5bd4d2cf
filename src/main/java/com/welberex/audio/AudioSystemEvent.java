/*
 * Plain holder that carries one request's type, sound id, name and fade time from the caller to
 * the sound thread.
 */
package com.welberex.audio;

/**
 * One queued request for the AudioSystem thread: a play type (0 once, 1 loop), a command (2 to 6)
 * or a fade (7, with mTime in seconds).
 */
public class AudioSystemEvent {

	public int mType;
	public int mID;
	public String mSoundName;
	public float mTime;

	public AudioSystemEvent(int type, int id, String soundName) {
		// Events that are not fades get a time of zero.
		this(type, id, soundName, 0);
	}

	public AudioSystemEvent(int type, int id, String soundName, float time) {
		mType = type;
		mID = id;
		mSoundName = soundName;
		mTime = time;
	}
}
