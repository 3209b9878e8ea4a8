/*
 * Shows, in a horizontal list, up to USER_POSTS_LIMIT moments posted by one profile. fillData asks
 * for the first page of that profile's moments, filtered by the signed-in user's gender filter. It
 * appends the results to dataList, which was handed to the adapter, then tells the listener
 * whether the list ended up empty. cancelHttpRequest cancels the request that is in flight.
 */
package com.ixrovio.dating.moments.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrovio.dating.moments.R;
import com.ixrovio.dating.moments.adapter.UserPostsMomentsAdapter;
import com.ixrovio.dating.moments.http.HttpApiClient;
import com.ixrovio.dating.moments.model.MomentBean;
import com.ixrovio.dating.moments.model.MomentsResBean;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.listener.OnDataLoadedListener;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class UserPostMomentsView extends FrameLayout {

    /**
     * Used as the page size of the request, so at most 3 moments are asked for.
     */
    public static final int USER_POSTS_LIMIT = 3;

    @BindView
    private RecyclerView mRecyclerView;
    /**
     * Given to the adapter when it is built. onSuccess appends to this same list and then notifies
     * the adapter.
     */
    public List<MomentBean> dataList = new ArrayList<>();
    private UserPostsMomentsAdapter adapter;
    private Call<MomentsResBean> getMomentsCall;
    private OnDataLoadedListener listener;

    public UserPostMomentsView(Context context) {
        this(context, null);
    }

    public UserPostMomentsView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public UserPostMomentsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_user_post_moments, this);

        XInject.getInstance().inject(this, this);

        initUI(context);
    }

    private void initUI(Context context) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        adapter = new UserPostsMomentsAdapter(context, dataList, 0);
        mRecyclerView.setAdapter(adapter);
        // Changes the existing layout params, so the RecyclerView's params from the inflated
        // layout must not be null.
        mRecyclerView.getLayoutParams().width = ScreenUtils.getScreenWidth();
    }

    /**
     * Results are appended to dataList without clearing it first.
     */
    public void fillData(long profileId, OnDataLoadedListener listener) {
        this.listener = listener;
        adapter.setProfileId(profileId);
        ProfileBean myProfile = BaseApp.getInstance().getMyProfile();
        String filterGender = myProfile.getFilterGender();

        // The numeric profile id is sent as a string, asking for page 1 with USER_POSTS_LIMIT
        // items.
        getMomentsCall = HttpApiClient.getMomentsList("" + profileId, filterGender, 1, USER_POSTS_LIMIT);
        getMomentsCall.enqueue(new OKHttpCallBack<MomentsResBean>() {
            @Override
            public void onSuccess(Call<MomentsResBean> call, MomentsResBean result) {
                // A null or empty result leaves the list as it was, but the adapter is still
                // notified and the listener is still called, with true when nothing has been
                // loaded.
                if (result != null && result.getRes() != null && !result.getRes().isEmpty()) {
                    dataList.addAll(result.getRes());
                }
                adapter.notifyDataSetChanged();
                if (listener != null) {
                    listener.onDataLoaded(dataList.isEmpty());
                }
            }
        });
    }

    /**
     * Does nothing when fillData has not been called yet.
     */
    public void cancelHttpRequest() {
        if (getMomentsCall != null) {
            getMomentsCall.cancel();
        }
    }

}
