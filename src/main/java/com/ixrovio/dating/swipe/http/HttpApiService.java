/*
 * Declares the swipe module's Retrofit endpoints: two GET calls whose map entries become query
 * parameters, and one POST whose map entries are sent as form fields. That is why the POST is
 * marked FormUrlEncoded alongside its FieldMap.
 */
package com.ixrovio.dating.swipe.http;

import com.ixrovio.dating.swipe.model.SwipeInfoResBean;
import com.ixrovio.dating.swipe.model.SwipeListResBean;
import com.ixrovio.library.response.BaseRes;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Retrofit endpoints of the swipe module; paths are relative to the base URL.
 */
public interface HttpApiService {

    @GET("app/swipe/get_info")
    Call<SwipeInfoResBean> getInfo();

    @GET("app/swipe/get_list")
    Call<SwipeListResBean> getSwipeList(@QueryMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("app/swipe/dislike")
    Call<BaseRes> dislike(@FieldMap Map<String, Object> params);
}
