/*
 * Wraps the store's static billing service for three flows: the support check, the owned-purchases
 * query, and a purchase that starts the store's screen and is finished by handleActivityResult.
 * Only one async operation runs at a time: startAsync records its name and endAsync clears it, and
 * a second start before that throws. Store data is read on the caller's thread. Inventory results
 * are posted to the main looper, and they and the setup callback are dropped once disposed is set.
 * Every purchase passes verify against the app key before it reaches a listener or the inventory.
 */
package in.co.beldaren.tictactoe.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/**
 * Talks to the store's in-app billing service (API 3, type "inapp"): setup,
 * inventory query and purchase flow. Every purchase is checked against the
 * app's public key; listeners are called on the main thread.
 */
public class BillingHelper {

    /** Called when setup is finished. */
    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    /** Called when the inventory query is finished. */
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    /** Called when a purchase flow is finished. */
    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    /** Thrown when an async operation is started while another one runs. */
    public static class AsyncOperationInProgressException extends Exception {
        private static final long serialVersionUID = 1L;

        public AsyncOperationInProgressException(String message) {
            super(message);
        }
    }

    /**
     * Package-visible so that Purchase.consume sends the store the same API version as the other
     * calls.
     */
    static final int API_VERSION = 3;
    private static final String ITEM_TYPE = "inapp";
    /**
     * The helper's own codes are negative, so isSuccess is false for them; nonzero store codes are
     * passed through unchanged instead.
     */
    private static final int BAD_RESPONSE = -1002;
    private static final int VERIFICATION_FAILED = -1003;
    private static final int USER_CANCELLED = -1005;
    private static final int UNKNOWN_PURCHASE_RESPONSE = -1006;

    private final String packageName;
    private final String base64PublicKey;
    /**
     * Bound to the main looper, so posted runnables run on the main thread whichever thread posts
     * them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Checked inside posted runnables, so a query posted before dispose reports nothing once it
     * runs.
     */
    private boolean disposed = false;
    /**
     * Name of the running async operation, or null when none runs; it is also quoted in the
     * exception message.
     */
    private String asyncOperation = null;
    /**
     * Set only after the purchase screen was started; a non-null purchaseListener marks a purchase
     * still waiting for its answer.
     */
    private int purchaseRequestCode;
    private PurchaseFinishedListener purchaseListener;

    /**
     * @param context the app's context
     * @param base64PublicKey the app's Base64-encoded RSA public key, used to verify purchases
     */
    public BillingHelper(Context context, String base64PublicKey) {
        this.packageName = context.getPackageName();
        this.base64PublicKey = base64PublicKey;
    }

    /**
     * Asks the store whether in-app billing is supported and reports on the main thread.
     */
    public void startSetup(final SetupFinishedListener listener) {
        // The store is asked on the caller's thread and only the callback is posted; 0 reports
        // success, and any other code is reported with its own value.
        final int code = InAppBillingService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE);
        mainHandler.post(new Runnable() {
            public void run() {
                if (!disposed) {
                    listener.onSetupFinished(new BillingResult(code, code == 0
                            ? "Setup successful" : "Error checking for billing support"));
                }
            }
        });
    }

    /**
     * Fetches the owned, verified purchases and reports them on the main thread.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
            throws AsyncOperationInProgressException {
        // Marked as running before posting, so a second async call made before the runnable runs
        // throws.
        startAsync("refresh inventory");
        mainHandler.post(new Runnable() {
            public void run() {
                // This return skips endAsync, so after dispose the query stays marked as running
                // and later async calls on this helper throw.
                if (disposed) {
                    return;
                }
                Inventory inventory = new Inventory();
                BillingResult result = queryPurchases(inventory);
                // The operation ends before the listener runs, so the listener can start the next
                // operation, such as a purchase.
                endAsync();
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    private BillingResult queryPurchases(Inventory inventory) {
        Bundle owned = InAppBillingService.getPurchases(API_VERSION, packageName, ITEM_TYPE);
        // A null bundle becomes BAD_RESPONSE, and a bundle without a response code counts as 0.
        int code = owned == null ? BAD_RESPONSE : owned.getInt(InAppBillingService.RESPONSE_CODE, 0);
        List<String> data = code != 0 ? null
                : owned.getStringArrayList(InAppBillingService.INAPP_PURCHASE_DATA_LIST);
        List<String> signatures = code != 0 ? null
                : owned.getStringArrayList(InAppBillingService.INAPP_DATA_SIGNATURE_LIST);
        // Purchase data and signatures are parallel lists; with 2 entries and 1 signature the
        // result is BAD_RESPONSE, or the store's own code when that was nonzero.
        if (data == null || signatures == null || data.size() != signatures.size()) {
            return new BillingResult(code != 0 ? code : BAD_RESPONSE, "Error refreshing inventory");
        }
        BillingResult result = new BillingResult(0, "Inventory refresh successful");
        // Every entry is tried, and a bad one does not stop the rest. With [valid, unsigned], the
        // inventory holds the first purchase and the result is -1003; a later failure overwrites
        // an earlier one.
        for (int i = 0; i < data.size(); i++) {
            try {
                if (verify(data.get(i), signatures.get(i))) {
                    // Inventory keys by SKU, so a second purchase of the same SKU replaces the
                    // first.
                    inventory.addPurchase(new Purchase(data.get(i)));
                } else {
                    result = new BillingResult(VERIFICATION_FAILED, "Signature verification failed");
                }
            } catch (JSONException e) {
                result = new BillingResult(BAD_RESPONSE, "Failed to parse purchase data");
            }
        }
        return result;
    }

    /**
     * Asks the store for the purchase screen of an item and starts it; a refusal is reported at once.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   PurchaseFinishedListener listener, String extraData)
            throws AsyncOperationInProgressException {
        startAsync("launchPurchaseFlow");
        Bundle buy = InAppBillingService.getBuyIntent(API_VERSION, packageName, sku, ITEM_TYPE, extraData);
        int code = buy == null ? BAD_RESPONSE : buy.getInt(InAppBillingService.RESPONSE_CODE, 0);
        // The intent is read only when the code is 0; a missing intent under code 0 is reported as
        // BAD_RESPONSE.
        Intent screen = code == 0 ? (Intent) buy.getParcelable(InAppBillingService.BUY_INTENT) : null;
        if (screen == null) {
            endAsync();
            // A refusal is reported synchronously on the caller's thread, not posted, after the
            // operation has been ended.
            listener.onPurchaseFinished(new BillingResult(code != 0 ? code : BAD_RESPONSE,
                    "Unable to buy item"), null);
            return;
        }
        // The request code and listener are stored only after the screen starts, and
        // handleActivityResult matches on both.
        act.startActivityForResult(screen, requestCode);
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
    }

    /**
     * Handles the purchase screen's answer.
     *
     * @return false if requestCode is not the pending purchase's
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false when no purchase is pending, including after a refusal or dispose, so the
        // caller can handle its other results.
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        // Pending state is cleared and the operation ended before any outcome is built, so a
        // second answer with the same code returns false.
        PurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        endAsync();
        if (disposed) {
            return true;
        }
        // A null intent gives BAD_RESPONSE, but the screen's result code is checked first, so a
        // cancel with null data still reports USER_CANCELLED.
        int code = data == null ? BAD_RESPONSE : data.getIntExtra(InAppBillingService.RESPONSE_CODE, 0);
        String json = data == null ? null : data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA);
        String signature = data == null ? null
                : data.getStringExtra(InAppBillingService.INAPP_DATA_SIGNATURE);
        BillingResult result;
        Purchase purchase = null;
        // The checks run in order: screen result, store code and data, signature, then parsing.
        // For example, RESULT_OK with code 0, JSON present and a bad signature gives -1003 with a
        // null purchase.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new BillingResult(USER_CANCELLED, "User cancelled");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new BillingResult(UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response");
        } else if (code != 0 || json == null) {
            result = new BillingResult(code != 0 ? code : BAD_RESPONSE, "Problem purchasing item");
        } else if (!verify(json, signature)) {
            result = new BillingResult(VERIFICATION_FAILED, "Signature verification failed");
        } else {
            try {
                purchase = new Purchase(json);
                result = new BillingResult(0, "Success");
            } catch (JSONException e) {
                result = new BillingResult(BAD_RESPONSE, "Failed to parse purchase data");
            }
        }
        // The purchase is non-null only on the success branch.
        listener.onPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Ends the helper; no listener is called after this.
     */
    public void dispose() {
        // A purchase screen already open is not closed, and its later answer makes
        // handleActivityResult return false.
        disposed = true;
        purchaseListener = null;
    }

    private void startAsync(String operation) throws AsyncOperationInProgressException {
        if (asyncOperation != null) {
            throw new AsyncOperationInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
    }

    private void endAsync() {
        asyncOperation = null;
    }

    /**
     * @return true only if signature is a valid SHA1withRSA signature of data under the helper's key
     */
    private boolean verify(String data, String signature) {
        // A missing key, missing data, or an empty signature gives false without touching the
        // crypto APIs.
        if (base64PublicKey == null || data == null || signature == null || signature.isEmpty()) {
            return false;
        }
        try {
            // The key is decoded and parsed on every call; a malformed key or signature throws,
            // and the catch below turns that into false.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(data.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
