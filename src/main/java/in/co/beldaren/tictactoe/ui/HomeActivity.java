/*
 * Runs the home menu: each tap on a menu button, the logo or an exit-dialog button goes through
 * one onClick switch, keyed by view id. That switch starts play, buys ad removal, toggles
 * background music, shows the about or exit dialog, or opens the share, rate and developer pages.
 * onCreate builds the billing helper and starts its setup. Only after setup succeeds does it query
 * the inventory, whose listener stores whether the remove-ads item is owned and loads both banners
 * only when ads are not removed. The billing helper is disposed and nulled in onDestroy, and the
 * inventory and purchase callbacks return early once it is null.
 */
package in.co.beldaren.tictactoe.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import in.co.beldaren.tictactoe.R;
import in.co.beldaren.tictactoe.core.BackgroundSoundService;
import in.co.beldaren.tictactoe.core.GameSettings;
import in.co.beldaren.tictactoe.core.SoundManager;
import in.co.beldaren.tictactoe.util.BillingHelper;
import in.co.beldaren.tictactoe.util.BillingResult;
import in.co.beldaren.tictactoe.util.Inventory;
import in.co.beldaren.tictactoe.util.Purchase;

import java.util.List;

/**
 * All taps arrive in onClick, including those from the dialog buttons that showExitDialog wires
 * up, so every id handled there must be unique across the home and exit-dialog layouts.
 */
public class HomeActivity extends Activity implements View.OnClickListener {

    /**
     * Shared settings singleton, assigned in onCreate; onStart and onClick read it, so it must be
     * set before either runs.
     */
    private GameSettings appHelper = null;
    /**
     * Held only while music may play; it is set to null when sound is switched off or exit is
     * confirmed, so onPause skips pausing, and onResume fetches it again.
     */
    private SoundManager musicPlayer = null;

    /**
     * Rebuilt on every showExitDialog call, so the yes and no cases in onClick act on the most
     * recently built dialog.
     */
    private Dialog exitDialog;
    private Button exitYesButton, exitNoButton;

    /**
     * Created in onCreate and set to null in onDestroy; null tells the billing callbacks that the
     * activity is gone.
     */
    private BillingHelper billingHelper;

    /**
     * Once billing has been disposed, the result is dropped without reaching super; otherwise the
     * helper sees it first, such as the result of the purchase flow started in onClick, and super
     * sees only results the helper does not handle.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String message = "onActivityResult(" + requestCode + "," + resultCode + "," + data;
        if (billingHelper == null) {
            return;
        }

        // Pass on the activity result to the helper for handling
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // Activity result was not handled; call super implementation
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onClick(View view) {

        /* get and start the animation */
        Animation feedbackAnimation = appHelper.getFeedbackAnimation();
        // The settings may supply no animation, in which case the tap gets no visual feedback.
        if (feedbackAnimation != null) {
            if (view != null) {
                view.startAnimation(feedbackAnimation);
            }
        }

        // The logo image also lands here; its id matches no case, so it only gets the animation.
        switch (view.getId()) {
            case R.id.btnPlayNow: {
                /* Start Game */
                startActivity(new Intent(HomeActivity.this,
                        OptionActivity.class));
                // Finishing takes this activity off the back stack, so the option screen is the
                // one left running.
                HomeActivity.this.finish();
                break;
            }
            case R.id.btnRemoveAds: {
                try {
                    // Request code 1001 is the code under which the helper later receives this
                    // flow's result in onActivityResult, and purchaseListener gets the outcome.
                    billingHelper.launchPurchaseFlow(this, "tictactoe_remove_ads", 1001, purchaseListener,
                            "REMOVE_ADS_TICTACTOE");
                } catch (BillingHelper.AsyncOperationInProgressException ex) {
                    // Passing -1 rather than 7 makes showBillingError show the generic error
                    // toast.
                    showBillingError("Error launching purchase flow. Another async operation in progress.", -1);
                }
                break;
            }
            case R.id.btnExit: {
                /* Exit Game */
                showExitDialog();
                break;
            }

            case R.id.btnShare: {
                /* Share App */
                appHelper.shareApp(HomeActivity.this);
                break;
            }

            case R.id.btnRate: {
                /* Rate App */
                appHelper.openRateApp(HomeActivity.this);
                break;
            }

            case R.id.btnMoreApps: {
                /* More apps */
                appHelper.openDeveloperPage(HomeActivity.this);
                break;
            }

            case R.id.btnMute: {
                /* Game Sound ON/OFF */
                if (appHelper.isSoundEnabled(this)) {
                    /* Turn off the sounds */
                    appHelper.setSoundEnabled(HomeActivity.this, false);
                    // Dropping the reference makes onPause skip pausing; the service is stopped
                    // through the application context.
                    musicPlayer = null;
                    appHelper.stopSoundService(getApplicationContext());
                    view.setBackgroundResource(R.drawable.ic_volume_off);
                } else {
                    /* Turn on the sounds */
                    ensureMusicRunning();
                    view.setBackgroundResource(R.drawable.ic_volume_up);
                }
                break;
            }
            case R.id.btnInfo: {
                // A fresh About dialog is built on each tap; requestFeature has to be called
                // before setContentView or Android throws.
                final Dialog dialog = new Dialog(HomeActivity.this);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.round_corner_bg);
                dialog.setContentView(R.layout.custom_dialog_alert);
                dialog.setCancelable(true);

                WindowManager.LayoutParams lp = dialog.getWindow()
                        .getAttributes();
                DisplayMetrics dm = getResources().getDisplayMetrics();
                int width = dm.widthPixels;
                // The dialog is 60% of the screen width, e.g. a 1080 px wide screen gives
                // (int)(1080 * 0.6) = 648 px, and its height wraps the content.
                int dialogWindowWidth = (int) (width * 0.6);
                lp.width = dialogWindowWidth;
                dialog.getWindow().setLayout(lp.width,
                        LayoutParams.WRAP_CONTENT);

                TextView tvTitle = (TextView) dialog.findViewById(R.id.tvAlertTitle);
                tvTitle.setText("About");

                TextView tvRound = (TextView) dialog.findViewById(R.id.tvAlertRound);
                tvRound.setText(getResources().getString(R.string.app_name));
                tvRound.setTextSize(18);

                TextView tvMessage = (TextView) dialog.findViewById(R.id.tvAlertMessage);
                tvMessage.setText("Version " + getResources().getString(R.string.app_version));
                tvMessage.setTextSize(14);

                Button dialogButtonOk = (Button) dialog.findViewById(R.id.btnAlertOk);
                dialogButtonOk.setOnClickListener(new DismissListener(this, dialog));
                dialog.show();
                break;

            }

            case R.id.btnExitYes: {
                /* Yes button clicked, finish the current activity */
                exitDialog.dismiss();
                // The player reference is dropped before finishing so the onPause that follows
                // does not pause it, and the service is stopped as the app is left.
                musicPlayer = null;
                appHelper.stopSoundService(getApplicationContext());
                HomeActivity.this.finish();
                break;
            }
            case R.id.btnExitNo: {
                /* Cancel the dialog box */
                exitDialog.cancel();
                break;
            }

            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Must be assigned before onStart and any click, which both read it.
        appHelper = GameSettings.getInstance();

        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        // Create the helper, passing it our context and the public key to verify signatures with
        billingHelper = new BillingHelper(this, base64EncodedPublicKey);

        // Setup finishes asynchronously; the inventory query is started only from the success
        // branch of this callback.
        billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
            public void onSetupFinished(BillingResult result) {
                if (!result.isSuccess()) {
                    showBillingError("Problem setting up in-app billing: " + result, result.getResponse());
                    return;
                }

                // The activity may have been destroyed while setup was running.
                if (billingHelper == null) {
                    return;
                }
                try {
                    billingHelper.queryInventoryAsync(inventoryListener);
                } catch (BillingHelper.AsyncOperationInProgressException ex) {
                    showBillingError("Error querying inventory. Another async operation in progress.", result.getResponse());
                }

            }
        });

        Button btnPlayNow = (Button) findViewById(R.id.btnPlayNow);
        Button btnRemoveAds = (Button) findViewById(R.id.btnRemoveAds);
        Button btnExit = (Button) findViewById(R.id.btnExit);
        Button btnMute = (Button) findViewById(R.id.btnMute);
        Button btnShare = (Button) findViewById(R.id.btnShare);
        Button btnRate = (Button) findViewById(R.id.btnRate);
        Button btnMoreApps = (Button) findViewById(R.id.btnMoreApps);
        Button btnInfo = (Button) findViewById(R.id.btnInfo);

        btnPlayNow.setOnClickListener(this);
        btnRemoveAds.setOnClickListener(this);
        btnExit.setOnClickListener(this);
        btnMute.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnRate.setOnClickListener(this);
        btnMoreApps.setOnClickListener(this);
        btnInfo.setOnClickListener(this);
        // The logo is wired to this listener only for the tap animation.
        findViewById(R.id.imgLogoTicTacToe).setOnClickListener(this);

        // The icon shows the stored sound setting at creation; the mute case in onClick flips it
        // afterwards.
        if (appHelper.isSoundEnabled(HomeActivity.this)) {
            btnMute.setBackgroundResource(R.drawable.ic_volume_up);
        } else {
            btnMute.setBackgroundResource(R.drawable.ic_volume_off);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Setting the field to null is what pending billing callbacks check to stop early.
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }

    }

    /**
     * Call when button to exit from the app is called.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the exit dialog, the same as the exit button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Null after sound was turned off or exit was confirmed, so nothing is paused then.
        if (musicPlayer != null) {
            musicPlayer.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Setup the media player.
        if (musicPlayer == null) {
            // Fetched again if the mute or exit path dropped the reference.
            musicPlayer = SoundManager.getInstance(this);
        }

        // Resume the music at the spot where we left off.
        musicPlayer.resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs before onResume, so the service is started before musicPlayer.resume is
        // called.
        if (appHelper.isSoundEnabled(HomeActivity.this)) {
            ensureMusicRunning();
        }
    }

    private void showExitDialog() {
        // Each call makes a new dialog and button pair, overwriting the previous fields.
        exitDialog = new Dialog(this, R.style.PauseDialog);
        exitDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_exit);

        exitDialog.setContentView(R.layout.custom_dialog_exit);

        exitYesButton = (Button) exitDialog.findViewById(R.id.btnExitYes);
        exitNoButton = (Button) exitDialog.findViewById(R.id.btnExitNo);

        // Both buttons are set visible 400 ms after this call, on the thread that called it.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                exitYesButton.setVisibility(View.VISIBLE);
                exitNoButton.setVisibility(View.VISIBLE);
            }
        }, 400);
        exitYesButton.setOnClickListener(this);
        exitNoButton.setOnClickListener(this);
        exitDialog.show();
        exitDialog.setCancelable(true);

    }

    /**
     * Ensure that the music service is running.
     */
    private void ensureMusicRunning() {
        boolean serviceRunning = false;
        // Looks for BackgroundSoundService among running services by class name; Integer.MAX_VALUE
        // asks for the whole list. On newer Android this call returns only the caller's own
        // services, which still covers this app's service.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
            if (services != null) {
                for (ActivityManager.RunningServiceInfo service : services) {
                    if (BackgroundSoundService.class.getName().equals(
                            service.service.getClassName())) {
                        serviceRunning = true;
                        break;
                    }
                }
            }
        }

        // The service is started and sound marked enabled only when no match was found, so
        // repeated calls do not start it twice.
        if (!serviceRunning) {
            appHelper.startSoundService(getApplicationContext());
            appHelper.setSoundEnabled(HomeActivity.this, true);
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    private BillingHelper.QueryInventoryFinishedListener inventoryListener = new BillingHelper.QueryInventoryFinishedListener() {
        // Runs after the query started from the setup callback and settles the ad state for this
        // launch from the current inventory: an owned remove-ads purchase means ads are removed,
        // no purchase means ads are shown.
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {

            // Have we been disposed of in the meantime? If so, quit.
            if (billingHelper == null) return;

            // Is it a failure?
            if (!result.isSuccess()) {
                showBillingError("Failed to query inventory: " + result, result.getResponse());
                return;
            }

            boolean hasRemoveAdsItem = false;
            // An owned remove-ads purchase is passed to consumePurchase and still counts as
            // removing ads for this launch.
            Purchase removeAdsItem = inventory.getPurchase("tictactoe_remove_ads");
            if (removeAdsItem != null) {
                consumePurchase(removeAdsItem);
                hasRemoveAdsItem = true;
            }

            String status = "user has " + (hasRemoveAdsItem ? "removed ads" : "not removed ads");
            // The flag is stored through the settings and read back on the next line, so the ad
            // decision uses the stored value.
            appHelper.setAdsRemoved(hasRemoveAdsItem, HomeActivity.this);

            if (!appHelper.hasAdsRemoved(HomeActivity.this)) {
                // Ads are initialised and both banners loaded only when ads are not removed; the
                // views exist because the layout was set in onCreate.
                MobileAds.initialize(HomeActivity.this, getString(R.string.banner_ad_unit_id));
                ((AdView) findViewById(R.id.adViewBottom)).loadAd(new AdRequest.Builder().build());
                ((AdView) findViewById(R.id.adViewTop)).loadAd(new AdRequest.Builder().build());
            }

        }

    };

    // callback for when a purchase is finished
    private BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {

        // Reached after onActivityResult hands the purchase result to the helper.
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            String message = "Purchase finished: " + result + ", purchase: " + purchase;

            if (billingHelper == null) return;

            if (!result.isSuccess()) {
                showBillingError("Error purchasing: " + result, result.getResponse());
                return;
            }


            // Every successful purchase is consumed first; only the remove-ads SKU then changes
            // the stored ad state and shows the thank-you toast.
            consumePurchase(purchase);
            if (purchase.getSku().equals("tictactoe_remove_ads")) {
                appHelper.setAdsRemoved(true, HomeActivity.this);
                Toast.makeText(HomeActivity.this, getResources().getString(R.string.thanks_purchase_remove_ads), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * @param purchase item bought
     * @return true if successful
     */
    private boolean consumePurchase(Purchase purchase) {

        // Both callers ignore the returned value.
        purchase.consume();

        return true;

    }

    /**
     * Every error is logged. Response code 7 gets the already-purchased toast, and any other code,
     * including -1, shows the raw message.
     */
    private void showBillingError(String errorMessage, int responseCode) {
        Log.e("TicTacToe", "**** TicTacToe Error: " + errorMessage);

        if (responseCode == 7) {
            // item already purchased
            Toast.makeText(this, "You have already purchased this item.", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "Error: " + errorMessage, Toast.LENGTH_LONG).show();
        }
    }




}
