package in.co.beldaren.tictactoe.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import in.co.beldaren.tictactoe.R;

/**
 * This class represents the application settings.
 * It also holds shared state such as screen metrics,
 * the ready flag and whether ads are removed.
 *
 */

public class GameSettings {

	private static GameSettings  instance = null;
	private boolean isReady = false;
	private boolean adsRemoved = false;
	
	// This animation will be used to provide visual feedback when a button is pressed.
	private Animation feedbackAnimation = null;
	
	private float density;
	private int screenWidth;
	private int boardWidth;
	
	private GameSettings() {}
	
	// singleton pattern
	public static GameSettings getInstance() {
		if(GameSettings.instance == null) {
			GameSettings.instance = new GameSettings();
		}
		return GameSettings.instance;
	}
	
	/**
	 * Stores whether background sound is enabled.
	 *
	 * @param context used to access the shared preferences
	 * @param enabled is the boolean value for the application
	 * to know whether the user wants sound to be part of the application or not.
	 */
	public void setSoundEnabled(Context context,boolean enabled) {
		// The file name and key must match those in isSoundEnabled.
		SharedPreferences sp = context.getSharedPreferences("TicTacSound",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isSoundPlay", enabled);
		// apply() writes to disk asynchronously, but the in-memory preferences update at once.
		editor.apply();
	}
	
	public Animation getFeedbackAnimation() {
		return  this.feedbackAnimation;
	}
	
	public void openDeveloperPage(Context context) {
		Intent i = new Intent(android.content.Intent.ACTION_VIEW);
        i.setData(Uri.parse("http://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
        context.startActivity(i);
	}
	
	public void openRateApp(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setData(Uri.parse("market://details?id=" + "com.example.tictactoe"));
	    context.startActivity(intent);
	}
	
	/**
	 * loads the feedbackAnimation object.
	 *
	 * @param context represents the current activity context
	 */
	public void loadFeedbackAnimation(Context context) {
		// Must run before getFeedbackAnimation, which returns null until then.
		feedbackAnimation = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.visual_feedback);
	}
	
	/**
	 * Opens a chooser to share the app's store link.
	 *
	 * @param context represents the current activity context
	 */
	public void shareApp(Context context) {
		String shareBody = "Check out this nice tic tac toe game. Please download and share this application with your friends and also give your valuable comment and rating on play store.";
		shareBody += "\n";
		shareBody = shareBody + "\nClick - https://play.google.com/store/apps/details?id=com.example.tictactoe" + "\n";
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Tic Tac Toe"); 
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,shareBody); 
		context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}
	
	public void stopSoundService(Context context) {
		// Stopping the service triggers its onDestroy, which releases the player.
		context.stopService(new Intent(context,BackgroundSoundService.class));
	}
	
	/**
	 * Returns true if either the stored flag or the in-memory flag set by setAdsRemoved is true.
	 */
	public boolean hasAdsRemoved(Context context) {
		boolean areAdsRemoved = false;
		SharedPreferences sharedPreferences = context.getSharedPreferences("TicTacToePurchase",0);
		areAdsRemoved = sharedPreferences.getBoolean("isAdsRemoved", false);
		
		if(adsRemoved == true) {
			areAdsRemoved = true;
		}
		
		return areAdsRemoved;
	}
	
	public boolean isReady() {
		return this.isReady;
	}
	
	public void startSoundService(Context context) {
		// Each start runs onStartCommand, which calls play().
		context.startService(new Intent(context,BackgroundSoundService.class));
	}
	
	public boolean isSoundEnabled(Context context) {
		SharedPreferences sp = context.getSharedPreferences("TicTacSound", Context.MODE_PRIVATE);
		// Sound defaults to on when nothing has been stored.
		boolean isEnabled = sp.getBoolean("isSoundPlay",true);
		return isEnabled;
	}
	
	/**
	 * Must run before computeBoardWidth; density and screenWidth stay 0 until then.
	 */
	public void loadScreenMetrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		
		density = metrics.density;
		screenWidth = metrics.widthPixels;
		
	}
	
	public int computeBoardWidth() {
		// Adds 35dp of padding on each side; for example, density 2.0 and a 1080px screen give
		// 140px of padding and a 940px board.
		int PADDING = (int)(35.0f * 2 * density);
		boardWidth = screenWidth - PADDING;
		return boardWidth;
	}

	public void setReady(boolean ready) {
		this.isReady = ready;
	}
	
	public void setAdsRemoved(boolean removed,Context context) {
		// Updates the in-memory flag and persists it under the same file and key that
		// hasAdsRemoved reads.
		this.adsRemoved = removed;
		SharedPreferences sharedPreferences = context.getSharedPreferences("TicTacToePurchase", 0);
		SharedPreferences.Editor  editor = sharedPreferences.edit();
		editor.putBoolean("isAdsRemoved",this.adsRemoved);
		editor.apply();
	}
	
}
