// Stand-in for Google Play Games services (sign-in and real-time rooms) that runs the whole flow
// inside one process.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import com.google.android.gms.games.multiplayer.Multiplayer;

import java.util.ArrayList;

/** What create or join is asked to do, and which listeners hear about the room. */
public class RoomConfig {

    private final RoomUpdateListener roomUpdateListener;
    private final RoomStatusUpdateListener roomStatusUpdateListener;
    private final RealTimeMessageReceivedListener messageReceivedListener;
    private final Bundle autoMatchCriteria;
    private final ArrayList<String> invitedPlayerIds;
    private final String invitationId;

    private RoomConfig(Builder builder) {
        roomUpdateListener = builder.roomUpdateListener;
        roomStatusUpdateListener = builder.roomStatusUpdateListener;
        messageReceivedListener = builder.messageReceivedListener;
        autoMatchCriteria = builder.autoMatchCriteria;
        invitedPlayerIds = new ArrayList<>(builder.invitedPlayerIds);
        invitationId = builder.invitationId;
    }

    public static Builder builder(RoomUpdateListener listener) {
        return new Builder(listener);
    }

    /** Criteria for auto-matching minPlayers to maxPlayers other players. */
    public static Bundle createAutoMatchCriteria(int minPlayers, int maxPlayers,
            long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, minPlayers);
        criteria.putInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, maxPlayers);
        criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
        return criteria;
    }

    public RoomUpdateListener getRoomUpdateListener() {
        return roomUpdateListener;
    }

    public RoomStatusUpdateListener getRoomStatusUpdateListener() {
        return roomStatusUpdateListener;
    }

    public RealTimeMessageReceivedListener getMessageReceivedListener() {
        return messageReceivedListener;
    }

    /** Null when the room is not auto-matched. */
    public Bundle getAutoMatchCriteria() {
        return autoMatchCriteria;
    }

    public ArrayList<String> getInvitedPlayerIds() {
        return new ArrayList<>(invitedPlayerIds);
    }

    public String getInvitationId() {
        return invitationId;
    }

    public static class Builder {
        private final RoomUpdateListener roomUpdateListener;
        private RoomStatusUpdateListener roomStatusUpdateListener;
        private RealTimeMessageReceivedListener messageReceivedListener;
        private Bundle autoMatchCriteria;
        private final ArrayList<String> invitedPlayerIds = new ArrayList<>();
        private String invitationId;

        /**
         * A null listener is accepted here and only fails later, when Games posts a room callback
         * to it; the Play Games builder rejects a null RoomUpdateListener at once.
         */
        private Builder(RoomUpdateListener listener) {
            roomUpdateListener = listener;
        }

        public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
            messageReceivedListener = listener;
            return this;
        }

        public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
            roomStatusUpdateListener = listener;
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle criteria) {
            autoMatchCriteria = criteria;
            return this;
        }

        public Builder addPlayersToInvite(ArrayList<String> playerIds) {
            invitedPlayerIds.addAll(playerIds);
            return this;
        }

        public Builder setInvitationIdToAccept(String id) {
            invitationId = id;
            return this;
        }

        public RoomConfig build() {
            return new RoomConfig(this);
        }
    }
}
