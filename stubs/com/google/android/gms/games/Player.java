// Stand-in for Google Play Games services (sign-in and real-time rooms) that runs the whole flow
// inside one process.
package com.google.android.gms.games;

/** The signed-in player of a client. */
public class Player {

    Player() {
    }
}
