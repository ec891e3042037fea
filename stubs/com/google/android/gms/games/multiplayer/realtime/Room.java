// Stand-in for Google Play Games services (sign-in and real-time rooms) that runs the whole flow
// inside one process.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** A snapshot of a room, taken when a callback is posted. */
public class Room {

    private final String roomId;
    private final ArrayList<Participant> participants;
    private final Map<String, String> participantIdsByPlayerId;

    public Room(String roomId, ArrayList<Participant> participants,
            Map<String, String> participantIdsByPlayerId) {
        this.roomId = roomId;
        this.participants = new ArrayList<>(participants);
        this.participantIdsByPlayerId = new HashMap<>(participantIdsByPlayerId);
    }

    public String getRoomId() {
        return roomId;
    }

    /** A new list on each call. */
    public ArrayList<Participant> getParticipants() {
        return new ArrayList<>(participants);
    }

    /** The participant id of the given player in this room, or null if the player is not in it. */
    public String getParticipantId(String playerId) {
        return participantIdsByPlayerId.get(playerId);
    }
}
