package com.ixrovio.dating.payment.manager;

import java.util.Map;

/**
 * Entry point of the billing set-up shared by the payment page and the background purchase checks.
 */
public class BillingManager {

    /**
     * The tiers on sale: group keys "sku_1m", "sku_3m", "sku_6m", "sku_12m" mapped to Play product
     * ids. A tier that was not configured is absent from the map.
     */
    public static Map<String, String> initSkuList() {
        return PaymentConfig.getInstance().getSkuMap();
    }
}
