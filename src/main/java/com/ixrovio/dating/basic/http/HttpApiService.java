/*
 * Declares the app's REST endpoints for Retrofit. Writes are form-encoded POSTs whose fields come
 * from a map. List reads are GETs that take query maps. Face comparison is a multipart POST of
 * prebuilt parts. HttpApiClient assembles the arguments for these calls.
 */
package com.ixrovio.dating.basic.http;

import com.ixrovio.dating.basic.model.BlockUsersResBean;
import com.ixrovio.dating.basic.model.FeedbackBean;
import com.ixrovio.dating.basic.model.PhotoCompRes;
import com.ixrovio.dating.basic.profiles.respanse.PrivateAccessRes;
import com.ixrovio.dating.basic.response.CanVerifyRes;
import com.ixrovio.library.model.LoginResBean;
import com.ixrovio.library.response.BaseRes;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface HttpApiService {
    @FormUrlEncoded @POST("app/profile/validate_email")
    Call<BaseRes>  validateEmail(@FieldMap Map<String, Object> params);

    @FormUrlEncoded @POST("app/profile/register")
    Call<LoginResBean> register(@FieldMap Map<String, Object> params);

    @FormUrlEncoded @POST("app/profile/feedback")
    Call<BaseRes> postFeedback(@FieldMap Map<String, Object> params);

    /**
     * feedbackId fills the {id} path segment and is URL-encoded by Retrofit.
     */
    @GET("app/feedback/{id}")
    Call<FeedbackBean> getFeedback(@Path("id") String feedbackId);

    @GET("app/contacts/get_blocked_list")
    Call<BlockUsersResBean> getBlockList(@QueryMap Map<String, Object> params);

    @GET("app/photo/get_request_my_access_list")
    Call<PrivateAccessRes> getRequestMyAccessList(@QueryMap Map<String, Object> params);

    @GET("app/photo/get_my_requested_access_list")
    Call<PrivateAccessRes> getMyRequestedAccessList(@QueryMap Map<String, Object> params);

    @FormUrlEncoded @POST("app/photo/share_private_photo")
    Call<BaseRes> sharePrivatePhoto(@FieldMap Map<String, Object> params);

    @FormUrlEncoded @POST("app/photo/delete_access_request")
    Call<BaseRes> deleteAccessRequest(@FieldMap Map<String, Object> params);

    @FormUrlEncoded @POST("app/profile/remove")
    Call<BaseRes> deleteAccount(@FieldMap Map<String, Object> params);

    @FormUrlEncoded @POST("app/profile/forgot_password")
    Call<BaseRes> forgetPassword(@FieldMap Map<String, Object> params);

    /**
     * A plain GET with no parameters; everything needed comes from the request path.
     */
    @GET("app/photo/can_verify")
    Call<CanVerifyRes> canVerify();


    /**
     * A List of prebuilt parts is sent part by part, so the two parts named "files" arrive as two
     * files under one field name.
     */
    @Multipart @POST("app/photo/face_compare")
    Call<PhotoCompRes> compPhoto(@Part List<MultipartBody.Part> params);
}
