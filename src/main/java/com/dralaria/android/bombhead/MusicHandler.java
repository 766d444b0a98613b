/*
 * Plays one looping MediaPlayer track at a time, driven by repeated process() calls. Each call
 * counts down a delayed start and, during a fade, lowers the volume until the player is stopped
 * and released. play() starts or schedules playback and reuses an open player. stop() either
 * releases at once or only marks a fade, so process() must keep being called for the fade to
 * finish.
 */
package com.dralaria.android.bombhead;

import android.content.Context;
import android.media.MediaPlayer;

class MusicHandler {
	
	private final static int MUSIC_HANDLER_STATE_STOPPED = 0;
	private final static int MUSIC_HANDLER_STATE_PLAYING = 1;
	private final static int MUSIC_HANDLER_STATE_FADE_OUT = 3;
	private final static int MUSIC_HANDLER_STATE_FADE_OUT_SLOW = 4;
	private final static float MUSIC_HANDLER_DEFAULT_MAX_VOLUME = 1.0f;
	
	static final int MUSIC_HANDLER_STOP_IMMEDIATE = 0;
	static final int MUSIC_HANDLER_STOP_FADE = 1;
	static final int MUSIC_HANDLER_STOP_FADE_SLOW = 2;

	
	private MediaPlayer mPlayer = null;
	/**
	 * Remaining process() calls before a delayed start; 0 means no start is pending.
	 */
	private int mDelayedStart = 0;
	private int mState = MUSIC_HANDLER_STATE_STOPPED;
	private float mVolume = MUSIC_HANDLER_DEFAULT_MAX_VOLUME;
	private Context mContext;
	
	
	MusicHandler(Context context) {
		mContext = context;
	}
	
	/**
	 * timeDelay counts process() calls before starting; 0 starts at once. With a player already
	 * open, resourceID is ignored and that player is reused.
	 */
	void play(int resourceID, int timeDelay) {
		if (mPlayer != null) {
			// With a delay of 0, setting PLAYING here also cancels a fade in progress, and the
			// volume returns to full.
			mDelayedStart = timeDelay;
			mVolume = MUSIC_HANDLER_DEFAULT_MAX_VOLUME;
			mPlayer.setLooping(true);
			mPlayer.setVolume(mVolume, mVolume);

			if (mDelayedStart == 0) {
				mPlayer.start();
				mState = MUSIC_HANDLER_STATE_PLAYING;
			}
			return;
		}
		else {
			mDelayedStart = timeDelay;
			mPlayer = MediaPlayer.create(mContext, resourceID);
			mVolume = MUSIC_HANDLER_DEFAULT_MAX_VOLUME;
			mPlayer.setLooping(true);
			mPlayer.setVolume(mVolume, mVolume);
			if (mDelayedStart == 0) {
				mPlayer.start();
				mState = MUSIC_HANDLER_STATE_PLAYING;
			}

		}
	}
	
	
	 public void stop(int mode) {
		 switch(mode) {
		 case MUSIC_HANDLER_STOP_IMMEDIATE:
			 if (mPlayer != null) {
				 mPlayer.stop();
				 mPlayer.reset();
				 mPlayer.release();
				 mPlayer = null;
			 }
			 // Clearing the countdown keeps process() from starting a player that has just been
			 // released.
			 mDelayedStart = 0;
			 mState = MUSIC_HANDLER_STATE_STOPPED;
			 break;
		 case MUSIC_HANDLER_STOP_FADE:
			 // A fade begins only from PLAYING; a stopped, delayed or already fading track keeps
			 // its state.
			 if (mState == MUSIC_HANDLER_STATE_PLAYING)
				 mState = MUSIC_HANDLER_STATE_FADE_OUT;
			 break;
		 case MUSIC_HANDLER_STOP_FADE_SLOW:
			 if (mState == MUSIC_HANDLER_STATE_PLAYING)
				 mState = MUSIC_HANDLER_STATE_FADE_OUT_SLOW;
			 break;
		 }
	 }
	 
	 public void process() {
		 if (mDelayedStart > 0) {
			 mDelayedStart--;
			 if (mDelayedStart == 0) {
				 mPlayer.start();
				 mState = MUSIC_HANDLER_STATE_PLAYING;
			 }
		 }
		 if (mState == MUSIC_HANDLER_STATE_FADE_OUT) {
			 // Fast fade steps down 0.01 per call, so from 1.0 it reaches 0 after about 100 calls;
			 // the slow fade's 0.0025 step takes about 400.
			 mVolume -= 0.01f;
			 if (mVolume <= 0.0f) {
				 mState = MUSIC_HANDLER_STATE_STOPPED;
				 mVolume = 0.0f;
				 mPlayer.stop();
				 mPlayer.release();
				 mPlayer = null;
			 }
			 else {
				 mPlayer.setVolume(mVolume, mVolume);
			 }			 
		 }
		 else if (mState == MUSIC_HANDLER_STATE_FADE_OUT_SLOW) {
			 mVolume -= 0.0025f;
			 if (mVolume <= 0.0f) {
				 mState = MUSIC_HANDLER_STATE_STOPPED;
				 mVolume = 0.0f;
				 mPlayer.stop();
				 mPlayer.release();
				 mPlayer = null;
			 }
			 else {
				 mPlayer.setVolume(mVolume, mVolume);
			 }			 
		 }
	 }
	
}
