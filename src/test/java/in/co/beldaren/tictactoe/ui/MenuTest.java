/*
 * Drives the game's menu screens under Robolectric: the mode menu reached from the home screen's
 * Play Now button, the player-name screen that checks and stores the game setup, and the ad views
 * each screen loads. Each test builds its activities afresh through Host helpers, but GameSettings
 * is a shared singleton. Settings written in one step, such as the chosen mode or removed ads, are
 * therefore read back by screens built later in the same test.
 */
package in.co.beldaren.tictactoe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import in.co.beldaren.tictactoe.Host;
import in.co.beldaren.tictactoe.R;
import in.co.beldaren.tictactoe.core.GameSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends Host {

    /**
     * Opens the mode menu the way a user does: launch the home screen, press Play Now, and take
     * the activity that press started.
     */
    private static Activity option() {
        Activity home = launch();
        click(home, R.id.btnPlayNow);
        return next(home);
    }

    /**
     * Replaces the text of the EditText with this id; the screen reads it on the next button
     * press.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void modeMenuOpensEachChoiceAndBackReturnsHome() {
        Activity option = option();
        click(option, R.id.btnOnePlayer);
        assertEquals(PlayerNameActivity.class.getName(), started(option));
        // The one-player and two-player buttons open the same name screen. What sets them apart is
        // the GameSettings state, which isReady reports as false after One Player and true after
        // Two Players.
        assertFalse(GameSettings.getInstance().isReady());
        click(option, R.id.btnTwoPlayer);
        assertEquals(PlayerNameActivity.class.getName(), started(option));
        assertTrue(GameSettings.getInstance().isReady());
        click(option, R.id.btnOnline);
        assertEquals(OnlineActivity.class.getName(), started(option));
        // Online replaces the menu rather than stacking on it, so the menu is finishing after that
        // click.
        assertTrue(option.isFinishing());
        click(option, R.id.btnMoreApps);
        // More Apps starts an intent whose data is a store developer page; only its path and query
        // prefix are checked.
        assertTrue(shadowOf(option).getNextStartedActivity().getDataString().contains("/store/apps/dev?id="));
        back(option);
        // Back from the menu starts HomeActivity explicitly instead of only finishing.
        assertEquals(HomeActivity.class.getName(), started(option));
    }

    @Test
    public void namesScreenChecksTheRoundsFillsDefaultsAndSavesTheChoices() {
        Activity option = option();
        click(option, R.id.btnTwoPlayer);
        Activity names = next(option);
        // In two-player mode the screen shows a player-count title, fills the first name with the
        // default Player 1 and sets the round count to 3.
        assertEquals("Two Players", GameTest.text(names, R.id.tvNoOfPlayer));
        assertEquals("Player 1", GameTest.text(names, R.id.etFirstPlayerName));
        assertEquals("3", GameTest.text(names, R.id.etRound));
        // An empty round field is refused with the lower-bound message, so blank counts as below
        // 3. 1001 is refused with the upper-bound message, so the accepted range is 3 to 1000, and
        // neither press starts a game.
        type(names, R.id.etRound, "");
        click(names, R.id.btnPlay);
        assertEquals("Round value should be equal or more than 3.", ShadowToast.getTextOfLatestToast());
        type(names, R.id.etRound, "1001");
        click(names, R.id.btnPlay);
        assertEquals("Round value should be equal or less than 1000.", ShadowToast.getTextOfLatestToast());
        assertNull(started(names));
        type(names, R.id.etFirstPlayerName, "");
        type(names, R.id.etSecondPlayerName, "Bob");
        // A cleared first name falls back to Player 1, and the padded text " 1000 " is trimmed to
        // 1000, the upper bound itself. The third radio button (index 2) becomes the first-move
        // choice, and all four values reach TicTacToeActivity as intent extras.
        type(names, R.id.etRound, " 1000 ");
        RadioGroup firstMoves = names.findViewById(R.id.rgFirstMoveSelection);
        firstMoves.check(firstMoves.getChildAt(2).getId());
        click(names, R.id.btnPlay);
        Intent game = shadowOf(names).getNextStartedActivity();
        assertEquals(TicTacToeActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("Player 1", game.getStringExtra("FirstPlayer"));
        assertEquals("Bob", game.getStringExtra("SecondPlayer"));
        assertEquals(1000, game.getIntExtra("round", 0));
        assertEquals(2, game.getIntExtra("FirstMove", 0));
        // A freshly built name screen shows the second name, round count and first-move button
        // saved by the last Play press, so the choices outlive the screen that made them.
        names = Robolectric.buildActivity(PlayerNameActivity.class).setup().get();
        assertEquals("Bob", GameTest.text(names, R.id.etSecondPlayerName));
        assertEquals("1000", GameTest.text(names, R.id.etRound));
        firstMoves = names.findViewById(R.id.rgFirstMoveSelection);
        assertEquals(2, firstMoves.indexOfChild(names.findViewById(firstMoves.getCheckedRadioButtonId())));
        // Back from the name screen returns to the mode menu, OptionActivity.
        back(names);
        assertEquals(OptionActivity.class.getName(), started(names));
    }

    @Test
    public void everyScreenLoadsItsAdsUntilAdsAreRemoved() {
        // A game started through the one-player path must have both its bottom banner and its
        // full-screen ad loaded.
        TicTacToeActivity game = GameTest.play(R.id.btnOnePlayer, "3", 0);
        assertTrue(HomeTest.adLoaded(game, R.id.adViewBottom) && game.mInterstitialAd.isLoaded());
        Activity option = Robolectric.buildActivity(OptionActivity.class).setup().get();
        Activity names = Robolectric.buildActivity(PlayerNameActivity.class).setup().get();
        Activity online = Robolectric.buildActivity(OnlineActivity.class).setup().get();
        assertTrue(HomeTest.adLoaded(option, R.id.adViewTop) && HomeTest.adLoaded(option, R.id.adViewBottom));
        assertTrue(HomeTest.adLoaded(names, R.id.adViewTop) && HomeTest.adLoaded(names, R.id.adViewBottom));
        assertTrue(HomeTest.adLoaded(online, R.id.adViewBottom));
        // setAdsRemoved is stored in the shared GameSettings, so only screens built after it are
        // checked. They load no banner, and the game never creates its full-screen ad, leaving
        // mInterstitialAd null.
        GameSettings.getInstance().setAdsRemoved(true, app());
        option = Robolectric.buildActivity(OptionActivity.class).setup().get();
        game = Robolectric.buildActivity(TicTacToeActivity.class).setup().get();
        assertFalse(HomeTest.adLoaded(option, R.id.adViewTop) || HomeTest.adLoaded(game, R.id.adViewBottom));
        assertNull(game.mInterstitialAd);
    }
}
