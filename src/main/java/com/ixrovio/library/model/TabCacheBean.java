package com.ixrovio.library.model;

import android.text.TextUtils;

import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;

/**
 * The main screen's last chosen tab (a TabMenuItem code), kept on the device under ACache key
 * "cache_key_current_tab" by {@link #cache()} so it can be shown again on the next start.
 */
public class TabCacheBean {
    private static final String CACHE_KEY = "cache_key_current_tab";
    private static TabCacheBean mInstance;

    private int currentTab;

    public static synchronized TabCacheBean getInstance() {
        if (mInstance == null) {
            mInstance = new TabCacheBean();
            String tab = ACache.get(BaseApp.getInstance()).getAsString(CACHE_KEY);
            if (!TextUtils.isEmpty(tab)) {
                mInstance.currentTab = Integer.parseInt(tab);
            }
        }
        return mInstance;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public TabCacheBean setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        return this;
    }

    public void cache() {
        ACache.get(BaseApp.getInstance()).put(CACHE_KEY, currentTab + "");
    }
}
