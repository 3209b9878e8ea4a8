// Stand-in for the RongCloud IMKit SDK: user names and portraits, from the app's provider and cache.
package io.rong.imkit.userinfo;

import io.rong.imlib.model.UserInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the known users. An unknown user is asked once from the app's provider; a null answer
 * means the app will call RongIM.refreshUserInfoCache later.
 */
public class RongUserInfoManager {

    private static final RongUserInfoManager sInstance = new RongUserInfoManager();

    private final Map<String, UserInfo> mUserInfos = new ConcurrentHashMap<>();
    private final Set<String> mRequested = new HashSet<>();
    private final List<Runnable> mListeners = new CopyOnWriteArrayList<>();
    private UserDataProvider.UserInfoProvider mProvider;
    private boolean mCacheUserInfo;

    public static RongUserInfoManager getInstance() {
        return sInstance;
    }

    public void setUserInfoProvider(UserDataProvider.UserInfoProvider provider, boolean isCacheUserInfo) {
        mProvider = provider;
        mCacheUserInfo = isCacheUserInfo;
    }

    /**
     * The user's info, or null while it is not known yet.
     */
    public UserInfo getUserInfo(String userId) {
        if (userId == null) {
            return null;
        }
        UserInfo userInfo = mUserInfos.get(userId);
        if (userInfo != null || mProvider == null) {
            return userInfo;
        }
        synchronized (mRequested) {
            if (mCacheUserInfo && !mRequested.add(userId)) {
                return null;
            }
        }
        userInfo = mProvider.getUserInfo(userId);
        if (userInfo != null && mCacheUserInfo) {
            mUserInfos.put(userId, userInfo);
        }
        return userInfo;
    }

    /**
     * Stores the info and tells the screens that show users.
     */
    public void refreshUserInfoCache(UserInfo userInfo) {
        if (userInfo == null || userInfo.getUserId() == null) {
            return;
        }
        mUserInfos.put(userInfo.getUserId(), userInfo);
        for (Runnable listener : mListeners) {
            listener.run();
        }
    }

    public void addUserInfoListener(Runnable listener) {
        mListeners.add(listener);
    }

    public void removeUserInfoListener(Runnable listener) {
        mListeners.remove(listener);
    }

    /**
     * Holds the provider type the app implements.
     */
    public static class UserDataProvider {

        public interface UserInfoProvider {
            UserInfo getUserInfo(String userId);
        }
    }
}
