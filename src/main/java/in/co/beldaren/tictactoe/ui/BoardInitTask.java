/*
 * Runnable that asks the activity's BoardManager to build the cell view for boardView's current
 * width and height, then adds that view to boardView.
 */
package in.co.beldaren.tictactoe.ui;

import android.view.View;

class BoardInitTask implements Runnable {
	final TicTacToeActivity activity;

	BoardInitTask(TicTacToeActivity activity) {
		this.activity=activity;
	}

	@Override
	public void run() {
		View view=activity.boardController.buildBoard(activity.boardView.getWidth(), activity.boardView.getHeight(),activity.getApplicationContext(), activity);
      activity.boardView.addView(view);
            		
		
	}

}
