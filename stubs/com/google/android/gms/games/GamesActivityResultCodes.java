// Stand-in for Google Play Games services (sign-in and real-time rooms) that runs the whole flow
// inside one process.
package com.google.android.gms.games;

/** Result codes of the Play Games screens, beside Activity.RESULT_OK and RESULT_CANCELED. */
public final class GamesActivityResultCodes {

    /** The player left the room from the waiting room screen. */
    public static final int RESULT_LEFT_ROOM = 10001;

    private GamesActivityResultCodes() {
    }
}
