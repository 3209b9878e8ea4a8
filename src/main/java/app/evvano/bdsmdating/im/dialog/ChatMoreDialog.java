/*
 * Full-screen, transparent chat options menu that offers view profile, delete, report, block or
 * unblock, and cancel. Each choice is handed to an OnMenuClickListener the host must set. The
 * caller builds it through newInstance with an arguments Bundle, where "extra_is_block_by_me"
 * picks the block or unblock label. onCreateView runs resource injection, then inflation, then
 * view injection. onClick routes each tap to the listener and then closes the dialog.
 */
package app.evvano.bdsmdating.im.dialog;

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
import android.widget.TextView;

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

public class ChatMoreDialog extends DialogFragment {

    public static final String TAG = "ChatMoreDialog";

    /**
     * Layout resource id, filled by RInject in onCreateView before the inflate call reads it.
     */
    @BindRes
    private int dialogChatMore;

    @BindView
    private TextView btnBlock;

    /**
     * Defaults to false, so the button reads "block" when no arguments were passed.
     */
    private boolean isBlockByMe;

    /**
     * While this is null, onClick returns before dismiss(), so no tap acts and even a tap on the
     * root layout leaves the dialog open.
     */
    private OnMenuClickListener onMenuClick;

    public void setOnMenuClick(OnMenuClickListener onMenuClick) {
        this.onMenuClick = onMenuClick;
    }

    /**
     * Pass a Bundle holding "extra_is_block_by_me" to show the unblock label; a null Bundle yields
     * the block label.
     */
    public static ChatMoreDialog newInstance(Bundle args) {
        ChatMoreDialog dialog = new ChatMoreDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A title-less window with a transparent background and stable full-screen layout, so the
        // root layout covers the whole screen and catches taps outside the menu.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // The order matters. RInject must set dialogChatMore before inflate uses it, and XInject
        // needs the inflated view to bind btnBlock and the click handler.
        RInject.getInstance().inject(this);
        View view = inflater.inflate(dialogChatMore, container);
        XInject.getInstance().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            isBlockByMe = bundle.getBoolean("extra_is_block_by_me", false);
        }
        // Runs after XInject has bound btnBlock, so the label reflects the argument read just
        // above.
        btnBlock.setText(isBlockByMe ? app.evvano.bdsmdating.im.R.string.label_unblock
                : app.evvano.bdsmdating.im.R.string.label_block);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Sizes the window to the full screen, which keeps the root layout's tap-to-close area
            // covering everything.
            int width = ViewUtils.getScreenWidth();
            int height = ViewUtils.getScreenHeight();
            dialog.getWindow().setGravity(Gravity.CENTER);
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @OnClick(ids = {"mRootViewLayout", "btnViewProfiles", "btnDelete", "btnReport", "btnBlock", "btnCancel"})
    public void onClick(View view) {
        // Taps that come too quickly are dropped without dismissing.
        if (ViewUtils.isFastClick()) {
            return;
        }

        if (onMenuClick == null) {
            return;
        }

        int id = view.getId();
        if (id == app.evvano.bdsmdating.im.R.id.mRootViewLayout) {
            dismissAllowingStateLoss();
        } else if (id == app.evvano.bdsmdating.im.R.id.btnViewProfiles) {
            onMenuClick.onViewProfile();
        } else if (id == app.evvano.bdsmdating.im.R.id.btnDelete) {
            onMenuClick.onDelete();
        } else if (id == app.evvano.bdsmdating.im.R.id.btnReport) {
            onMenuClick.onReport();
        } else if (id == app.evvano.bdsmdating.im.R.id.btnBlock) {
            onMenuClick.onBlock();
        }

        // Reached for every bound id, so btnCancel, which has no branch above, only closes the
        // dialog.
        dismiss();
    }

    /**
     * The same onBlock fires for both block and unblock, so the listener has to track which state
     * applies.
     */
    public interface OnMenuClickListener {
        void onViewProfile();

        void onDelete();

        void onReport();

        void onBlock();
    }
}
