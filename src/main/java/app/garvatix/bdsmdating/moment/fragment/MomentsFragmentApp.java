/*
 * Extends the shared moments list with an optional liked or commented filter and app-specific
 * header controls. Fragment arguments set the starting filter and whether it may change. The
 * filter then decides both the query value of the moments request and the empty-list tips. Bus
 * events for filters, votes and comments either update filterBy or reload through refreshList.
 * Removing a like while the liked filter is active drops that moment from dataList in place
 * instead of reloading.
 */
package app.garvatix.bdsmdating.moment.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.garvatix.bdsmdating.R;
import app.garvatix.bdsmdating.moment.MomentsFiltersActivity;
import app.garvatix.bdsmdating.moment.adapter.MomentsListAdapterApp;
import app.garvatix.bdsmdating.moment.dialog.MomentMoreDialog;
import app.garvatix.bdsmdating.moment.event.MomentFilterEvent;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.isseiaoki.simplecropview.CropImageView;
import com.ixrovio.dating.moments.event.MomentCommentsEvent;
import com.ixrovio.dating.moments.event.MomentDelEvent;
import com.ixrovio.dating.moments.event.MomentPostEvent;
import com.ixrovio.dating.moments.event.MomentVoteEvent;
import com.ixrovio.dating.moments.fragment.MomentsFragment;
import com.ixrovio.dating.moments.http.HttpApiClient;
import com.ixrovio.dating.moments.model.MomentBean;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.dialog.UploadPhotoDialog;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.NoticeBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.BlockChangedEvent;
import com.ixrovio.library.rxbus.event.PhotoUploadSuccessEvent;
import com.ixrovio.library.utils.ViewUtils;

@Layout(layout = "fragment_moments")
public class MomentsFragmentApp extends MomentsFragment {
    private static final String QUERY_LIKED = "liked";
    private static final String QUERY_COMMENTED = "commented";

    private boolean canFilter = false;
    private int filterBy = -1;   // -1=all; 1=liked; 2=comments

    @BindView private View btnPost;
    @BindView private View btnNotices;
    @BindView private TextView tvTitle;

    /**
     * Reads filterBy (default -1, meaning all) and canFilter from the arguments. When a filter is
     * set, the empty-state title is swapped: FILTER_BY_COMMENTED shows the commented text, and any
     * other code except -1 falls back to the liked text.
     */
    @Override
    protected void dealWithBundle() {
        super.dealWithBundle();
        Bundle bundle = getArguments();
        if (null != bundle) {
            filterBy = bundle.getInt("extra_filter_by", -1);
            canFilter = bundle.getBoolean("extra_can_filter", false);
        }

        if (filterBy != -1) {
            int resId;
            if (filterBy == MomentsFiltersActivity.FILTER_BY_LIKED) {
                // liked
                resId = R.string.tips_moments_liked_empty;
            } else if (filterBy == MomentsFiltersActivity.FILTER_BY_COMMENTED) {
                // commented
                resId = R.string.tips_moments_commented_empty;
            } else {
                // default
                resId = R.string.tips_moments_liked_empty;
            }
            emptyStateTitleTextView.setText(resId);
        }
    }

    @Override
    protected void initPost() {
        // Only the notices button and the title follow hideTitle; btnPost keeps its layout
        // visibility.
        btnNotices.setVisibility(hideTitle ? View.GONE : View.VISIBLE);
        tvTitle.setVisibility(hideTitle ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initList() {
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(manager);

        //数据适配器
        adapter = new MomentsListAdapterApp(mContext, dataList);
        // The adapter built just above holds dataList itself, so removing an item and calling
        // notifyDataSetChanged updates the rows without a reload.
        adapter.setFragmentManager(getFragmentManager());
        adapter.setShowDel(isShowDel);
        adapter.setListener(this);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void makeGetMomentsCall() {
        // Maps filterBy to the query value: liked, commented, or an empty string for all and for
        // any unknown code.
        String filters;
        if (filterBy == MomentsFiltersActivity.FILTER_BY_LIKED) {
            filters = QUERY_LIKED;
        } else if (filterBy == MomentsFiltersActivity.FILTER_BY_COMMENTED) {
            filters = QUERY_COMMENTED;
        } else {
            filters = "";   //all
        }

        ProfileBean me = BaseApp.getInstance().getMyProfile();
        // Without a loaded profile no gender filter is sent.
        String filterGender = me == null ? null : me.getFilterGender();
        // A negative profileId sends an empty id, so the list is not limited to one profile;
        // otherwise the id is sent as a string, for example 42 becomes "42". The request is stored
        // in getMomentsCall, not sent here.
        if (profileId < 0) {
            getMomentsCall = HttpApiClient.getMomentsList("", filterGender, filters, pageNum, 15);
        } else {
            getMomentsCall = HttpApiClient.getMomentsList(profileId + "", filterGender, filters, pageNum, 15);
        }
    }

    @Override
    protected int getTips() {
        // Filter-specific tips apply only when filtering is allowed, and unknown codes fall back
        // to the liked text. Without canFilter, the parent's tips are used.
        if (canFilter) {
            if (filterBy == MomentsFiltersActivity.FILTER_BY_LIKED) {
                // liked
                return R.string.tips_moments_liked_empty;
            } else if (filterBy == MomentsFiltersActivity.FILTER_BY_COMMENTED) {
                // commented
                return R.string.tips_moments_commented_empty;
            } else {
                // default
                return R.string.tips_moments_liked_empty;
            }
        }
        // else
        return super.getTips();
    }

    @OnClick(ids = "btnPost")
    public void onPostClick(View v) {
        if (ViewUtils.isFastClick()) return;
        Bundle bundle = new Bundle();
        bundle.putInt("upload_type", 2);
        // Asks for square cropping of the photo picked for a new post.
        bundle.putSerializable("arg_crop_mode", CropImageView.CropMode.SQUARE);
        UploadPhotoDialog.newInstance(bundle).show(getParentFragmentManager(), "UploadPhotoDialog");
    }

    @OnClick(ids = "btnMore")
    public void onMoreClick(View v) {
        if (ViewUtils.isFastClick()) return;
        // To show moments filters dialog
        MomentMoreDialog dialog = MomentMoreDialog.newInstance();
        // Shown on the parent fragment manager, under the dialog's own TAG.
        dialog.show(getParentFragmentManager(), MomentMoreDialog.TAG);
    }

    //============================notice notification =============================
    @Override
    public void onNoticeGot(NoticeBean noticeBean) {
        // post notice to app bus
        BusProvider.getInstance().post(noticeBean);
        // The badge counts new comments plus new likes; for example, 3 comments and 2 likes show 5
        // on the notices button.
        int newMoments = noticeBean.getNewMomentsComments() + noticeBean.getNewMomentsLikes();
        ViewUtils.makeBadgeView(mContext, btnNotices, Gravity.TOP | Gravity.START, 20f, newMoments);
    }

    @Subscribe
    @Override
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        super.onPhotoUploaded(event);
    }

    @Subscribe
    @Override
    public void onMomentPostEvent(MomentPostEvent event) {
        super.onMomentPostEvent(event);
    }

    @Subscribe
    @Override
    public void onMomentCommentsEvent(MomentCommentsEvent event) {
        super.onMomentCommentsEvent(event);

        // when post or update comment, don't think of the filter options.
        if (!canFilter) return;

        // With filtering on, a new or changed comment can change which moments match, so the list
        // is reloaded.
        refreshList();
    }

    @Subscribe
    @Override
    public void onMomentVoteEvent(MomentVoteEvent event) {
        super.onMomentVoteEvent(event);

        // when post of update vote, don't think of the filter options.
        if (!canFilter) return;

        // A new vote reloads from the server. A removed vote only matters under the liked filter,
        // where that moment is dropped from dataList.
        if (event.isVoted) {
            // need to refresh data from web
            onRefresh();
        } else {
            // just remove the moment from the list when you in liked filter
            if (filterBy == MomentsFiltersActivity.FILTER_BY_LIKED) {
                // Searches linearly for the first moment whose id equals event.momentId; isFound
                // stops index 0 from being removed when nothing matched.
                int i = 0;
                int index = 0;
                boolean isFound = false;
                for (MomentBean bean : dataList) {
                    if (bean.getId().equals(event.momentId)) {
                        isFound = true;
                        index = i;
                        break;
                    }
                    i++;
                }
                if (isFound && index >= 0) {
                    dataList.remove(index);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Subscribe
    @Override
    public void onMomentDelEvent(MomentDelEvent event) {
        super.onMomentDelEvent(event);
    }

    @Override
    @Subscribe
    public void onEventBlockChanged(BlockChangedEvent event) {
        super.onEventBlockChanged(event);
    }

    @Subscribe
    public void onEventFilter(MomentFilterEvent event) {
        // filterBy changes only when the event is present and filtering is allowed, but the list
        // refreshes in every case. The next request built by makeGetMomentsCall uses the new
        // value.
        if (null != event && canFilter) {
            filterBy = event.filterBy;
        }
        refreshList();
    }

    private void refreshList() {
        // An empty list shows the loading layout and fetches directly; otherwise the refresh
        // layout is started and the list scrolls back to the top.
        if (dataList.isEmpty()) {
            mDataLoadLayout.showLoading();
            onRefresh();
        } else {
            mRefreshLayout.startRefresh();
            mRecyclerView.smoothScrollToPosition(0);
        }
    }
}
