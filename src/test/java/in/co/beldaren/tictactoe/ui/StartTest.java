/*
 * Checks app start-up and background music. It covers the splash screen's settings load, its
 * delayed hand-off to HomeActivity and its cancellation on Back. It also checks how
 * BackgroundSoundService's looping MediaPlayer follows screen pauses and the mute button.
 * GameSettings and SoundManager are singletons, so the player read by reflection is the same
 * object the screens pause and resume.
 */
package in.co.beldaren.tictactoe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;

import in.co.beldaren.tictactoe.Host;
import in.co.beldaren.tictactoe.R;
import in.co.beldaren.tictactoe.core.BackgroundSoundService;
import in.co.beldaren.tictactoe.core.GameSettings;
import in.co.beldaren.tictactoe.core.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends Host {

    @Test
    public void splashLoadsSettingsStartsMusicAndOpensHomeAfterItsDelay() {
        Activity splash = start(launcher());
        assertNotNull(GameSettings.getInstance().getFeedbackAnimation());
        assertTrue(GameSettings.getInstance().computeBoardWidth() > 0);
        assertEquals(BackgroundSoundService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // The hand-off is timed: nothing has started at 1400 ms, HomeActivity has started by 1500
        // ms, and the splash then finishes.
        idle(1400);
        assertNull(started(splash));
        idle(100);
        assertEquals(HomeActivity.class.getName(), started(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backCancelsTheSplashAndAMutedStartPlaysNoMusic() {
        // With sound turned off before the splash, no music service is started.
        GameSettings.getInstance().setSoundEnabled(app(), false);
        Activity splash = start(launcher());
        assertNull(shadowOf(app()).getNextStartedService());
        // Back before the delay ends cancels the hand-off, so even after 2000 ms no HomeActivity
        // starts.
        back(splash);
        idle(2000);
        assertNull(started(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void musicLoopsPausesWithEachScreenAndStopsWhenMuted() {
        ServiceController<BackgroundSoundService> service =
                Robolectric.buildService(BackgroundSoundService.class).create().startCommand(0, 1);
        MediaPlayer music = ReflectionHelpers.getField(SoundManager.getInstance(app()), "player");
        assertTrue(music.isPlaying());
        assertTrue(music.isLooping());
        ActivityController<OptionActivity> option = Robolectric.buildActivity(OptionActivity.class).setup();
        // Pausing and resuming an ordinary screen pauses and restarts the shared player.
        option.pause();
        assertFalse(music.isPlaying());
        option.resume();
        assertTrue(music.isPlaying());
        option.pause().stop();
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Mute stops the service; destroying the service then releases the player, which reaches
        // the END state.
        click(home, R.id.btnMute);
        assertEquals(BackgroundSoundService.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
    }
}
