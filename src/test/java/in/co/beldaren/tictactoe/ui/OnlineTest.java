/*
 * Exercises the online multiplayer screens, OnlineActivity and MainActivity, against Play Games
 * classes that run sign-in and real-time rooms inside the test process. Two activities built in
 * one test each hold their own GoogleApiClient, and each client is its own player, so the two can
 * meet in one room. Screens started for a result are picked up by request code: 9001 sign-in, 9002
 * player picker, 9003 invitation inbox and 9004 waiting room. The test answers each of these
 * screens by hand. Connection callbacks are posted to the main looper, so the helpers idle after
 * each step before fields are read by reflection.
 */
package in.co.beldaren.tictactoe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;

import games.util.DialogUtils;
import in.co.beldaren.tictactoe.Host;
import in.co.beldaren.tictactoe.R;
import in.co.beldaren.tictactoe.core.Board;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest extends Host {

    /**
     * Builds the activity through to resumed, then idles so that the GoogleApiClient's posted
     * onConnected has run and the player counts as connected.
     */
    private static <T extends Activity> ActivityController<T> signedIn(Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        idle(0);
        return controller;
    }

    /** The Play Games screen that the activity started last, for the given request code. */
    private static Intent screen(Activity activity, int requestCode) {
        // Takes the next started-for-result intent and fails at once if its request code differs,
        // so a screen opened by the wrong path is caught here.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    /**
     * Delivers the result to the activity's onActivityResult as if that screen had closed, then
     * idles so that any callbacks it posts also run.
     */
    private static void answer(Activity activity, Intent screen, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(screen, resultCode, data);
        idle(0);
    }

    /**
     * Captures what the click writes to System.out, since the received-message and
     * participant-count checks can only be seen there. The original stream is restored in finally
     * even if the click throws.
     */
    private static String printed(Activity activity, int id) {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            click(activity, id);
            idle(0);
        } finally {
            System.setOut(out);
        }
        return bytes.toString();
    }

    /**
     * Reads the message of the most recent AlertDialog; the sign-in and game error paths report
     * through such dialogs.
     */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Presses Quick Play and returns the waiting-room screen it opens, under request code 9004.
     */
    private static Intent quickPlay(Activity activity) {
        click(activity, R.id.btnQuickPlay);
        idle(0);
        return screen(activity, 9004);
    }

    @Test
    public void quickMatchJoinsTwoPlayersWhoseMessagesArriveUntilOneLeaves() {
        ActivityController<OnlineActivity> first = signedIn(OnlineActivity.class);
        OnlineActivity second = signedIn(OnlineActivity.class).get();
        assertEquals(View.VISIBLE, second.findViewById(R.id.btnSignOut).getVisibility());
        // The first player enters the room before the second answers its waiting room, so once the
        // second has joined, both are counted as participants.
        answer(first.get(), quickPlay(first.get()), Activity.RESULT_OK, null);
        answer(second, quickPlay(second), Activity.RESULT_OK, null);
        assertEquals(2, ReflectionHelpers.<List<?>>getField(second, "participants").size());
        assertTrue(printed(first.get(), R.id.btnClickMe).contains("Message received: "));
        // Stopping the first activity takes its player out of the room. The second drops to one
        // participant, and its button no longer gets a reply.
        first.pause().stop();
        idle(0);
        assertEquals(1, ReflectionHelpers.<List<?>>getField(second, "participants").size());
        assertFalse(printed(second, R.id.btnClickMe).contains("Message received: "));
    }

    @Test
    public void anInvitedPlayerJoinsFromTheInboxAndLeavesFromTheWaitingRoom() {
        OnlineActivity host = signedIn(OnlineActivity.class).get();
        OnlineActivity guest = signedIn(OnlineActivity.class).get();
        click(host, R.id.btnInvite);
        Intent picker = screen(host, 9002);
        // The picker offers the ids of the other connected players. Answering with all of them
        // invites the guest, and the host then goes straight to its waiting room.
        ArrayList<String> others = picker.getStringArrayListExtra("com.google.android.gms.games.standin.EXTRA_CANDIDATE_PLAYER_IDS");
        answer(host, picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, others));
        screen(host, 9004);
        click(guest, R.id.btnInvitation);
        Intent inbox = screen(guest, 9003);
        ArrayList<Invitation> invitations = inbox.getParcelableArrayListExtra("com.google.android.gms.games.standin.EXTRA_INVITATIONS");
        // The guest already holds the pending invitation's id before its inbox result is answered.
        assertEquals(invitations.get(0).getInvitationId(), ReflectionHelpers.getField(guest, "invitationId"));
        answer(guest, inbox, Activity.RESULT_OK, new Intent().putExtra(Multiplayer.EXTRA_INVITATION, invitations.get(0)));
        Intent waitingRoom = screen(guest, 9004);
        // Accepting puts the guest in the host's room. Leaving from the waiting room then clears
        // the guest's roomId and drops the host back to one participant.
        assertEquals(ReflectionHelpers.<String>getField(host, "roomId"), ReflectionHelpers.getField(guest, "roomId"));
        assertTrue(printed(guest, R.id.btnClickMe).contains("Message received: "));
        answer(guest, waitingRoom, GamesActivityResultCodes.RESULT_LEFT_ROOM, null);
        assertNull(ReflectionHelpers.getField(guest, "roomId"));
        assertEquals(1, ReflectionHelpers.<List<?>>getField(host, "participants").size());
    }

    @Test
    public void signOutThenSignInGoesThroughTheResolution() {
        OnlineActivity online = signedIn(OnlineActivity.class).get();
        // Signing out makes the next connect fail. Pressing Sign In then reaches the resolution,
        // which signs the player back in and opens the sign-in screen under 9001.
        click(online, R.id.btnSignOut);
        assertEquals(View.VISIBLE, online.findViewById(R.id.btnSignIn).getVisibility());
        click(online, R.id.btnSignIn);
        idle(0);
        answer(online, screen(online, 9001), Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, online.findViewById(R.id.btnSignOut).getVisibility());
        click(online, R.id.btnSignOut);
        click(online, R.id.btnSignIn);
        idle(0);
        // A cancelled sign-in screen leaves the player signed out and shows the generic sign-in
        // error.
        answer(online, screen(online, 9001), Activity.RESULT_CANCELED, null);
        assertEquals(online.getString(R.string.signin_other_error), alert());
    }

    @Test
    public void errorPathsShowTheirMessages() {
        OnlineActivity online = signedIn(OnlineActivity.class).get();
        // With no room joined, the button prints a participant count of 0.
        assertTrue(printed(online, R.id.btnClickMe).contains("Participant Size: 0"));
        click(online, R.id.btnInvitation);
        // Accepting an invitation made up here, which no player sent, ends in the game-problem
        // alert.
        answer(online, screen(online, 9003), Activity.RESULT_OK,
                new Intent().putExtra(Multiplayer.EXTRA_INVITATION, new Invitation("invitation-0")));
        assertEquals(online.getString(R.string.game_problem), alert());
        // A ConnectionResult built with a null runnable has no resolution, so
        // resolveConnectionFailure returns false and shows the given message as an alert.
        assertFalse(DialogUtils.resolveConnectionFailure(online, ReflectionHelpers.getField(online, "googleApiClient"),
                new ConnectionResult(null), 9001, "Sign-in failed."));
        assertEquals("Sign-in failed.", alert());
        // Once signed out, each online button only shows a toast saying its feature is
        // unavailable.
        click(online, R.id.btnSignOut);
        click(online, R.id.btnQuickPlay);
        assertEquals(online.getString(R.string.quick_game_not_available), ShadowToast.getTextOfLatestToast());
        click(online, R.id.btnInvite);
        assertEquals(online.getString(R.string.invite_players_not_available), ShadowToast.getTextOfLatestToast());
        click(online, R.id.btnInvitation);
        assertEquals(online.getString(R.string.invitations_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainActivityShowsItsGameOnceTheWaitingRoomIsReady() {
        launch();
        ActivityController<MainActivity> stopping = signedIn(MainActivity.class);
        FragmentActivity first = stopping.get();
        FragmentActivity second = signedIn(MainActivity.class).get();
        assertTrue(printed(first, R.id.btnSignOut).contains("Participant Size: 0"));
        answer(first, quickPlay(first), Activity.RESULT_OK, null);
        quickPlay(second);
        // Once the room is ready, MainActivity hides its first fragment, the menu, and shows the
        // game.
        Fragment menu = first.getSupportFragmentManager().getFragments().get(0);
        assertTrue(menu.isHidden());
        assertTrue(printed(second, R.id.btnSignOut).contains("Message received: "));
        // Advances the main looper by 500 ms and draws the first screen before its round label is
        // read.
        idle(500);
        draw(first);
        assertEquals("Round : 1/3", GameTest.text(first, R.id.tvRound));
        // A mark at row 0, column 1 on the first screen shows up in the shared Board singleton
        // after another 500 ms.
        GameTest.mark(first, 0, 1);
        idle(500);
        assertEquals(0, Board.getInstance().getCell(0, 1));
        assertEquals(1, GameTest.count(1));
        // Stopping the first player's activity leaves the second alone in the room.
        stopping.pause().stop();
        idle(0);
        assertEquals(1, ReflectionHelpers.<List<?>>getField(second, "participants").size());
    }
}
