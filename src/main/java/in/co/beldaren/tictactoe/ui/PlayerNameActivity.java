/*
 * Collects the two player names, the number of rounds and who moves first, saves them in the
 * private TicTacToePlayer preferences, and passes them to TicTacToeActivity. onCreate fills the
 * form from those preferences, falling back to string resources. It titles the screen one- or
 * two-player from the GameSettings flag that OptionActivity set. Pressing play checks the round
 * count, saves the form, and starts the game with the same values as extras.
 */
package in.co.beldaren.tictactoe.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import in.co.beldaren.tictactoe.R;
import in.co.beldaren.tictactoe.core.GameSettings;
import in.co.beldaren.tictactoe.core.SoundManager;

public class PlayerNameActivity extends Activity implements View.OnClickListener {

    private GameSettings appHelper = null;
    private SoundManager soundManager = null;

    private EditText firstPlayerInput = null;
    private EditText secondPlayerInput = null;
    private EditText roundInput = null;
    /**
     * The checked child's position in this group, not its view id, is what gets stored as the
     * first move.
     */
    private RadioGroup firstMoveGroup = null;

    @Override
    public void onClick(View v) {
        Animation feedbackAnimation = appHelper.getFeedbackAnimation();
        if (feedbackAnimation != null && v != null) {
            v.startAnimation(feedbackAnimation);
        }
        if (v.getId() == R.id.btnPlay) {
            String firstPlayer = firstPlayerInput.getText().toString();
            // An empty name is replaced by the default resource name, so the saved and passed
            // names are never empty.
            if (firstPlayer.equalsIgnoreCase("")) {
                firstPlayer = getResources().getString(R.string.f_player);
            }
            String secondPlayer = secondPlayerInput.getText().toString();
            if (secondPlayer.equalsIgnoreCase("")) {
                secondPlayer = getResources().getString(R.string.s_player);
            }
            String round = roundInput.getText().toString().trim();
            // An empty rounds field becomes "0", so the parse below gets a number and the range
            // check rejects it with the too-small message.
            if (round.length() == 0) {
                round = "0";
            }
            int round2Play = Integer.parseInt(round);
            // The accepted range is 3 to 1000 inclusive. For example, 2 or 1001 shows a toast, and
            // nothing is saved or started.
            if (round2Play < 3) {
                Toast.makeText(PlayerNameActivity.this, "Round value should be equal or more than 3.", Toast.LENGTH_LONG).show();
                return;
            } else if (round2Play > 1000) {
                Toast.makeText(PlayerNameActivity.this, "Round value should be equal or less than 1000.", Toast.LENGTH_LONG).show();
                return;
            }
            // Position of the checked radio button within the group, for example 1 for its second
            // child. The same index restores the selection in onCreate.
            int firstMoveIndex = firstMoveGroup.indexOfChild(findViewById(firstMoveGroup.getCheckedRadioButtonId()));
            SharedPreferences sp = getSharedPreferences(
                    "TicTacToePlayer", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("FirstPlayer",
                    firstPlayer);
            editor.putString("SecondPlayer",
                    secondPlayer);
            // The round is saved as trimmed text, while the game receives the parsed int.
            editor.putString("round", round);
            editor.putInt("FirstMove", firstMoveIndex);

            // apply() writes to disk in the background, so the game starts without waiting for it.
            editor.apply();
            Intent i = new Intent(PlayerNameActivity.this,
                    TicTacToeActivity.class);
            i.putExtra("FirstPlayer", firstPlayer);
            i.putExtra("SecondPlayer", secondPlayer);
            // The extras use the same keys as the preferences, with the round passed as an int.
            i.putExtra("round", round2Play);
            i.putExtra("FirstMove", firstMoveIndex);
            startActivity(i);
            // Finishing removes this form from the back stack.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_name);

        appHelper = GameSettings.getInstance();
        soundManager = SoundManager.getInstance(PlayerNameActivity.this);
        if (!appHelper.hasAdsRemoved(this)) {
            AdView adBottom = (AdView) findViewById(R.id.adViewBottom);
            AdRequest adRequest = new AdRequest.Builder().build();
            adBottom.loadAd(adRequest);

            AdView adTop = (AdView) findViewById(R.id.adViewTop);
            AdRequest top = new AdRequest.Builder().build();
            adTop.loadAd(top);
        }

        TextView playersNo = (TextView) findViewById(R.id.tvNoOfPlayer);
        // The flag set by OptionActivity picks the title: true means two-player.
        if (appHelper.isReady()) {
            playersNo.setText(getResources().getString(R.string.two_player));
        } else {
            playersNo.setText(getResources().getString(R.string.one_player));
        }

        Button playButton = (Button) findViewById(R.id.btnPlay);
        playButton.setOnClickListener(this);

        SharedPreferences sp = getSharedPreferences(
                "TicTacToePlayer", MODE_PRIVATE);
        String firstPlayer = sp.getString("FirstPlayer",
                getResources().getString(R.string.f_player));
        String secondPlayer = sp.getString("SecondPlayer",
                getResources().getString(R.string.s_player));
        // These defaults apply only before the first save; after that the last submitted form is
        // restored.
        String round = sp.getString("round",
                getResources().getString(R.string.default_no_of_round));
        int firstMoveIndex = sp.getInt("FirstMove", 0);

        firstPlayerInput = (EditText) findViewById(R.id.etFirstPlayerName);
        secondPlayerInput = (EditText) findViewById(R.id.etSecondPlayerName);
        roundInput = (EditText) findViewById(R.id.etRound);
        firstMoveGroup = (RadioGroup) findViewById(R.id.rgFirstMoveSelection);

        firstPlayerInput.setText(firstPlayer);
        secondPlayerInput.setText(secondPlayer);
        roundInput.setText(round);

        // Restores the saved first mover by child position; the default 0 checks the first button.
        RadioButton radioButton = (RadioButton) firstMoveGroup.getChildAt(firstMoveIndex);
        radioButton.setChecked(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(PlayerNameActivity.this, OptionActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        soundManager.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        soundManager.resume();
        super.onResume();
    }
}
