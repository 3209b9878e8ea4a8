/*
 * Full-size overlay that shows a profile avatar and opens the payment screen when tapped. The
 * constructor injects the layout resource id, inflates that layout into itself and only then binds
 * the child views and the click handler through XInject, which needs the inflated children. initUI
 * then loads the avatar.
 */
package com.ixrovio.dating.swipe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ViewUtils;

public class UpgradeLayout extends FrameLayout {
    private Context mContext;

    @BindView private SimpleDraweeView ivAvatar;
    @BindView private TextView tvTitle;
    @BindView private TextView tvSubtitle;
    @BindRes private int layoutSwipeUpgrade;

    public UpgradeLayout(Context context) {
        // Passes -1 through as defStyleAttr to the three-argument constructor.
        this(context, null, -1);
    }

    public UpgradeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public UpgradeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.mContext = context;
        RInject.getInstance().inject(this);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater.from(context).inflate(layoutSwipeUpgrade, this);

        XInject.getInstance().inject(this, this);
    }

    public void initUI(ProfileBean profileBean) {
        // ivAvatar stays null if XInject found no matching view, and in that case nothing is
        // loaded.
        if (ivAvatar != null) {
            PhotoLoaderUtils.setPlaceholder(ivAvatar, profileBean.getGender());
            PhotoLoaderUtils.setAvatar(ivAvatar, profileBean.getMainPhoto(), 300, null);
        }
    }

    /**
     * XInject binds this handler to both the root layout and the subscribe button, so a tap on
     * either one routes to payment.
     */
    @OnClick(ids = {"mRootViewLayout", "btnSubscribe"})
    public void onUpgradeClick(View view) {
        // Returns early on a rapid repeat tap so the payment screen is not opened twice.
        if (ViewUtils.isFastClick()) {
            return;
        }

        RouteX.getInstance().make(mContext)
                .build("PaymentActivity").navigation();
    }
}
