package com.ixrovio.library.response;

import java.util.Map;

/**
 * The backend's system settings (get_system_settings). JSON: BaseRes fields plus {@code res}, a
 * flat object of setting name to text value, e.g. {@code {"version": "3"}}.
 */
public class GetSystemSettingsRes extends BaseRes {
    private Map<String, String> res;

    public Map<String, String> getRes() {
        return res;
    }

    public void setRes(Map<String, String> res) {
        this.res = res;
    }
}
