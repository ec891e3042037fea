// Stand-in for Google Play Games services (sign-in and real-time rooms) that runs the whole flow
// inside one process.
package com.google.android.gms.games.multiplayer;

/** One player's place in a room, as seen in a room snapshot. */
public class Participant {

    public static final int STATUS_JOINED = 2;

    private final String participantId;
    private final int status;

    public Participant(String participantId, int status) {
        this.participantId = participantId;
        this.status = status;
    }

    public String getParticipantId() {
        return participantId;
    }

    public int getStatus() {
        return status;
    }
}
