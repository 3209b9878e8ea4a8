/*
 * Decides when to ask the user for a rating and shows either the app's RateUsDialog or the Play
 * in-app review flow. The state lives in an ACache named after the package. It holds a server
 * value stored by getCanRate, a per-version marker written when the user taps yes, and
 * timestamp-and-count records that throttle prompts per key. doRateUs with a FragmentManager
 * checks isShowRateUs and then the throttle before showing the dialog. doRateUs with an Activity
 * checks only its own throttle key before requesting the Play review.
 */
package com.ixrovio.library.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.ixrovio.library.R;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.dialog.RateUsDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.response.GetCanRateRes;
import com.ixrovio.library.selector.SelectorBase;

import retrofit2.Call;

public class RateUsUtils {
    public static final String VISIBLE_TYPE_VIEWED = "viewed_me";
    public static final String VISIBLE_TYPE_LIKE = "like_me";
    /**
     * These type values are passed to doRateUs and tested against the cached server value through
     * SelectorBase.isContains.
     */
    public final static int RATE_TYPE_SAFE = 1;
    public final static int RATE_TYPE_RISK = 2;
    private static final String CACHE_KEY_FOR_TOAST_RATE = "cache_key_for_toast_rate";
    private static final String CACHE_KEY_RATE_TIME_APP_STORE = "cache_key_rate_time_app_store";
    public static final String CACHE_KEY_RATE_TIME = "cache_key_rate_time";
    //rate 的循环间隔内允许的最大次数
    private static final int MAX_TIME_FOR_RATE_IN_LIMIT = 2;

    /**
     * Only a successful response writes the cache. On failure, the value from an earlier fetch
     * stays in use.
     */
    public static void getCanRate() {
        RestClient.getCanRate().enqueue(new OKHttpCallBack<GetCanRateRes>() {
            @Override
            public void onSuccess(Call<GetCanRateRes> call, GetCanRateRes response) {
                // Stores the number as text, for example "3", which isShowRateUs reads back with
                // Integer.parseInt.
                ACache.get(BaseApp.getInstance(), PackageUtils.getPackageName()).put("cache_can_rate", response.getRes() + "");
            }
        });
    }

    public static void openPlayStore(Activity context) {
        Uri uri = Uri.parse(ViewUtils.getString(R.string.url_google_play_app, BaseApp.getInstance().getPackageName()));
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * Records are stored as "<millis>_<count>". An empty record writes "T_1" and returns true. A
     * call inside the window raises the count, to 2 and then 3, and the count of 3 returns false.
     * A call after the window resets the record to 1. Each call rewrites the timestamp, so the
     * window is measured from the latest call. A refused call is still counted, so call this only
     * right before showing a prompt.
     */
    public static boolean canShowRateInLimitTime(String key) {
        ACache cache = ACache.get(BaseApp.getInstance(), PackageUtils.getPackageName());
        String rateTime = cache.getAsString(key);
        boolean canRate = true;
        if (TextUtils.isEmpty(rateTime)) {
            cache.put(key, System.currentTimeMillis() + "_1");
        } else {
            String[] split = rateTime.split("_");
            long lastRateTime = Long.parseLong(split[0]);
            int rateTimes = Integer.parseInt(split[1]);
            // The resource value is in hours and is converted to milliseconds for the comparison
            // below.
            int maxRateUsInLimitTime = ViewUtils.getInteger(R.integer.app_rate_max_time_limit);
            if (System.currentTimeMillis() - lastRateTime < maxRateUsInLimitTime * 60 * 60 * 1000) {
                rateTimes += 1;
                cache.put(key, System.currentTimeMillis() + "_" + rateTimes);
                canRate = rateTimes > MAX_TIME_FOR_RATE_IN_LIMIT ? false : true;
            } else {
                cache.put(key, System.currentTimeMillis() + "_1");
            }
        }
        return canRate;
    }

    public static void doRateUs(FragmentManager fm, RateUsDialog.OnClickListener clickListener) {
        doRateUs(fm, RATE_TYPE_SAFE, clickListener);
    }

    public static void doRateUs(FragmentManager fm, int type, RateUsDialog.OnClickListener clickListener) {
        doRateUs(fm, -1, -1, false, type, clickListener);
    }

    public static void doRateUs(FragmentManager fm, int titleRes, int tipsRes, boolean showFree, int type, RateUsDialog.OnClickListener clickListener) {
        // Showing a DialogFragment after state is saved would fail on commit, so that case returns
        // early. These checks run before the throttle so that a refused type does not use up a
        // count.
        if (!isShowRateUs(type) || fm.isDestroyed() || fm.isStateSaved()) {
            return;
        }
        if (!canShowRateInLimitTime(CACHE_KEY_RATE_TIME)) return;
        RateUsDialog dialog = RateUsDialog.newInstance(titleRes, tipsRes, showFree);
        dialog.setListener(getRateUsListener(clickListener));
        dialog.show(fm, "RateUsDialog");
    }

    /**
     * Wraps the caller's listener, which may be null, so that a yes tap records the version marker
     * before the caller is notified.
     */
    public static RateUsDialog.OnClickListener getRateUsListener(RateUsDialog.OnClickListener clickListener) {
        return new RateUsDialog.OnClickListener() {
            @Override
            public void onShow() {
                if (clickListener != null) clickListener.onShow();
            }

            @Override
            public void onYesClick() {
                // The marker includes the version code, so after an app update it no longer
                // matches and isShowRateUs can allow the prompt again.
                ACache.get(BaseApp.getInstance(), PackageUtils.getPackageName()).put(CACHE_KEY_FOR_TOAST_RATE, "VC_" + PackageUtils.getVersionCode());
                if (clickListener != null) clickListener.onYesClick();
            }

            @Override
            public void onCancelClick() {
                if (clickListener != null) clickListener.onCancelClick();
            }

            @Override
            public void onDismiss() {
                if (clickListener != null) clickListener.onDismiss();
            }
        };
    }


    public static boolean isShowRateUs(int type) {
        ACache cache = ACache.get(BaseApp.getInstance(), PackageUtils.getPackageName());
        boolean isShow = false;
        String canRate = cache.getAsString("cache_can_rate");
        // Defaults to 1, the value of RATE_TYPE_SAFE, when getCanRate has not yet stored a server
        // value.
        int showType = 1;
        if (!TextUtils.isEmpty(canRate)) {
            showType = Integer.parseInt(canRate);
        }
        isShow = SelectorBase.isContains(showType, type);

        // 当前版本已经评价过则不再显示
        String haveRated = cache.getAsString(CACHE_KEY_FOR_TOAST_RATE);
        if (!TextUtils.isEmpty(haveRated) && haveRated.equals("VC_" + PackageUtils.getVersionCode())) {
            isShow = false;
        }
        return isShow;
    }

    /**
     * Uses its own throttle key, so dialog prompts and Play review requests are counted
     * separately. If the review request fails, nothing further happens.
     */
    public static void doRateUs(Activity context) {
        if (!canShowRateInLimitTime(CACHE_KEY_RATE_TIME_APP_STORE)) return;
        ReviewManager manager = ReviewManagerFactory.create(context);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // launchReviewFlow needs the ReviewInfo from the successful request, which is why
                // it runs inside the completion listener.
                Task<Void> flow = manager.launchReviewFlow(context, task.getResult());
                flow.addOnCompleteListener(result -> {
                });
            }
        });
    }
}
