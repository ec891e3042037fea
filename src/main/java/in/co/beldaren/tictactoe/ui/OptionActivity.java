/*
 * Menu screen that sends the player to local one- or two-player setup, to online play, or to the
 * developer page. Both local modes open the same PlayerNameActivity and differ only in the flag
 * set on the shared GameSettings singleton before it starts. That screen reads the flag back to
 * choose its title.
 */
package in.co.beldaren.tictactoe.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import in.co.beldaren.tictactoe.R;
import in.co.beldaren.tictactoe.core.GameSettings;
import in.co.beldaren.tictactoe.core.SoundManager;

public class OptionActivity extends Activity implements View.OnClickListener {

    private GameSettings appHelper = null;
    private SoundManager soundManager = null;

    @Override
    public void onClick(View v) {
        // The press animation is shared through the settings singleton and skipped when it was not
        // loaded.
        Animation feedbackAnimation = GameSettings.getInstance()
                .getFeedbackAnimation();
        if (feedbackAnimation != null && v != null) {
            v.startAnimation(feedbackAnimation);
        }

        switch (v.getId()) {
            case R.id.btnOnePlayer:
                Intent intent = new Intent(OptionActivity.this, PlayerNameActivity.class);
                // false marks one-player mode. It is set before startActivity so the next screen
                // reads the new value.
                appHelper.setReady(false);
                startActivity(intent);
                // Finishing keeps a single menu screen on the back stack; the back key moves
                // between screens through explicit intents instead.
                finish();
                break;

            // true marks two-player mode for the same setup screen.
            case R.id.btnTwoPlayer:
                Intent intent1 = new Intent(OptionActivity.this, PlayerNameActivity.class);
                appHelper.setReady(true);
                startActivity(intent1);
                finish();
                break;

            case R.id.btnOnline:
                startActivity(new Intent(OptionActivity.this, OnlineActivity.class));
                finish();
                break;
            case R.id.btnMoreApps:
                // This screen stays open; only the developer page is opened.
                appHelper.openDeveloperPage(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option);

        appHelper = GameSettings.getInstance();
        soundManager = SoundManager.getInstance(OptionActivity.this);
        // The top and bottom banners load only when ads have not been removed.
        if (!appHelper.hasAdsRemoved(this)) {
            AdView adBottom = (AdView) findViewById(R.id.adViewBottom);
            AdRequest adRequest = new AdRequest.Builder().build();
            adBottom.loadAd(adRequest);

            AdView adTop = (AdView) findViewById(R.id.adViewTop);
            AdRequest top = new AdRequest.Builder().build();
            adTop.loadAd(top);
        }

        Button onePlayer = (Button) findViewById(R.id.btnOnePlayer);
        Button twoPlayer = (Button) findViewById(R.id.btnTwoPlayer);
        Button online = (Button) findViewById(R.id.btnOnline);
        Button moreApps = (Button) findViewById(R.id.btnMoreApps);

        onePlayer.setOnClickListener(this);
        twoPlayer.setOnClickListener(this);
        online.setOnClickListener(this);
        moreApps.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the home screen explicitly and finishes this one.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(OptionActivity.this, HomeActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // The shared sound manager follows this screen's pause and resume.
        soundManager.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        soundManager.resume();
        super.onResume();
    }

}
