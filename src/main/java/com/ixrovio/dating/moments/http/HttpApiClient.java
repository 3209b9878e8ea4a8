/*
 * Wraps the moments HTTP service, turning each request's arguments into a map of optional
 * parameters and returning a Retrofit Call that the caller still has to enqueue or execute. Every
 * method goes through getClient(), which builds one shared service the first time it is needed.
 * Text parameters are only added when they are neither null nor empty, and paging values only when
 * they are greater than -1. A tag of "-1" or "0" counts as no tag. This lets callers pass "" or -1
 * to leave a parameter out of the request.
 */
package com.ixrovio.dating.moments.http;

import android.text.TextUtils;

import com.ixrovio.dating.moments.model.MomentResBean;
import com.ixrovio.dating.moments.model.MomentsResBean;
import com.ixrovio.dating.moments.model.NoticeResBean;
import com.ixrovio.dating.moments.res.MomentsOperRes;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.response.BaseRes;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class HttpApiClient {

    /**
     * Volatile so that a thread reading this field outside the lock sees a fully built service,
     * which the double-checked locking in getClient() depends on.
     */
    private static volatile HttpApiService httpApiService;

    public static HttpApiService getClient() {
        if (httpApiService == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating a service.
            synchronized (HttpApiService.class) {
                if (httpApiService == null) {
                    httpApiService = RestClient.createHttpService(HttpApiService.class, RestClient.builder);
                }
            }
        }
        return httpApiService;
    }

    /**
     * Blank content, images or topic are left out of the map, so postMoment("hi", "", "t", "0")
     * sends only content=hi and topic=t.
     */
    public static Call<BaseRes> postMoment(String content, String images, String topic, String tag) {
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(content)) {
            params.put("content", content);
        }
        if (!TextUtils.isEmpty(images)) {
            params.put("images", images);
        }
        if (!TextUtils.isEmpty(topic)) {
            params.put("topic", topic);
        }
        // "-1" and "0" are handled like an empty tag, so no tag key is sent for them.
        if (!TextUtils.isEmpty(tag) && !tag.equals("-1") && !tag.equals("0")) {
            params.put("tag", tag);
        }
        return getClient().postMoment(params);
    }

    /**
     * Passes empty topic and tag, so neither key appears in the request.
     */
    public static Call<BaseRes> postMoment(String content, String images) {
        return postMoment(content, images, "", "");
    }

    /**
     * Any pageNum or pageSize of -1 or less leaves its key out, while 0 is still sent. For example
     * ("12", "", "", "-1", "", 1, 3) gives profile_id=12, page_num=1 and page_size=3, with no
     * filter_gender and no tag.
     */
    public static Call<MomentsResBean> getMomentsList(String profileId, String filterGender,
                                                      String topic, String tag, String query, int pageNum, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        if (pageNum > -1) {
            params.put("page_num", pageNum);
        }
        if (pageSize > -1) {
            params.put("page_size", pageSize);
        }
        if (!TextUtils.isEmpty(filterGender)) {
            params.put("filter_gender", filterGender);
        }
        if (!TextUtils.isEmpty(profileId)) {
            params.put("profile_id", profileId);
        }
        if (!TextUtils.isEmpty(topic)) {
            params.put("topic", topic);
        }
        if (!TextUtils.isEmpty(tag) && !tag.equals("-1") && !tag.equals("0")) {
            params.put("tag", tag);
        }
        if (!TextUtils.isEmpty(query)) {
            params.put("query", query);
        }
        return getClient().getMomentsList(params);
    }

    /**
     * Same as the full overload with no topic or tag.
     */
    public static Call<MomentsResBean> getMomentsList(String profileId, String filterGender,
                                                      String query, int pageNum, int pageSize) {
        return getMomentsList(profileId, filterGender, "", "", query, pageNum, pageSize);
    }

    /**
     * Same as the full overload with no topic, tag or query.
     */
    public static Call<MomentsResBean> getMomentsList(String profileId, String filterGender,
                                                      int pageNum, int pageSize) {
        return getMomentsList(profileId, filterGender, "", "", "", pageNum, pageSize);
    }

    public static Call<MomentResBean> getMomentById(String momentId) {
        return getClient().getMomentById(momentId);
    }

    public static Call<BaseRes> deleteMoment(String momentId) {
        return getClient().deleteMoment(momentId);
    }

    /**
     * The moment id is passed apart from the map. When momentOwnerId is blank, the service is
     * called with an empty map.
     */
    public static Call<BaseRes> voteMoment(String momentId, String momentOwnerId) {
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(momentOwnerId)) {
            params.put("moment_owner_id", momentOwnerId);
        }
        return getClient().voteMoment(momentId, params);
    }

    public static Call<BaseRes> revokeMoment(String momentId) {
        return getClient().revokeMoment(momentId);
    }

    /**
     * Follows the same paging rule as getMomentsList: values below 0 are left out.
     */
    public static Call<MomentsOperRes> getVoteList(String momentId, int pageNum, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        if (pageNum > -1) {
            params.put("page_num", pageNum);
        }
        if (pageSize > -1) {
            params.put("page_size", pageSize);
        }
        return getClient().getVoteList(momentId, params);
    }

    /**
     * A blank comment still builds the call, just without a comments key.
     */
    public static Call<BaseRes> commentMoment(String momentId, String comments, String momentOwnerId) {
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(comments)) {
            params.put("comments", comments);
        }
        if (!TextUtils.isEmpty(momentOwnerId)) {
            params.put("moment_owner_id", momentOwnerId);
        }
        return getClient().commentMoment(momentId, params);
    }

    public static Call<MomentsOperRes> getCommentsList(String momentId, int pageNum, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        if (pageNum > -1) {
            params.put("page_num", pageNum);
        }
        if (pageSize > -1) {
            params.put("page_size", pageSize);
        }
        return getClient().getCommentsList(momentId, params);
    }

    /**
     * Only paging parameters are sent, so with (-1, -1) the map is empty.
     */
    public static Call<NoticeResBean> getNoticeList(int pageNum, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        if (pageNum > -1) {
            params.put("page_num", pageNum);
        }
        if (pageSize > -1) {
            params.put("page_size", pageSize);
        }
        return getClient().getNoticeList(params);
    }
}
