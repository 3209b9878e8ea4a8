/*
 * Extends the shared swipe-card screen with a limit on free rounds for users who are not gold. On
 * creation it fetches swipe info, which updates the cached profile's gold flag and the
 * potential-match count on screen. Each time the card status becomes 258, it tries the one-time
 * rate prompt and raises a per-user round counter kept in ACache for a day. When cards load,
 * onDataLoaded reads that counter. Below two rounds every user is treated as gold; after that, a
 * non-gold user with cards gets a tips panel and a countdown to a stored deadline.
 */
package app.garvatix.bdsmdating.swipe.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.garvatix.bdsmdating.R;

import com.ixrovio.dating.swipe.fragment.SwipeFragment;
import com.ixrovio.dating.swipe.http.HttpApiClient;
import com.ixrovio.dating.swipe.model.SwipeInfoResBean;
import com.ixrovio.dating.swipe.widget.CardLayout;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.constant.TabMenuItem;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.FilterBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.TabSwitchEvent;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.RateUsUtils;
import com.ixrovio.library.utils.StringUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.List;

import retrofit2.Call;

@Layout(layout = "fragment_swipe")
public class SwipeFragmentApp extends SwipeFragment implements CardLayout.OnLoadDataListener {

    /**
     * Base name of the per-user cache; the profile id is appended, so each account keeps its own
     * round count and deadline.
     */
    private static final String ACACH_KEY_SWIPE = "acach_key_swipe";// swipe cache name
    private static final String ACACH_KEY_SWIPE_ROUND = "acach_key_swipe_round";// record swipe rounds
    private static final String ACACH_KEY_SWIPE_CUT_DOWN = "acach_key_swipe_cut_down";// record cut down time
    /**
     * Number of rounds treated as free: onDataLoaded counts rounds 0 and 1 as gold whatever the
     * profile says.
     */
    private static final int TOTAL_FREE_ROUND = 2;

    @BindView
    private ViewGroup mBottomLayout;

    @BindView
    private ViewGroup mTipsLayout;

    @BindView
    private TextView tvTips;

    @BindView
    private TextView tvTotal;

    @BindView
    private TextView tvTime;

    @BindView
    private TextView mTabSwipe;

    /**
     * Shared filter singleton; tab clicks change its sort key before posting the switch to the
     * browse tab.
     */
    private FilterBean filterBean = FilterBean.getInstance();

    /** The countdown shown, kept so a new one replaces it and the view's end stops it. */
    private CountDownTimer mCutDownTimer;

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        mTabSwipe.setSelected(true);

        // Makes CardLayout call onDataLoaded with each loaded list; the returned flag says whether
        // the user counts as gold.
        mCardLayout.setDataListener(this);

        // Only onSuccess is overridden here, so the total and tips text change only when a
        // response with a result arrives.
        HttpApiClient.getInfo().enqueue(new OKHttpCallBack<SwipeInfoResBean>() {
            @Override
            public void onSuccess(Call<SwipeInfoResBean> call, SwipeInfoResBean response) {
                if (response != null && response.getRes() != null) {
                    ProfileBean profileBean = BaseApp.getInstance().getMyProfile();
                    // The server's gold flag is written into the cached profile, so the
                    // AppUtils.isGold check in onDataLoaded sees the new value.
                    if (profileBean != null) {
                        profileBean.setGold(response.getRes().getIsGold());
                        BaseApp.getInstance().cacheMyProfile(profileBean);
                    }
                    // Appending an empty string turns the count into text, e.g. 42 becomes "42",
                    // which is used alone and inside the tips sentence.
                    String totalCount = response.getRes().getTotalProfile() + "";
                    tvTotal.setText(totalCount);
                    tvTips.setText(ViewUtils.getString(R.string.tips_potential_matches, totalCount));
                }
            }
        });
    }

    @Override
    public void onStatusChange(int oldStatus, int newStatus) {
        super.onStatusChange(oldStatus, newStatus);

        // Status 257 shows the like/dislike bar and 256 or 258 hide it; any other status leaves
        // its visibility unchanged.
        if (newStatus == 257) {
            mBottomLayout.setVisibility(View.VISIBLE);
        } else if (newStatus == 258 || newStatus == 256) {
            mBottomLayout.setVisibility(View.GONE);
        }

        // On status 258 a round is counted: the rate prompt is tried first, then the per-user
        // counter goes up by one.
        if (newStatus == 258) {
            doRateUs();

            ProfileBean profileBean = BaseApp.getInstance().getMyProfile();
            if (profileBean == null) {
                return;
            }
            ACache aCache = ACache.get(BaseApp.getInstance(), ACACH_KEY_SWIPE + "_" + profileBean.getId());
            // swipe round +1
            String swipeRound = aCache.getAsString(ACACH_KEY_SWIPE_ROUND);
            // A missing, expired or non-numeric value restarts the count at zero before it is
            // parsed.
            if (TextUtils.isEmpty(swipeRound) || !StringUtils.isNumeric(swipeRound)) {
                swipeRound = "0";
            }
            // E.g. a stored "1" becomes "2", which reaches TOTAL_FREE_ROUND and ends the free
            // treatment in onDataLoaded.
            swipeRound = (Integer.parseInt(swipeRound) + 1) + "";
            // Each write passes a one-day lifetime of 60 * 60 * 24 = 86400 seconds.
            aCache.put(ACACH_KEY_SWIPE_ROUND, swipeRound, 60 * 60 * 24);
        }
    }

    /**
     * Shows the rate prompt only the first time this runs for a profile id. The marker is stored
     * before the prompt opens, so later calls skip it however the prompt was closed.
     */
    protected void doRateUs() {
        ProfileBean profileBean = BaseApp.getInstance().getMyProfile();
        if (profileBean == null) {
            return;
        }
        ACache aCache = ACache.get(BaseApp.getInstance(), "cache_key_spark" + "_" + profileBean.getId());
        if (TextUtils.isEmpty(aCache.getAsString("cache_key_spark"))) { // first
            aCache.put("cache_key_spark", "true");
            RateUsUtils.doRateUs(getParentFragmentManager(), null);
        }
    }

    @OnClick(ids = {"mTabNewest", "mTabLastLogin", "mTabSwipe", "mTabNearby"})
    public void onTabClick(View view) {
        // Taps that come too fast after the last one are dropped, so the tab event is not posted
        // twice.
        if (ViewUtils.isFastClick()) return;

        int id = view.getId();
        // The swipe tab sets no sort key, so the current one stays, but the switch event is still
        // posted.
        if (id == R.id.mTabNewest) {
            filterBean.setSortBy("create_at");
        } else if (id == R.id.mTabLastLogin) {
            filterBean.setSortBy("login_time");
        } else if (id == R.id.mTabNearby) {
            filterBean.setSortBy("distance");
        }

        // Every accepted tab click, the swipe tab included, switches to the browse tab menu.
        BusProvider.getInstance().post(new TabSwitchEvent(TabMenuItem.TAB_MENU_BROWSE));
    }

    @OnClick(ids = {"btnLike", "btnDislike"})
    public void onOperateClick(View view) {
        if (ViewUtils.isFastClick()) return;

        int id = view.getId();
        // true swipes the top card as a like, false as a dislike.
        if (id == R.id.btnLike) {
            mCardLayout.swipeCard(true);
        } else if (id == R.id.btnDislike) {
            mCardLayout.swipeCard(false);
        }
    }

    /**
     * With no cached profile this returns false. Otherwise rounds 0 and 1 give true, and from
     * round 2 the result is the profile's gold flag. A non-gold user with a non-empty list gets
     * the tips panel instead of the bottom bar and a running countdown.
     */
    @Override
    public boolean onDataLoaded(List<ProfileBean> list) {
        ProfileBean myProfile = BaseApp.getInstance().getMyProfile();
        if (myProfile == null) return false;

        ACache aCache = ACache.get(BaseApp.getInstance(), ACACH_KEY_SWIPE + "_" + myProfile.getId());
        // swipe round
        String swipeRound = aCache.getAsString(ACACH_KEY_SWIPE_ROUND);
        if (TextUtils.isEmpty(swipeRound) || !StringUtils.isNumeric(swipeRound)) {
            swipeRound = "0";
        }
        int round = Integer.parseInt(swipeRound);
        boolean isGoldUser = AppUtils.isGold(myProfile.getGold());
        if (round < TOTAL_FREE_ROUND) {
            isGoldUser = true;
        }
        boolean isEmpty = list == null || list.isEmpty();
        // A null or empty list never triggers the limit, so the tips panel and countdown appear
        // only when there are cards.
        if (!isGoldUser && !isEmpty) {
            mTipsLayout.setVisibility(View.VISIBLE);
            mBottomLayout.setVisibility(View.GONE);

            // cut down aCache record
            String value = aCache.getAsString(ACACH_KEY_SWIPE_CUT_DOWN);
            if (TextUtils.isEmpty(value)) {//24hour
                // The deadline is an absolute time, now plus 86400000 ms, cached for 86400 s. An
                // existing value is kept, so reloads count down to the same moment instead of
                // starting over.
                aCache.put(ACACH_KEY_SWIPE_CUT_DOWN, (System.currentTimeMillis() + 86400000L) + "", 86400);
            }
            if (round >= TOTAL_FREE_ROUND) {
                showCutDown(aCache);
            }
        }

        return isGoldUser;
    }

    /*
     * cut down time
     */
    private void showCutDown(final ACache aCache) {
        mBottomLayout.setVisibility(View.GONE);

        String value = aCache.getAsString(ACACH_KEY_SWIPE_CUT_DOWN);
        if (TextUtils.isEmpty(value)) {// default content 24hour
            value = "86400000";
        }
        long cutDownTime = Long.parseLong(value);
        // The time left is the deadline minus now; e.g. a deadline 3,723,000 ms ahead starts a
        // countdown that ticks every 1000 ms.
        long time = cutDownTime - System.currentTimeMillis();
        // Cancelling the previous timer leaves just one countdown writing to tvTime when cards
        // load again.
        if (mCutDownTimer != null) mCutDownTimer.cancel();
        mCutDownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String secondStr;
                String minuteStr;
                String hourStr;
                // Seconds and minutes are taken modulo 60, but hours are not wrapped. E.g.
                // 3,723,000 ms gives 3723 s, shown as "01 : 02 : 03".
                long seconds = (millisUntilFinished / 1000);
                long second = seconds % 60;
                if (second < 10) {
                    secondStr = "0" + second;
                } else {
                    secondStr = "" + second;
                }

                long minutes = seconds / 60;
                long minute = minutes % 60;

                if (minute < 10) {
                    minuteStr = "0" + minute;
                } else {
                    minuteStr = "" + minute;
                }

                long hour = seconds / 3600;
                if (hour < 10) {
                    hourStr = "0" + hour;
                } else {
                    hourStr = "" + hour;
                }

                tvTime.setText(hourStr + " : " + minuteStr + " : " + secondStr);
            }

            @Override
            public void onFinish() {
                // At the deadline the status change to 257 is replayed, which shows the
                // like/dislike bar again.
                onStatusChange(256, 257);
            }
        }.start();
    }

    @Override
    public void onDestroyView() {
        // The countdown is cancelled before the views are torn down, so onTick stops setting
        // tvTime.
        if (mCutDownTimer != null) mCutDownTimer.cancel();
        super.onDestroyView();
    }

    @OnClick(ids = {"btnSubscribe"})
    public void onSubscribeClick(View v) {
        if (ViewUtils.isFastClick()) return;
        // Opens the payment screen by its route name.
        RouteX.getInstance().make(mContext).build("PaymentActivity").navigation();
    }
}
