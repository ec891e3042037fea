/*
 * Runs after the delay posted by GameFragment.startRound: reads the board container's width and
 * height once it has been laid out, has BoardManager build a board view of that size, and adds
 * that view to the container.
 */
package in.co.beldaren.tictactoe.ui.fragment;

import android.view.View;

class BoardLayoutAdder implements Runnable {

    final GameFragment fragment;

    BoardLayoutAdder(GameFragment fragment) {
        this.fragment = fragment;

    }

    @Override
    public void run() {
        View boardView = fragment.boardManager.buildBoard( fragment.boardLayout.getWidth(), fragment.boardLayout.getHeight(), fragment.getActivity().getApplicationContext(), fragment);

        fragment.boardLayout.addView(boardView);
    }
}
