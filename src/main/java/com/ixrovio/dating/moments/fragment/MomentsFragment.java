/*
 * Shows a paged list of moments, either everyone's or one profile's, with pull-to-refresh and
 * load-more, and lets the user start a new post by taking or choosing a photo. onRefresh and
 * onLoadMore set pageNum and isRefresh, then httpGetMomentsList builds the request and, on reply,
 * replaces or extends dataList, the same list the MomentsListAdapter draws from. Bus events posted
 * elsewhere for comments, votes, deletes, blocks, new posts and notices edit that list in place or
 * trigger a refresh. The fragment registers on the bus in onViewCreated and unregisters on detach
 * or destroy. A photo picked through PhotoChooseManager comes back as an upload event that opens
 * the publish screen.
 */
package com.ixrovio.dating.moments.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.isseiaoki.simplecropview.CropImageView;
import com.ixrovio.dating.moments.R;
import com.ixrovio.dating.moments.adapter.MomentsListAdapter;
import com.ixrovio.dating.moments.event.MomentCommentsEvent;
import com.ixrovio.dating.moments.event.MomentDelEvent;
import com.ixrovio.dating.moments.event.MomentPostEvent;
import com.ixrovio.dating.moments.event.MomentVoteEvent;
import com.ixrovio.dating.moments.http.HttpApiClient;
import com.ixrovio.dating.moments.model.MomentBean;
import com.ixrovio.dating.moments.model.MomentsResBean;
import com.ixrovio.dating.moments.widget.MomentsPublishLayout;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.BaseFragment;
import com.ixrovio.library.constant.AppConstant;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.listener.OnReportUserListener;
import com.ixrovio.library.manager.PhotoChooseManager;
import com.ixrovio.library.model.NoticeBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.response.NoticeResBean;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.BlockChangedEvent;
import com.ixrovio.library.rxbus.event.NoticeUpdateEvent;
import com.ixrovio.library.rxbus.event.PhotoUploadSuccessEvent;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.DataLoadingLayout;
import com.ixrovio.library.widget.DataRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;

@Layout(layout = "fragment_moments")
public class MomentsFragment extends BaseFragment implements DataRefreshLayout.OnRefreshListener, MomentsPublishLayout.OnMenuItemClick, PhotoChooseManager.PickPhotoCallBack, MomentsListAdapter.OnOperateListener {

    /**
     * Shared with the adapter: items are added and removed here, then the adapter is notified.
     */
    public List<MomentBean> dataList = new ArrayList<>();
    protected MomentsListAdapter adapter;
    protected boolean hideTitle;
    /**
     * One-based page index sent with each list request.
     */
    protected int pageNum = 1;
    protected Call<MomentsResBean> getMomentsCall;
    protected PhotoChooseManager photoChooseManager = PhotoChooseManager.getInstance();
    /**
     * Below zero means the list is not limited to one user; set from the extra_user_id argument.
     */
    protected long profileId = -1;
    protected boolean isShowDel = true;
    @BindView
    protected DataLoadingLayout mDataLoadLayout;
    @BindView
    protected RecyclerView mRecyclerView;
    @BindView
    protected DataRefreshLayout mRefreshLayout;
    @BindView
    protected View btnNotices;
    @BindView
    protected TextView emptyStateTitleTextView;
    @BindView
    private ViewGroup mRootViewLayout;
    @BindView
    private ViewGroup mTopLayout;
    @BindView
    private MomentsPublishLayout btnPost;
    /**
     * Tells the list callback whether to replace the list (refresh) or append to it (load more).
     */
    private boolean isRefresh = true;
    private CustomProgressDialog progressDialog;

    /**
     * Builds the fragment with its arguments: page title hidden, white background, plus the delete
     * and refresh flags.
     */
    public static MomentsFragment newInstance(long profileId, boolean openCenterCamera, int frameFromType,
                                              boolean isShowDel, boolean isShowRefresh) {
        Bundle bundle = new Bundle();
        bundle.putLong("extra_user_id", profileId);
        bundle.putBoolean("extra_hide_page_title", true);
        bundle.putInt("extra_container_background", R.color.color_white);
        bundle.putBoolean("extra_is_show_del", isShowDel);
        bundle.putBoolean("extra_is_show_refresh", isShowRefresh);
        MomentsFragment fragment = new MomentsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The arguments are read first because initList hands isShowDel to the adapter and the
        // list request reads profileId.
        dealWithBundle();

        // The adapter must exist before onRefresh, since the list callback notifies it.
        initList();
        mRefreshLayout.setRefreshListener(this);
        mDataLoadLayout.showLoading();

        initPost();

        onRefresh();

        progressDialog = new CustomProgressDialog(mContext);

        // Registering only when not yet registered keeps a recreated view from registering the
        // same fragment twice.
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
    }

    protected void dealWithBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing id gives -1, which requests the unfiltered list.
            profileId = bundle.getLong("extra_user_id", -1);
            hideTitle = bundle.getBoolean("extra_hide_page_title", false);
            int backgroundResId = bundle.getInt("extra_container_background", -1);
            if (mTopLayout != null) {
                mTopLayout.setVisibility(hideTitle ? View.GONE : View.VISIBLE);
            }
            // The background is applied only when the id is above AppConstant.RES_START_ADDR, so
            // the default of -1 leaves it unchanged.
            if (backgroundResId > AppConstant.RES_START_ADDR) {
                if (mRootViewLayout != null) {
                    mRootViewLayout.setBackgroundResource(backgroundResId);
                }
            }

            // When arguments exist but lack this key the delete option is off; with no arguments
            // the field keeps its default of true.
            isShowDel = bundle.getBoolean("extra_is_show_del", false);
        }

        ProfileBean myBean = BaseApp.getInstance().getMyProfile();
        // The user's own profile gets a prompt to post; any other profile, or no loaded profile,
        // gets the plain empty-list text.
        if (myBean != null && myBean.getId() == profileId) {
            emptyStateTitleTextView.setText(R.string.tips_empty_post_moments);
        } else {
            emptyStateTitleTextView.setText(R.string.tips_moments_list_empty);
        }
    }

    protected void initPost() {
        btnPost.setItemClick(this);
    }

    @Override
    protected void onHiddenChanged() {
        // Notices are fetched again only when the fragment becomes visible.
        if (isVisible()) {
            httpGetNotice();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume the notice badge is refreshed and PhotoChooseManager is pointed back at
        // this fragment's fragment manager, crop mode and callback.
        httpGetNotice();
        initPublishLayout();
    }

    private void httpGetNotice() {
        RestClient.getNotice().enqueue(new OKHttpCallBack<NoticeResBean>() {
            @Override
            public void onSuccess(Call<NoticeResBean> call, NoticeResBean response) {
                if (response != null && response.getRes() != null) {
                    onNoticeGot(response.getRes());
                }
            }
        });
    }

    protected void onNoticeGot(NoticeBean bean) {
        // Forwards the notice to other bus subscribers, then badges the notices button with new
        // comments plus new likes; for example, 3 comments and 2 likes show 5.
        BusProvider.getInstance().post(bean);
        int totalNum = bean.getNewMomentsComments() + bean.getNewMomentsLikes();
        ViewUtils.makeBadgeView(mContext, btnNotices, Gravity.CENTER_HORIZONTAL | Gravity.TOP, -12, totalNum);
    }

    protected void initList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new MomentsListAdapter(mContext, dataList);
        adapter.setFragmentManager(getFragmentManager());
        adapter.setShowDel(isShowDel);
        adapter.setListener(this);
        mRecyclerView.setAdapter(adapter);
    }

    protected void initPublishLayout() {
        // Upload type 2 marks moment photos; onPhotoUploaded ignores uploads of any other type.
        photoChooseManager.setUploadType(2)
                .setFragmentManager(getFragmentManager())
                .setCropMode(getCropMode())
                .setCallBack(this);
    }

    /**
     * Subclasses may override this for another crop shape.
     */
    protected CropImageView.CropMode getCropMode() {
        return CropImageView.CropMode.SQUARE;
    }

    @Override
    public void onRefresh() {
        pageNum = 1;
        isRefresh = true;

        httpGetMomentsList();
    }

    @Override
    public void onLoadMore() {
        pageNum++;
        isRefresh = false;

        httpGetMomentsList();
    }

    protected void httpGetMomentsList() {
        makeGetMomentsCall();
        getMomentsCall.enqueue(new OKHttpCallBack<MomentsResBean>() {
            @Override
            public void onSuccess(Call<MomentsResBean> call, MomentsResBean response) {
                // On refresh the old items are cleared only once the new page has arrived, so the
                // list stays filled while loading.
                if (isRefresh) {
                    dataList.clear();
                    mRefreshLayout.finishRefreshing();
                } else {
                    mRefreshLayout.finishLoadmore();
                }
                mDataLoadLayout.showContent();

                // A null or empty page adds nothing; if the list is then still empty, the empty
                // state with a retry shows.
                if (response != null && response.getRes() != null && !response.getRes().isEmpty()) {
                    dataList.addAll(response.getRes());
                }

                adapter.notifyDataSetChanged();

                if (dataList.isEmpty()) {
                    mDataLoadLayout.showEmpty(ViewUtils.getString(getTips()), view -> {
                        mDataLoadLayout.showLoading(); //show loading when click retry
                        onRefresh();
                    });
                } else {
                    mDataLoadLayout.showContent();
                }
            }

            @Override
            public void onError(BaseRes response, Call<MomentsResBean> retryCall) {
                // A failed refresh or load more ends its indicator, so later ones can start.
                mRefreshLayout.finishRefreshing();
                mRefreshLayout.finishLoadmore();
                mDataLoadLayout.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ViewUtils.isFastClick()) {
                            return;
                        }

                        // Retry cancels the failed call's retry handle and starts over from page
                        // 1.
                        if (retryCall != null) {
                            retryCall.cancel();
                        }
                        mDataLoadLayout.showLoading(); //show loading when click retry
                        onRefresh();
                    }
                });
            }
        });
    }

    protected int getTips() {
        int res = R.string.tips_empty_post_moments;
        ProfileBean bean = BaseApp.getInstance().getMyProfile();
        // Here a missing profile counts as the user's own page, whereas dealWithBundle picks the
        // plain empty-list title for it.
        if (bean == null || bean.getId() == profileId) {
            res = R.string.tips_empty_post_moments;
        } else {
            res = R.string.tips_moments_list_empty;
        }
        return res;
    }

    protected void makeGetMomentsCall() {
        ProfileBean bean = BaseApp.getInstance().getMyProfile();
        // Without a loaded profile no gender filter is sent.
        String filterGender = bean == null ? null : bean.getFilterGender();
        // Pages hold 15 items. A negative profileId sends an empty user id, otherwise the id as
        // text; profileId 42 on page 2 requests ("42", filter, 2, 15).
        if (profileId < 0) {
            getMomentsCall = HttpApiClient.getMomentsList("", filterGender, pageNum, 15);
        } else {
            getMomentsCall = HttpApiClient.getMomentsList(profileId + "", filterGender, pageNum, 15);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the permission result so the photo manager can go on with the pending capture
        // or pick.
        photoChooseManager.onPermissionsGranted(requestCode, Arrays.asList(permissions));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks or captures are dropped; every other result goes to the photo manager,
        // which matches the request codes.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        } else {
            photoChooseManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void startChoosePhoto(Intent data) {
        // Called back by the photo manager; its request code returns through onActivityResult.
        startActivityForResult(data, PhotoChooseManager.REQUEST_CODE_CHOOSE_PHOTO);
    }

    @Override
    public void takePhoto(Intent data) {
        startActivityForResult(data, PhotoChooseManager.REQUEST_CODE_TAKE_PHOTO);
    }

    @OnClick(ids = {"btnNotices"})
    @Override
    public void onClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.btnNotices) {
            openNotice();
        }
    }

    public void openNotice() {
        RouteX.getInstance().make(mContext).build("NoticesActivity").navigation();
    }

    @Override
    public void onMoreClick(MomentBean momentBean) {
        // Opens the report panel for the moment's author. The progress dialog covers a block in
        // progress, and a successful block reloads the list from page 1.
        AppUtils.showReportPanel(getFragmentManager(), momentBean.getProfile().getId(), mContext, new OnReportUserListener() {
            @Override
            public void beginBlockUser() {
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }

            @Override
            public void blockUserSuccessful() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                onRefresh();
            }

            @Override
            public void blockUserFailed() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Subscribe
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        if (event == null || TextUtils.isEmpty(event.pictureUrl)) {
            return;
        }
        if (event.uploadType != 2) {
            return;
        }
        // Only the page on screen takes it: a photo picked on the publish screen, or on another
        // moments page, opens no second publish screen from here.
        if (!isResumed()) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("extra_image_url", event.pictureUrl);
        // The ratio defaults to 1.22; subclasses may return another.
        bundle.putFloat("extra_image_ratio", getImageRatio());
        RouteX.getInstance().make(mContext).build("PublishActivity").with(bundle).navigation();

    }

    @Subscribe
    public void onMomentPostEvent(MomentPostEvent event) {
        // A new post reloads from page 1 and scrolls back to the top.
        onRefresh();
        mRecyclerView.smoothScrollToPosition(0);
    }

    @Subscribe
    public void onMomentCommentsEvent(MomentCommentsEvent event) {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }

        // Only the first moment with a matching id gains one comment; with no match nothing
        // changes, but the list still redraws.
        for (MomentBean bean : dataList) {
            if (bean.getId().equals(event.momentBeanId)) {
                bean.setTotalComments(bean.getTotalComments() + 1);
                break;
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onMomentVoteEvent(MomentVoteEvent event) {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }

        for (MomentBean bean : dataList) {
            if (bean.getId().equals(event.momentId)) {
                bean.setVoted(event.isVoted ? 1 : 0);
                int cnt = 0;
                if (event.isVoted) {
                    cnt = bean.getTotalVotes() + 1;
                } else {
                    cnt = bean.getTotalVotes() - 1;
                }
                // The count moves by one and never goes below zero: 0 votes and an unvote gives
                // -1, stored as 0.
                bean.setTotalVotes(cnt <= 0 ? 0 : cnt);
                break;
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onMomentDelEvent(MomentDelEvent event) {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }

        boolean find = false;
        int pos = 0;
        // pos ends as the index of the first match; without a match nothing is removed.
        for (MomentBean bean : dataList) {
            if (bean.getId().equals(event.momentId)) {
                find = true;
                break;
            }
            pos++;
        }

        if (find && pos >= 0) {
            dataList.remove(pos);
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onEventBlockChanged(BlockChangedEvent event) {
        if (event == null) {
            return;
        }

        // Only a new block reloads; an unblock leaves the list as it is.
        if (event.isBlocked()) {
            onRefresh();
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onNoticeUpdateEvent(NoticeUpdateEvent event) {
        // Runs on the main thread because it updates the badge view. onNoticeGot posts a
        // NoticeBean, not a NoticeUpdateEvent, so this handler does not trigger itself.
        onNoticeGot(event.mNoticeBean);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both onDetach and onDestroy cancel the pending list request and unregister; the
        // isRegistered check lets whichever runs second skip unregistering.
        if (getMomentsCall != null) {
            getMomentsCall.cancel();
        }

        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getMomentsCall != null) {
            getMomentsCall.cancel();
        }

        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
    }

    @Override
    public void onCameraClick(View v) {
        // Buttons on the publish layout start a capture or a gallery pick; the manager calls
        // takePhoto or startChoosePhoto back with the Intent to launch.
        photoChooseManager.takePhoto(this);
    }

    @Override
    public void onGalleryClick(View v) {
        photoChooseManager.choosePhoto(this);
    }

    public void doPostAction() {
    }

    protected float getImageRatio() {
        return 1.22f;
    }
}
