/*
 * Gathers app-wide constants in an interface, so every field is implicitly public static final.
 * They cover client labels, boolean flags, cache key names, a default token lifetime, the page
 * size and account status codes. Nothing here holds state; callers compare or store these values
 * directly.
 */
package com.ixrovio.library.constant;

public interface AppConstant {
    String DEVICE_ANDROID = "mobile";
    String CLIENT_TYPE_ANDROID = "Android";

    String CLIENT_TYPE_SYSTEM = "System";

    /**
     * Boolean flags exist in two forms, the strings "0"/"1" and the ints 0/1, so a value must be
     * compared with the form matching its type; the string "1" never equals the Integer 1.
     */
    String FALSE = "0";
    String TRUE = "1";

    int INT_FALSE = 0;
    int INT_TRUE = 1;

    //资源起始地址
    int RES_START_ADDR = 0x7F000000;

    String REMOVED_ACCOUNT_USERNAME = "Removed account";

    int SUPPORT_USER = -1; // dummy user ID of the support user

    String ACTION_POST = "post";

    int PAGE_SIZE = 15;

    int FILTER_TYPE_BASIC = 0;
    int FILTER_TYPE_ADVANCE = 1;

    //  ACache Key
    String CACHE_USER_NAME = "acache_user_name";
    String CACHE_PASS_WORD = "acache_pass_word";
    String CACHE_TASK_SCORES = "acache_task_scores";
    String CACHE_KEY_USERNAME = "cache_key_username";
    String CACHE_KEY_LIKES = "cache_key_likes";
    String CACHE_KEY_EGGS = "cache_key_eggs";
    String CACHE_KEY_SPARK = "cache_key_spark";
    String CACHE_KEY_WINKS = "cache_key_winks";
    String CACHE_KEY_RATE_LIKES = "cache_key_rate_likes";
    String CACHE_KEY_CONTACTS = "cache_key_contacts";
    String CACHE_KEY_BROWSE_FILTER = "cache_key_browse_filter";
    /**
     * Unlike its neighbours this key value is upper case, and keys are case-sensitive strings, so
     * it must be used exactly as declared.
     */
    String CACHE_KEY_RATE_MATCH = "CACHE_KEY_RATE_MATCH";
    String CACHE_KEY_SKIP_PHOTO = "cache_key_skip_photo";
    String CACHE_SCHEDULE_SKIP_PHOTO = "_skip_cache";
    String CACHE_SYSTEM_SETTINGS = "cache_system_settings";
    String CACHE_INVALID_PATTERN_ACHIEVE_MAX_TIME = "invalid_pattern_achieve_max_time";
    String CACHE_APP_RANDOM = "cache_app_random";
    String CACHE_APP_RANDOM_WRITTEN = "cache_app_random_written";
    String CACHE_APP_OLDER_RANDOM = "cache_app_older_random";

    String TOKEN_LOCAL_EXPIRATION_TIME = "local_token_expiration_time";
    /**
     * 30 * 60 * 1000 gives 1,800,000 milliseconds, that is 30 minutes.
     */
    long TOKEN_DEFAULT_EXPIRATION_TIME = 30 * 60 * 1000L;

    int TASK_TYPE_CHECK_IN = 1;

    String CACHE_CAN_RATE = "cache_can_rate";

    // account status:
    int ACCOUNT_STATUS_NORMAL = 0;
    int ACCOUNT_STATUS_REMOVED = 3;
}
