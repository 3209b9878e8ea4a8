/*
 * Declares the Retrofit endpoints of the app's HTTP API, each method returning a Call that the
 * caller executes or enqueues. Form-encoded POSTs take their fields from a map, so callers supply
 * the parameter names and values. GET methods take query maps or a path id. Paths without a
 * leading slash resolve against the client's base URL, and response bodies are converted into the
 * named response classes by the client's converter.
 */
package com.ixrovio.library.http;

import com.ixrovio.library.model.LoginResBean;
import com.ixrovio.library.model.MatchResBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.response.GetCanRateRes;
import com.ixrovio.library.response.GetPhotosRes;
import com.ixrovio.library.response.GetProfileRes;
import com.ixrovio.library.response.GetSystemSettingsRes;
import com.ixrovio.library.response.NoticeResBean;
import com.ixrovio.library.response.PostPhotoRes;
import com.ixrovio.library.response.UnreadMsgRes;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface ApiService {

    @FormUrlEncoded
    @POST("app/profile/update_email")
    public Call<BaseRes> updateEmail(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("app/profile/login")
    public Call<LoginResBean> login(@FieldMap Map<String, Object> params);

    /**
     * Sends a POST with no parameters, so the server has only the request headers to identify the
     * user.
     */
    @POST("app/profile/logout")
    public Call<BaseRes> logout();

    /**
     * The id is a String here but a long in getProfilesDetails; both are substituted into the {id}
     * path segment.
     */
    @GET("app/profile/{id}/get_basic")
    public Call<GetProfileRes> getProfilesBasic(@Path("id") String id);

    /**
     * Combines the path id with query parameters taken from the map.
     */
    @GET("app/profile/{id}/get_details")
    public Call<GetProfileRes> getProfilesDetails(@Path("id") long id, @QueryMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("app/photo/set_main_photo")
    public Call<BaseRes> setMainPhoto(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("app/profile/update")
    public Call<BaseRes> updateProfiles(@FieldMap Map<String, Object> params);

    @GET("app/photo/get_photos")
    public Call<GetPhotosRes> getPhotoList(@QueryMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("app/photo/delete_photo")
    public Call<BaseRes> deletePicture(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("app/photo/request_private_photo")
    public Call<BaseRes> postPrivatePhotoRequest(@FieldMap Map<String, Object> params);

    @GET("app/message/get_unread_msg")
    public Call<UnreadMsgRes> getUnreadMsg();

    @FormUrlEncoded
    @POST("app/profile/like")
    public Call<MatchResBean> likeProfile(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("app/swipe/unmatch")
    public Call<BaseRes> unmatched(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("app/profile/block")
    public Call<BaseRes> blockUser(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("app/profile/unblock")
    public Call<BaseRes> unblock(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("app/profile/unlike")
    public Call<BaseRes> unlikeProfile(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("app/profile/report")
    public Call<BaseRes> reportUser(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("app/wink/do")
    public Call<BaseRes> doWink(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("app/push/refresh_token")
    Call<BaseRes> refreshToken(@FieldMap Map<String, Object> params);

    @GET("app/profile/get_notice")
    Call<NoticeResBean> getNotice();

    @POST("app/profile/read_notice")
    Call<BaseRes> readNotice();

    /**
     * Photo content is sent as form field values in the map rather than as a multipart body.
     */
    @FormUrlEncoded
    @POST("app/photo/upload_photo")
    Call<PostPhotoRes> uploadPhoto(@FieldMap Map<String, Object> params);

    @GET("app/profile/get_system_settings")
    Call<GetSystemSettingsRes> getSystemSettings();

    @GET("app/profile/can_rate")
    Call<GetCanRateRes> canRate();

    @FormUrlEncoded
    @POST("/api/app/profile/add_visible")
    Call<BaseRes> addVisible(@FieldMap Map<String,Object> params);

    /**
     * Like logout and readNotice, this is a bodiless POST with no parameters.
     */
    @POST("app/profile/do_rate")
    Call<BaseRes> doRate();
}
