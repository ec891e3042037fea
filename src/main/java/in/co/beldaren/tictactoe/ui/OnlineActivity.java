/*
 * Runs the online mode: it signs the player in to Google Play Games through a GoogleApiClient and
 * lets them start a two-player real-time room by auto-match, by picking one opponent, or by
 * accepting an invitation. The client connects in onStart and disconnects in onStop, which also
 * leaves any room. Sign-in failures start a resolution screen that reports back to
 * onActivityResult under request code 9001. Creating or joining a room opens the platform waiting
 * room under code 9004. The room and peer callbacks keep the shared participants, roomId and
 * myParticipantId current for the send loop in onClick.
 */
package in.co.beldaren.tictactoe.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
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

import in.co.beldaren.tictactoe.R;
import in.co.beldaren.tictactoe.core.GameSettings;
import in.co.beldaren.tictactoe.core.SoundManager;

import games.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity itself is passed as the callback target for connection, room lifecycle, peer
 * status, incoming messages and invitations.
 */
public class OnlineActivity extends Activity implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        RoomUpdateListener, RoomStatusUpdateListener, RealTimeMessageReceivedListener,
        OnInvitationReceivedListener {

    private GameSettings appHelper = null;
    private SoundManager soundManager = null;

    private GoogleApiClient googleApiClient = null;

    /**
     * True while a sign-in resolution started by onConnectionFailed is open. Further failure
     * callbacks return early so only one resolution screen appears, and onActivityResult clears
     * the flag.
     */
    private boolean isResolvingError = false;
    /**
     * Set by the sign-in button. Together with autoSignIn it decides whether onConnectionFailed
     * tries to resolve a failure.
     */
    private boolean signInRequested = false;
    /**
     * Lets the first failure after launch start a resolution without a button press.
     * onConnectionFailed clears it, so later failures with no button press only show the sign-in
     * button.
     */
    private boolean autoSignIn = true;

    /**
     * Replaced as a whole by onConnectedToRoom and updateParticipants. It starts empty, so the
     * send loop does nothing until a room callback fills it.
     */
    private ArrayList<Participant> participants = new ArrayList<Participant>();
    /**
     * This device's id inside the current room, used by the send loop to skip itself.
     */
    private String myParticipantId = null;
    /**
     * Two-byte payload sent unchanged to every joined peer. The receiver prints the first byte as
     * a char and the second as a number.
     */
    private byte[] messageBytes = new byte[2];
    /**
     * Set by onRoomCreated or by the first onConnectedToRoom, and cleared by leaveRoom and
     * onDisconnectedFromRoom. A non-null value is what makes leaveRoom call leave.
     */
    private String roomId = null;
    /**
     * Holds only the latest invitation pushed to the listener. It is cleared only when the removed
     * invitation matches it.
     */
    private String invitationId = null;

    private Button clickMeButton;

    /**
     * Returns false both when the client was never built and when it is built but not connected.
     */
    private boolean isConnected() {
        return googleApiClient != null && googleApiClient.isConnected();
    }

    /**
     * Called just before creating or joining a room so the screen stays awake during setup.
     * leaveRoom and onStop clear the flag.
     */
    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Clears the keep-awake flag even when there is no room. It then leaves with this activity as
     * the update listener and nulls roomId, so a second call does nothing more.
     */
    private void leaveRoom() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (roomId != null) {
            Games.RealTimeMultiplayer.leave(googleApiClient, this, roomId);
            roomId = null;
        }
    }

    @Override
    public void onP2PConnected(String participantId) {
    }

    @Override
    public void onP2PDisconnected(String participantId) {
    }

    /**
     * Base for created rooms, so incoming messages and peer status changes reach this activity.
     * acceptInvitation sets the same two listeners itself.
     */
    private RoomConfig.Builder newRoomConfigBuilder() {
        return RoomConfig.builder(this)
                .setMessageReceivedListener(this)
                .setRoomStatusUpdateListener(this);
    }

    private void showRoomError() {
        DialogUtils.showAlert(this,
                getString(R.string.game_problem));
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);

        // The codes 9001 to 9004 match those given to startActivityForResult here and to the
        // sign-in resolution helper.
        switch (requestCode) {
            // sign-in resolution
            case 9001:
                // Both flags are reset whatever the outcome, so a later failure starts a new
                // resolution only after another sign-in press.
                signInRequested = false;
                isResolvingError = false;
                if (responseCode == RESULT_OK) {
                    // Retries the connection after the user dealt with the problem; success
                    // arrives in onConnected.
                    googleApiClient.connect();
                } else {
                    DialogUtils.showActivityResultError(this, requestCode, responseCode, R.string.signin_other_error);
                }
                break;
            // select players UI
            case 9002:
                if (responseCode != Activity.RESULT_OK) {
                    Log.w("OnlineActivity", "*** select players UI cancelled, " + responseCode);
                    return;
                }
                // Player ids picked in the selection screen, which was opened for exactly one
                // opponent.
                ArrayList<String> invitees = intent.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);
                // Automatch matching
                int minAutoMatchPlayers = intent.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
                int maxAutoMatchPlayers = intent.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);
                Bundle autoMatchCriteria = null;
                // Criteria are added only when the screen asked for auto-matched seats. For
                // example, one invitee with min=max=0 gives a room with just that invitee, while
                // no invitees with min=max=1 fills the seat by auto-match.
                if (minAutoMatchPlayers > 0 || maxAutoMatchPlayers > 0) {
                    autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
                            minAutoMatchPlayers, maxAutoMatchPlayers, 0);
                }
                RoomConfig.Builder builder = newRoomConfigBuilder();
                builder.addPlayersToInvite(invitees);
                if (autoMatchCriteria != null) {
                    builder.setAutoMatchCriteria(autoMatchCriteria);
                }
                keepScreenOn();
                // The outcome arrives in onRoomCreated.
                Games.RealTimeMultiplayer.create(googleApiClient, builder.build());
                break;
            // invitation inbox
            case 9003:
                if (responseCode != Activity.RESULT_OK) {
                    Log.w("OnlineActivity", "*** invitation inbox UI cancelled, " + responseCode);
                    return;
                }
                // The inbox returns the chosen invitation as a parcelable extra. Accepting it
                // joins that room and answers through onJoinedRoom.
                Invitation invitation = intent.getExtras().getParcelable(Multiplayer.EXTRA_INVITATION);
                acceptInvitation(invitation.getInvitationId());
                break;
            // waiting room
            case 9004:
                // leave the room if the player left or cancelled the waiting room
                if (responseCode == Activity.RESULT_OK) {
                    // RESULT_OK means the waiting room finished with everyone connected, so the
                    // room is kept.
                    break;
                }
                if (responseCode == GamesActivityResultCodes.RESULT_LEFT_ROOM) {
                    leaveRoom();
                    break;
                }
                if (responseCode == Activity.RESULT_CANCELED) {
                    leaveRoom();
                    break;
                }
                // Any other result code leaves the room state as it is.
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The press animation comes from the shared settings singleton and is skipped when it was
        // never loaded.
        Animation feedbackAnimation = GameSettings.getInstance()
                .getFeedbackAnimation();
        if (feedbackAnimation != null && v != null) {
            v.startAnimation(feedbackAnimation);
        }
        switch (v.getId()) {
            case R.id.btnSignIn:
                // Marking the request lets onConnectionFailed start a resolution for this attempt.
                signInRequested = true;
                googleApiClient.connect();
                break;
            case R.id.btnSignOut:
                signInRequested = false;
                // Signs out of Games before disconnecting. Clearing signInRequested stops the next
                // failure from opening a resolution by itself.
                Games.signOut(googleApiClient);
                if (googleApiClient.isConnected()) {
                    googleApiClient.disconnect();
                }
                updateSignInButtons(true);
                break;
            case R.id.btnQuickPlay:
                if (isConnected()) {
                    // One to one auto-matched opponent with no role mask gives a two-player room;
                    // the result comes back in onRoomCreated.
                    Bundle criteria = RoomConfig.createAutoMatchCriteria(1, 1, 0);
                    RoomConfig.Builder roomConfigBuilder = newRoomConfigBuilder();
                    roomConfigBuilder.setAutoMatchCriteria(criteria);
                    RoomConfig roomConfig = roomConfigBuilder.build();
                    keepScreenOn();
                    Games.RealTimeMultiplayer.create(googleApiClient, roomConfig);
                } else {
                    Toast.makeText(this, R.string.quick_game_not_available, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnInvite:
                if (isConnected()) {
                    // The picker allows exactly one opponent, and the chosen ids return under
                    // 9002.
                    Intent invIntent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(googleApiClient, 1, 1);
                    startActivityForResult(invIntent, 9002);
                } else {
                    Toast.makeText(this, R.string.invite_players_not_available, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnInvitation:
                if (isConnected()) {
                    // The chosen invitation returns under 9003.
                    Intent i = Games.Invitations.getInvitationInboxIntent(googleApiClient);
                    startActivityForResult(i, 9003);
                } else {
                    Toast.makeText(this, R.string.invitations_not_available, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnClickMe:
                // Sends nothing before a room: participants stays empty until onConnectedToRoom or
                // a status callback fills it.
                System.out.println("Participant Size: " + participants.size());
                // Each peer other than this device whose status is joined gets the same payload.
                // Peers that are invited or have left are skipped.
                for (Participant p : participants) {
                    String pid = p.getParticipantId();
                    if (pid.equals(myParticipantId)) {
                        continue;
                    }
                    if (p.getStatus() != Participant.STATUS_JOINED) {
                        continue;
                    }
                    // With a null callback, delivery confirmations for the reliable message are
                    // not reported back.
                    Games.RealTimeMultiplayer.sendReliableMessage(googleApiClient, null, messageBytes, roomId, p.getParticipantId());
                    System.out.println("Message sent to: " + p.getParticipantId());
                }
                break;
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Once connected, the sign-out button replaces sign-in, and invitations start arriving in
        // onInvitationReceived.
        updateSignInButtons(false);
        Games.Invitations.registerInvitationListener(googleApiClient, this);
        // so we can see if the activity wakes up because of an invitation.
        if (connectionHint != null) {
            Invitation inv = connectionHint.getParcelable(Multiplayer.EXTRA_INVITATION);
            if (inv != null && inv.getInvitationId() != null) {
                // accept the invitation that woke up the activity
                acceptInvitation(inv.getInvitationId());
            }
        }
    }

    @Override
    public void onConnectedToRoom(Room room) {
        // Takes the room's participant list and finds this player's id in it. roomId is filled
        // here only on the joining side, because the creator already set it in onRoomCreated.
        participants = room.getParticipants();
        myParticipantId = room.getParticipantId(Games.Players.getCurrentPlayerId(googleApiClient));
        if (roomId == null) {
            roomId = room.getRoomId();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // While a resolution screen is up, further failures are ignored until onActivityResult
        // clears the flag.
        if (isResolvingError) {
            return;
        }
        // Only the first automatic attempt or an explicit sign-in press starts a resolution. Both
        // flags are cleared so a repeated failure does not reopen it.
        if (signInRequested || autoSignIn) {
            autoSignIn = false;
            signInRequested = false;
            isResolvingError = true;

            if (!DialogUtils.resolveConnectionFailure(this,
                    googleApiClient, connectionResult,
                    9001, getString(R.string.signin_other_error))) {
                // When the helper returns false, the flag is dropped again so later failures are
                // not ignored.
                isResolvingError = false;
            }
        }
        // Every failure shows the sign-in button, whether or not a resolution was tried.
        updateSignInButtons(true);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects straight away after a suspension, without changing the UI.
        googleApiClient.connect();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_online_option);

        appHelper = GameSettings.getInstance();
        soundManager = SoundManager.getInstance(OnlineActivity.this);
        // The bottom banner loads only when ads have not been removed.
        if (!appHelper.hasAdsRemoved(this)) {
            AdView adBottom = (AdView) findViewById(R.id.adViewBottom);
            AdRequest adRequest = new AdRequest.Builder().build();
            adBottom.loadAd(adRequest);
        }

        Button signInButton = (Button) findViewById(R.id.btnSignIn);
        Button signOutButton = (Button) findViewById(R.id.btnSignOut);
        Button quickGameButton = (Button) findViewById(R.id.btnQuickPlay);
        Button inviteButton = (Button) findViewById(R.id.btnInvite);
        Button inboxButton = (Button) findViewById(R.id.btnInvitation);

        signInButton.setOnClickListener(this);
        signOutButton.setOnClickListener(this);
        quickGameButton.setOnClickListener(this);
        inviteButton.setOnClickListener(this);
        inboxButton.setOnClickListener(this);

        // The client is built here but connected in onStart, so callbacks arrive only after the
        // layout and listeners exist.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES).build();

        // The click-me button is routed through onClick to the send loop.
        clickMeButton = (Button) findViewById(R.id.btnClickMe);
        clickMeButton.setOnClickListener(this);
    }

    @Override
    public void onDisconnectedFromRoom(Room room) {
        // Dropping the id means leaveRoom will not try to leave this room again; the user is shown
        // the room problem dialog.
        roomId = null;
        showRoomError();
    }

    @Override
    public void onInvitationReceived(Invitation invitation) {
        // Earlier invitation ids are overwritten.
        invitationId = invitation.getInvitationId();
    }

    @Override
    public void onInvitationRemoved(String invitationId) {
        if (this.invitationId != null && this.invitationId.equals(invitationId)) {
            this.invitationId = null;
        }
    }

    @Override
    public void onJoinedRoom(int statusCode, Room room) {
        // A failed join shows the problem dialog. On success the waiting room opens and reports
        // back under 9004.
        if (statusCode != GamesStatusCodes.STATUS_OK) {
            Log.e("OnlineActivity", "*** Error: onRoomConnected, status " + statusCode);
            showRoomError();
            return;
        }

        // Integer.MAX_VALUE as the minimum player count means the waiting room offers no early
        // start and waits for the room to be fully connected.
        startActivityForResult(Games.RealTimeMultiplayer.getWaitingRoomIntent(googleApiClient, room, Integer.MAX_VALUE), 9004);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the option screen explicitly and finishes this one; onStop then leaves any
        // room and disconnects.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(OnlineActivity.this, OptionActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLeftRoom(int statusCode, String arg1) {
    }

    @Override
    protected void onPause() {
        // The shared sound manager pauses and resumes with this screen.
        soundManager.pause();
        super.onPause();
    }

    @Override
    public void onPeerDeclined(Room room, List<String> participantId) {
        // Every peer and room status callback refreshes the list from the room, so the send loop
        // sees current join states.
        updateParticipants(room);
    }

    @Override
    public void onPeerInvitedToRoom(Room room, List<String> participantId) {
        updateParticipants(room);
    }

    @Override
    public void onPeerJoined(Room room, List<String> participantId) {
        updateParticipants(room);
    }

    @Override
    public void onPeerLeft(Room room, List<String> participantId) {
        updateParticipants(room);
    }

    @Override
    public void onPeersConnected(Room room, List<String> participantId) {
        updateParticipants(room);
    }

    @Override
    public void onPeersDisconnected(Room room, List<String> participantId) {
        updateParticipants(room);
    }

    @Override
    public void onRealTimeMessageReceived(RealTimeMessage message) {
        // Prints the sender id and the two-byte payload: the first byte as a char and the second
        // as a number.
        byte[] b = message.getMessageData();
        String sender = message.getSenderParticipantId();
        System.out.println("sender: " + sender);
        System.out.println("Message received: " + (char) b[0] + "/" + b[1]);
    }

    @Override
    protected void onResume() {
        soundManager.resume();
        super.onResume();
    }

    @Override
    public void onRoomAutoMatching(Room room) {
        updateParticipants(room);
    }

    @Override
    public void onRoomConnected(int statusCode, Room room) {
        // On success only the participant list is refreshed.
        if (statusCode != GamesStatusCodes.STATUS_OK) {
            Log.e("OnlineActivity", "*** Error: onRoomConnected, status " + statusCode);
            showRoomError();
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
        if (statusCode != GamesStatusCodes.STATUS_OK) {
            Log.e("OnlineActivity", "*** Error: onRoomCreated, status " + statusCode);
            showRoomError();
            return;
        }
        // The creator keeps the id from here for leaveRoom and sends; onConnectedToRoom then
        // leaves it unchanged.
        roomId = room.getRoomId();
        startActivityForResult(Games.RealTimeMultiplayer.getWaitingRoomIntent(googleApiClient, room, Integer.MAX_VALUE), 9004);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connects each time the screen becomes visible. While autoSignIn is still true, a first
        // failure starts a sign-in resolution.
        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaves any room before the client is disconnected.
        leaveRoom();
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * true shows sign-in and hides sign-out, and false does the reverse, so exactly one of the two
     * is visible.
     */
    private void updateSignInButtons(boolean showSignIn) {
        findViewById(R.id.btnSignIn).setVisibility(showSignIn ? View.VISIBLE : View.GONE);
        findViewById(R.id.btnSignOut).setVisibility(showSignIn ? View.GONE : View.VISIBLE);
    }

    private void updateParticipants(Room room) {
        // A null room keeps the previous list.
        if (room != null) {
            participants = room.getParticipants();
        }
    }

    /**
     * Joins an existing room instead of creating one, and the result comes through onJoinedRoom.
     * The parameter shadows the field of the same name.
     */
    private void acceptInvitation(String invitationId) {
        RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(this);
        roomConfigBuilder.setInvitationIdToAccept(invitationId).setMessageReceivedListener(this).setRoomStatusUpdateListener(this);
        keepScreenOn();
        Games.RealTimeMultiplayer.join(googleApiClient, roomConfigBuilder.build());
    }
}
