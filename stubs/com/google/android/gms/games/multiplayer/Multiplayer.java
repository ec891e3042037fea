// Stand-in for Google Play Games services (sign-in and real-time rooms) that runs the whole flow
// inside one process.
package com.google.android.gms.games.multiplayer;

/** Extra names shared by the multiplayer screens and the room criteria. */
public final class Multiplayer {

    public static final String EXTRA_INVITATION = "com.google.android.gms.games.EXTRA_INVITATION";
    public static final String EXTRA_MIN_AUTOMATCH_PLAYERS =
            "com.google.android.gms.games.EXTRA_MIN_AUTOMATCH_PLAYERS";
    public static final String EXTRA_MAX_AUTOMATCH_PLAYERS =
            "com.google.android.gms.games.EXTRA_MAX_AUTOMATCH_PLAYERS";

    private Multiplayer() {
    }
}
