/*
 * Stand-in for the store's in-app billing service. It answers unpaid:
 * it sells nothing, takes no payment, cannot sign, and keeps its state
 * in static, process-wide memory.
 */
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * In-app billing API 3, type "inapp": buy requests are refused, owned items come unsigned.
 */
public final class InAppBillingService {

    /** Bundle and purchase-screen result keys (only a real store gives a BUY_INTENT). */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String BUY_INTENT = "BUY_INTENT";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    /** Owned items: purchase token to purchase JSON. */
    private static final Map<String, String> OWNED = new HashMap<>();

    /**
     * @return 0 when in-app billing API 3 of type "inapp" is asked for, else 3 (unavailable)
     */
    public static int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
    }

    /**
     * @return RESPONSE_CODE 0 with the package's owned items' data and (empty) signature lists
     */
    public static synchronized Bundle getPurchases(int apiVersion, String packageName, String type) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (Map.Entry<String, String> e : OWNED.entrySet()) {
            if (e.getKey().startsWith(token(packageName, ""))) {
                data.add(e.getValue());
                signatures.add("");
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt(RESPONSE_CODE, 0);
        bundle.putStringArrayList(INAPP_PURCHASE_DATA_LIST, data);
        bundle.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, signatures);
        return bundle;
    }

    /**
     * @return RESPONSE_CODE 7 (already owned) for an owned item, otherwise 6 (error):
     * the stand-in sells nothing and never gives a BUY_INTENT
     */
    public static synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku,
                                                   String type, String developerPayload) {
        Bundle bundle = new Bundle();
        bundle.putInt(RESPONSE_CODE, OWNED.containsKey(token(packageName, sku)) ? 7 : 6);
        return bundle;
    }

    /**
     * Forgets the owned item with this token.
     *
     * @return 0 when forgotten, 8 (not owned) when no such item is owned
     */
    public static synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        boolean ours = purchaseToken != null && purchaseToken.startsWith(token(packageName, ""));
        return ours && OWNED.remove(purchaseToken) != null ? 0 : 8;
    }

    /**
     * Makes the store own an item. Only a test's own call may use it.
     */
    public static synchronized void own(String packageName, String sku) {
        OWNED.put(token(packageName, sku), "{\"packageName\":" + JSONObject.quote(packageName)
                + ",\"productId\":" + JSONObject.quote(sku)
                + ",\"purchaseToken\":" + JSONObject.quote(token(packageName, sku)) + "}");
    }

    private static String token(String packageName, String sku) {
        return "standin:" + packageName + ":" + sku;
    }
}
