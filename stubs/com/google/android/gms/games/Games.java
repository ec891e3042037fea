// Stand-in for Google Play Games services (sign-in and real-time rooms) that runs the whole flow
// inside one process.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry point of the games service. All rooms, invitations and listeners live in the static
 * registry below, shared by every client of the process; every callback is posted on the main
 * thread.
 */
public final class Games {

    public static final Object API = "Games.API";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";
    /** Result extra of the select-opponents screen: ArrayList<String> of chosen player ids. */
    public static final String EXTRA_PLAYER_IDS = "com.google.android.gms.games.EXTRA_PLAYER_IDS";

    private static final String ACTION_SELECT_OPPONENTS =
            "com.google.android.gms.games.standin.SELECT_OPPONENTS";
    private static final String ACTION_WAITING_ROOM =
            "com.google.android.gms.games.standin.WAITING_ROOM";
    private static final String ACTION_INVITATION_INBOX =
            "com.google.android.gms.games.standin.INVITATION_INBOX";
    /** Select-opponents intent extra: ArrayList<String> of the other signed-in players' ids. */
    private static final String EXTRA_CANDIDATE_PLAYER_IDS =
            "com.google.android.gms.games.standin.EXTRA_CANDIDATE_PLAYER_IDS";
    /** Invitation inbox intent extra: ArrayList<Invitation> of the player's pending invitations. */
    private static final String EXTRA_INVITATIONS =
            "com.google.android.gms.games.standin.EXTRA_INVITATIONS";

    private static final class Member {
        final GoogleApiClient client;
        final RoomConfig config;
        final String participantId = "participant-" + nextId();

        Member(GoogleApiClient client, RoomConfig config) {
            this.client = client;
            this.config = config;
        }
    }

    private static final class RoomState {
        final String roomId = "room-" + nextId();
        final int capacity;
        int autoMatchSlots;
        boolean connected;
        final List<Member> members = new ArrayList<>();
        /** Pending invitations to this room: invitation id to invited player id. */
        final Map<String, String> invitations = new LinkedHashMap<>();

        RoomState(int capacity, int autoMatchSlots) {
            this.capacity = capacity;
            this.autoMatchSlots = autoMatchSlots;
        }

        void add(GoogleApiClient client, RoomConfig config) {
            members.add(new Member(client, config));
        }

        /** The member that is the given client or has the given participant id, or null. */
        Member member(GoogleApiClient client, String participantId) {
            for (Member member : members) {
                if (member.client == client || member.participantId.equals(participantId)) {
                    return member;
                }
            }
            return null;
        }

        Room snapshot() {
            ArrayList<Participant> participants = new ArrayList<>();
            Map<String, String> ids = new HashMap<>();
            for (Member member : members) {
                participants.add(new Participant(member.participantId, Participant.STATUS_JOINED));
                ids.put(member.client.getPlayerId(), member.participantId);
            }
            return new Room(roomId, participants, ids);
        }
    }

    /** The registry belongs to one Application: a new one (a new process or test) starts empty. */
    private static Context application;
    private static final List<RoomState> rooms = new ArrayList<>();
    private static final Map<String, OnInvitationReceivedListener> invitationListeners =
            new HashMap<>();
    private static int lastId;

    private Games() {
    }

    /** Marks the client's player signed out; its next connect() fails with a resolution. */
    public static void signOut(GoogleApiClient client) {
        client.signOut();
    }

    private static int nextId() {
        return ++lastId;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Like the service, refuses a client that is not connected. */
    private static void useRegistryOf(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("The client is not connected");
        }
        Context app = client.getContext().getApplicationContext();
        if (app != application) {
            application = app;
            rooms.clear();
            invitationListeners.clear();
        }
    }

    /** The room with the given room id or pending invitation id, or null. */
    private static RoomState findRoom(String id) {
        for (RoomState room : rooms) {
            if (room.roomId.equals(id) || room.invitations.containsKey(id)) {
                return room;
            }
        }
        return null;
    }

    /** Tells everyone in a full room, once, that the room is connected. */
    private static void connectIfFull(RoomState room) {
        if (room.connected || room.members.size() < room.capacity) {
            return;
        }
        room.connected = true;
        for (Member member : room.members) {
            RoomStatusUpdateListener status = member.config.getRoomStatusUpdateListener();
            RoomUpdateListener update = member.config.getRoomUpdateListener();
            Room snapshot = room.snapshot();
            if (status != null) {
                post(() -> status.onConnectedToRoom(snapshot));
            }
            post(() -> update.onRoomConnected(GamesStatusCodes.STATUS_OK, snapshot));
        }
    }

    public static final class Players {
        private Players() {
        }

        /** Null when the client is not connected. */
        public static Player getCurrentPlayer(GoogleApiClient client) {
            return client.isConnected() ? new Player() : null;
        }

        /** Null when the client is not connected. */
        public static String getCurrentPlayerId(GoogleApiClient client) {
            return client.isConnected() ? client.getPlayerId() : null;
        }
    }

    public static final class Invitations {
        private Invitations() {
        }

        /** The listener hears of invitations sent to this client's player while it is connected. */
        public static void registerInvitationListener(GoogleApiClient client,
                OnInvitationReceivedListener listener) {
            useRegistryOf(client);
            invitationListeners.put(client.getPlayerId(), listener);
        }

        /** The inbox screen; it lists the player's pending invitations under EXTRA_INVITATIONS. */
        public static Intent getInvitationInboxIntent(GoogleApiClient client) {
            useRegistryOf(client);
            ArrayList<Invitation> pending = new ArrayList<>();
            for (RoomState room : rooms) {
                for (Map.Entry<String, String> invitation : room.invitations.entrySet()) {
                    if (invitation.getValue().equals(client.getPlayerId())) {
                        pending.add(new Invitation(invitation.getKey()));
                    }
                }
            }
            return new Intent(ACTION_INVITATION_INBOX)
                    .putParcelableArrayListExtra(EXTRA_INVITATIONS, pending);
        }
    }

    public static final class RealTimeMultiplayer {
        private RealTimeMultiplayer() {
        }

        /**
         * Creates a room for the invitees and auto-match slots of the config. A pure auto-match
         * request joins a room that is still waiting for an auto-matched player, if there is one.
         */
        public static void create(GoogleApiClient client, RoomConfig config) {
            useRegistryOf(client);
            Bundle criteria = config.getAutoMatchCriteria();
            int autoMatchPlayers = criteria == null ? 0
                    : criteria.getInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS);
            ArrayList<String> invitees = config.getInvitedPlayerIds();
            RoomState room = null;
            if (invitees.isEmpty() && autoMatchPlayers > 0) {
                for (RoomState waiting : rooms) {
                    if (!waiting.connected && waiting.autoMatchSlots > 0
                            && waiting.member(client, null) == null) {
                        room = waiting;
                        room.autoMatchSlots--;
                        break;
                    }
                }
            }
            if (room == null) {
                room = new RoomState(1 + invitees.size() + autoMatchPlayers, autoMatchPlayers);
                rooms.add(room);
            }
            room.add(client, config);
            Room snapshot = room.snapshot();
            RoomUpdateListener listener = config.getRoomUpdateListener();
            post(() -> listener.onRoomCreated(GamesStatusCodes.STATUS_OK, snapshot));
            for (String playerId : invitees) {
                Invitation invitation = new Invitation("invitation-" + nextId());
                room.invitations.put(invitation.getInvitationId(), playerId);
                OnInvitationReceivedListener invited = invitationListeners.get(playerId);
                if (invited != null && GoogleApiClient.connectedPlayerIds().contains(playerId)) {
                    post(() -> invited.onInvitationReceived(invitation));
                }
            }
            connectIfFull(room);
        }

        /** Joins the room of the invitation given by RoomConfig.Builder.setInvitationIdToAccept. */
        public static void join(GoogleApiClient client, RoomConfig config) {
            useRegistryOf(client);
            String invitationId = config.getInvitationId();
            RoomState room = invitationId == null ? null : findRoom(invitationId);
            RoomUpdateListener listener = config.getRoomUpdateListener();
            String playerId = client.getPlayerId();
            if (room == null || !room.invitations.get(invitationId).equals(playerId)) {
                post(() -> listener.onJoinedRoom(GamesStatusCodes.STATUS_NOT_FOUND, null));
                return;
            }
            room.invitations.remove(invitationId);
            room.add(client, config);
            Room snapshot = room.snapshot();
            post(() -> listener.onJoinedRoom(GamesStatusCodes.STATUS_OK, snapshot));
            connectIfFull(room);
        }

        /**
         * Takes the client out of the room, posts onLeftRoom to the given listener and onPeerLeft
         * to those who stay. A room left empty is removed with its pending invitations.
         */
        public static void leave(GoogleApiClient client, RoomUpdateListener listener,
                String roomId) {
            useRegistryOf(client);
            RoomState room = findRoom(roomId);
            Member leaving = room == null ? null : room.member(client, null);
            if (leaving == null) {
                post(() -> listener.onLeftRoom(GamesStatusCodes.STATUS_NOT_FOUND, roomId));
                return;
            }
            room.members.remove(leaving);
            post(() -> listener.onLeftRoom(GamesStatusCodes.STATUS_OK, roomId));
            if (room.members.isEmpty()) {
                rooms.remove(room);
            }
            for (Member member : room.members) {
                RoomStatusUpdateListener status = member.config.getRoomStatusUpdateListener();
                Room snapshot = room.snapshot();
                List<String> left = new ArrayList<>(Arrays.asList(leaving.participantId));
                if (status != null) {
                    post(() -> status.onPeerLeft(snapshot, left));
                }
            }
        }

        /**
         * Posts a copy of the bytes to the recipient's message listener. Returns a token, or -1
         * when the sender or the recipient is not in the room.
         */
        public static int sendReliableMessage(GoogleApiClient client, Object callback,
                byte[] messageData, String roomId, String recipientParticipantId) {
            useRegistryOf(client);
            RoomState room = findRoom(roomId);
            Member sender = room == null ? null : room.member(client, null);
            Member recipient = room == null ? null
                    : room.member(null, recipientParticipantId);
            if (sender == null || recipient == null) {
                return -1;
            }
            RealTimeMessage message = new RealTimeMessage(sender.participantId,
                    Arrays.copyOf(messageData, messageData.length));
            RealTimeMessageReceivedListener listener =
                    recipient.config.getMessageReceivedListener();
            if (listener != null) {
                post(() -> listener.onRealTimeMessageReceived(message));
            }
            return nextId();
        }

        /** The opponent picker; it lists the other signed-in players' ids. */
        public static Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers,
                int maxPlayers) {
            ArrayList<String> candidates = GoogleApiClient.connectedPlayerIds();
            candidates.remove(client.getPlayerId());
            return new Intent(ACTION_SELECT_OPPONENTS)
                    .putStringArrayListExtra(EXTRA_CANDIDATE_PLAYER_IDS, candidates);
        }

        /** The waiting room screen for the given room. */
        public static Intent getWaitingRoomIntent(GoogleApiClient client, Room room,
                int minParticipantsToStart) {
            return new Intent(ACTION_WAITING_ROOM);
        }
    }
}
