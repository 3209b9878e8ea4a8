/*
 * A full-size placeholder shown when the conversation list is empty. It offers two buttons that
 * switch the main tab by posting a TabSwitchEvent on the app's RxBus. The constructor must run its
 * steps in order: inject the layout resource id, inflate that layout into this frame, then bind
 * the click handler.
 */
package app.evvano.bdsmdating.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.evvano.bdsmdating.im.R;

import com.ixrovio.library.constant.TabMenuItem;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.TabSwitchEvent;
import com.ixrovio.library.utils.ViewUtils;

public class ConvsListEmptyLayout extends FrameLayout {

    /**
     * RInject fills this in the constructor. It holds 0 until then, so inflation can only happen
     * after injection.
     */
    @BindRes
    private int layoutConvsEmpty;

    public ConvsListEmptyLayout(Context context) {
        this(context, null);
    }

    public ConvsListEmptyLayout(Context context, AttributeSet attrs) {
        // Both shorter constructors pass -1 as defStyleAttr to the full constructor.
        this(context, attrs, -1);
    }

    private Context mContext;

    public ConvsListEmptyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must come before the inflate call below, because layoutConvsEmpty is not set until this
        // injection runs.
        RInject.getInstance().inject(this);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(params);
        // Passing this as the root attaches the inflated views as children of the frame.
        LayoutInflater.from(context).inflate(layoutConvsEmpty, this);
        // Runs after inflation so that the views named in @OnClick already exist when XInject
        // processes this object.
        XInject.getInstance().inject(this, this);
        this.mContext = context;
    }

    /**
     * The ids are given as strings but compared against R.id values, so both buttons reach this
     * one handler. Search goes to the browse tab and Swipe to the swipe tab.
     */
    @OnClick(ids = {"btnSearch", "btnSwipe"})
    public void onClick(View v) {
        // Taps that ViewUtils treats as too fast are ignored, so a quick double tap does not post
        // the tab switch twice.
        if (ViewUtils.isFastClick()) return;
        int id = v.getId();
        if (id == R.id.btnSearch) {
            BusProvider.getInstance().post(new TabSwitchEvent(TabMenuItem.TAB_MENU_BROWSE));
        } else if (id == R.id.btnSwipe) {
            BusProvider.getInstance().post(new TabSwitchEvent(TabMenuItem.TAB_MENU_SWIPE));
        }
    }
}
