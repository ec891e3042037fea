/*
 * Prepares shared GameSettings state, namely screen metrics, the press animation and, when
 * enabled, the sound service, then opens HomeActivity after 1.5 seconds. The delayed launch is a
 * Runnable posted to a Handler. Pressing back or leaving the screen removes it and finishes, so
 * the home screen opens only if the splash stays visible for the whole delay.
 */
package in.co.beldaren.tictactoe.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import in.co.beldaren.tictactoe.R;
import in.co.beldaren.tictactoe.core.GameSettings;

public class SplashActivity extends Activity {

    private Handler handler = null;
    private Runnable launchRunnable = null;
    private GameSettings appHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        appHelper = GameSettings.getInstance();
        // The later screens' click handlers read this animation and skip it when it is null.
        appHelper.loadScreenMetrics(SplashActivity.this);
        appHelper.loadFeedbackAnimation(SplashActivity.this);
        if (appHelper.isSoundEnabled(SplashActivity.this)) {
            // The sound service is started only when sound is enabled in settings, and it is given
            // the application context.
            appHelper.startSoundService(getApplicationContext());
        }
        launchRunnable = new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        };
        handler = new Handler();
        // The launch runs after a 1500 ms delay. It finishes the splash so the back key cannot
        // return to it.
        handler.postDelayed(launchRunnable, 1500L);
    }

    @Override
    protected void onDestroy() {
        handler = null;
        launchRunnable = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back cancels the pending launch so the app closes instead of opening the home
            // screen.
            handler.removeCallbacks(launchRunnable);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        // The pending launch is removed before finishing, so leaving the screen early, for example
        // with the home button, never opens HomeActivity later.
        handler.removeCallbacks(launchRunnable);
        finish();
        super.onStop();
    }

}
