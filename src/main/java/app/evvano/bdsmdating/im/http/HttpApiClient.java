/*
 * Lazily builds a single Retrofit HttpApiService through RestClient and exposes two calls:
 * fetching the IM token and asking whether the user may message a profile.
 */
package app.evvano.bdsmdating.im.http;

import android.text.TextUtils;

import app.evvano.bdsmdating.im.response.CanMessageResBean;
import app.evvano.bdsmdating.im.response.IMTokenRes;

import com.ixrovio.library.http.RestClient;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class HttpApiClient {

    private static volatile HttpApiService httpApiService;

    /**
     * Double-checked lazy initialisation. The volatile field lets other threads see the service
     * only once it is fully built, and the lock on RestClient.class makes sure only one instance
     * is created.
     */
    public static HttpApiService getClient() {
        if (httpApiService == null) {
            synchronized (RestClient.class) {
                if (httpApiService == null) {
                    httpApiService = RestClient.createHttpService(HttpApiService.class, RestClient.builder);
                }
            }
        }
        return httpApiService;
    }

    public static Call<IMTokenRes> getIMToken() {
        return getClient().getRCToken();
    }

    public static Call<CanMessageResBean> canMessage(String toProfileId) {
        Map<String, Object> params = new HashMap<>();
        // A null or empty id leaves out profile_id entirely instead of sending an empty value.
        if (!TextUtils.isEmpty(toProfileId)) {
            params.put("profile_id", toProfileId);
        }
        return getClient().canMessage(params);
    }

}
