/*
 * Shows one moment as a card above a list of its likes or comments, and sends like, comment and
 * delete requests for it. getExtraData reads the extras, initUI builds the card and either shows
 * the passed moment at once or fetches it again, and onDataReady then marks the data ready and
 * asks the card to switch to the target tab. The list is loaded only from onTabClick once
 * isDataReady is set, so currentPage, listCall and operList are shared by the tab callback,
 * loadList's response and OperListAdapter. Successful changes are posted on the bus so other
 * moment lists can follow them.
 */
package com.ixrovio.dating.moments;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.moments.event.MomentCommentsEvent;
import com.ixrovio.dating.moments.event.MomentDelEvent;
import com.ixrovio.dating.moments.event.MomentVoteEvent;
import com.ixrovio.dating.moments.http.HttpApiClient;
import com.ixrovio.dating.moments.model.MomentBean;
import com.ixrovio.dating.moments.model.MomentResBean;
import com.ixrovio.dating.moments.res.MomentsOperRes;
import com.ixrovio.dating.moments.view.MomentView;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.dialog.CustomAlertDialog;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.listener.OnReportUserListener;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.TimeUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.RecycleBaseViewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;

/**
 * One moment with its likes and comments. The user can like or un-like it, comment on it, delete
 * it (own moment) or report/block its author. Extras: "extra_moment_bean" (the moment),
 * "extra_is_pull_data" (fetch the moment again first) and "extra_target_tab" (1 comments, 2 likes).
 */
@Layout(layout = "activity_moment_details")
public class MomentDetailsActivity extends PluginManagerActivity implements MomentView.OnItemClickListener,
        OnReportUserListener, MomentView.OnTabClickListener {
    /**
     * Tab numbers used in the "extra_target_tab" extra and passed to and from the card; any other
     * incoming value falls back to the likes tab.
     */
    private static final int PAGE_COMMENTS = 1;
    private static final int PAGE_LIKES = 2;
    /**
     * Only page 1 is ever requested, with this page size; the tab count can still show a larger
     * server total.
     */
    private static final int PAGE_SIZE = 50;

    @BindView
    protected FrameLayout mContainerLayout;
    @BindView
    protected RecyclerView mRecyclerView;
    @BindView
    protected EditText etComment;

    protected MomentView mMomentView;
    protected boolean isPullData;
    protected MomentBean mMomentBean;

    /**
     * Tab whose list is shown, and the tab the card is switched to in onDataReady.
     */
    private int currentPage = PAGE_LIKES;
    /**
     * Rows of the current tab, cleared and refilled on each successful load and read by
     * OperListAdapter.
     */
    private final List<MomentsOperRes.OperBean> operList = new ArrayList<>();
    private OperListAdapter adapter;
    /**
     * Last list request, kept so that a newer load or onDestroy can cancel it.
     */
    private Call<MomentsOperRes> listCall;
    private CustomProgressDialog progressDialog;
    /**
     * False while the moment is being fetched again; the card has no data to update until then.
     */
    private boolean isDataReady = false;

    @Override
    protected void getExtraData() {
        if (getIntent() == null) {
            return;
        }
        mMomentBean = (MomentBean) getIntent().getSerializableExtra("extra_moment_bean");
        isPullData = getIntent().getBooleanExtra("extra_is_pull_data", false);
        // A target tab of 1 gives comments, while 2, 0, 3 or a missing extra all give likes.
        currentPage = getIntent().getIntExtra("extra_target_tab", PAGE_LIKES) == PAGE_COMMENTS ? PAGE_COMMENTS : PAGE_LIKES;
    }

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_moments);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        // Without a moment or its id none of the requests can be built, so the page closes before
        // any view is set up.
        if (mMomentBean == null || mMomentBean.getId() == null) {
            finish();
            return;
        }
        progressDialog = new CustomProgressDialog(mContext);
        adapter = new OperListAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(adapter);

        initMomentView();
        // The card is added before its data may be known; with isPullData it stays empty until
        // onDataReady.
        mContainerLayout.addView(mMomentView);

        if (isPullData) {
            HttpApiClient.getMomentById(mMomentBean.getId()).enqueue(new OKHttpCallBack<MomentResBean>() {
                @Override
                public void onSuccess(Call<MomentResBean> call, MomentResBean res) {
                    if (isFinishing()) {
                        return;
                    }
                    // An empty response keeps the moment from the intent rather than clearing it.
                    if (res != null && res.getRes() != null) {
                        mMomentBean = res.getRes();
                    }
                    onDataReady();
                }

                @Override
                public void onError(BaseRes res) {
                    // The moment given by the caller is shown instead.
                    if (!isFinishing()) {
                        onDataReady();
                    }
                }
            });
        } else {
            onDataReady();
        }
    }

    private void onDataReady() {
        // initMomentView skipped initUI when isPullData is set, so the card is filled here with
        // the fetched moment, or with the passed one if the fetch failed.
        if (isPullData) {
            mMomentView.initUI(mMomentBean);
        }
        // Set before switchTab, so that from here on a tab reported back through onTabClick
        // reaches loadList.
        isDataReady = true;
        mMomentView.switchTab(currentPage);
    }

    /**
     * Builds the moment card and wires its listeners. The bean is shown at once unless it is fetched
     * again first.
     */
    protected void initMomentView() {
        mMomentView = new MomentView(mContext);
        mMomentView.setFragmentManager(getSupportFragmentManager());
        mMomentView.setListener(this);
        mMomentView.setReportUserListener(this);
        mMomentView.setTabClickListener(this);
        if (!isPullData) {
            mMomentView.initUI(mMomentBean);
        }
    }

    @Override
    public void onTabClick(int page) {
        // Before the data is ready only the card's first layout reports its default tab; the
        // target tab is kept for onDataReady.
        if (isDataReady) {
            // Tab taps after the data is ready replace the target tab and reload the list.
            currentPage = page;
            loadList();
        }
    }

    /**
     * Loads the first page of likes or comments of the current tab and updates the tab count.
     */
    private void loadList() {
        if (listCall != null) {
            listCall.cancel();
        }
        // Captured so the response can be checked against the tab that is current when it arrives.
        final int page = currentPage;
        listCall = page == PAGE_COMMENTS
                ? HttpApiClient.getCommentsList(mMomentBean.getId(), 1, PAGE_SIZE)
                : HttpApiClient.getVoteList(mMomentBean.getId(), 1, PAGE_SIZE);
        listCall.enqueue(new OKHttpCallBack<MomentsOperRes>() {
            @Override
            public void onSuccess(Call<MomentsOperRes> call, MomentsOperRes res) {
                // A response for a tab the user has already left is dropped: comments requested,
                // likes tapped before the reply, so page 1 differs from currentPage 2 and the rows
                // stay untouched.
                if (isFinishing() || page != currentPage) {
                    return;
                }
                // Cleared before adding, so rows from the other tab never mix with these.
                operList.clear();
                if (res != null && res.getRes() != null) {
                    operList.addAll(res.getRes());
                }
                adapter.notifyDataSetChanged();
                // The count shown is the larger of the server total and the rows received: a total
                // of 120 with 50 rows shows 120, a total of 0 with 3 rows shows 3; with no
                // response it is 0, since the list was just cleared.
                int total = res == null ? operList.size() : Math.max(res.getTotalCnt(), operList.size());
                mMomentView.updateTabTipsCnt(page, total);
            }
        });
    }

    @Override
    public void onLikeClick(View view) {
        // A voted value of 0 or below means not liked yet, so the tap likes; any positive value
        // takes the like back.
        final boolean vote = mMomentBean.getVoted() <= 0;
        Call<BaseRes> call;
        if (vote) {
            ProfileBean owner = mMomentBean.getProfile();
            // The owner's id goes as a string, empty when the moment has no profile.
            call = HttpApiClient.voteMoment(mMomentBean.getId(), owner == null ? "" : owner.getId() + "");
        } else {
            call = HttpApiClient.revokeMoment(mMomentBean.getId());
        }
        call.enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes res) {
                // The local voted state and the button change only after the server accepted the
                // request, so a failed request leaves them as they were.
                mMomentBean.setVoted(vote ? 1 : 0);
                mMomentView.updateLikeButton(vote);
                BusProvider.getInstance().post(new MomentVoteEvent(mMomentBean.getId(), vote));
                // The likes tab reloads and shows the new count.
                mMomentView.switchTab(PAGE_LIKES);
            }

            @Override
            public void onError(BaseRes res) {
                showError(res);
            }
        });
    }

    @Override
    public void onCommentClick(View view) {
        // Focus moves to the input so the user can type a comment at once.
        mMomentView.switchTab(PAGE_COMMENTS);
        etComment.requestFocus();
    }

    @OnClick(ids = "btnSend")
    public void onSendClick(View view) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        // Trimmed, so input of only spaces sends nothing.
        final String text = etComment.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ProfileBean owner = mMomentBean.getProfile();
        HttpApiClient.commentMoment(mMomentBean.getId(), text, owner == null ? "" : owner.getId() + "")
                .enqueue(new OKHttpCallBack<BaseRes>() {
                    @Override
                    public void onSuccess(Call<BaseRes> call, BaseRes res) {
                        // The input is cleared only on success, so a failed comment can be sent
                        // again without retyping.
                        etComment.setText("");
                        BusProvider.getInstance().post(new MomentCommentsEvent(mMomentBean.getId()));
                        mMomentView.switchTab(PAGE_COMMENTS);
                    }

                    @Override
                    public void onError(BaseRes res) {
                        showError(res);
                    }
                });
    }

    @Override
    public void onDeleteClick(View view) {
        final CustomAlertDialog dialog = new CustomAlertDialog(mContext);
        dialog.builder()
                .setCanceledOnTouchOutside(true)
                .setMsg(R.string.delete_moment_dialog_title)
                .setNegativeButton(R.string.label_cancel, v -> dialog.dismiss())
                .setPositiveButton(R.string.label_delete, v -> {
                    dialog.dismiss();
                    HttpApiClient.deleteMoment(mMomentBean.getId()).enqueue(new OKHttpCallBack<BaseRes>() {
                        @Override
                        public void onSuccess(Call<BaseRes> call, BaseRes res) {
                            // The event goes out before finish so the lists drop the row even
                            // though this page closes.
                            BusProvider.getInstance().post(new MomentDelEvent(mMomentBean.getId()));
                            finish();
                        }

                        @Override
                        public void onError(BaseRes res) {
                            showError(res);
                        }
                    });
                })
                .show();
    }

    @Override
    public void beginBlockUser() {
        // Progress stays up from the start of a block request until one of the two callbacks below
        // dismisses it.
        progressDialog.show();
    }

    @Override
    public void blockUserSuccessful() {
        progressDialog.dismiss();
        // The author is blocked, so the moment is no longer shown.
        finish();
    }

    @Override
    public void blockUserFailed() {
        progressDialog.dismiss();
    }

    private void showError(BaseRes res) {
        // Nothing is shown for a missing response, an invalid session or an empty message.
        if (res != null && res.getCode() != BaseRes.CODE_SESSION_INVALID && !TextUtils.isEmpty(res.getMessage())) {
            ToastUtils.textToast(res.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        // A pending list request is cancelled so its result is not applied after the page closes.
        if (listCall != null) {
            listCall.cancel();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Rows of the likes or comments tab: avatar, name, comment text (comments only) and time.
     */
    class OperListAdapter extends RecyclerView.Adapter<OperViewHolder> {
        @NonNull
        @Override
        public OperViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new OperViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_moment_oper, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull OperViewHolder holder, int position) {
            MomentsOperRes.OperBean bean = operList.get(position);
            // Kept on the holder so onProfileClick knows which row was tapped.
            holder.bean = bean;
            ProfileBean profile = bean.getProfile();
            int size = ViewUtils.getDimensionPixelSize(R.dimen.moment_list_item_photo_size);
            if (profile != null) {
                PhotoLoaderUtils.setPlaceholder(holder.ivAvatar, profile.getGender());
                PhotoLoaderUtils.setAvatar(holder.ivAvatar, profile.getMainPhoto(), size, size, null);
                holder.tvUsername.setText(profile.getName());
            } else {
                // Rows are recycled, so the name is cleared when the row has no profile.
                holder.tvUsername.setText("");
            }
            // Likes rows carry no comment text, so the text line is hidden for them.
            boolean hasText = !TextUtils.isEmpty(bean.getComments());
            holder.tvDesc.setVisibility(hasText ? View.VISIBLE : View.GONE);
            holder.tvDesc.setText(hasText ? bean.getComments() : "");
            // The creation time is read as milliseconds, formatted by TimeUtils and the result
            // parsed as HTML.
            holder.tvTime.setText(Html.fromHtml(TimeUtils.transformTimeInside(new Date(bean.getCreateAt()))));
        }

        @Override
        public int getItemCount() {
            return operList.size();
        }
    }

    class OperViewHolder extends RecycleBaseViewHolder {
        MomentsOperRes.OperBean bean;
        @BindView
        SimpleDraweeView ivAvatar;
        @BindView
        TextView tvUsername, tvDesc, tvTime;

        OperViewHolder(View itemView) {
            super(itemView);
        }

        @OnClick(ids = {"ivAvatar", "tvUsername"})
        public void onProfileClick(View v) {
            // Taps before binding, or on rows without a profile, do nothing.
            if (ViewUtils.isFastClick() || bean == null || bean.getProfile() == null) {
                return;
            }
            AppUtils.toUserProfile(mContext, bean.getProfile());
        }
    }
}
