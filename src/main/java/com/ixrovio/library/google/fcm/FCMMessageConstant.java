package com.ixrovio.library.google.fcm;

/**
 * Shared keys and codes for push handling: the payload's JSON field names, numeric notice types
 * from 1000 to 1010 read from the type field, and bundle extra names. The two bundle extras reuse
 * the same strings as the senderID and type JSON keys.
 */
public interface FCMMessageConstant {

    String PUSH_NOTICE_BUNDLE_EXTRA = "push_notice_bundle_extra";
    String JSON_NAME_SENDER_ID = "senderID";
    String JSON_NAME_SENDER_NAME = "senderName";
    String JSON_NAME_TYPE = "type";
    String JSON_NAME_GENDER = "gender";

    int NOTICE_TYPE_MESSAGE_YOU = 1000;
    int NOTICE_TYPE_VISIT_YOU = 1001;
    int NOTICE_TYPE_INTEREST_DATE = 1002;
    int NOTICE_TYPE_MATCHED = 1003;
    int NOTICE_TYPE_MATCH_LIKE = 1004;
    int NOTICE_TYPE_MOMENT_INTERESTED = 1005;
    int NOTICE_TYPE_MOMENT_COMMENT = 1006;

    int TYPE_REQUEST_PRIVATE_PHOTO = 1007;// 请求私图
    int TYPE_SHARED_PRIVATE_PHOTO = 1008;// 私图通知
    int TYPE_AUTH_APPROVED = 1009;// 认证通知
    int TYPE_WINKED_YOU = 1010;


    String BUNDLE_EXTRA_MESSAGE_USER_ID = "senderID";
    String BUNDLE_EXTRA_MESSAGE_TYPE = "type";

}
