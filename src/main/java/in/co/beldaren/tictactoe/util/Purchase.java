package in.co.beldaren.tictactoe.util;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase, built from the store's purchase JSON (its signature is checked by BillingHelper).
 */
public class Purchase {

    private final String originalJson;
    private final String packageName;
    private final String sku;
    private final String token;

    Purchase(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        this.originalJson = json;
        this.packageName = o.optString("packageName");
        this.sku = o.optString("productId");
        this.token = o.optString("purchaseToken");
    }

    /**
     * @return the purchased item's SKU
     */
    public String getSku() {
        return sku;
    }

    /**
     * Asks the store to consume this purchase, after which the item is no longer owned.
     */
    public void consume() {
        InAppBillingService.consumePurchase(BillingHelper.API_VERSION, packageName, token);
    }

    @Override
    public String toString() {
        return "Purchase(sku " + sku + "): " + originalJson;
    }
}
