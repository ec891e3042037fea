// Stand-in for Google Play Games services (sign-in and real-time rooms) that runs the whole flow
// inside one process.
package com.google.android.gms.games;

/** Status codes given to the room callbacks. */
public final class GamesStatusCodes {

    public static final int STATUS_OK = 0;

    /** The invitation or room is unknown, gone, or not this player's. */
    public static final int STATUS_NOT_FOUND = 6001;

    private GamesStatusCodes() {
    }
}
