/*
 * A static facade over the Retrofit HttpApiService. Each method turns its arguments, or stored
 * registration and profile state, into a parameter map or multipart parts. It returns a Retrofit
 * Call that has not been executed, and the caller runs it. Optional values are added only when
 * set, so the server sees a missing key rather than an empty string or a zero. Every method shares
 * the single service instance that getClient creates lazily.
 */
package com.ixrovio.dating.basic.http;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixrovio.dating.basic.model.BlockUsersResBean;
import com.ixrovio.dating.basic.model.FeedbackBean;
import com.ixrovio.dating.basic.model.PhotoCompRes;
import com.ixrovio.dating.basic.profiles.respanse.PrivateAccessRes;
import com.ixrovio.dating.basic.response.CanVerifyRes;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.model.LoginResBean;
import com.ixrovio.library.model.RegisterBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.utils.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

public class HttpApiClient {
    /**
     * volatile so the double-checked locking in getClient hands other threads a fully built
     * service.
     */
    private static volatile HttpApiService httpApiService = null;

    /**
     * Builds the service once from RestClient's shared builder. The second null check inside the
     * lock stops two threads that both saw null from each creating an instance.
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
     * An empty or null email sends a form with no email field at all.
     */
    public static Call<BaseRes> validateEmail(String email) {
        Map<String, Object> params = new HashMap<>();

        if (!TextUtils.isEmpty(email)) params.put("email", email);

        return getClient().validateEmail(params);
    }

    /**
     * Reads the shared RegisterBean filled during sign-up and returns null if there is none, so
     * callers must null-check before enqueueing. Strings are sent only when non-empty and numbers
     * only when positive. For example, age 0 and gender 0 leave out the age and gender keys.
     * Several keys are renamed on the way, such as nickname to name.
     */
    public static Call<LoginResBean> register() {
        RegisterBean registerBean = RegisterBean.getInstance();
        if (null == registerBean) return null;
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(registerBean.getRandomStr())) params.put("random_str", registerBean.getRandomStr());
        if (!TextUtils.isEmpty(registerBean.getNickname()))
            params.put("name", registerBean.getNickname());
        if (registerBean.getAge() > 0) params.put("age", registerBean.getAge());
        if (!TextUtils.isEmpty(registerBean.getBirthday()))
            params.put("birthday", registerBean.getBirthday());
        if (registerBean.getGender() > 0) params.put("gender", registerBean.getGender());
        if (!TextUtils.isEmpty(registerBean.getFilterGender()))
            params.put("filter_gender", registerBean.getFilterGender());

        // Country and region codes are sent as strings under geo_name_id keys. The city goes under
        // city_geo_name_id as a numeric id.
        if (!TextUtils.isEmpty(registerBean.getCountryCode()))
            params.put("country_geo_name_id", registerBean.getCountryCode());
        if (!TextUtils.isEmpty(registerBean.getCountryName()))
            params.put("country_name", registerBean.getCountryName());
        if (!TextUtils.isEmpty(registerBean.getRegionCode()))
            params.put("state_geo_name_id", registerBean.getRegionCode());
        if (!TextUtils.isEmpty(registerBean.getRegionName()))
            params.put("state_name", registerBean.getRegionName());
        if (0 < registerBean.getCityId())
            params.put("city_geo_name_id", registerBean.getCityId());
        if (!TextUtils.isEmpty(registerBean.getCityName()))
            params.put("city_name", registerBean.getCityName());

        if (!TextUtils.isEmpty(registerBean.getLatitude()))
            params.put("latitude", registerBean.getLatitude());
        if (!TextUtils.isEmpty(registerBean.getLongitude()))
            params.put("longitude", registerBean.getLongitude());
        // The GPS flag is sent only when positive, so a flag of 0 means the key is absent, not
        // sent as 0.
        if (0 < registerBean.getIsLocationByGps())
            params.put("is_location_from_gps", registerBean.getIsLocationByGps());

        if (0 < registerBean.getSexuality()) params.put("sexuality", registerBean.getSexuality());

        if (0 < registerBean.getRole()) params.put("role", registerBean.getRole());
        if (!TextUtils.isEmpty(registerBean.getEmail())) params.put("email", registerBean.getEmail());
        if (!TextUtils.isEmpty(registerBean.getPassword())) params.put("password", registerBean.getPassword());

        if (!TextUtils.isEmpty(registerBean.getMusic())) params.put("music", registerBean.getMusic());
        if (!TextUtils.isEmpty(registerBean.getMovies())) params.put("movies", registerBean.getMovies());
        if (!TextUtils.isEmpty(registerBean.getSports())) params.put("sports", registerBean.getSports());
        if (!TextUtils.isEmpty(registerBean.getFoodAndDrink())) params.put("food_and_drink", registerBean.getFoodAndDrink());
        if (!TextUtils.isEmpty(registerBean.getPersonality())) params.put("personality", registerBean.getPersonality());
        if (!TextUtils.isEmpty(registerBean.getMainPhoto())) params.put("main_photo", registerBean.getMainPhoto());

        if (!TextUtils.isEmpty(registerBean.getReligion()))
            params.put("religion", registerBean.getReligion());
        if (!TextUtils.isEmpty(registerBean.getReligionIntroduce()))
            params.put("religion_introduce", registerBean.getReligionIntroduce());
        if (!TextUtils.isEmpty(registerBean.getReligionServiceCycle()))
            params.put("religion_service_cycle", registerBean.getReligionServiceCycle());
        if (!TextUtils.isEmpty(registerBean.getReligionBranch()))
            params.put("religion_branch", registerBean.getReligionBranch());

        if (!TextUtils.isEmpty(registerBean.getIntroduce())) params.put("introduce", registerBean.getIntroduce());

        if (0 < registerBean.getOccupation()) params.put("occupation", registerBean.getOccupation());

        // These two fields are always attached, whatever the bean holds. time_zone is the device's
        // default zone ID, such as "Asia/Shanghai".
        params.put("use_proxy", NetworkUtil.isVpnConnected() ? "1" : "0");//是否使用vpn（1 使用 0 未使用）
        params.put("time_zone", TimeZone.getDefault().getID());//当前时区
        if (!TextUtils.isEmpty(registerBean.getGpsRegion())) params.put("gps_region", registerBean.getGpsRegion());//GPS定位的地理位置region
        // getSimCountryIso gives the SIM's ISO country code in lowercase, such as "us", or an
        // empty string when none is available. In that case register_at is left out.
        TelephonyManager telephonyManager = ((TelephonyManager) BaseApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE));
        String simCountryIso = telephonyManager.getSimCountryIso();
        if(!TextUtils.isEmpty(simCountryIso)) params.put("register_at", simCountryIso);

        return getClient().register(params);
    }

    public static Call<BaseRes> postFeedback(String content, String images) {
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(content)) params.put("content", content);
        // images travels as one string, so any joining of several image references must happen
        // before this call.
        if (!TextUtils.isEmpty(images)) params.put("images", images);
        return getClient().postFeedback(params);
    }

    public static Call<FeedbackBean> getFeedback(String feedbackId) {
        // The id goes into the request path, not into a parameter map.
        return getClient().getFeedback(feedbackId);
    }

    /**
     * Paging values are sent when they are zero or above, so -1 means "leave out". For example,
     * (0, 20) sends page_num=0 and page_size=20, while (-1, -1) sends an empty query.
     */
    public static Call<BlockUsersResBean> getBlockList(int page, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        if (page > -1) params.put("page_num", page);
        if (pageSize > -1) params.put("page_size", pageSize);
        return getClient().getBlockList(params);
    }

    /**
     * Follows the same paging rule as getBlockList. This method and the next each hit one of the
     * two private-photo access list endpoints.
     */
    public static Call<PrivateAccessRes> getRequestMyAccessList(int page, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        if (page > -1) params.put("page_num", page);
        if (pageSize > -1) params.put("page_size", pageSize);
        return getClient().getRequestMyAccessList(params);
    }

    public static Call<PrivateAccessRes> getMyRequestedAccessList(int page, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        if (page > -1) params.put("page_num", page);
        if (pageSize > -1) params.put("page_size", pageSize);
        return getClient().getMyRequestedAccessList(params);
    }

    public static Call<BaseRes> sharePrivatePhoto(String fromId) {
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(fromId)) params.put("from_id", fromId);
        return getClient().sharePrivatePhoto(params);
    }

    /**
     * Calls the delete_access_request endpoint with the same optional from_id field as
     * sharePrivatePhoto.
     */
    public static Call<BaseRes> deletePrivateAccess(String fromId) {
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(fromId)) params.put("from_id", fromId);
        return getClient().deleteAccessRequest(params);
    }

    /**
     * The password field is filled from the stored profile's random string, not from user input.
     * getMyProfile must therefore return a profile when this runs. The reason is optional.
     */
    public static Call<BaseRes> deleteAccount(String reason) {
        Map<String, Object> params = new HashMap<>();
        params.put("password", BaseApp.getInstance().getMyProfile().getRandomStr());
        if (!TextUtils.isEmpty(reason)) params.put("reason", reason);
        return getClient().deleteAccount(params);
    }

    public static Call<BaseRes> forgetPassword(String email) {
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(email)) params.put("email", email);
        return getClient().forgetPassword(params);
    }

    public static Call<CanVerifyRes> canVerify() {
        return getClient().canVerify();
    }

    /**
     * Sends both files under the same "files" part name, photoFile first and then upFile. If
     * either file is missing on disk, it returns null instead of a Call, so callers must
     * null-check.
     */
    public static Call<PhotoCompRes> compPhoto(File photoFile, File upFile) {

        if (photoFile.exists() && upFile.exists()) {

            List<MultipartBody.Part> parts = new ArrayList<>();

            parts.add(createFilePart("files", photoFile));
            parts.add(createFilePart("files", upFile));
            return getClient().compPhoto(parts);
        } else {
            return null;
        }
    }

    /**
     * Wraps a file as a multipart form-data part. The part's filename is the file's own name, and
     * its body is read from the file under the declared media type.
     */
    public static MultipartBody.Part createFilePart(String key, File file) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/otcet-stream"), file);
        return MultipartBody.Part.createFormData(key, file.getName(), requestBody);
    }
}
