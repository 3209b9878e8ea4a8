/*
 * DialogFragment that shows an option sheet anchored to the bottom of a full-screen window. Its
 * layout id and the set-main button are fields marked @BindRes and @BindView, which onCreateView
 * fills through RInject and XInject, and the @OnClick method receives taps on the listed ids.
 * Set-main and delete only call the listener and leave the dialog open, while every other listed
 * id closes it. displayChange may run before the view exists, so it stores the flag, and
 * onViewCreated applies that flag again.
 */
package com.ixrovio.library.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ixrovio.library.R;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.utils.ViewUtils;

/**
 * Bottom sheet for one of my photos: "Set as main photo" (only when displayChange(true)) and
 * "Delete". The choice goes to OperateListener; the host closes this dialog when its request ends.
 */
public class OperatePhotoDialog extends DialogFragment {
    @BindRes
    private int dialogOperatePhoto;
    @BindView
    private View btnSetMain;

    /**
     * May be null; set-main and delete taps then do nothing.
     */
    private OperateListener mListener;
    /**
     * May be set before the view exists (right after show()); applied in onViewCreated.
     */
    private boolean showChange = true;

    public static OperatePhotoDialog newInstance() {
        return new OperatePhotoDialog();
    }

    public void setListener(OperateListener listener) {
        this.mListener = listener;
    }

    /**
     * Shows or hides the "Set as main photo" option.
     */
    public void displayChange(boolean showChange) {
        this.showChange = showChange;
        // Null before the view is created and after onDestroyView; at those times only the flag is
        // kept.
        if (btnSetMain != null) {
            btnSetMain.setVisibility(showChange ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle takes effect only before the dialog is created, which is why it is called in
        // onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(true);
        RInject.getInstance().inject(this);
        // dialogOperatePhoto is never assigned in this class, so this call depends on the RInject
        // call above having run first.
        View view = inflater.inflate(dialogOperatePhoto, container);
        XInject.getInstance().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        displayChange(showChange);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setLayout(ViewUtils.getScreenWidth(), ViewUtils.getScreenHeight());
        }
    }

    @OnClick(ids = {"mRootViewLayout", "btnSetMain", "btnDelete", "btnCancel"})
    public void onClick(View view) {
        // A tap that ViewUtils.isFastClick() flags is dropped completely, including taps on
        // cancel.
        if (ViewUtils.isFastClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.btnSetMain) {
            if (mListener != null) {
                mListener.onSetMainPhoto();
            }
        } else if (id == R.id.btnDelete) {
            if (mListener != null) {
                mListener.onDelete();
            }
        } else {
            // Reached for mRootViewLayout and btnCancel. The state-loss variant does not throw
            // when the host's state has already been saved.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view reference, so any later displayChange() call only stores the flag.
        btnSetMain = null;
    }

    public interface OperateListener {
        void onSetMainPhoto();

        void onDelete();
    }
}
