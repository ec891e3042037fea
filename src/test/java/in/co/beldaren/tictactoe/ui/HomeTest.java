/*
 * Checks the home screen's buttons, the mute setting and the billing start-up under Robolectric,
 * against the stubbed billing service whose owned items are kept in a static map. idle(0) after
 * launch runs the posted billing callbacks before anything is asserted.
 */
package in.co.beldaren.tictactoe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;

import in.co.beldaren.tictactoe.Host;
import in.co.beldaren.tictactoe.R;
import in.co.beldaren.tictactoe.core.BackgroundSoundService;
import in.co.beldaren.tictactoe.core.GameSettings;
import in.co.beldaren.tictactoe.util.BillingHelper;
import in.co.beldaren.tictactoe.util.BillingResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends Host {

    static boolean adLoaded(Activity screen, int id) {
        // An ad view counts as loaded once its private request field is set.
        return ReflectionHelpers.getField(screen.findViewById(id), "request") != null;
    }

    @After
    public void storeOwnsNothing() {
        // The stub's owned items are static, so they are cleared after each test to keep one
        // test's purchase from the next.
        ReflectionHelpers.<Map<?, ?>>getStaticField(InAppBillingService.class, "OWNED").clear();
    }

    @Test
    public void playNowOpensTheModeMenu() {
        Activity home = launch();
        click(home, R.id.btnPlayNow);
        assertEquals(OptionActivity.class.getName(), started(home));
        // Opening the mode menu finishes the home screen.
        assertTrue(home.isFinishing());
    }

    @Test
    public void shareRateAndMoreAppsOpenTheirLinks() {
        Activity home = launch();
        click(home, R.id.btnShare);
        // Share goes through a chooser that wraps the text intent.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("tic tac toe game"));
        click(home, R.id.btnRate);
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().startsWith("market://details?id="));
        click(home, R.id.btnMoreApps);
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().contains("/store/apps/dev?id="));
    }

    @Test
    public void infoShowsTheAboutDialog() {
        Activity home = launch();
        click(home, R.id.btnInfo);
        Dialog about = dialog();
        assertEquals("Tic Tac Toe", GameTest.text(about, R.id.tvAlertRound));
        assertEquals("Version 1.0", GameTest.text(about, R.id.tvAlertMessage));
        click(about, R.id.btnAlertOk);
        assertFalse(about.isShowing());
    }

    @Test
    public void exitAndBackAskFirst() {
        Activity home = launch();
        click(home, R.id.btnExit);
        click(dialog(), R.id.btnExitNo);
        assertFalse(dialog().isShowing());
        assertFalse(home.isFinishing());
        back(home);
        click(dialog(), R.id.btnExitYes);
        // Confirming the exit stops the background sound service.
        assertEquals(BackgroundSoundService.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void muteIsSavedAcrossStartsWithItsIcon() {
        Activity home = launch();
        click(home, R.id.btnMute);
        assertFalse(GameSettings.getInstance().isSoundEnabled(home));
        assertEquals(R.drawable.ic_volume_off,
                shadowOf(home.findViewById(R.id.btnMute).getBackground()).getCreatedFromResId());
        // A second launch in the same test reads the saved setting, and the icon stays off.
        home = launch();
        assertEquals(R.drawable.ic_volume_off,
                shadowOf(home.findViewById(R.id.btnMute).getBackground()).getCreatedFromResId());
        click(home, R.id.btnMute);
        assertTrue(GameSettings.getInstance().isSoundEnabled(home));
        // launch drains every service start it causes, so this start comes from unmuting.
        assertNotNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void startUpFindsNothingOwnedLoadsAdsAndRemoveAdsIsRefused() {
        Activity home = launch();
        idle(0);
        assertFalse(GameSettings.getInstance().hasAdsRemoved(home));
        assertTrue(adLoaded(home, R.id.adViewTop) && adLoaded(home, R.id.adViewBottom));
        click(home, R.id.btnRemoveAds);
        // The store refuses with code 6, launchPurchaseFlow keeps that code with "Unable to buy
        // item", and BillingResult.toString appends the code.
        assertEquals("Error: Error purchasing: Unable to buy item (response: 6)", ShadowToast.getTextOfLatestToast());
        assertFalse(GameSettings.getInstance().hasAdsRemoved(home));
    }

    @Test
    public void anOwnedItemIsAnsweredWithSevenAndItsUnsignedPurchaseIsRefused() {
        InAppBillingService.own(app().getPackageName(), "tictactoe_remove_ads");
        Activity home = launch();
        idle(0);
        // The owned item comes without a signature, so verify fails and the query reports -1003;
        // the app then loads no top ad.
        assertEquals("Error: Failed to query inventory: Signature verification failed (response: -1003)",
                ShadowToast.getTextOfLatestToast());
        assertFalse(adLoaded(home, R.id.adViewTop));
        click(home, R.id.btnRemoveAds);
        // The click is answered as already purchased even though the query failed.
        assertEquals("You have already purchased this item.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void billingHelperRunsOneAsyncOperationAtATimeAndIsSilentAfterDispose() throws Exception {
        Activity home = launch();
        idle(0);
        // Nothing is owned here, so the query succeeds without any signature check on this key.
        BillingHelper helper = new BillingHelper(home, "key");
        List<BillingResult> results = new ArrayList<>();
        helper.queryInventoryAsync((result, inventory) -> results.add(result));
        // The posted query has not run yet, so a purchase started now throws.
        assertThrows(BillingHelper.AsyncOperationInProgressException.class, () -> helper.launchPurchaseFlow(
                home, "tictactoe_remove_ads", 1001, (result, purchase) -> results.add(result), ""));
        idle(0);
        assertTrue(results.get(0).isSuccess());
        helper.launchPurchaseFlow(home, "tictactoe_remove_ads", 1001, (result, purchase) -> results.add(result), "");
        // After idle the query has ended; the refused purchase reports the store's 6
        // synchronously.
        assertEquals(6, results.get(1).getResponse());
        // The refusal left no pending listener, so the result is not taken.
        assertFalse(helper.handleActivityResult(1001, Activity.RESULT_OK, null));
        helper.queryInventoryAsync((result, inventory) -> results.add(result));
        // dispose comes before the posted query runs, so its listener is never called and only 2
        // results are recorded.
        helper.dispose();
        idle(0);
        assertEquals(2, results.size());
        // The refused purchase started no screen.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
