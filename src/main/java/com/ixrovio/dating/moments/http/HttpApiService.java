/*
 * Declares the moments REST calls for Retrofit, and each method returns an unstarted Call whose
 * reply Gson fills into the named response bean. Form-url-encoded methods send their map as a form
 * body, and GET methods send it as the query string. A {id} path segment takes the moment id.
 */
package com.ixrovio.dating.moments.http;

import com.ixrovio.dating.moments.model.MomentResBean;
import com.ixrovio.dating.moments.model.MomentsResBean;
import com.ixrovio.dating.moments.model.NoticeResBean;
import com.ixrovio.dating.moments.res.MomentsOperRes;
import com.ixrovio.library.response.BaseRes;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * Retrofit endpoints of the moments module; {id} is the moment id.
 */
public interface HttpApiService {

    /**
     * Each map entry becomes one form field, so an empty map posts an empty form.
     */
    @FormUrlEncoded
    @POST("app/moments/post")
    Call<BaseRes> postMoment(@FieldMap Map<String, Object> params);

    @GET("app/moments/list")
    Call<MomentsResBean> getMomentsList(@QueryMap Map<String, Object> params);

    @GET("app/moments/{id}/get")
    Call<MomentResBean> getMomentById(@Path("id") String momentId);

    /**
     * Delete and revoke_vote send no body, so the moment id in the path is all the server
     * receives.
     */
    @POST("app/moments/{id}/delete")
    Call<BaseRes> deleteMoment(@Path("id") String momentId);

    @FormUrlEncoded
    @POST("app/moments/{id}/vote")
    Call<BaseRes> voteMoment(@Path("id") String momentId, @FieldMap Map<String, Object> params);

    @POST("app/moments/{id}/revoke_vote")
    Call<BaseRes> revokeMoment(@Path("id") String momentId);

    /**
     * Likes and comments decode into the same MomentsOperRes page type, whose totalCnt counts all
     * entries while res holds one page.
     */
    @GET("app/moments/{id}/votes")
    Call<MomentsOperRes> getVoteList(@Path("id") String momentId, @QueryMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("app/moments/{id}/comment")
    Call<BaseRes> commentMoment(@Path("id") String momentId, @FieldMap Map<String, Object> params);

    @GET("app/moments/{id}/comments")
    Call<MomentsOperRes> getCommentsList(@Path("id") String momentId, @QueryMap Map<String, Object> params);

    @GET("app/moments/get_notice_list")
    Call<NoticeResBean> getNoticeList(@QueryMap Map<String, Object> params);
}
