package com.ixrovio.library.app;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.greendao.helper.GlobalDBManager;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.model.SystemNoticeBean;
import com.ixrovio.library.selector.manager.SelectorManager;

/**
 * Base Application of the app: initialises the selectors, Fresco, the activity tracking and the
 * city database, and keeps the signed-in user's profile (persisted, so a restart stays signed in).
 */
public class BaseApp extends Application {

    /** ACache key (package-named cache) of my profile, stored as JSON. */
    private static final String CACHE_KEY_MY_PROFILE = "cache_my_profile";

    private static BaseApp mInstance;

    private Handler mHandler;
    private ProfileBean mMyProfile;
    private boolean mProfileLoaded;
    private SystemNoticeBean mSystemNoticeBean;
    private final Gson mGson = new Gson();

    public static BaseApp getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        mHandler = new Handler(Looper.getMainLooper());
        SelectorManager.getInstance().init(this);
        Fresco.initialize(this);
        registerActivityLifecycleCallbacks(new LifeCycleHandler());
        // installs the bundled city database in the background, for the region pickers
        GlobalDBManager.getInstance();
    }

    /**
     * @return a handler of the main thread
     */
    public Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    /**
     * @return the signed-in user's profile, or null when nobody is signed in
     */
    public synchronized ProfileBean getMyProfile() {
        if (!mProfileLoaded) {
            mProfileLoaded = true;
            String json = profileCache().getAsString(CACHE_KEY_MY_PROFILE);
            if (!TextUtils.isEmpty(json)) {
                try {
                    mMyProfile = mGson.fromJson(json, ProfileBean.class);
                } catch (JsonParseException e) {
                    mMyProfile = null;
                }
            }
        }
        return mMyProfile;
    }

    /**
     * Makes profile the signed-in user's profile and stores it.
     */
    public synchronized void cacheMyProfile(ProfileBean profile) {
        mProfileLoaded = true;
        mMyProfile = profile;
        if (profile == null) {
            profileCache().remove(CACHE_KEY_MY_PROFILE);
        } else {
            profileCache().put(CACHE_KEY_MY_PROFILE, mGson.toJson(profile));
        }
    }

    /**
     * Changes one field of my profile and stores it.
     *
     * @param key   JSON (snake_case) name of the field, e.g. "main_photo" or "gold"
     * @param value the new value as text
     */
    public synchronized void cacheMyProfile(String key, String value) {
        ProfileBean profile = getMyProfile();
        if (profile == null) {
            return;
        }
        profile.update(key, value);
        cacheMyProfile(profile);
    }

    /**
     * Forgets the signed-in user (sign out).
     */
    public synchronized void clearMyProfiles() {
        cacheMyProfile(null);
    }

    public SystemNoticeBean getSystemNoticeBean() {
        return mSystemNoticeBean;
    }

    public void setSystemNoticeBean(SystemNoticeBean systemNoticeBean) {
        mSystemNoticeBean = systemNoticeBean;
    }

    private ACache profileCache() {
        return ACache.get(this, getPackageName());
    }
}
