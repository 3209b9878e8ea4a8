/*
 * Shows a centered, screen-sized dialog where the user picks one report reason from a list and
 * submits it against a user id taken from the fragment arguments. The two injectors fill in the
 * layout resource and the views during onCreateView. The list adapter's pick callback writes the
 * chosen key into selectedKey, and the report button sends that key with RestClient.reportUser.
 * Start, success and failure are passed to an optional OnReportListener, which has to be set
 * before the button is pressed to receive them.
 */
package com.ixrovio.library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrovio.library.R;
import com.ixrovio.library.adapter.ReportReasonListAdapter;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;

import retrofit2.Call;

public class ReportDialog extends DialogFragment {
    @BindRes
    private int dialogReport;
    @BindView
    private RecyclerView rvDataList;
    @BindView
    private FrameLayout flContent;
    private Context mContext;
    /**
     * Holds the id of the reason last picked in the list; the empty string means nothing is picked
     * yet and blocks submission.
     */
    protected String selectedKey = "";
    /**
     * Read from the "extra_user_id" argument in onViewCreated; stays 0 when no arguments were set.
     */
    protected long userId;
    protected OnReportListener mListener;

    public void setListener(OnReportListener mListener) {
        this.mListener = mListener;
    }

    public static ReportDialog newInstance(Bundle extraData) {
        ReportDialog fragment = new ReportDialog();
        fragment.setArguments(extraData);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept so onViewCreated can build the layout manager and adapter with the host context.
        mContext = context;
    }

    public void setExtraData(Bundle extraData) {
        setArguments(extraData);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置Dialog的样式
        setStyle(DialogFragment.STYLE_NORMAL, com.ixrovio.library.R.style.Theme_MustacheDialog_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this runs before the
        // layout is inflated.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(true);

        //导航栏系统适配
        getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);//全屏
        // dialogReport is read on the next line, so the resource injection has to come first.
        RInject.getInstance().inject(this);
        View view = inflater.inflate(dialogReport, container);
        // Views and click methods are bound against the inflated view, so this can only run after
        // inflation.
        XInject.getInstance().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Bundle extraData = getArguments();
        if (extraData != null) {
            // getLong without a default returns 0 when the key is missing.
            userId = extraData.getLong("extra_user_id");
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rvDataList.setLayoutManager(layoutManager);
        ReportReasonListAdapter listAdapter = new ReportReasonListAdapter(mContext);
        // Each pick overwrites the previous key, so only the latest pick is sent.
        listAdapter.setListener(new ReportReasonListAdapter.OnReasonPickedListener() {
            @Override
            public void onReasonPicked(String reasonId, String reasonTxt) {
                selectedKey = reasonId;
            }
        });
        rvDataList.setAdapter(listAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window is stretched to the screen's full width and height and centered.
            int width = ViewUtils.getScreenWidth();
            int height = ViewUtils.getScreenHeight();
            dialog.getWindow().setGravity(Gravity.CENTER);
            //设置宽度为屏宽、高度
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @OnClick(ids = {"mRootViewLayout", "btnCancel"})
    public void onOtherClick(View view) {
        // Taps that ViewUtils.isFastClick judges too close to the previous one are dropped.
        if (ViewUtils.isFastClick())
            return;
        int id = view.getId();
        if (id == R.id.mRootViewLayout || id == R.id.btnCancel) {
            dismissAllowingStateLoss();
        }
    }

    @OnClick(ids = {"btnReport"})
    public void onClick(View view) {
        if (ViewUtils.isFastClick())
            return;
        // Pressing report without a picked reason only shows a toast; no request is sent.
        if (TextUtils.isEmpty(selectedKey)) {
            ToastUtils.textToast(R.string.tips_report_reason_requested);
            return;
        }
        // Fired before the request is queued, so the listener sees the start even when the call
        // later fails.
        if (mListener != null)
            mListener.onStartReport();
        // userId is sent as its decimal string, e.g. 1024 becomes "1024". Neither callback below
        // dismisses this dialog.
        RestClient.reportUser(userId + "", selectedKey).enqueue(new OKHttpCallBack<BaseRes>() {

            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes res) {
                if (mListener != null)
                    mListener.onReportSuccessful();
            }

            @Override
            public void onError(BaseRes res) {
                // The server message is toasted only when a response with a non-empty message
                // exists; onReportFailed fires either way.
                if (res != null && !TextUtils.isEmpty(res.getMessage()))
                    ToastUtils.textToast(res.getMessage());
                if (mListener != null)
                    mListener.onReportFailed();
            }
        });
    }

    /**
     * onStartReport fires when the request is queued; onReportSuccessful and onReportFailed come
     * from the request's success and error callbacks.
     */
    public interface OnReportListener {

        void onStartReport();

        void onReportSuccessful();

        void onReportFailed();
    }
}
