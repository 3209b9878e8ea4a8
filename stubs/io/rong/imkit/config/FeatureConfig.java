// Stand-in for the RongCloud IMKit SDK: feature settings (the portrait loader).
package io.rong.imkit.config;

import io.rong.imkit.GlideKitImageEngine;
import io.rong.imkit.KitImageEngine;

public class FeatureConfig {

    private KitImageEngine mKitImageEngine = new GlideKitImageEngine();

    /**
     * null is ignored.
     */
    public void setKitImageEngine(KitImageEngine engine) {
        if (engine != null) {
            mKitImageEngine = engine;
        }
    }

    public KitImageEngine getKitImageEngine() {
        return mKitImageEngine;
    }
}
