package com.ixrovio.library.route;

import java.util.ArrayList;
import java.util.List;

/**
 * Names of the pages that show the upgrade (gold) prompt to users without gold. The app fills
 * the list at start.
 */
public class UpgradePageM {

    private static UpgradePageM mInstance;

    private final List<String> mPages = new ArrayList<>();

    public static UpgradePageM getInstance() {
        if (mInstance == null) {
            synchronized (UpgradePageM.class) {
                if (mInstance == null) {
                    mInstance = new UpgradePageM();
                }
            }
        }
        return mInstance;
    }

    private UpgradePageM() {
    }

    /**
     * @return the live list of page names; changes to it take effect at once
     */
    public List<String> getCacheDate() {
        return mPages;
    }

    /**
     * @return whether the page with this name shows the upgrade prompt
     */
    public boolean isShowUpgrade(String pageName) {
        return pageName != null && mPages.contains(pageName);
    }
}
