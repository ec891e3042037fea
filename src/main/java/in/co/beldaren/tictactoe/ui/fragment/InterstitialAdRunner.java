/*
 * Shows the fragment's interstitial; GameFragment posts it 2 seconds after a series ends.
 */
package in.co.beldaren.tictactoe.ui.fragment;

class InterstitialAdRunner implements Runnable {

    final GameFragment fragment;

    InterstitialAdRunner(GameFragment fragment ) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.interstitialAd.show();

    }
}
