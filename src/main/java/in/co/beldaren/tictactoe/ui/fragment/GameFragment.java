/*
 * Runs a series of tic-tac-toe rounds, either between two players or between a player and a
 * computer move picker, and keeps score across the series. onViewCreated starts the first round.
 * startRound builds a fresh board view and, when the second player opens in one-player mode,
 * schedules a computer move. Cell clicks and computer moves both go through playMove, which writes
 * to the Board, redraws the cells, checks for a line or a full board, and passes the turn. A
 * finished round opens a dialog whose OK button starts the next round or, after the last round,
 * shows a summary that restarts the series.
 */
package in.co.beldaren.tictactoe.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import in.co.beldaren.tictactoe.R;
import in.co.beldaren.tictactoe.core.Board;
import in.co.beldaren.tictactoe.core.BoardManager;
import in.co.beldaren.tictactoe.core.CellView;
import in.co.beldaren.tictactoe.core.GameSettings;
import in.co.beldaren.tictactoe.core.MoveSelector;
import in.co.beldaren.tictactoe.core.Players;
import in.co.beldaren.tictactoe.ui.PlayerNameActivity;

import java.util.ArrayList;

public class GameFragment extends Fragment implements View.OnClickListener {
    private Dialog exitDialog;
    /**
     * Board singleton for the current round; startRound assigns it through Board.getInstance, and
     * resetGame and onDestroy release it.
     */
    private Board gameEngine = null;
    /**
     * Package-private so BoardLayoutAdder can build the board view through it; startRound obtains
     * it again each round.
     */
    BoardManager boardManager = null;
    private GameSettings appHelper = null;
    /**
     * Stays null when ads are removed; InterstitialAdRunner reads it to show the ad after a series
     * ends.
     */
    InterstitialAd interstitialAd = null;
    /**
     * Square container created in startRound; BoardLayoutAdder fills it with the board view after
     * the layout delay.
     */
    LinearLayout boardLayout = null;
    /**
     * Handler and runnable of the computer move scheduled last, kept so resetGame and onDestroy
     * can remove the pending callback.
     */
    private Handler aiHandler;
    private Runnable aiMoveRunnable;
    private Dialog alertDialog;
    private Dialog statusDialog;
    private MediaPlayer moveSound;
    private RelativeLayout firstPlayerLayout;
    private RelativeLayout secondPlayerLayout;
    private TextView firstPlayerPointText;
    private TextView secondPlayerPointText;
    private TextView roundText;
    private TextView tieText;
    private String firstPlayerName;
    private String secondPlayerName;
    /**
     * 0 or 1 makes that player open every round; 2 alternates the opener by round number, as
     * startRound computes.
     */
    private int firstMove = 0;
    private int currentTurn = 0;
    /**
     * One-based number of the round in play; it reaches totalRounds + 1 once the last round has
     * ended, and the alert OK button checks for that value.
     */
    private int roundNumber = 0;
    /**
     * Whose move it is, 0 for the first player and 1 for the second; playMove switches it after
     * every move.
     */
    private int currentPlayer = 0;
    private int totalRounds = 0;
    private int tieCount = 0;
    private int firstPlayerWins = 0;
    private int secondPlayerWins = 0;
    /**
     * Cleared while a round or series dialog is open and set again in startRound; scheduleAiMove
     * posts nothing while it is false.
     */
    private boolean inputEnabled = true;
    /**
     * Set from GameSettings.isReady; when true, no computer moves are scheduled and the header
     * shows the two-player label.
     */
    private boolean twoPlayerMode = false;
    private boolean soundEnabled = true;


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // OK on the round result dialog. roundNumber has already moved past the finished
            // round, so totalRounds + 1 means the series is over. With 3 rounds, roundNumber is 4
            // after round 3 and the summary opens; after round 2 it is 3, and resetGame starts the
            // next round.
            case R.id.btnAlertOk:
                alertDialog.dismiss();
                if (roundNumber == totalRounds+1) {
                    inputEnabled = false;

                    statusDialog = new Dialog(getActivity(), R.style.PauseDialog);
                    statusDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    statusDialog.getWindow().setBackgroundDrawableResource(R.drawable.round_corner_bg);
                    statusDialog.setContentView(R.layout.custom_dialog_status);
                    // Back and outside touches cannot close the summary, so only its OK button,
                    // handled in this onClick, moves on.
                    statusDialog.setCancelable(false);
                    double screenWidth = getResources().getDisplayMetrics().widthPixels;
                    // The dialog takes 80% of the screen width, 864 px on a 1080 px wide screen,
                    // and its height wraps the content.
                    statusDialog.getWindow().setLayout( ( int ) (0.8*screenWidth) ,WindowManager.LayoutParams.WRAP_CONTENT);

                    TextView firstPlayerStatus;
                    TextView secondPlayerStatus;
                    TextView firstPlayerStatusPoint;
                    TextView secondPlayerStatusPoint;
                    TextView tieStatusPoint;
                    TextView roundStatus;
                    Button btnOK;
                    firstPlayerStatus = ( TextView )statusDialog.findViewById( R.id.tvFPlayerStatus );
                    secondPlayerStatus = ( TextView )statusDialog.findViewById( R.id.tvSPlayerStatus);
                    firstPlayerStatusPoint = ( TextView )statusDialog.findViewById( R.id.tvFPlayerStatusPoint);
                    secondPlayerStatusPoint = ( TextView )statusDialog.findViewById( R.id.tvSPlayerStatusPoint);
                    tieStatusPoint = ( TextView )statusDialog.findViewById( R.id.tvTieStatusPoint);
                    roundStatus = ( TextView )statusDialog.findViewById( R.id.tvStatusRoundTotal);

                    firstPlayerStatus.setText( firstPlayerName + " Won");
                    secondPlayerStatus.setText( secondPlayerName  + " Won");
                    firstPlayerStatusPoint.setText( firstPlayerWins +"");
                    secondPlayerStatusPoint.setText( secondPlayerWins + "");
                    tieStatusPoint.setText( tieCount + "");
                    roundStatus.setText( totalRounds + "");

                    btnOK = ( Button )statusDialog.findViewById( R.id.btnStatusOk);
                    btnOK.setOnClickListener( this);

                    statusDialog.show();



                } else {
                    resetGame();
                }
                break;
            case R.id.btnExitNo:
                exitDialog.cancel();
                break;
            // Returns to the player name screen and finishes the host activity, which drops it
            // from the back stack.
            case R.id.btnExitYes:
                exitDialog.cancel();
                startActivity(new Intent(getActivity(), PlayerNameActivity.class));
                getActivity().finish();
                break;
            // OK on the series summary. Scores and the round count are cleared before resetGame,
            // so the text update in startRound shows round 1 and zero ties.
            case R.id.btnStatusOk:
                statusDialog.dismiss();
                resetScores();
                resetGame();
                // The interstitial is shown 2 seconds later, and only when ads are enabled and an
                // ad has finished loading.
                if( interstitialAd != null ) {
                    if (interstitialAd.isLoaded()) {
                        new Handler().postDelayed( new InterstitialAdRunner(this),2000);

                    }
                }
                break;

            // Reset starts the series over with cleared scores, like the summary OK button but
            // without an ad.
            case R.id.btnTicTacToeReset:
                resetScores();
                resetGame();
                break;
            // Any other clicked view is treated as a board cell whose parent is a column layout.
            default:
                if (soundEnabled) {
                    if (moveSound != null) {
                        moveSound.start();
                    }
                }

                CellView cell = (CellView) view;
                LinearLayout columnLayout = (LinearLayout) cell.getParent();
                // The column is the id of the cell's parent column layout, and the row comes from
                // the cell id.
                int column = columnLayout.getId();
                int row = boardManager.getCellId(view);
                int player = currentPlayer;
                // playMove switches currentPlayer, so the computer move scheduled next plays for
                // the other side. If this move ended the round, showRoundDialog has cleared
                // inputEnabled and nothing is scheduled.
                playMove(row, column, player);

                scheduleAiMove();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Settings are fetched here because onCreateView reads them for ads, sound and the game
        // mode.
        appHelper = GameSettings.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_tictactoe, container, false);
        Button btnReset;

        // The banner and the interstitial load only when ads have not been removed; otherwise
        // interstitialAd stays null.
        if( !appHelper.hasAdsRemoved(getActivity()) ) {
            AdView adView = (AdView) rootView.findViewById(R.id.adViewBottom);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            interstitialAd = new InterstitialAd(getActivity());
            interstitialAd.setAdUnitId(getResources().getString(R.string.intersitial_ad_unit_id));
            // Each closed interstitial starts a new load, so an ad can be ready for the next
            // finished series.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    if (interstitialAd != null) {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        interstitialAd.loadAd(adRequest);

                    }

                }
            });

            // First interstitial load; later loads come from onAdClosed.
            if (interstitialAd != null) {
                adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);

            }
        }

        // The move sound is created whether or not sound is on; the click and computer-move paths
        // check soundEnabled before playing it.
        moveSound = MediaPlayer.create(getActivity(), R.raw.move);

        soundEnabled = appHelper.isSoundEnabled(getActivity());
        Intent intent = getActivity().getIntent();
        firstPlayerName = intent.getStringExtra("FirstPlayer");
        secondPlayerName = intent.getStringExtra("SecondPlayer");
        // When the intent has no round extra, the round count falls back to the
        // default_no_of_round string resource parsed as an int; FirstMove defaults to 0.
        totalRounds = intent.getIntExtra("round", Integer.parseInt( getResources().getString( R.string.default_no_of_round)));
        firstMove = intent.getIntExtra("FirstMove", 0);
        roundNumber = 1;
        twoPlayerMode = appHelper.isReady();

        TextView noOfPlayer = (TextView) rootView.findViewById(R.id.tvNoOfPlayer);
        if (twoPlayerMode) {

            noOfPlayer.setText(getResources().getString(R.string.two_player));
        }
        else {
            noOfPlayer.setText(getResources().getString(R.string.one_player));

        }
        ((TextView) rootView.findViewById(R.id.tvFPlayerName)).setText(firstPlayerName);
        ((TextView) rootView.findViewById(R.id.tvSPlayerName)).setText(secondPlayerName);

        btnReset = (Button) rootView.findViewById(R.id.btnTicTacToeReset);
        btnReset.setOnClickListener(this);

        firstPlayerLayout = (RelativeLayout) rootView.findViewById(R.id.rlFplayer);
        secondPlayerLayout = (RelativeLayout) rootView.findViewById(R.id.rlSplayer);

        firstPlayerPointText = (TextView) rootView.findViewById(R.id.tvFPlayerPoint);
        secondPlayerPointText = (TextView) rootView.findViewById(R.id.tvSPlayerPoint);

        roundText = (TextView) rootView.findViewById(R.id.tvRound);
        tieText = (TextView) rootView.findViewById(R.id.tvDraw);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // startRound reads getView(), which is set only once onCreateView has returned.
        startRound();
    }

    @Override
    public void onDestroy() {
        // A pending AI move is cancelled so it cannot play on the released board.
        if( aiHandler != null ){
            aiHandler.removeCallbacks(aiMoveRunnable);
        }
        // Frees the round singletons that startRound assigned, so they are not kept past this
        // fragment.
        gameEngine.releaseInstance();
        boardManager.releaseInstance();

        if( moveSound != null ) {

            moveSound.stop();
            // The player is released and set to null, and the sound paths skip a null player.
            moveSound.release();
            moveSound = null;
        }

        super.onDestroy();
    }

    private void startRound(){
        // Alternating openers: with firstMove 2, odd rounds give currentTurn 0 and even rounds
        // give 1, so the second player opens round 2.
        if( firstMove == 2 ){

            currentTurn = roundNumber  % 2 == 0 ? 1 : 0;

        } else {

            currentTurn = firstMove;
        }

        currentPlayer = currentTurn;
        gameEngine = Board.getInstance();
        boardManager = BoardManager.getInstance();
        inputEnabled = true;

        // getView is not null here because this runs from onViewCreated or later.
        LinearLayout boardHolder = (LinearLayout) getView().findViewById(R.id.llBoard);

        // Remove the board of the previous round
        int childCount = boardHolder.getChildCount();
        for( int count = 0; count < childCount; count++){

            // Only the first LinearLayout child is removed; startRound adds one board container
            // per round.
            if( boardHolder.getChildAt(count) instanceof LinearLayout){
                boardHolder.removeView( boardHolder.getChildAt( count ));
                boardHolder.invalidate();
                break;
            }

        }

        // Clears the board state before a new view is built on top of it.
        gameEngine.reset();

        boardHolder = (LinearLayout) getView().findViewById(R.id.llBoard);

        boardLayout = boardManager.createHorizontalLayout(getActivity());
        // The computed board width is used for both sides, which gives a square board.
        LinearLayout.LayoutParams boardLayoutParam = new LinearLayout.LayoutParams(appHelper.computeBoardWidth(), appHelper.computeBoardWidth());

        boardHolder.addView(boardLayout, boardLayoutParam);
        // The board view is built 500 ms later, giving the new container time to be laid out, so
        // BoardLayoutAdder reads its real width and height instead of zero.
        new Handler().postDelayed(new BoardLayoutAdder(this),500);

        updateRoundAndTieText();
        highlightCurrentPlayer();

        // When the second player opens, the computer moves after its 500 ms delay; in two-player
        // mode scheduleAiMove does nothing.
        if( currentTurn == 1){

            scheduleAiMove();
        }

    }

    private void resetGame(){
        // The pending computer move is removed so it cannot land on the next round's board.
        if( aiHandler != null ){

            aiHandler.removeCallbacks(aiMoveRunnable);
            aiHandler = null;
            aiMoveRunnable = null;
        }

        // Both singletons are released before startRound obtains them again through getInstance.
        gameEngine.releaseInstance();
        boardManager.releaseInstance();
        startRound();
    }

    /**
     * Tie and round text are not refreshed here; callers follow with resetGame, whose startRound
     * updates them.
     */
    private void resetScores(){

        firstPlayerWins = 0;
        secondPlayerWins = 0;

        this.firstPlayerPointText.setText("" + firstPlayerWins);
        this.secondPlayerPointText.setText("" + secondPlayerWins);

        this.roundNumber = 1;
        this.tieCount = 0;
    }

    private void highlightCurrentPlayer(){
        // The player whose turn it is is drawn at full opacity and the other player at half.
        if (currentPlayer == Players.humanPlayer) {
            firstPlayerLayout.setAlpha(1f);
            secondPlayerLayout.setAlpha(0.5f);
            firstPlayerPointText.setAlpha(1f);
            secondPlayerPointText.setAlpha(0.5f);
        }
        else if (currentPlayer == 1) {
            secondPlayerLayout.setAlpha(1f);
            firstPlayerLayout.setAlpha(0.5f);
            secondPlayerPointText.setAlpha(1f);
            firstPlayerPointText.setAlpha(0.5f);
        }
    }

    private void updateRoundAndTieText(){

        tieText.setText("Tie : " + tieCount);

        // After the last round the round text stays at totalRounds/totalRounds, for example 3/3
        // rather than 4/3.
        if( roundNumber <= totalRounds ) {
            roundText.setText("Round : " + roundNumber + "/" + totalRounds);
        }
    }

    private void scheduleAiMove(){

        // A move is posted only in one-player mode with input enabled. The runnable reads
        // currentPlayer when it runs, 500 ms later, not when it is scheduled.
        if( !twoPlayerMode ) {
            if( inputEnabled ) {
                aiHandler = new Handler();
                aiMoveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        MoveSelector moveSelector = new MoveSelector();
                        int player = currentPlayer;
                        ArrayList<Integer> move =
                                moveSelector.findMove(currentPlayer);
                        // The move holds the row at index 0 and the column at index 1; null or
                        // empty means no move is made.
                        if ( move != null && move.size() > 0) {
                            int column = move.get(1);
                            int row = move.get(0);
                            if (soundEnabled) {
                                if (moveSound != null) {
                                    moveSound.start();
                                }
                            }
                            // Computer moves use the same playMove path as clicks, so scoring and
                            // turn changes match.
                            playMove( row, column, player);
                        }
                    }
                };

                aiHandler.postDelayed(aiMoveRunnable, 500);
            }
        }
    }

    private void playMove( int row, int column, int player ){

        gameEngine.setCell(row,column, player);
        // updateCells gets 2 after a human move in one-player mode and 1 otherwise.
        if( currentPlayer == Players.humanPlayer && !twoPlayerMode ) {
            boardManager.updateCells( this, 2);
        } else {
            boardManager.updateCells(this, 1);
        }

        boardLayout.invalidate();
        // The line is checked for the player passed in, and the win is credited by currentPlayer;
        // for clicks and for scheduled moves the two are still equal at this point.
        if (gameEngine.hasLine(player)) {
            String playerName;

            if (currentPlayer == 0) {
                playerName = firstPlayerName;
                firstPlayerWins++;
                this.firstPlayerPointText.setText("" + firstPlayerWins);

            } else {
                playerName = secondPlayerName;
                secondPlayerWins++;
                this.secondPlayerPointText.setText("" + secondPlayerWins);

            }

            // The dialog opens before roundNumber advances, so it names the round just played.
            showRoundDialog("WIN", playerName + " won this round, congratulations!");


            roundNumber++;
            updateRoundAndTieText();

        } else if(gameEngine.isFull()) {

            showRoundDialog("TIE", "It's a tie, play again!");
            tieCount++;
            roundNumber++;
            updateRoundAndTieText();

        }

        // Hand the turn to the other player
        if (currentPlayer == Players.humanPlayer) {
            currentPlayer = 1;
        } else if (currentPlayer == 1) {
            currentPlayer = Players.humanPlayer;
        }

        highlightCurrentPlayer();

    }

    private void showRoundDialog(String alertTitle, String message){
        // Clearing inputEnabled stops scheduleAiMove until startRound sets it again.
        inputEnabled = false;
        // Plain Dialog without the PauseDialog style of the summary; like the summary, it cannot
        // be cancelled and takes 80% of the screen width.
        alertDialog = new Dialog( getActivity() );
        alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.round_corner_bg);
        alertDialog.setContentView(R.layout.custom_dialog_alert);
        alertDialog.setCancelable(false);

        double screenWidth = getResources().getDisplayMetrics().widthPixels;
        alertDialog.getWindow().setLayout( ( int ) (0.8*screenWidth) ,WindowManager.LayoutParams.WRAP_CONTENT);

        TextView title;
        TextView alertRound;
        TextView alertMessage;
        Button btnOK;
        title = ( TextView )alertDialog.findViewById( R.id.tvAlertTitle );
        alertRound= ( TextView )alertDialog.findViewById( R.id.tvAlertRound );
        alertMessage = ( TextView )alertDialog.findViewById( R.id.tvAlertMessage);

        title.setText( alertTitle );
        alertRound.setText("Round-" + roundNumber);
        alertMessage.setText( message );

        btnOK = ( Button )alertDialog.findViewById( R.id.btnAlertOk);
        // OK returns to onClick as btnAlertOk, which chooses between the next round and the series
        // summary.
        btnOK.setOnClickListener( this);

        alertDialog.show();
    }
}
