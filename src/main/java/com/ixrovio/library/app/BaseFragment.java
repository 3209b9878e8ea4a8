package com.ixrovio.library.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;

/**
 * Base of the app's fragments: inflates the layout named by {@link Layout} and binds its
 * {@code @BindView}/{@code @OnClick} by name. {@link #onHiddenChanged()} is called whenever the
 * fragment is shown or hidden, with {@link #isVisible} already updated.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected Context mContext;
    protected Activity mActivity;
    /** Whether the fragment is shown (not hidden). */
    protected boolean isVisible = true;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Layout layout = getClass().getAnnotation(Layout.class);
        if (layout == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        Context context = inflater.getContext();
        int layoutId = context.getResources().getIdentifier(layout.layout(), "layout", context.getPackageName());
        if (layoutId == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        RInject.getInstance().inject(this);
        View view = inflater.inflate(layoutId, container, false);
        XInject.getInstance().inject(this, view);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isVisible = !hidden;
        onHiddenChanged();
    }

    /**
     * Called when the fragment was shown or hidden; read {@link #isVisible} or isVisible().
     */
    protected void onHiddenChanged() {
    }

    /**
     * Called when the fragment, already added, is shown again by RouteX with new arguments.
     */
    public void invalidate(Bundle bundle) {
    }

    @Override
    public void onClick(View v) {
    }
}
