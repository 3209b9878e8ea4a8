package com.ixrovio.library.model;

import com.google.gson.annotations.SerializedName;

/**
 * A notice from the operators to show once in SystemNoticeDialog. JSON: {@code content}.
 */
public class SystemNoticeBean {
    @SerializedName("content")
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
