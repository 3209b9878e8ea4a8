package com.ixrovio.dating.swipe.http;

import com.ixrovio.dating.swipe.model.SwipeInfoResBean;
import com.ixrovio.dating.swipe.model.SwipeListResBean;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.response.BaseRes;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * Static helpers returning unexecuted swipe calls from one shared service. A like is sent with
 * RestClient.likeProfile; a skipped card with dislike.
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

    public static Call<SwipeInfoResBean> getInfo() {
        return getClient().getInfo();
    }

    /**
     * Next cards for me, at most pageSize of them (a pageSize of 0 or less is left out).
     */
    public static Call<SwipeListResBean> getSwipeList(int pageSize) {
        Map<String, Object> params = new HashMap<>();
        if (pageSize > 0) params.put("page_size", pageSize);
        return getClient().getSwipeList(params);
    }

    /**
     * Skips the profile: it is not shown as a card again.
     */
    public static Call<BaseRes> dislike(long profileId) {
        Map<String, Object> params = new HashMap<>();
        params.put("profile_id", profileId);
        return getClient().dislike(params);
    }
}
