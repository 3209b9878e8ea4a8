package com.ixrovio.library.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;

/**
 * The browse filter parts kept on the device (the rest lives in the profile's filter_* fields).
 * One per process, loaded from ACache key "cache_key_browse_filter" on first use and written back
 * by {@link #cache()}. sortBy: "create_at", "login_time" or "distance"; locationType: 1 anywhere,
 * 2 region, 3 near me (GPS, with gpsLat/gpsLon/gpsRegion); distanceIndex: index into the distance
 * options. sexuality, roles and bodyType are sums of selector keys. -1 means "not set" for the
 * numbers (heights are height selector keys).
 */
public class FilterBean {
    private static final String CACHE_KEY = "cache_key_browse_filter";
    private static FilterBean mInstance;

    public static synchronized FilterBean getInstance() {
        if (mInstance == null) {
            String json = ACache.get(BaseApp.getInstance()).getAsString(CACHE_KEY);
            mInstance = TextUtils.isEmpty(json) ? new FilterBean() : new Gson().fromJson(json, FilterBean.class);
        }
        return mInstance;
    }

    private FilterBean() {
        locationType = 1;
        distanceIndex = -1;
        sexuality = -1;
        roles = -1;
        bodyType = -1;
        minHeight = -1;
        maxHeight = -1;
    }

    /** Stores the current values on the device. */
    public void cache() {
        ACache.get(BaseApp.getInstance()).put(CACHE_KEY, new Gson().toJson(this));
    }

    /** Back to the defaults, also on the device (e.g. on sign-out). */
    public void clear() {
        ACache.get(BaseApp.getInstance()).remove(CACHE_KEY);
        synchronized (FilterBean.class) {
            mInstance = null;
        }
    }

    private String sortBy;
    private int locationType;
    private int distanceIndex;
    private String gpsLat;
    private String gpsLon;
    private String gpsRegion;
    private int sexuality;
    private int roles;
    private int bodyType;
    private int minHeight;
    private int maxHeight;

    public String getSortBy() {
        return sortBy;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public int getDistanceIndex() {
        return distanceIndex;
    }

    public void setDistanceIndex(int distanceIndex) {
        this.distanceIndex = distanceIndex;
    }

    public String getGpsLat() {
        return gpsLat;
    }

    public void setGpsLat(String gpsLat) {
        this.gpsLat = gpsLat;
    }

    public String getGpsLon() {
        return gpsLon;
    }

    public void setGpsLon(String gpsLon) {
        this.gpsLon = gpsLon;
    }

    public String getGpsRegion() {
        return gpsRegion;
    }

    public void setGpsRegion(String gpsRegion) {
        this.gpsRegion = gpsRegion;
    }

    public int getSexuality() {
        return sexuality;
    }

    public void setSexuality(int sexuality) {
        this.sexuality = sexuality;
    }

    public int getRoles() {
        return roles;
    }

    public void setRoles(int roles) {
        this.roles = roles;
    }

    public int getBodyType() {
        return bodyType;
    }

    public void setBodyType(int bodyType) {
        this.bodyType = bodyType;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }
}
