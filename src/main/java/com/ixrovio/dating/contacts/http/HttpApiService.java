/*
 * Declares the contacts endpoints for Retrofit. Four list reads turn their params map into the
 * query string, and one form-encoded delete sends its map as form fields.
 */
package com.ixrovio.dating.contacts.http;

import com.ixrovio.dating.contacts.model.LikesResBean;
import com.ixrovio.dating.contacts.model.VisitorResBean;
import com.ixrovio.library.response.BaseRes;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Retrofit endpoints of the contacts module; list endpoints take page_num and page_size as query
 * parameters when present.
 */
public interface HttpApiService {

    @GET("app/contacts/get_visitor_list")
    Call<VisitorResBean> getVisitorList(@QueryMap Map<String, Object> params);

    /**
     * The likes-me, my-likes and matched lists share LikesResBean, so callers read all three
     * responses the same way.
     */
    @GET("app/contacts/get_like_me_list")
    Call<LikesResBean> getLikeMeList(@QueryMap Map<String, Object> params);

    @GET("app/contacts/get_my_likes_list")
    Call<LikesResBean> getMyLikesList(@QueryMap Map<String, Object> params);

    @GET("app/contacts/get_matched_list")
    Call<LikesResBean> getMatchedList(@QueryMap Map<String, Object> params);

    /**
     * FormUrlEncoded is required for FieldMap; without it Retrofit rejects the method.
     */
    @FormUrlEncoded
    @POST("app/contacts/delete_visitor")
    Call<BaseRes> delVisitor(@FieldMap Map<String, Object> params);
}
