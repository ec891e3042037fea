package in.co.beldaren.tictactoe.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * This class is responsible for playing the background
 * music while the service is running. The service is
 * started and stopped through GameSettings.
 *
 */

public class BackgroundSoundService extends Service {
	private SoundManager soundManager;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Fetching the singleton also stores this service as the context that MediaPlayer.create
		// will use.
		soundManager = SoundManager.getInstance(BackgroundSoundService.this);
		
	}

	@Override
	public void onDestroy() {
		// release() also clears the SoundManager singleton, so the next onCreate gets a fresh one.
		soundManager.release();
		super.onDestroy();
	}


	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int id) {
		soundManager.play();
		// The system will not restart the service if its process is killed.
		return START_NOT_STICKY;
	}
}
