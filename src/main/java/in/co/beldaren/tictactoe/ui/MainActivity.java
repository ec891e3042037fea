/*
 * Drives online play over Play Games real-time rooms. The menu fragment's sign-in, quick-play,
 * invite and inbox callbacks start the sign-in flow or open platform screens, whose results come
 * back to onActivityResult under the RC_ codes. A room is either created (quick play, select
 * players) or joined (accepted invitation); either way the waiting-room screen follows. When that
 * screen returns OK, the game fragment is added and the menu is hidden. roomId, participants and
 * myParticipantId are shared by the room callbacks, leaveRoom and onSignOutClicked. The screen is
 * kept on from each room request until leaveRoom; the client connects in onStart and leaves the
 * room and disconnects in onStop.
 */
package in.co.beldaren.tictactoe.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import games.util.DialogUtils;
import in.co.beldaren.tictactoe.R;
import in.co.beldaren.tictactoe.ui.fragment.GameFragment;
import in.co.beldaren.tictactoe.ui.fragment.OnlineOptionFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Online multiplayer mode using Google Play Games real-time rooms
 */
public class MainActivity extends FragmentActivity
        implements OnlineOptionFragment.OnlineOptionListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        RoomUpdateListener,
        RoomStatusUpdateListener,
        RealTimeMessageReceivedListener,
        OnInvitationReceivedListener {

    private static final String TAG = "MainActivity";

    /**
     * Distinct codes let onActivityResult tell apart the four screens started for a result.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_SELECT_PLAYERS = 9002;
    private static final int RC_INVITATION_INBOX = 9003;
    private static final int RC_WAITING_ROOM = 9004;

    /**
     * Built in onCreate, connected in onStart and onConnectionSuspended, and disconnected in
     * onStop.
     */
    private GoogleApiClient apiClient;

    /**
     * Both are created once in onCreate; the menu stays in the container, and the game fragment is
     * added over it when the waiting room returns OK.
     */
    private OnlineOptionFragment menuFragment;
    private GameFragment gameFragment;

    /**
     * True while a resolution screen is showing, so further onConnectionFailed calls do not open
     * another one.
     */
    private boolean signInInProgress = false;
    /**
     * Set when the user taps sign in, so onConnectionFailed tries to resolve even after the
     * automatic attempt has been used.
     */
    private boolean signInRequested = false;

    /**
     * Allows one automatic resolution attempt on the first failed connection; cleared on that
     * attempt.
     */
    private boolean autoStartSignIn = true;

    /**
     * Replaced by the room's list on each room status callback; it starts empty so
     * onSignOutClicked can loop before any room exists.
     */
    private ArrayList<Participant> participants = new ArrayList<Participant>();
    private String myParticipantId = null;
    /**
     * Two-byte payload sent to the other joined participants; onRealTimeMessageReceived reads byte
     * 0 as a char and byte 1 as an int.
     */
    private byte messageBytes[] = new byte[2];
    /**
     * Non-null while in a room; leaveRoom uses it and then clears it, so a second call only clears
     * the screen flag.
     */
    private String roomId = null;
    /**
     * Latest invitation reported by the listener; cleared only when that same invitation is
     * removed.
     */
    private String pendingInvitationId = null;

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);

        switch (requestCode) {
            case RC_SIGN_IN:
                // Both flags are cleared whatever the outcome, so after this a failed connection
                // starts a new resolution only if the user taps sign in again.
                signInRequested = false;
                signInInProgress = false;
                if (responseCode == RESULT_OK) {
                    // sign in successful
                    apiClient.connect();
                } else {
                    DialogUtils.showActivityResultError(this, requestCode, responseCode, R.string.signin_other_error);
                }
                break;

            case RC_SELECT_PLAYERS:
                // select players result
                if (responseCode != Activity.RESULT_OK) {
                    Log.w(TAG, "*** select players UI cancelled, " + responseCode);
                    break;
                }

                // The select-players screen returns the chosen invitees plus optional auto-match
                // bounds, which default to 0 when absent. With both at 0 no auto-match criteria
                // are set, e.g. picking one friend gives one invitee and no criteria.
                ArrayList<String> invitees = data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);

                int minAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
                int maxAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);
                Bundle autoMatchCriteria = null;

                if (minAutoMatchPlayers > 0 || maxAutoMatchPlayers > 0) {
                    // The third argument 0 is the exclusive role mask, meaning no role filtering.
                    autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers, maxAutoMatchPlayers, 0);
                }

                // create the room
                RoomConfig.Builder roomConfigBuilder = createRoomConfigBuilder();
                roomConfigBuilder.addPlayersToInvite(invitees);
                if (autoMatchCriteria != null) {
                    roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
                }
                RoomConfig roomConfig = roomConfigBuilder.build();
                // The screen stays on from the room request until leaveRoom or onStop clears the
                // flag.
                keepScreenOn();
                Games.RealTimeMultiplayer.create(apiClient, roomConfig);
                break;

            case RC_INVITATION_INBOX:
                if (responseCode != Activity.RESULT_OK) {
                    Log.w(TAG, "*** invitation inbox UI cancelled, " + responseCode);
                    break;
                }

                // The accepted invitation is read from the inbox result's extras.
                Invitation inv = data.getExtras().getParcelable(Multiplayer.EXTRA_INVITATION);

                // accept it!
                acceptInvitation(inv.getInvitationId());
                break;

            // Result codes other than the three tested here leave the room as it is.
            case RC_WAITING_ROOM:
                // we got the result from the "waiting room" UI.
                if (responseCode == Activity.RESULT_OK) {
                    // ready to start playing; the menu is hidden, not replaced, so its view stays
                    getSupportFragmentManager().beginTransaction().hide(menuFragment)
                            .add(R.id.fragment_container, gameFragment).commit();
                } else if (responseCode == GamesActivityResultCodes.RESULT_LEFT_ROOM) {
                    // Leaving from the waiting room or cancelling it both call leaveRoom, which
                    // also clears the keep-screen-on flag.
                    leaveRoom();
                } else if (responseCode == Activity.RESULT_CANCELED) {
                    leaveRoom();
                }
                break;
        }

    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // After a successful connection the menu gets false; onConnectionFailed passes true.
        menuFragment.updateSignInButtons(false);

        // From here on, invitations that arrive while connected go to onInvitationReceived.
        Games.Invitations.registerInvitationListener(apiClient, this);

        // When the connection was started from an invitation, the hint carries it and it is
        // accepted at once, skipping the player lookup below.
        if (connectionHint != null) {
            Invitation invitation =
                    connectionHint.getParcelable(Multiplayer.EXTRA_INVITATION);

            if (invitation != null && invitation.getInvitationId() != null) {
                // accept the invitation from the connection hint
                acceptInvitation(invitation.getInvitationId());
                return;
            }
        }

        // A missing current player is only logged.
        Player p = Games.Players.getCurrentPlayer(apiClient);
        if (p == null) {
            Log.w(TAG, "mGamesClient.getCurrentPlayer() is NULL!");
        }
    }

    @Override
    public void onConnectedToRoom(Room room) {
        // Captures the room's participants and this device's participant id, which
        // onSignOutClicked uses to skip itself. roomId is set here only when onRoomCreated did not
        // set it already, as on the join path.
        participants = room.getParticipants();
        myParticipantId = room.getParticipantId(Games.Players.getCurrentPlayerId(apiClient));
        if (roomId == null)
            roomId = room.getRoomId();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        if (signInInProgress) {
            // We're already in the process of trying to sign in.
            return;
        }

        // Resolution is tried once automatically and after that only when the user has tapped sign
        // in. e.g. on first launch autoStartSignIn is true and a failure opens the resolution; a
        // later failure with neither flag set just updates the buttons.
        if (signInRequested || autoStartSignIn) {
            autoStartSignIn = false;

            // no longer trying to sign in
            signInRequested = false;

            // try to resolve the connection failure
            signInInProgress = true;
            // When no resolution could be started, the in-progress guard is cleared so it does not
            // block later attempts.
            if (!DialogUtils.resolveConnectionFailure(this, apiClient, connectionResult, RC_SIGN_IN, getString(R.string.signin_other_error))) {
                signInInProgress = false;
            }
        }

        // Runs for every failure that gets past the in-progress guard.
        menuFragment.updateSignInButtons(true);
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects as soon as the connection is suspended.
        apiClient.connect();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Requests the Games API and scope; connecting waits until onStart.
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .build();

        menuFragment = new OnlineOptionFragment();
        gameFragment = new GameFragment();
        menuFragment.setListener(this);

        // Only the menu is added at start; the game fragment waits for the waiting room.
        FragmentTransaction
                transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, menuFragment);
        // Commit the transaction
        transaction.commit();
    }

    @Override
    public void onDisconnectedFromRoom(Room room) {

        // Clearing roomId first means the leaveRoom in onStop will not try to leave the lost room.
        roomId = null;
        showGameError();

    }

    @Override
    public void onInvitationClicked() {

        if (isApiConnected()) {
            // The chosen invitation comes back under RC_INVITATION_INBOX.
            Intent i = Games.Invitations.getInvitationInboxIntent(apiClient);
            startActivityForResult(i, RC_INVITATION_INBOX);
        } else {
            Toast.makeText(this, R.string.invitations_not_available, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onInviteClicked() {

        if (isApiConnected()) {
            // Asks for exactly one opponent (minimum 1, maximum 1), for a two-player game.
            Intent i = Games.RealTimeMultiplayer.getSelectOpponentsIntent(apiClient, 1, 1);
            startActivityForResult(i, RC_SELECT_PLAYERS);
        } else {
            Toast.makeText(this, R.string.invite_players_not_available, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onInvitationReceived(Invitation invitation) {
        // Only the id is stored; the invitation is not accepted here.
        pendingInvitationId = invitation.getInvitationId();
    }

    @Override
    public void onInvitationRemoved(String invitationId) {
        // The null check comes first because no invitation may be pending.
        if (pendingInvitationId != null && pendingInvitationId.equals(invitationId))
            pendingInvitationId = null;
    }

    @Override
    public void onJoinedRoom(int statusCode, Room room) {
        // On failure the game error dialog is shown. On success the waiting room opens, and
        // Integer.MAX_VALUE as its minimum player count keeps it waiting for every participant.
        if (statusCode != GamesStatusCodes.STATUS_OK) {
            Log.e(TAG, "*** Error: onRoomConnected, status " + statusCode);
            showGameError();
            return;
        }

        Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent(apiClient, room, Integer.MAX_VALUE);
        startActivityForResult(i, RC_WAITING_ROOM);
    }

    /**
     * Back key returns to the option screen.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns to the option screen and finishes; onStop then leaves any room and disconnects.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(MainActivity.this, OptionActivity.class));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLeftRoom(int statusCode, String roomId) {
    }

    @Override
    public void onP2PConnected(String participantId) {

    }

    @Override
    public void onP2PDisconnected(String participantId) {

    }

    /**
     * Each of the peer and room status callbacks below just replaces the stored participant list
     * with the room's current one.
     */
    @Override
    public void onPeerDeclined(Room room, List<String> arg1) {
        updateParticipants(room);
    }

    @Override
    public void onPeerInvitedToRoom(Room room, List<String> arg1) {
        updateParticipants(room);
    }

    @Override
    public void onPeerJoined(Room room, List<String> arg1) {
        updateParticipants(room);
    }

    @Override
    public void onPeerLeft(Room room, List<String> peersWhoLeft) {
        updateParticipants(room);
    }

    @Override
    public void onPeersConnected(Room room, List<String> peers) {
        updateParticipants(room);
    }

    @Override
    public void onPeersDisconnected(Room room, List<String> peers) {
        updateParticipants(room);
    }

    @Override
    public void onQuickPlayClicked() {
        if (isApiConnected()) {
            Bundle autoMatchCriteria;
            // One auto-matched opponent and no invitees, so the matching service picks the other
            // player.
            int minAutoMatchPlayers = 1;
            int maxAutoMatchPlayers = 1;
            autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers, maxAutoMatchPlayers, 0);

            RoomConfig.Builder roomConfigBuilder = createRoomConfigBuilder();
            roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
            RoomConfig roomConfig = roomConfigBuilder.build();
            keepScreenOn();
            Games.RealTimeMultiplayer.create(apiClient, roomConfig);
        } else {
            Toast.makeText(this, R.string.quick_game_not_available, Toast.LENGTH_SHORT)
                    .show();
        }

    }

    @Override
    public void onRealTimeMessageReceived(RealTimeMessage msg) {
        // Only prints the sender, byte 0 as a char and byte 1 as an int.
        byte[] buf = msg.getMessageData();
        String sender = msg.getSenderParticipantId();
        System.out.println("sender: " + sender);
        System.out.println("Message received: " + (char) buf[0] + "/" + (int) buf[1]);

    }

    @Override
    public void onRoomAutoMatching(Room room) {
        updateParticipants(room);
    }

    @Override
    public void onRoomConnected(int statusCode, Room room) {
        // A failed connection shows the game error; otherwise the participant list is refreshed.
        if (statusCode != GamesStatusCodes.STATUS_OK) {
            Log.e(TAG, "*** Error: onRoomConnected, status " + statusCode);
            showGameError();
            return;
        }
        updateParticipants(room);

    }

    @Override
    public void onRoomConnecting(Room room) {
        updateParticipants(room);
    }

    @Override
    public void onRoomCreated(int statusCode, Room room) {
        // On success roomId is saved before the waiting room opens, so leaving works even if the
        // game never starts.
        if (statusCode != GamesStatusCodes.STATUS_OK) {
            Log.e(TAG, "*** Error: onRoomCreated, status " + statusCode);
            showGameError();
            return;
        }

        // save room ID so we can leave cleanly before the game starts.
        roomId = room.getRoomId();
        // show the waiting room UI
        Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent(apiClient, room, Integer.MAX_VALUE);
        startActivityForResult(i, RC_WAITING_ROOM);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connects each time the activity becomes visible; the outcome arrives at onConnected or
        // onConnectionFailed.
        apiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaves the room and disconnects whenever the activity stops being visible, so online
        // play does not continue in the background.
        leaveRoom();
        if (apiClient.isConnected())
            apiClient.disconnect();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onSignInClicked() {
        // start the sign-in flow
        signInRequested = true;
        // Because signInRequested is now set, a failed connect lets onConnectionFailed start a
        // resolution even after the automatic attempt was used.
        apiClient.connect();
    }

    @Override
    public void onSignOutClicked() {
        // Sends messageBytes reliably to each other participant that has joined, skipping itself
        // and anyone not yet joined. The null callback means no delivery result comes back.
        System.out.println("Participant Size: " + participants.size());
        for (Participant p : participants) {
            if (p.getParticipantId().equals(myParticipantId))
                continue;
            if (p.getStatus() != Participant.STATUS_JOINED)
                continue;
            Games.RealTimeMultiplayer.sendReliableMessage(apiClient, null, messageBytes,
                    roomId, p.getParticipantId());
            System.out.println("Message sent to: " + p.getParticipantId());
        }

    }

    /**
     * Sets the same listeners as createRoomConfigBuilder plus the invitation to accept; the
     * outcome arrives in onJoinedRoom.
     */
    private void acceptInvitation(String invId) {
        RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(this);
        roomConfigBuilder.setInvitationIdToAccept(invId)
                .setMessageReceivedListener(this)
                .setRoomStatusUpdateListener(this);
        keepScreenOn();
        Games.RealTimeMultiplayer.join(apiClient, roomConfigBuilder.build());
    }

    /**
     * Check api is connected
     *
     * @return true/false
     */
    private boolean isApiConnected() {
        // Null-safe check used before opening any platform screen or creating a room.
        return (apiClient != null && apiClient.isConnected());
    }

    /**
     * Keeping screen ON
     */
    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Leave room
     */
    private void leaveRoom() {
        // The screen flag is cleared even when no room is set.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (roomId != null) {
            // The leave result goes to onLeftRoom, which does nothing with it.
            Games.RealTimeMultiplayer.leave(apiClient, this, roomId);
            roomId = null;
        }
    }

    private RoomConfig.Builder createRoomConfigBuilder() {
        // Passing this activity to builder routes room creation, join and connection results here,
        // alongside the message and status listeners.
        return RoomConfig.builder(this)
                .setMessageReceivedListener(this)
                .setRoomStatusUpdateListener(this);
    }

    private void showGameError() {
        // Shown when creating, joining or connecting to a room fails, and on disconnection.
        DialogUtils.showAlert(this, getString(R.string.game_problem));
    }


    /**
     * Update participant of the room
     * @param room room
     */
    private void updateParticipants(Room room) {
        // A null room leaves the previous list in place.
        if (room != null) {
            participants = room.getParticipants();
        }
    }

}
