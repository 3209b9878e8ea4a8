package com.ixrovio.dating.payment.manager;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Subscription tiers the app sells: group keys ("sku_1m", "sku_3m", "sku_6m", "sku_12m") mapped to
 * Google Play product ids, plus the group selected when the payment page opens. Filled once by the
 * Application.
 */
public class PaymentConfig {
    private static volatile PaymentConfig mInstance;

    private final Map<String, String> mSkuMap = new LinkedHashMap<>();
    private String mDefaultSku = "";

    private PaymentConfig() {
    }

    public static PaymentConfig getInstance() {
        if (mInstance == null) {
            synchronized (PaymentConfig.class) {
                if (mInstance == null) {
                    mInstance = new PaymentConfig();
                }
            }
        }
        return mInstance;
    }

    /**
     * Removes every tier and the default selection.
     */
    public synchronized void clear() {
        mSkuMap.clear();
        mDefaultSku = "";
    }

    /**
     * Maps a group key to a Play product id. An empty product id removes the group.
     */
    public synchronized void put(String groupKey, String sku) {
        if (TextUtils.isEmpty(sku)) {
            mSkuMap.remove(groupKey);
        } else {
            mSkuMap.put(groupKey, sku);
        }
    }

    /**
     * A copy of the group key to product id map, in the order the tiers were put.
     */
    public synchronized Map<String, String> getSkuMap() {
        return new LinkedHashMap<>(mSkuMap);
    }

    public synchronized void setDefaultSku(String groupKey) {
        mDefaultSku = groupKey == null ? "" : groupKey;
    }

    /**
     * The group key selected first on the payment page; never null ("" when unset).
     */
    public synchronized String getDefaultSku() {
        return mDefaultSku;
    }
}
