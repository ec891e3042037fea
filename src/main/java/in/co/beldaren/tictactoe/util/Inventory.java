package in.co.beldaren.tictactoe.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The items owned, by SKU.
 */
public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<>();

    /**
     * @param sku the item's SKU
     * @return the purchase of that item, or null when it is not owned
     */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
