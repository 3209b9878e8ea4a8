/*
 * A bottom-sheet DialogFragment that lists the wink phrases for one receiver. newInstance stores
 * the receiver id and role as arguments. onCreateView builds the untitled, transparent window and
 * binds the views. onViewCreated reads the arguments, shows or hides the role label and attaches a
 * WinkListAdapter; choosing a phrase in that adapter closes the sheet. onStart then pins the
 * window to the bottom edge at full screen width.
 */
package app.garvatix.bdsmdating.basic.profile.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.garvatix.bdsmdating.R;
import app.garvatix.bdsmdating.basic.profile.adapter.WinkListAdapter;

import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.utils.ViewUtils;

/**
 * Bottom sheet listing the wink phrases. Tapping one sends it to the user as a chat message
 * (WinkListAdapter) and closes the sheet.
 */
public class WinkDialog extends DialogFragment {
    public static final String TAG = "WinkDialog";

    @BindView
    private TextView tvRole;
    @BindView
    private RecyclerView mRecyclerView;

    /**
     * Arguments: "extra_user_id" (long) the receiver, "extra_attr_role" (long) the receiver's role.
     */
    public static WinkDialog newInstance(Bundle extras) {
        WinkDialog dialog = new WinkDialog();
        dialog.setArguments(extras);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Drops the title bar and clears the window background, so only the inflated layout's own
        // drawing shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.dialog_profile_wink, container, false);
        // Fills the @BindView fields and wires the @OnClick method from the inflated view;
        // onViewCreated uses tvRole and mRecyclerView, so this must run first.
        XInject.getInstance().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // With no arguments both values become 0, so the role label is hidden and the adapter gets
        // user id 0.
        long userId = args == null ? 0 : args.getLong("extra_user_id");
        long role = args == null ? 0 : args.getLong("extra_attr_role");

        if (role > 0) {
            // The role number is looked up as a string key, e.g. role 3 becomes "3"; the second
            // argument is passed on as is.
            tvRole.setText(SelectorManager.getInstance().getRole().getData("" + role, 1));
            tvRole.setVisibility(View.VISIBLE);
        } else {
            tvRole.setVisibility(View.GONE);
        }

        WinkListAdapter adapter = new WinkListAdapter(getContext(), userId);
        adapter.setFragmentManager(getFragmentManager());
        adapter.setListener(new WinkListAdapter.OnOptionClickListener() {
            @Override
            public void onOptionClick(String word) {
                // Allowing state loss keeps the dismiss from throwing when the phrase is tapped
                // after the activity saved its state.
                dismissAllowingStateLoss();
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog() can be null, for example when the fragment is not shown as a dialog, so the
        // window is sized only when a dialog exists.
        if (dialog != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setLayout(ViewUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Bound by the view id name "btnCancel" in dialog_profile_wink.
     */
    @OnClick(ids = {"btnCancel"})
    public void onCancelClick(View view) {
        dismissAllowingStateLoss();
    }
}
