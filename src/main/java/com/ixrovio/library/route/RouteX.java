package com.ixrovio.library.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixrovio.library.app.BaseFragment;

/**
 * Opens pages by route name. Activities:
 * {@code make(context).build(name).with(bundle).flags(f).navigation()}. Fragments:
 * {@code make(fm).build(name, fromName).with(bundle).navigation(containerId, ft[, allowStateLoss])}
 * adds the fragment (tagged with its route name) or shows it again, and hides the page fromName.
 */
public class RouteX {

    private static RouteX mInstance;

    public static RouteX getInstance() {
        if (mInstance == null) {
            synchronized (RouteX.class) {
                if (mInstance == null) {
                    mInstance = new RouteX();
                }
            }
        }
        return mInstance;
    }

    private RouteX() {
    }

    /**
     * Starts a navigation from a context (for activities).
     */
    public Navigator make(Context context) {
        return new Navigator(context, null);
    }

    /**
     * Starts a navigation inside a fragment manager (for fragments).
     */
    public Navigator make(FragmentManager fragmentManager) {
        return new Navigator(null, fragmentManager);
    }

    /**
     * One navigation being built.
     */
    public static class Navigator {
        private final Context mContext;
        private final FragmentManager mFragmentManager;
        private String mRouteName;
        private String mFromName;
        private Bundle mBundle;
        private int mFlags;

        Navigator(Context context, FragmentManager fragmentManager) {
            mContext = context;
            mFragmentManager = fragmentManager;
        }

        public Navigator build(String routeName) {
            mRouteName = routeName;
            return this;
        }

        /**
         * @param fromName route name of the fragment now shown, hidden when routeName is shown
         */
        public Navigator build(String routeName, String fromName) {
            mRouteName = routeName;
            mFromName = fromName;
            return this;
        }

        public Navigator with(Bundle bundle) {
            mBundle = bundle;
            return this;
        }

        public Navigator flags(int flags) {
            mFlags |= flags;
            return this;
        }

        /**
         * Opens the route: starts an activity, or shows a dialog fragment when the route is a
         * DialogFragment and the context is a FragmentActivity.
         *
         * @return whether something was opened
         */
        public boolean navigation() {
            Plugin.RouteInfo info = Plugin.getInstance().findRoute(mRouteName);
            if (info == null || mContext == null) {
                return false;
            }
            Class<?> cls = info.loadClass();
            if (cls == null) {
                return false;
            }
            if (Activity.class.isAssignableFrom(cls)) {
                Intent intent = new Intent(mContext, cls);
                if (mBundle != null) {
                    intent.putExtras(mBundle);
                }
                int flags = mFlags;
                if (!(mContext instanceof Activity)) {
                    flags |= Intent.FLAG_ACTIVITY_NEW_TASK;
                }
                if (flags != 0) {
                    intent.addFlags(flags);
                }
                mContext.startActivity(intent);
                return true;
            }
            if (DialogFragment.class.isAssignableFrom(cls) && mContext instanceof FragmentActivity) {
                Object dialog = RouteM.get(mRouteName);
                if (dialog instanceof DialogFragment) {
                    ((DialogFragment) dialog).setArguments(mBundle);
                    ((DialogFragment) dialog).show(((FragmentActivity) mContext).getSupportFragmentManager(), mRouteName);
                    return true;
                }
            }
            return false;
        }

        /**
         * Shows the fragment of the route in containerId and commits ft.
         */
        public Fragment navigation(int containerId, FragmentTransaction ft) {
            return navigation(containerId, ft, false);
        }

        /**
         * Shows the fragment of the route in containerId: an added fragment with the route name as
         * tag is shown again (and given the bundle through {@link BaseFragment#invalidate}),
         * otherwise a new one is added. The fragment of fromName is hidden. Commits ft.
         *
         * @param allowStateLoss commit even when the state was already saved
         * @return the fragment shown, or null when the route has no fragment
         */
        public Fragment navigation(int containerId, FragmentTransaction ft, boolean allowStateLoss) {
            if (mFragmentManager == null || ft == null || mRouteName == null) {
                return null;
            }
            Fragment fragment = mFragmentManager.findFragmentByTag(mRouteName);
            if (fragment == null) {
                Object created = RouteM.get(mRouteName);
                if (!(created instanceof Fragment)) {
                    return null;
                }
                fragment = (Fragment) created;
                if (mBundle != null) {
                    fragment.setArguments(mBundle);
                }
                ft.add(containerId, fragment, mRouteName);
            } else {
                if (mBundle != null && fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).invalidate(mBundle);
                }
                ft.show(fragment);
            }
            if (mFromName != null && !mFromName.equals(mRouteName)) {
                Fragment from = mFragmentManager.findFragmentByTag(mFromName);
                if (from != null) {
                    ft.hide(from);
                }
            }
            if (allowStateLoss || mFragmentManager.isStateSaved()) {
                ft.commitAllowingStateLoss();
            } else {
                ft.commit();
            }
            return fragment;
        }
    }
}
