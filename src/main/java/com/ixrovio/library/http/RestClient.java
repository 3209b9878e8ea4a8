package com.ixrovio.library.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixrovio.library.constant.HttpConstant;
import com.ixrovio.library.model.LoginResBean;
import com.ixrovio.library.model.MatchResBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.response.GetCanRateRes;
import com.ixrovio.library.response.GetPhotosRes;
import com.ixrovio.library.response.GetProfileRes;
import com.ixrovio.library.response.GetSystemSettingsRes;
import com.ixrovio.library.response.NoticeResBean;
import com.ixrovio.library.response.UnreadMsgRes;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's REST client. {@link #builder} is the Retrofit setup every module builds its service
 * from (Gson bodies; every request gets the app's headers from HttpUtils.makeHead). The base URL is
 * the system property "backend.url" when set (read once, when this class loads), else
 * HttpConstant.BASE_URL. The static calls below wrap the library's ApiService; request field names
 * are those of AppField/ProfileField.
 */
public class RestClient {

    public static Retrofit.Builder builder = new Retrofit.Builder()
            .baseUrl(System.getProperty("backend.url", HttpConstant.BASE_URL))
            .addConverterFactory(GsonConverterFactory.create())
            // Answers go to the main thread, as Retrofit does by itself only on Dalvik.
            .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
            .client(new OkHttpClient.Builder()
                    .addInterceptor(chain -> chain.proceed(HttpUtils.makeHead(chain).build()))
                    .build());

    private static ApiService mApiService;

    public static <T> T createHttpService(Class<T> service, Retrofit.Builder builder) {
        return builder.build().create(service);
    }

    private static synchronized ApiService api() {
        if (mApiService == null) {
            mApiService = createHttpService(ApiService.class, builder);
        }
        return mApiService;
    }

    private static Map<String, Object> params(String key, Object value) {
        Map<String, Object> params = new HashMap<>();
        params.put(key, value);
        return params;
    }

    /** Signs in; the answer carries the profile with its access token. */
    public static Call<LoginResBean> login(String email, String password) {
        Map<String, Object> params = params("email", email);
        params.put("password", password);
        return api().login(params);
    }

    public static Call<BaseRes> logout() {
        return api().logout();
    }

    public static Call<GetSystemSettingsRes> getSystemSettings() {
        return api().getSystemSettings();
    }

    /** Name, main photo and the other basic fields of a member. */
    public static Call<GetProfileRes> getProfilesBasic(String id) {
        return api().getProfilesBasic(id);
    }

    /** A member's full profile; viewing another member's profile records a visit. */
    public static Call<GetProfileRes> getProfilesDetails(long id) {
        return getProfilesDetails(id, "");
    }

    /**
     * @param openFrom the list the profile was opened from ("like_me", "viewed_me"), sent as
     *                 "open_from" when not empty
     */
    public static Call<GetProfileRes> getProfilesDetails(long id, String openFrom) {
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(openFrom)) {
            params.put("open_from", openFrom);
        }
        return api().getProfilesDetails(id, params);
    }

    /** Changes fields of the signed-in user's profile, keyed by ProfileField names. */
    public static Call<BaseRes> updateProfiles(Map<String, Object> params) {
        return api().updateProfiles(params);
    }

    public static Call<BaseRes> updateProfiles(String key, String value) {
        return api().updateProfiles(params(key, value));
    }

    public static Call<GetPhotosRes> getPhotoList(long profileId) {
        return api().getPhotoList(params("profile_id", profileId));
    }

    /** Makes the photo at {@code imageUrl} the signed-in user's main photo. */
    public static Call<BaseRes> setMainPhoto(String imageUrl) {
        return api().setMainPhoto(params("main_photo", imageUrl));
    }

    public static Call<BaseRes> deletePicture(String storageKey) {
        return api().deletePicture(params("storage_key", storageKey));
    }

    /** Asks the member {@code profileId} for access to their private photos. */
    public static Call<BaseRes> postPrivatePhotoRequest(long profileId) {
        return api().postPrivatePhotoRequest(params("profile_id", profileId));
    }

    public static Call<UnreadMsgRes> getUnreadMsg() {
        return api().getUnreadMsg();
    }

    public static Call<MatchResBean> likeProfile(long id) {
        return api().likeProfile(params("liked_id", id));
    }

    /** Takes back the signed-in user's like of member {@code id}. */
    public static Call<BaseRes> unlikeProfile(long id) {
        return unlikeProfile(id, false);
    }

    /**
     * @param shouldDislike true to remove member {@code id}'s like of the signed-in user instead
     *                      (deleting a row of the likes-me list); sent as "is_like_me" 1
     */
    public static Call<BaseRes> unlikeProfile(long id, boolean shouldDislike) {
        Map<String, Object> params = params("liked_id", id);
        params.put("is_like_me", shouldDislike ? 1 : 0);
        return api().unlikeProfile(params);
    }

    public static Call<BaseRes> unmatched(long id) {
        return api().unmatched(params("matched_id", id));
    }

    public static Call<BaseRes> blockUser(long id) {
        return api().blockUser(params("blocked_id", id));
    }

    public static Call<BaseRes> unblock(long id) {
        return api().unblock(params("blocked_id", id));
    }

    /** Reports member {@code userId} for the report_reason selector key {@code reason}. */
    public static Call<BaseRes> reportUser(String userId, String reason) {
        Map<String, Object> params = params("report_id", userId);
        params.put("reason", reason);
        return api().reportUser(params);
    }

    /**
     * Sends the wink phrase {@code winkKey} (a wink selector key) to member {@code toId}; the
     * sender pays {@code cost} points unless gold.
     */
    public static Call<BaseRes> doWink(String toId, String winkKey, int type, int cost) {
        Map<String, Object> params = params("to_id", toId);
        params.put("content", winkKey);
        params.put("type", type);
        params.put("cost", cost);
        return api().doWink(params);
    }

    /** Stores the device's push token for the signed-in user. */
    public static Call<BaseRes> refreshToken(String token) {
        return api().refreshToken(params("token", token));
    }

    public static Call<NoticeResBean> getNotice() {
        return api().getNotice();
    }

    /** Marks the system notice as read. */
    public static Call<BaseRes> readNotice() {
        return api().readNotice();
    }

    public static Call<GetCanRateRes> getCanRate() {
        return api().canRate();
    }

    public static Call<BaseRes> doRate() {
        return api().doRate();
    }

    /** Unlocks one hidden row of the given contacts list type for a non-gold user. */
    public static Call<BaseRes> addVisible(String type) {
        return api().addVisible(params("type", type));
    }
}
