/*
 * Builds the request parameters for the visitor, like-me, my-likes and matched lists and for
 * deleting a visitor, and sends them through one HttpApiService. The service is created by
 * RestClient on first use and shared by every call.
 */
package com.ixrovio.dating.contacts.http;

import com.ixrovio.dating.contacts.model.LikesResBean;
import com.ixrovio.dating.contacts.model.VisitorResBean;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.response.BaseRes;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class HttpApiClient {

    private static HttpApiService httpApiService;

    /**
     * The outer null check skips locking once the service exists; the inner one stops two threads
     * that both saw null from creating two services.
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
     * 曾看过我用户列表
     *
     * @param pageNum 分页页码
     * @param pageSize 分页大小
     * @return call
     */
    public static Call<VisitorResBean> getVisitorList(int pageNum, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        // Values of 0 or below are left out, so getVisitorList(0, 15) sends only page_size and
        // type.
        if (pageNum > 0) {
            params.put("page_num", pageNum);
        }
        if (pageSize > 0) {
            params.put("page_size", pageSize);
        }
        // The type value selects the viewed-me list; getLikeMeList sends like_me in the same way.
        params.put("type", "viewed_me");
        return getClient().getVisitorList(params);
    }

    /**
     * 喜欢我列表
     *
     * @param pageNum 请求的页数
     * @param pageSize 每页的大小
     */
    public static Call<LikesResBean> getLikeMeList(int pageNum, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        // Unlike getVisitorList, 0 passes here: getLikeMeList(0, 15) sends page_num 0, and only -1
        // or below is left out.
        if (pageNum > -1) {
            params.put("page_num", pageNum);
        }
        if (pageSize > -1) {
            params.put("page_size", pageSize);
        }
        params.put("type", "like_me");
        return getClient().getLikeMeList(params);
    }

    /**
     * 我喜欢的列表
     *
     * @param pageNum 页面位置
     * @param pageSize 分页大小
     */
    public static Call<LikesResBean> getMyLikesList(int pageNum, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        if (pageNum > -1) {
            params.put("page_num", pageNum);
        }
        if (pageSize > -1) {
            params.put("page_size", pageSize);
        }
        // This and getMatchedList send no type entry, only the paging values.
        return getClient().getMyLikesList(params);
    }

    /**
     * matched用户列表
     *
     * @param pageNum 页面位置
     * @param pageSize 分页大小
     */
    public static Call<LikesResBean> getMatchedList(int pageNum, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        if (pageNum > -1) {
            params.put("page_num", pageNum);
        }
        if (pageSize > -1) {
            params.put("page_size", pageSize);
        }
        return getClient().getMatchedList(params);
    }

    /**
     * 删除visitor
     *
     * @param profileId profile id
     * @return call
     */
    public static Call<BaseRes> delVisitor(long profileId) {
        Map<String, Object> params = new HashMap<>();
        // A profileId of 0 or below leaves profile_id out, and the request is still sent.
        if (profileId > 0) {
            params.put("profile_id", profileId);
        }
        return getClient().delVisitor(params);
    }
}
