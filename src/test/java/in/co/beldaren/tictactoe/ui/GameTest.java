/*
 * Drives whole games through the real screens under Robolectric, from the home screen through
 * mode, rounds and first-move choice to a drawn board. Moves are made by clicking cell views, and
 * results are read from the Board singleton and from the texts of the game screen and its dialogs.
 * The one-player test idles 500 ms after each move so that the computer can answer.
 */
package in.co.beldaren.tictactoe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;

import in.co.beldaren.tictactoe.Host;
import in.co.beldaren.tictactoe.R;
import in.co.beldaren.tictactoe.core.Board;
import in.co.beldaren.tictactoe.core.CellView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameTest extends Host {

    /** From the app's start to a drawn board, choosing the mode, the rounds and the first move. */
    static TicTacToeActivity play(int mode, String rounds, int firstMove) {
        // launch runs the splash delay, and each next opens the screen that the previous click
        // started.
        Activity home = launch();
        click(home, R.id.btnPlayNow);
        Activity option = next(home);
        click(option, mode);
        Activity names = next(option);
        ((EditText) names.findViewById(R.id.etRound)).setText(rounds);
        RadioGroup firstMoves = names.findViewById(R.id.rgFirstMoveSelection);
        // firstMove is a child index in the radio group, turned into that button's id for check.
        firstMoves.check(firstMoves.getChildAt(firstMove).getId());
        click(names, R.id.btnPlay);
        TicTacToeActivity game = next(names);
        // The idle lets delayed start-up work run, and the draw lays out the cell views before
        // they are clicked.
        idle(500);
        draw(game);
        return game;
    }

    static CellView cell(View view, int row, int column) {
        // A cell is found by its ids: the parent column's id equals the column, and the cell's own
        // id is 100 plus the row.
        if (view instanceof CellView && ((View) view.getParent()).getId() == column && view.getId() == 100 + row) {
            return (CellView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CellView cell = cell(((ViewGroup) view).getChildAt(i), row, column);
            if (cell != null) {
                return cell;
            }
        }
        return null;
    }

    /** Marks the cells in turn, as [row, column] pairs. */
    static void mark(Activity game, int... cells) {
        for (int i = 0; i < cells.length; i += 2) {
            // Looks the cell up from the decor view on every click and clicks it; a pair with no
            // matching cell fails on the null.
            cell(game.getWindow().getDecorView(), cells[i], cells[i + 1]).performClick();
        }
    }

    static String text(Object window, int id) {
        // Accepts either a dialog or an activity, since results appear in both.
        View view = window instanceof Dialog ? ((Dialog) window).findViewById(id) : ((Activity) window).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    static int count(int piece) {
        int n = 0;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                // Empty cells read -1, so counting a piece never includes them.
                n += Board.getInstance().getCell(r, c) == piece ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void computerAnswersBlocksAndTheRoundEnds() {
        TicTacToeActivity game = play(R.id.btnOnePlayer, "3", 0);
        mark(game, 0, 0);
        // The player's mark is piece 0, and the computer's answer appears only after the delay.
        assertEquals(0, Board.getInstance().getCell(0, 0));
        assertEquals(0, count(1));
        idle(500);
        assertEquals(1, count(1));
        // a second cross on a free line through (0, 0): the computer must block its third cell
        int[] line = Board.getInstance().getCell(0, 1) + Board.getInstance().getCell(0, 2) == -2
                ? new int[] {0, 1, 0, 2} : Board.getInstance().getCell(1, 0) + Board.getInstance().getCell(2, 0) == -2
                ? new int[] {1, 0, 2, 0} : new int[] {1, 1, 2, 2};
        // Two empty cells sum to -2, so line names a row, column or diagonal through (0,0) still
        // free after the computer's first move. Marking its middle cell gives two crosses, and the
        // computer must take the third.
        mark(game, line[0], line[1]);
        idle(500);
        assertEquals(1, Board.getInstance().getCell(line[2], line[3]));
        // Marks the next empty cell in row-major order (free 4 is row 1, column 1) and waits for
        // the answer, until a result dialog shows.
        for (int free = 0; dialog() == null || !dialog().isShowing(); free++) {
            if (Board.getInstance().getCell(free / 3, free % 3) == -1) {
                mark(game, free / 3, free % 3);
                idle(500);
            }
        }
        boolean tie = text(dialog(), R.id.tvAlertTitle).equals("TIE");
        // The tie counter must match the dialog's title.
        assertEquals(tie ? "Tie : 1" : "Tie : 0", text(game, R.id.tvDraw));
        assertEquals(tie ? "" : "1", text(game, R.id.tvFPlayerPoint) + text(game, R.id.tvSPlayerPoint));
        // Whatever the outcome, the round counter moves on to 2 of 3.
        assertEquals("Round : 2/3", text(game, R.id.tvRound));
    }

    @Test
    public void twoPlayersWinTieAndSeeTheSummary() {
        TicTacToeActivity game = play(R.id.btnTwoPlayer, "3", 0);
        // With choice 0, player 1 starts: player 1 takes (0,0), (0,1) and (0,2) while player 2
        // takes (1,0) and (1,1), so player 1 wins row 0.
        mark(game, 0, 0, 1, 0, 0, 1, 1, 1, 0, 2);
        assertEquals("WIN", text(dialog(), R.id.tvAlertTitle));
        assertEquals("Player 1 won this round, congratulations!", text(dialog(), R.id.tvAlertMessage));
        assertEquals("1", text(game, R.id.tvFPlayerPoint));
        click(dialog(), R.id.btnAlertOk);
        idle(500);
        draw(game);
        // After OK and the delay, the board is empty again.
        assertEquals(-1, Board.getInstance().getCell(0, 0));
        assertEquals("Round : 2/3", text(game, R.id.tvRound));
        // Whoever starts, these nine alternating moves fill the board with no line, so the round
        // is a tie.
        mark(game, 0, 0, 0, 1, 0, 2, 1, 1, 1, 0, 1, 2, 2, 1, 2, 0, 2, 2);
        assertEquals("TIE", text(dialog(), R.id.tvAlertTitle));
        assertEquals("Tie : 1", text(game, R.id.tvDraw));
        click(dialog(), R.id.btnAlertOk);
        idle(500);
        draw(game);
        // The first mover takes (1,0), (1,1) and (2,2), and the second takes all of row 0, so this
        // round is won by player 2.
        mark(game, 1, 0, 0, 0, 1, 1, 0, 1, 2, 2, 0, 2);
        assertEquals("Player 2 won this round, congratulations!", text(dialog(), R.id.tvAlertMessage));
        click(dialog(), R.id.btnAlertOk);
        // The summary shows after the last round's OK, with one win each and one tie over 3
        // rounds.
        Dialog summary = dialog();
        assertEquals("1", text(summary, R.id.tvFPlayerStatusPoint));
        assertEquals("1", text(summary, R.id.tvSPlayerStatusPoint));
        assertEquals("1", text(summary, R.id.tvTieStatusPoint));
        assertEquals("3", text(summary, R.id.tvStatusRoundTotal));
    }

    @Test
    public void summaryOkStartsANewSeriesThenShowsTheInterstitial() {
        TicTacToeActivity game = play(R.id.btnTwoPlayer, "3", 0);
        int[] closed = new int[1];
        // The app's own ad listener is read by reflection and wrapped, so closes are counted while
        // the app still sees them.
        AdListener app = ReflectionHelpers.getField(game.mInterstitialAd, "listener");
        game.mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                closed[0]++;
                app.onAdClosed();
            }
        });
        for (int round = 0; round < 3; round++) {
            // With choice 0, the same moves give player 1 a win in each of the 3 rounds.
            mark(game, 0, 0, 1, 0, 0, 1, 1, 1, 0, 2);
            click(dialog(), R.id.btnAlertOk);
            idle(500);
            draw(game);
        }
        click(dialog(), R.id.btnStatusOk);
        assertEquals("0", text(game, R.id.tvFPlayerPoint));
        assertEquals("Round : 1/3", text(game, R.id.tvRound));
        // The close must come after 1900 ms and by 2000 ms; afterwards an ad is loaded again.
        idle(1900);
        assertEquals(0, closed[0]);
        idle(100);
        assertEquals(1, closed[0]);
        assertTrue(game.mInterstitialAd.isLoaded());
    }

    @Test
    public void firstMoveChoiceHoldsEachRound() {
        TicTacToeActivity game = play(R.id.btnOnePlayer, "3", 1);
        // One player with choice 1 gives the computer the first move, so a piece 1 is already on
        // the board.
        assertEquals(1, count(1));
        game.finish();
        game = play(R.id.btnTwoPlayer, "3", 2);
        // With choice 2, player 1's panel is fully opaque in round 1, and after a round player 2's
        // is, so player 2's first mark is piece 1.
        assertEquals(1f, game.findViewById(R.id.rlFplayer).getAlpha(), 0f);
        mark(game, 0, 0, 1, 0, 0, 1, 1, 1, 0, 2);
        click(dialog(), R.id.btnAlertOk);
        idle(500);
        draw(game);
        assertEquals(1f, game.findViewById(R.id.rlSplayer).getAlpha(), 0f);
        mark(game, 2, 2);
        assertEquals(1, Board.getInstance().getCell(2, 2));
    }

    @Test
    public void resetRestartsTheSeriesAndBackAsksToExit() {
        TicTacToeActivity game = play(R.id.btnTwoPlayer, "3", 0);
        mark(game, 0, 0, 1, 0, 0, 1, 1, 1, 0, 2);
        click(dialog(), R.id.btnAlertOk);
        // Reset zeroes the points and the round counter mid-series.
        click(game, R.id.btnTicTacToeReset);
        assertEquals("0", text(game, R.id.tvFPlayerPoint));
        assertEquals("Round : 1/3", text(game, R.id.tvRound));
        back(game);
        assertTrue(dialog().isShowing());
        // No keeps the game screen; a second back and Yes opens the name screen and finishes this
        // one.
        click(dialog(), R.id.btnExitNo);
        assertFalse(game.isFinishing());
        back(game);
        click(dialog(), R.id.btnExitYes);
        assertEquals(PlayerNameActivity.class.getName(), started(game));
        assertTrue(game.isFinishing());
    }
}
