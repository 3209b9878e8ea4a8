/*
 * Shows a vertical set of three actions for one user id. The view is hidden on construction and
 * shown by initUI once the id and the block and share state are stored. Block and report hand the
 * stored id to AppUtils. Share calls HttpApiClient directly and flips hasMyPrivatePhotoAccess only
 * after the request succeeds. setBlockedByMe is public, so the block state can change after
 * initUI, and marking the user blocked also clears the share flag.
 */
package com.ixrovio.dating.basic.profiles.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.http.HttpApiClient;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.listener.OnReportUserListener;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;

import retrofit2.Call;

/**
 * Actions on another user's profile: block or unblock, report, and share or unshare my private
 * photos with them. Hidden until initUI is called.
 */
public class ProfileMoreLayout extends LinearLayout {

    @BindView
    private TextView btnBlock;
    @BindView
    private TextView btnSharePhoto;

    /**
     * Used only by report; while it is null, report taps do nothing.
     */
    private FragmentManager fragmentManager;
    /**
     * Passed through to the AppUtils block and unblock calls, and may be null.
     */
    private OnReportUserListener mListener;
    private long userId;
    /**
     * Decides whether the next block tap sends block or unblock.
     */
    private boolean isBlocked;
    /**
     * Picks the share button label and which request toggleShare sends.
     */
    private boolean hasMyPrivatePhotoAccess;

    public ProfileMoreLayout(Context context) {
        this(context, null);
    }

    public ProfileMoreLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfileMoreLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_profile_more, this);
        XInject.getInstance().inject(this, this);
        setVisibility(GONE);
    }

    public void setFragmentManager(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    public void setListener(OnReportUserListener listener) {
        this.mListener = listener;
    }

    /**
     * The access flag is stored before setBlockedByMe runs, so a blocked user ends up without
     * access whatever is passed in. Example: isBlocked true with access true shows the share
     * label, not unshare.
     */
    public void initUI(long userId, boolean isBlocked, boolean hasPrivatePhoto, boolean hasMyPrivatePhotoAccess) {
        this.userId = userId;
        this.hasMyPrivatePhotoAccess = hasMyPrivatePhotoAccess;
        setBlockedByMe(isBlocked);
        updateShareText();
        setVisibility(VISIBLE);
    }

    public void setBlockedByMe(boolean blocked) {
        this.isBlocked = blocked;
        btnBlock.setText(blocked ? R.string.label_unblock : R.string.label_block);
        // Unblocking leaves the access flag as it is, so sharing is not restored.
        if (!blocked) {
            return;
        }
        // A blocked user loses access to my private photos.
        hasMyPrivatePhotoAccess = false;
        updateShareText();
    }

    private void updateShareText() {
        btnSharePhoto.setText(hasMyPrivatePhotoAccess
                ? R.string.label_unshare_private_photo : R.string.label_share_private_photo);
    }

    @OnClick(ids = {"btnBlock", "btnReport", "btnSharePhoto"})
    public void onClick(View v) {
        // The fast-click check applies to all three buttons.
        if (ViewUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btnBlock) {
            // Neither branch changes isBlocked or the label; they change only when setBlockedByMe
            // is called.
            if (isBlocked) {
                AppUtils.doUnblockUser(getContext(), userId, mListener);
            } else {
                AppUtils.doBlockUser(getContext(), userId, mListener);
            }
        } else if (id == R.id.btnReport) {
            if (fragmentManager != null) {
                AppUtils.doReportUser(fragmentManager, userId);
            }
        } else if (id == R.id.btnSharePhoto) {
            toggleShare();
        }
    }

    private void toggleShare() {
        // The target state is fixed before the request and captured by the callback. Example: with
        // access false, share is true, so sharePrivatePhoto is sent, and on success the label
        // switches to unshare.
        final boolean share = !hasMyPrivatePhotoAccess;
        // The user id is sent as its decimal string.
        Call<BaseRes> call = share ? HttpApiClient.sharePrivatePhoto(String.valueOf(userId))
                : HttpApiClient.deletePrivateAccess(String.valueOf(userId));
        call.enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes res) {
                hasMyPrivatePhotoAccess = share;
                updateShareText();
            }

            @Override
            public void onError(BaseRes res) {
                // No toast is shown for a null response, a session-invalid code or an empty
                // message. On any error the flag and the label stay unchanged.
                if (res != null && res.getCode() != BaseRes.CODE_SESSION_INVALID && !TextUtils.isEmpty(res.getMessage())) {
                    ToastUtils.textToast(res.getMessage());
                }
            }
        });
    }
}
