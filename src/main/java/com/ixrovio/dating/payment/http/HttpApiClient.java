package com.ixrovio.dating.payment.http;

import android.text.TextUtils;

import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.response.BaseRes;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * Static helpers for the payment endpoints.
 */
public class HttpApiClient {

    private static HttpApiService httpApiService;

    /**
     * Creates the service on first use and then returns the same instance.
     */
    public static HttpApiService getClient() {
        if (httpApiService == null) {
            synchronized (HttpApiService.class) {
                if (httpApiService == null) {
                    httpApiService = RestClient.createHttpService(HttpApiService.class, RestClient.builder);
                }
            }
        }
        return httpApiService;
    }

    /**
     * Asks the server to verify a Play subscription purchase; the purchase's original JSON goes
     * out as purchase_data. On success the server marks me gold.
     */
    public static Call<BaseRes> verifySubscription(String purchaseOriginalJson) {
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(purchaseOriginalJson)) params.put("purchase_data", purchaseOriginalJson);
        return getClient().verifySubscription(params);
    }
}
