/*
 * Runs a multi-round tic-tac-toe match. onCreate reads the player names, round count and
 * first-move mode from the launching intent, sets up optional ads and a move sound, then builds
 * the first round with setupBoard. Each cell tap, and each delayed computer task, goes through
 * makeMove. makeMove writes the mark to the Board, redraws through BoardManager, checks for a line
 * or a full board, and passes the turn between Players.humanPlayer and 1. A finished round opens a
 * dialog whose OK button either starts the next round through restartRound or, after the last
 * round, shows the match totals. restartRound cancels any pending computer move and calls
 * releaseInstance on the Board and BoardManager before setupBoard gets them again through
 * getInstance.
 */
package in.co.beldaren.tictactoe.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import java.util.ArrayList;

/**
 * Runs a match of totalRounds rounds between player 0 and player 1, keeping wins and ties across
 * rounds. Player 1 is moved by a delayed task only when twoPlayerGame is false.
 */
public class TicTacToeActivity extends Activity implements View.OnClickListener {
	/**
	 * Taken from Board.getInstance in setupBoard. makeMove writes marks to it and asks it hasLine
	 * and isFull.
	 */
	private Board game=null;
    /**
     * Package-private, like mInterstitialAd and boardView, so BoardInitTask and AdShowTask in the
     * same package can reach them.
     */
    BoardManager boardController=null;
    private  GameSettings settings=null;
     /**
      * Stays null when settings report ads removed, so the btnStatusOk branch never posts
      * AdShowTask.
      */
     InterstitialAd mInterstitialAd=null;
    /**
     * A new layout is made each round by createHorizontalLayout and added to llBoard;
     * BoardInitTask fills it once it has a size.
     */
    LinearLayout boardView=null;
    /**
     * Comes from the FirstMove extra. The value 2 alternates the opening player by round; any
     * other value is used directly as the opening player.
     */
    private int firstMove=0;
    private int startPlayer=0;
    /**
     * Counts from 1. When the last round ends, makeMove raises it to totalRounds + 1, and
     * btnAlertOk uses that value to detect the end of the match.
     */
    private int currentRound = 0;
    /**
     * Either Players.humanPlayer or 1. makeMove credits a win to firstPlayerWins only when this is
     * 0.
     */
    private int currentPlayer = 0;
    private int totalRounds = 0;
    private int tieCount = 0;
    private int firstPlayerWins = 0;
    private int secondPlayerWins = 0;
    /**
     * Cleared by showResultDialog and by the match summary, so scheduleComputerMove queues
     * nothing. setupBoard sets it again.
     */
    private boolean inputEnabled = true;
    /**
     * Kept together with computerTurnTask so restartRound can cancel a queued computer move with
     * removeCallbacks.
     */
    private Handler computerTurn;
    private TextView firstPlayerPointLabel;
    private TextView secondPlayerPointLabel;
    private TextView roundLabel;

    /**
     * Set from settings.isReady() in onCreate. When true, scheduleComputerMove does nothing and
     * makeMove always passes 1 turn.
     */
    private boolean twoPlayerGame;
    private TextView drawLabel;
    private Dialog result;
    private Runnable computerTurnTask;
    private Dialog roundDetail;
    private String firstPlayerName;
    private String secondPlayerName;
    private Dialog exitDialog;
    private MediaPlayer mediaPlayer;
    private boolean soundIsOn = true;


     
     
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tictactoe);
        
        settings=GameSettings.getInstance();


        // Banner and interstitial ads are set up only when settings do not report ads removed.
        if(!settings.hasAdsRemoved(this)){

            AdView mAdView = (AdView) findViewById(R.id.adViewBottom);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);

            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.intersitial_ad_unit_id));
            // Loads the next interstitial after each one is closed, so a later match can show one
            // again.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    if(mInterstitialAd!=null){
                        AdRequest interstialRequest = new AdRequest.Builder()
                                .build();
                        mInterstitialAd.loadAd(interstialRequest);
                    }
                }
            });
            if(mInterstitialAd!=null){
                AdRequest interstialRequest = new AdRequest.Builder()
                        .build();
                // First load, so isLoaded can be true by the time the first match ends.
                mInterstitialAd.loadAd(interstialRequest);
            }
        }
        
        mediaPlayer = MediaPlayer.create(this, R.raw.move);
        // Checked before each mediaPlayer.start, both for taps and for computer moves.
        soundIsOn=settings.isSoundEnabled(this);

         Intent intent=getIntent();
         firstPlayerName=intent.getStringExtra("FirstPlayer");
         secondPlayerName=intent.getStringExtra("SecondPlayer");
        // A missing round extra falls back to the default_no_of_round string, parsed as an int; a
        // non-numeric string would throw NumberFormatException here.
        totalRounds = intent.getIntExtra("round", Integer.parseInt(getResources().getString(R.string.default_no_of_round)));
        firstMove=intent.getIntExtra("FirstMove",0);
        currentRound=1;

        twoPlayerGame=settings.isReady();

        TextView noOfPlayertv=(TextView)findViewById(R.id.tvNoOfPlayer);
        if(twoPlayerGame){
            noOfPlayertv.setText(getResources().getString(R.string.two_player));
        }else{
            noOfPlayertv.setText(getResources().getString(R.string.one_player));

        }




        TextView player1=(TextView)findViewById(R.id.tvFPlayerName);
        player1.setText(firstPlayerName);
        TextView player2=(TextView)findViewById(R.id.tvSPlayerName);
        player2.setText(secondPlayerName);

        Button reset = (Button) findViewById(R.id.btnTicTacToeReset);
        reset.setOnClickListener(this);

        firstPlayerPointLabel = (TextView) findViewById(R.id.tvFPlayerPoint);
        secondPlayerPointLabel = (TextView) findViewById(R.id.tvSPlayerPoint);
        roundLabel = (TextView) findViewById(R.id.tvRound);
        drawLabel = (TextView) findViewById(R.id.tvDraw);

        

        
        setupBoard();
    }




	@Override
	protected void onDestroy() {
		// Releases the Board and BoardManager obtained in setupBoard before the activity goes
		// away.
		game.releaseInstance();
        boardController.releaseInstance();
         
         if (mediaPlayer != null) {
        	 mediaPlayer.stop();
        	 mediaPlayer.release();
             mediaPlayer = null;
         }
         
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A new dialog is built on each back press. Its Yes and No buttons are handled in
			// onClick by their ids.
			exitDialog = new Dialog(this, R.style.PauseDialog);
			exitDialog.getWindow().setBackgroundDrawableResource(
					R.drawable.dialog_exit);
			exitDialog.setContentView(R.layout.custom_dialog_exit);
			exitDialog.setCancelable(true);

			Button exitYesButton = (Button) exitDialog.findViewById(R.id.btnExitYes);
			exitYesButton.setVisibility(View.VISIBLE);
			exitYesButton.setOnClickListener(this);
			Button exitNoButton = (Button) exitDialog.findViewById(R.id.btnExitNo);
			exitNoButton.setVisibility(View.VISIBLE);
			exitNoButton.setOnClickListener(this);

			exitDialog.show();
			// consume back so the activity stays until the user confirms
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}





	@Override
	public void onClick(View v) {
		// Dispatches on the view id. Any id not listed is treated as a tapped board cell.
		switch (v.getId()) {

		case R.id.btnExitYes:
			exitDialog.cancel();
			// Finishing after starting PlayerNameActivity keeps Back from returning to the
			// finished match.
			Intent intent = new Intent(this, PlayerNameActivity.class);
			startActivity(intent);
			finish();

			break;
		case R.id.btnExitNo:
			exitDialog.cancel();

			break;
		// OK on the match summary. Counters are cleared before restartRound, so setupBoard's
		// updateScoreText shows Tie 0 and round 1. If an ad is loaded, it is shown 2000 ms later.
		case R.id.btnStatusOk:
            result.dismiss();
            resetScores();
            restartRound();
            if(mInterstitialAd!=null&&mInterstitialAd.isLoaded()){
                new Handler().postDelayed(new AdShowTask(this),2000);

            }
            break;

		
		// Reset starts over at once, even mid-round, clearing all scores and queuing a new first
		// round.
		case R.id.btnTicTacToeReset:
            resetScores();
            restartRound();
            break;



		case R.id.btnAlertOk:
            roundDetail.dismiss();
            // makeMove has already raised currentRound. For example, with totalRounds 3, closing
            // the third round's dialog sees 4 and shows the summary instead of a fourth board.
            if (currentRound == totalRounds + 1) {
                inputEnabled = false;
                result = new Dialog(this, R.style.PauseDialog);
                result.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                result.getWindow().setBackgroundDrawableResource(
                        R.drawable.round_corner_bg);
                result.setContentView(R.layout.custom_dialog_status);
                result.setCancelable(false);
                int width = getResources().getDisplayMetrics().widthPixels;

                // 80% of the screen width; for example, 1080 px wide gives 864 px.
                result.getWindow().setLayout((int) (width * 0.8),
                        WindowManager.LayoutParams.WRAP_CONTENT);

                TextView firstPlayerStatus = (TextView) result
                        .findViewById(R.id.tvFPlayerStatus);
                TextView secondPlayerStatus = (TextView) result
                        .findViewById(R.id.tvSPlayerStatus);

                TextView firstPlayerStatusPoint = (TextView) result
                        .findViewById(R.id.tvFPlayerStatusPoint);
                TextView secondPlayerStatusPoint = (TextView) result
                        .findViewById(R.id.tvSPlayerStatusPoint);
                TextView tieStatusPoint = (TextView) result
                        .findViewById(R.id.tvTieStatusPoint);
                TextView roundStatus = (TextView) result
                        .findViewById(R.id.tvStatusRoundTotal);

                firstPlayerStatus.setText(firstPlayerName + " Won");
                secondPlayerStatus.setText(secondPlayerName + " Won");
                firstPlayerStatusPoint.setText(firstPlayerWins + "");
                secondPlayerStatusPoint.setText(secondPlayerWins + "");
                tieStatusPoint.setText(tieCount + "");
                roundStatus.setText(totalRounds + "");
                Button button = (Button) result.findViewById(R.id.btnStatusOk);
                button.setOnClickListener(this);
                result.show();

                break;
            }
            // Not the last round, so the next board is built with the current scores kept.
            restartRound();
            break;
		default:
            if(soundIsOn){
                if(mediaPlayer!=null){
                    mediaPlayer.start();
                }
            }
            // The column layout's id gives the column, and the cell id the row.
            LinearLayout column=(LinearLayout)((CellView)v).getParent();
			int columnNo=column.getId();
			int rowNo=boardController.getCellId(v);
			
			
			// makeMove has already passed the turn, so scheduleComputerMove acts for the other
			// side. It queues nothing if this move ended the round, because showResultDialog
			// cleared inputEnabled.
			makeMove(rowNo,columnNo,currentPlayer);
            scheduleComputerMove();
			break;
			
        }
		
	}
	
	private void setupBoard() {
		// With firstMove 2, round 1 starts with player 0, round 2 with player 1, round 3 with
		// player 0, and so on.
		if (firstMove == 2) {
			if (currentRound % 2 == 0) {
				startPlayer = 1;
			} else {
				startPlayer = 0;
			}
		} else {
			startPlayer=firstMove;
		}
		currentPlayer = startPlayer;
		// Called again after restartRound's releaseInstance calls, so each round works on the
		// instances returned here.
		game=Board.getInstance();
		boardController=BoardManager.getInstance();
		inputEnabled=true;
		LinearLayout board=(LinearLayout)findViewById(R.id.llBoard);
		int childCount=board.getChildCount();
		// Removes only the first LinearLayout child, the previous round's boardView, and stops.
		// The break also avoids walking on after the child indices have shifted.
		for(int i=0;i<childCount;i++){
			if(board.getChildAt(i) instanceof LinearLayout){
				board.removeView(board.getChildAt(i));
				board.invalidate();
				break;
			}
		}
		// Clears the Board's marks before the new round is drawn.
		game.reset();	
		 LinearLayout llBoard=(LinearLayout)findViewById(R.id.llBoard);
         boardView=boardController.createHorizontalLayout(this);
        // The board is square, each side computeBoardWidth pixels.
        LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(settings.computeBoardWidth(),settings.computeBoardWidth());
		llBoard.addView(boardView,params);
		 // Posted 500 ms later instead of run now: before layout, getWidth and getHeight return 0,
		 // and BoardInitTask sizes the board from them.
		 new Handler().postDelayed(new BoardInitTask(this), 500);
		  
	        highlightCurrentPlayer();
	        updateScoreText();
	        // If player 1 opens, its move is queued right away, still subject to twoPlayerGame and
	        // inputEnabled.
	        if (startPlayer == 1) {
				scheduleComputerMove();
			}
	         
	}

	private void restartRound() {
		// Cancels a computer move still waiting from the old round so it cannot play on the new
		// board.
		if (computerTurn != null) {
			computerTurn.removeCallbacks(computerTurnTask);
			computerTurnTask = null;
			computerTurn = null;
		}
		// Both are released before setupBoard calls getInstance again.
		game.releaseInstance();
    	boardController.releaseInstance();
    	
    	setupBoard();

	}
	
	/**
	 * The tie and round labels are not redrawn here; callers follow with restartRound, whose
	 * setupBoard calls updateScoreText.
	 */
	private void resetScores() {
		firstPlayerWins = 0;
		secondPlayerWins = 0;
		firstPlayerPointLabel.setText("" + firstPlayerWins);
		secondPlayerPointLabel.setText("" + secondPlayerWins);
		currentRound = 1;
		tieCount = 0;

	}
	
	private void highlightCurrentPlayer() {
		// Values other than Players.humanPlayer or 1 leave the highlight unchanged.
		if (currentPlayer == Players.humanPlayer) {
			// The player to move is drawn fully opaque and the other at half opacity.
			findViewById(R.id.rlFplayer).setAlpha(1.0f);
			findViewById(R.id.rlSplayer).setAlpha(0.5f);
			firstPlayerPointLabel.setAlpha(1.0f);
			secondPlayerPointLabel.setAlpha(0.5f);
		} else if (currentPlayer == 1) {
			findViewById(R.id.rlSplayer).setAlpha(1.0f);
			findViewById(R.id.rlFplayer).setAlpha(0.5f);
			secondPlayerPointLabel.setAlpha(1.0f);
			firstPlayerPointLabel.setAlpha(0.5f);
		}
	}
	
	private void updateScoreText() {
		drawLabel.setText("Tie : " + tieCount);
		// The round label stops at the last round. For example, with totalRounds 3 it keeps "Round
		// : 3/3" once currentRound becomes 4.
		if (currentRound <= totalRounds) {
			roundLabel.setText("Round : " + currentRound + "/" + totalRounds);
		}
	}

    private void scheduleComputerMove() {
		// Queued only when twoPlayerGame is false and the round is still open.
		if(!twoPlayerGame){
			if (inputEnabled) {
				// A new Handler each time; only the latest one and its task are kept for
				// restartRound to cancel.
				computerTurn = new Handler();

				computerTurnTask = new Runnable() {
					public void run() {
						MoveSelector moveSelector = new MoveSelector();
						// The mark is read when the task runs; it matches the currentPlayer that
						// makeMove checks before passing the turn.
						int mark = currentPlayer;
						ArrayList<Integer> moves = moveSelector.findMove(currentPlayer);
						// If findMove returns null or an empty list, no move is made and the turn
						// stays with this player.
						if (moves != null && moves.size() > 0) {
							// Index 0 holds the row and index 1 the column.
							int row = moves.get(0);
							int column = moves.get(1);
                            if(soundIsOn){
                                if(mediaPlayer!=null){
                                    mediaPlayer.start();
                                }
                            }
							makeMove(row, column, mark);

						}

					}
				};
				// A 500 ms pause before the computer's move.
				computerTurn.postDelayed(computerTurnTask, 500);
			}
		}
	}
	
	private void makeMove(int row, int column, int mark) {
        // turns becomes 2 only for player Players.humanPlayer's move in a one-player game,
        // otherwise 1; updateCells receives this value.
        int turns = 0;
        game.setCell(row, column, mark);
        if (currentPlayer == Players.humanPlayer && !twoPlayerGame) {
            turns = 2;
        }else{
            turns=1;
        }
        boardController.updateCells(this, turns);
        boardView.invalidate();
        // A line is checked before a full board, so a winning last move on the ninth cell counts
        // as a win, not a tie.
        if (game.hasLine(mark)) {
            String player;
            if (currentPlayer == 0) {
                player = firstPlayerName;
                firstPlayerWins++;
                firstPlayerPointLabel.setText("" + firstPlayerWins);
            } else {
                player = secondPlayerName;
                secondPlayerWins++;
                secondPlayerPointLabel.setText("" + secondPlayerWins);
            }
            showResultDialog("WIN", player + " won this round, congratulations!");
            // Raised after showResultDialog, so the dialog shows the number of the round just
            // finished.
            currentRound++;
            updateScoreText();
        } else if (game.isFull()) {
            showResultDialog("TIE", "It's a tie, play again!");
            tieCount++;
            currentRound++;
            updateScoreText();
        }

           
       
        // The turn passes even when the round has ended; setupBoard sets currentPlayer again for
        // the next round.
        if (currentPlayer == Players.humanPlayer) {
            currentPlayer = 1;
        } else if (currentPlayer == 1) {
            currentPlayer = Players.humanPlayer;
        }
        highlightCurrentPlayer();
	}

    private void showResultDialog(String result, String message) {
        // Keeps scheduleComputerMove from queuing a move after the round has ended, until
        // setupBoard sets the flag again.
        inputEnabled = false;
        roundDetail = new Dialog(this);
        roundDetail.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        roundDetail.getWindow().setBackgroundDrawableResource(
                R.drawable.round_corner_bg);
        roundDetail.setContentView(R.layout.custom_dialog_alert);
        // Not cancelable, so only btnAlertOk, handled in onClick, can close the dialog and move
        // the match on.
        roundDetail.setCancelable(false);

        int width = getResources().getDisplayMetrics().widthPixels;
        roundDetail.getWindow().setLayout((int) (width * 0.8),
                WindowManager.LayoutParams.WRAP_CONTENT);

        TextView title = (TextView) roundDetail.findViewById(R.id.tvAlertTitle);
        TextView round = (TextView) roundDetail.findViewById(R.id.tvAlertRound);
        TextView messageView = (TextView) roundDetail
                .findViewById(R.id.tvAlertMessage);
        title.setText(result);
        round.setText("Round-" + currentRound);
        messageView.setText(message);

        Button button = (Button) roundDetail.findViewById(R.id.btnAlertOk);
        button.setOnClickListener(this);
        roundDetail.show();
    }

}
