// Stand-in for Google Play Games services (sign-in and real-time rooms) that runs the whole flow
// inside one process.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

/**
 * Why a GoogleApiClient failed to connect. In the stand-in the only failure is a signed-out
 * player, and its resolution signs the player in again.
 */
public class ConnectionResult {

    /** Action of the Play Games sign-in screen started by startResolutionForResult. */
    private static final String ACTION_SIGN_IN = "com.google.android.gms.games.standin.SIGN_IN";

    private final Runnable signIn;

    /** signIn is run by startResolutionForResult; null means the failure has no resolution. */
    public ConnectionResult(Runnable signIn) {
        this.signIn = signIn;
    }

    public boolean hasResolution() {
        return signIn != null;
    }

    /**
     * Signs the player in again and starts the sign-in screen; its result comes back to the
     * activity's onActivityResult under requestCode.
     */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (signIn == null) {
            throw new IntentSender.SendIntentException("no resolution");
        }
        signIn.run();
        activity.startActivityForResult(new Intent(ACTION_SIGN_IN), requestCode);
    }
}
