/*
 * Defines string keys for named extra values, each a distinct string, so two entries put into the
 * same container never overwrite each other. The interface only holds constants; the writer and
 * the reader must use the same constant for a value to be found.
 */
package com.ixrovio.library.constant;

public interface ExtraDataConstant {

    String EXTRA_USERNAME = "extra_username";
    String EXTRA_USER_SYSTEM_STATUS = "extra_user_system_status";
    /**
     * These two keys differ by one word in both name and value, "extra_is_block_by_me" against
     * "extra_is_blocked_by_me", so a value written under one is not found under the other.
     */
    String EXTRA_IS_BLOCK_BY_ME = "extra_is_block_by_me";
    String EXTRA_IS_BLOCKED_BY_ME = "extra_is_blocked_by_me";
    String EXTRA_GENDER = "extra_gender";
    String EXTRA_AGE = "extra_age";
    String EXTRA_IS_SHOW_BLOCK = "extra_is_show_block";
    String EXTRA_IS_SHOW_REFRESH = "extra_is_show_refresh";
    String EXTRA_IS_SHOW_DEL = "extra_is_show_del";
    String EXTRA_PAGE_TITLE = "extra_page_title";
    String EXTRA_IS_EXIT_APP = "extra_is_exit_app";
    String EXTRA_IS_PULL_DATA = "extra_is_pull_data";


    String EXTRA_CAN_FILTER = "extra_can_filter";
    String EXTRA_HIDE_PAGE_TITLE = "extra_hide_page_title";

    String EXTRA_TYPE = "extra_type";
    String EXTRA_ACTION = "extra_action";
    String EXTRA_MESSAGE_USER_BEAN = "extra_message_user_bean";

    String EXTRA_AD_INDEX = "extra_ad_index";

    String EXTRA_USER_ID = "extra_user_id";
    String EXTRA_PROFILE_BEAN = "extra_profile_bean";
    String EXTRA_IMAGE_RATIO = "extra_image_ratio";
    String EXTRA_OPEN_FROM = "extra_open_from";
    String EXTRA_DESC = "extra_desc";
    String EXTRA_MOMENT_BEAN = "extra_moment_bean";

    String EXTRA_USER_PHOTO = "extra_user_photo";
    String EXTRA_FEEDBACK_ID = "extra_feedback_id";
    String EXTRA_IMAGE_URL = "extra_image_url";
    String EXTRA_TARGET_URL = "extra_target_url";

    String EXTRA_IS_SHOW_ANYWHERE = "extra_is_show_anywhere";
    String EXTRA_IS_SHOW_ADVANCE = "extra_is_show_advance";

    String EXTRA_TARGET_MENU_ITEM = "extra_target_menu_item";
    String EXTRA_IS_START_BY_ME = "extra_is_start_by_me";

    String EXTRA_ATTR_ROLE = "extra_attr_role";

    String EXTRA_LOCATION_BEAN = "extra_location_bean";

    String EXTRA_MAX_LENGTH = "extra_max_length";
    String EXTRA_TARGET_ID = "extra_target_id";
    String EXTRA_BOTTLE_BEAN = "extra_bottle_bean";
    String EXTRA_DATE_BEAN = "extra_date_bean";

    /**
     * This value lacks the "extra_" prefix the other keys carry, so it cannot be inferred from the
     * naming pattern.
     */
    String EXTRA_OPEN_LOCK_FROM_TRANSFER = "open_validate_lock_from_transfer";

    String EXTRA_HIDE_TOPIC = "extra_hide_topic";
    String EXTRA_IS_FILTER_REGION = "extra_is_filter_region";

    String EXTRA_ERROR_CODE = "extra_error_code";

    String EXTRA_IS_SHOW_ALL_OPTIONS = "extra_is_show_all_options";
    String EXTRA_IS_REFRESH = "extra_is_refresh";

    /**
     * The constant is named for a topic, but its key string is "extra_tag".
     */
    String EXTRA_TOPIC = "extra_tag";
    String EXTRA_FILTER_BY = "extra_filter_by";
    String EXTRA_CONTAINER_BACKGROUND = "extra_container_background";
    String EXTRA_PROFILE_FIELD = "extra_profile_field";
    String EXTRA_TARGET_TAB = "extra_target_tab";
    String EXTRA_ACCOUNT_STATUS = "extra_account_status";

}
