// Stand-in for Google Play Games services (sign-in and real-time rooms) that runs the whole flow
// inside one process.
package com.google.android.gms.games.multiplayer.realtime;

/** A message received from another participant of the room. */
public class RealTimeMessage {

    private final String senderParticipantId;
    private final byte[] messageData;

    public RealTimeMessage(String senderParticipantId, byte[] messageData) {
        this.senderParticipantId = senderParticipantId;
        this.messageData = messageData;
    }

    public byte[] getMessageData() {
        return messageData;
    }

    public String getSenderParticipantId() {
        return senderParticipantId;
    }
}
