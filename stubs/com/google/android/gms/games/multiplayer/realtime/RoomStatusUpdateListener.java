// Stand-in for Google Play Games services (sign-in and real-time rooms) that runs the whole flow
// inside one process.
package com.google.android.gms.games.multiplayer.realtime;

import java.util.List;

/** Changes in a room that this client is in. */
public interface RoomStatusUpdateListener {
    void onRoomConnecting(Room room);
    void onRoomAutoMatching(Room room);
    void onPeerInvitedToRoom(Room room, List<String> participantIds);
    void onPeerDeclined(Room room, List<String> participantIds);
    void onPeerJoined(Room room, List<String> participantIds);
    void onPeerLeft(Room room, List<String> participantIds);
    void onConnectedToRoom(Room room);
    void onDisconnectedFromRoom(Room room);
    void onPeersConnected(Room room, List<String> participantIds);
    void onPeersDisconnected(Room room, List<String> participantIds);
    void onP2PConnected(String participantId);
    void onP2PDisconnected(String participantId);
}
