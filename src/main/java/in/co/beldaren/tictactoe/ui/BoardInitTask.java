package in.co.beldaren.tictactoe.ui;

import android.widget.LinearLayout;

/**
 * Fills boardView with cells sized to its current width and height. It is posted with a delay so
 * the view has been measured.
 */
class BoardInitTask implements Runnable {
	final TicTacToeActivity activity;

	BoardInitTask(TicTacToeActivity activity) {
		this.activity=activity;
	}

	@Override
	public void run() {
		LinearLayout view=(LinearLayout) activity.boardController.buildBoard(activity.boardView.getWidth(), activity.boardView.getHeight(),activity.getApplicationContext(), activity);
      activity.boardView.addView(view);
            		
		
	}

}
