// The project's own helper for the alerts and sign-in resolution of the online screens.
package games.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public final class DialogUtils {

    private DialogUtils() {
    }

    /** Shows the message in an alert with a single OK button. */
    public static void showAlert(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Shows errorDescription after the screen started for requestCode returned actResp. */
    public static void showActivityResultError(Activity activity, int requestCode, int actResp,
            int errorDescription) {
        showAlert(activity, activity.getString(errorDescription));
    }

    /**
     * Starts the resolution of a failed connection; its result comes back under requestCode.
     * Returns true when a resolution was started. Without a resolution, shows
     * fallbackErrorMessage; if starting the resolution fails, connects again.
     */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
            ConnectionResult result, int requestCode, String fallbackErrorMessage) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                client.connect();
                return false;
            }
        }
        showAlert(activity, fallbackErrorMessage);
        return false;
    }
}
