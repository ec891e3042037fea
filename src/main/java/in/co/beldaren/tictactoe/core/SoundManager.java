package in.co.beldaren.tictactoe.core;

import android.content.Context;
import android.media.MediaPlayer;

import in.co.beldaren.tictactoe.R;

/**
 * This class is responsible for playing the background sound of the game.
 * It implements singleton design pattern.
 *
 */

public class SoundManager {
	private static SoundManager instance = null;
	private MediaPlayer  player = null;
	private static Context appContext = null;
	
	private SoundManager() {}
	
	public static SoundManager getInstance(Context context) {
		// Overwritten on every call, so play() uses the application of the most recent getInstance;
		// the static field holds no activity.
		appContext = context.getApplicationContext();
		if(SoundManager.instance == null) {
		   SoundManager.instance = new SoundManager();
		}
		return SoundManager.instance;
	}
	
	public void resume() {
		if(player != null && !player.isPlaying()) {
			player.start();
		}
	}
	
	/**
	 * Needs getInstance first, and creates a new looping player on every call.
	 */
	public void play() {
		player = MediaPlayer.create(appContext, R.raw.gsound);
		player.setLooping(true);
		player.setVolume(100,100);
		player.start();
	}
	
	/**
	 * Does nothing if play() was never called; otherwise it also drops the singleton, so
	 * getInstance builds a new one.
	 */
	public void release() {
		if(player != null) {
			player.stop();
			player.release();
			appContext = null;
			instance = null;
			player = null;
		}
	}
	
	public void pause() {
		if(player != null)
            player.pause();
	}
}
