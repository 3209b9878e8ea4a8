/*
 * Declares shared field-name strings, grouped under the existing comments; ProfileField extends
 * this interface and inherits every one.
 */
package com.ixrovio.library.constant.field;

public interface AppField {

    /** common */
    String F_EMAIL = "email";
    String F_PROFILE_ID = "profile_id";
    String F_TOKEN = "token";
    String F_SORT_BY = "sort_by";
    String F_PAGE_NUM = "page_num";
    String F_PAGE_SIZE = "page_size";
    String F_QUERY="query";
    String F_RANDOM_STR="random_str";
    String F_SUPER_LUCK_ID = "super_luck_id";
    String F_TYPE = "type";
    String F_CONTENT = "content";
    String F_IS_TO_ME = "is_to_me";
    String F_CREATE_AT = "create_at";
    String F_TAG = "tag";
    String F_TOPIC = "topic";

    //  system
    String F_LOGIN_TIME = "login_time";
    String F_REGISTER_AT = "register_at";
    String F_DISTANCE = "distance";

    /**
     * Constant names do not always match their string values: these hold "from_id" and "to_id",
     * and F_IS_LIKES_ME holds "is_like_me", so a lookup by key must use the value, not the name.
     */
    String F_FROM_PROFILE_ID = "from_id";
    String F_TO_PROFILE_ID = "to_id";

    String F_BLOCKED_PROFILE_ID = "blocked_id";
    String F_LIKED_PROFILE_ID = "liked_id";
    String F_VISITED_PROFILE_ID = "visited_id";
    String F_MATCHED_PROFILE_ID = "matched_id";
    String F_IS_LIKES_ME = "is_like_me";

    String F_REPORT_PROFILE_ID = "report_id";
    String F_REASON = "reason";

    //  status:
    String F_PROFILE_STATUS = "profile_status";

}
