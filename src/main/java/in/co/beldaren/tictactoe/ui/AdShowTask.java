/*
 * Runnable that shows the activity's interstitial ad; posted with a delay after a match ends.
 */
package in.co.beldaren.tictactoe.ui;

class AdShowTask implements Runnable {
	final TicTacToeActivity activity;

	AdShowTask(TicTacToeActivity activity) {
		this.activity=activity;
	}

	@Override
	public void run() {
		activity.mInterstitialAd.show();
	}

}
