/*
 * Mutable record with public fields and no constructor, so every field starts at zero.
 */
package com.welberex.audio;

/**
 * A running fade: the sound id, when it started and when it ends, both in ms.
 */
public class FadeInfo {

	public int mId;
	public long mTimestamp;
	public long mFadeTime;
}
