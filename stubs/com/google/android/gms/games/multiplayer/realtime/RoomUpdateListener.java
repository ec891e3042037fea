// Stand-in for Google Play Games services (sign-in and real-time rooms) that runs the whole flow
// inside one process.
package com.google.android.gms.games.multiplayer.realtime;

/** Results of create, join and leave, for the listener given to RoomConfig.builder. */
public interface RoomUpdateListener {
    void onRoomCreated(int statusCode, Room room);
    void onJoinedRoom(int statusCode, Room room);
    void onLeftRoom(int statusCode, String roomId);
    void onRoomConnected(int statusCode, Room room);
}
