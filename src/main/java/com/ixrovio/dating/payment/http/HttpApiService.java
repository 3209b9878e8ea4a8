/*
 * Declares the single payment call for Retrofit: verifySubscription posts its map as a form body
 * and yields an unstarted Call of BaseRes.
 */
package com.ixrovio.dating.payment.http;

import com.ixrovio.library.response.BaseRes;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Retrofit endpoints of the payment module.
 */
public interface HttpApiService {

    @FormUrlEncoded
    @POST("app/payment/verify_subscription")
    Call<BaseRes> verifySubscription(@FieldMap Map<String, Object> params);
}
