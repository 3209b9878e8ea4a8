/*
 * Shows a full-screen, transparent, untitled dialog that offers to filter moments by liked or
 * commented. The layout resource id is injected into a field before inflation, and click handlers
 * are then bound to the inflated views. Choosing a filter opens the filters screen through the
 * router, with the filter code in a bundle, and closes the dialog. Any other bound tap only closes
 * it.
 */
package app.garvatix.bdsmdating.moment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import app.garvatix.bdsmdating.R;
import app.garvatix.bdsmdating.moment.MomentsFiltersActivity;

import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.utils.ViewUtils;

public class MomentMoreDialog extends DialogFragment {
    public static final String TAG = "MomentMoreDialog";
    @BindRes
    private int dialogMomentMore;

    public static MomentMoreDialog newInstance() {
        return new MomentMoreDialog();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the app's dialog theme in onCreate, because setStyle has to run before the
        // dialog itself is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//透明背景
        getDialog().setCanceledOnTouchOutside(true);//点击外部消失
        getDialog().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // Fills dialogMomentMore with the layout id; the field stays 0 until this runs, so it has
        // to come before the inflate call.
        RInject.getInstance().inject(this);
        View view = inflater.inflate(dialogMomentMore, container);
        // Binding comes after inflation because the click handlers attach to views inside the
        // returned layout.
        XInject.getInstance().inject(this, view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (null != dialog) {
            int width = ViewUtils.getScreenWidth();//宽度
            int height = ViewUtils.getScreenHeight();//高度
            dialog.getWindow().setGravity(Gravity.CENTER);//位置
            // The window covers the whole screen, so taps beside the content land on the bound
            // root layout instead of outside the dialog.
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    @OnClick(ids = {"mRootViewLayout", "btnLike", "btnComments", "btnCancel"})
    public void onClick(View view) {
        // Drops the tap when ViewUtils reports a fast repeated click, so the filters screen is not
        // opened twice.
        if (ViewUtils.isFastClick()) return;
        int id = view.getId();
        // 1=liked; 2=comments
        int filter;
        if (id == R.id.btnLike) {
            filter = MomentsFiltersActivity.FILTER_BY_LIKED;
        } else if (id == R.id.btnComments) {
            filter = MomentsFiltersActivity.FILTER_BY_COMMENTED;
        } else {
            // Cancel, or a tap beside the buttons, only closes the dialog.
            dismiss();
            return;
        }

        // The filter code goes under the activity's FILTER_BY key; for example, tapping btnLike
        // passes FILTER_BY_LIKED to the screen routed by that name.
        Bundle bundle = new Bundle();
        bundle.putInt(MomentsFiltersActivity.FILTER_BY, filter);
        RouteX.getInstance().make(getContext())
                .build("MomentsFiltersActivity")
                .with(bundle)
                .navigation();
        // Dismisses only after navigation has been started, so the dialog does not linger over the
        // new screen.
        dismiss();
    }
}
