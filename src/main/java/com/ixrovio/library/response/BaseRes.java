package com.ixrovio.library.response;

import com.google.gson.annotations.SerializedName;

/**
 * Common part of every backend response. JSON: {@code {"code": int, "message": String, "res": ...}};
 * subclasses add the payload under {@code res}. {@link #CODE_SUCCESS} marks success, any other
 * code an error whose message may be shown. {@link #CODE_SESSION_INVALID} (20000) means the access
 * token was refused; OKHttpCallBack handles it itself, so callers show no message for it.
 */
public class BaseRes {
    public static final int CODE_SUCCESS = 200;
    public static final int CODE_SESSION_INVALID = 20000;
    /** Not sent by the backend: set by OKHttpCallBack when no response arrived. */
    public static final int CODE_NETWORK_ERROR = -1;

    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;

    public BaseRes() {
    }

    public BaseRes(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }
}
