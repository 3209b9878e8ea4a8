/*
 * Extends the likes-me list with this app's adapter, a limit of three unlocked profiles on the
 * first page, and a rate-us prompt. After the user taps upgrade, the next resume may show a
 * FreeTipsDialog. Its button refreshes the list and schedules a RateUsDialog. The overridden bus
 * handlers only re-declare the main-thread subscription and call the superclass.
 */
package app.garvatix.bdsmdating.contacts.fragment;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import app.garvatix.bdsmdating.R;
import app.garvatix.bdsmdating.contacts.adapter.LikesListAdapterApp;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.ixrovio.dating.contacts.dialog.FreeTipsDialog;
import com.ixrovio.dating.contacts.fragment.LikesMeFragment;
import com.ixrovio.dating.contacts.model.LikesResBean;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.dialog.RateUsDialog;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.rxbus.event.ComingNewEvent;
import com.ixrovio.library.rxbus.event.LikeProfileEvent;
import com.ixrovio.library.rxbus.event.UserUpgradeEvent;
import com.ixrovio.library.utils.RateUsUtils;

@Layout(layout = "fragment_contacts_likes_list")
public class LikesMeFragmentApp extends LikesMeFragment implements FreeTipsDialog.OnButtonClickListener {

    /**
     * The number of status-1 profiles on page 1 that are marked visible.
     */
    protected static final int TOTAL_VISIBLE_CNT = 3;
    protected static final int DELAY_TIME_SHOW_RATE = 5000;

    @Override
    protected void makeAdapter() {
        // Uses adapter type 1, and this fragment also registers as the adapter's like listener.
        adapter = new LikesListAdapterApp(mContext, profilesList, canSwipe(), 1);
        adapter.setLikedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        showRateUs();
    }

    /**
     * Offers the tips dialog at most once per upgrade tap. isOpenBilling must have been set by
     * onUpgradeClick, and the profile must be loaded with no gold. The flag is cleared before the
     * RateUsUtils checks, so a failed check still uses it up.
     */
    protected void showRateUs() {
        ProfileBean profileBean = BaseApp.getInstance().getMyProfile();
        if (!isOpenBilling || profileBean == null || profileBean.getGold() > 0) return;

        isOpenBilling = false;

        boolean isOverMax = RateUsUtils.isShowRateUs(2);
        boolean isCanShow = RateUsUtils.canShowRateInLimitTime("cache_key_rate_time");

        // Both checks must pass: the count check with argument 2 and the time window under
        // "cache_key_rate_time".
        if (!isOverMax || !isCanShow) return;

        FreeTipsDialog dialog = FreeTipsDialog.newInstance(R.string.label_rate_us_like, "like_me");
        dialog.setOnButtonClickListener(this);
        dialog.show(getParentFragmentManager(), "FreeTipsDialog");
    }

    @Override
    protected void onDataLoaded(LikesResBean bean) {
        super.onDataLoaded(bean);
        Log.i("Dev Test", "=============onDataLoaded");

        // Runs after the base handling, and only when isRate and the visible count are positive
        // and the page has profiles. Example: page 1 with five status-1 profiles and visibleCnt at
        // 0 marks the first three visible and the last two not visible, leaving visibleCnt at 5.
        // Later pages keep counting but leave visibility unchanged.
        if (bean.isRate > 0 && bean.getTotalVisibleCnt() > 0 && bean.getRes() != null && !bean.getRes().isEmpty()) {
            for (ProfileBean profileBean : bean.getRes()) {
                if (profileBean.getStatus() == 1) {
                    if (pageNum == 1) profileBean.setVisible(visibleCnt < TOTAL_VISIBLE_CNT);
                    visibleCnt++;
                }
            }
        }
    }

    @Override
    public void onUpgradeClick(View view) {
        // The flag is set before the base click handler runs, so the next onResume can offer the
        // prompt.
        isOpenBilling = true;
        super.onUpgradeClick(view);
    }

    @Override
    public void onButtonClick() {
        // The list refreshes first. The rate-us dialog follows 5000 ms later on this thread's
        // looper, unless the page has left the screen or its state is saved by then.
        onRefresh();
        new Handler().postDelayed(() -> {
            if (!isAdded() || isStateSaved()) return;
            RateUsDialog dialog = RateUsDialog.newInstance();
            dialog.setListener(RateUsUtils.getRateUsListener(null));
            dialog.show(getParentFragmentManager(), "RateUsDialog");
        }, DELAY_TIME_SHOW_RATE);
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onComingNew(ComingNewEvent comingNewEvent) {
        super.onComingNew(comingNewEvent);
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onUpgrade(UserUpgradeEvent event) {
        super.onUpgrade(event);
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onLikeProfileEvent(LikeProfileEvent event) {
        super.onLikeProfileEvent(event);
    }

}
