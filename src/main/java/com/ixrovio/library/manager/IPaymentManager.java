package com.ixrovio.library.manager;

import android.content.Context;

/**
 * The payment module, reached through {@code RouteM.get("PaymentManagerImp")}.
 */
public interface IPaymentManager {

    /**
     * Finds purchases that were paid but not yet consumed/acknowledged and finishes them.
     */
    void checkNotConsumePurchase(Context context);

    /**
     * Sends purchases kept locally (not yet verified by the server) for verification.
     */
    void checkLocalPurchase(Context context);
}
