/*
 * Lists the wink entries from SelectorManager's cached wink data and, when one is tapped, sends
 * its value as a chat message to one user through the routed message manager. A successful send
 * shows a toast and records the recipient in a cache of winked user ids kept per signed-in
 * account; once that list holds five distinct ids the rate-us prompt is shown using the fragment
 * manager given to setFragmentManager. The optional listener is told of the chosen text right
 * after the send is started, whatever its outcome.
 */
package app.garvatix.bdsmdating.basic.profile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.garvatix.bdsmdating.R;

import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.listener.OnSendMessage;
import com.ixrovio.library.manager.IMessageManager;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.utils.RateUsUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.RecycleBaseViewHolder;

import java.util.List;
import java.util.Map;

public class WinkListAdapter extends RecyclerView.Adapter {

    /**
     * Number of distinct winked user ids at which doRateUs shows the rate prompt.
     */
    private static final int MAX_CNT_FOR_RATE = 5;

    private long userId;
    /**
     * Only each entry's value is displayed and sent; keys are not used.
     */
    private List<Map.Entry<String, String>> dataList;
    private LayoutInflater mLayoutInflater;
    /**
     * Set through setFragmentManager before a wink succeeds, since doRateUs hands it to
     * RateUsUtils.
     */
    private FragmentManager fragmentManager;

    public interface OnOptionClickListener {
        void onOptionClick(String word);
    }

    private OnOptionClickListener mListener;

    public void setListener(OnOptionClickListener listener) {
        mListener = listener;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public WinkListAdapter(Context context, long userID) {
        userId = userID;
        // Read once here; getItemCount treats a null list as empty.
        dataList = SelectorManager.getInstance().getWink().getCacheDataList();
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_selector_dialog, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        Map.Entry<String, String> entry = dataList.get(position);
        // The holder keeps the bound entry so its click handler sends the value of the row
        // currently shown.
        itemViewHolder.dataEntry = entry;
        itemViewHolder.tvOption.setText(entry.getValue());
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }


    class ItemViewHolder extends RecycleBaseViewHolder {
        @BindView
        public TextView tvOption;

        public Map.Entry<String, String> dataEntry;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        @OnClick(ids = "lnlRootView")
        public void onOptionSelect(View view) {
            if (ViewUtils.isFastClick()) {
                return;
            }

            // send my wink.
            IMessageManager manager = (IMessageManager) RouteM.get("MessageManagerImp");
            if (manager != null) {
                // The recipient id goes as a string and the message text is the entry's value.
                manager.sendMsg(userId + "", dataEntry.getValue(), "", new OnSendMessage() {
                    @Override
                    public void onSuccess() {
                        ToastUtils.textToast(R.string.tips_wink_successfully);
                        doRateUs(userId);
                    }

                    @Override
                    public void onError(String error) {
                        // Any send error is logged and reported with the same offline toast.
                        Log.i("Dev Test", "======send wink error: " + error);
                        ToastUtils.textToast(R.string.network_offline);
                    }
                });
            }

            // Called right after the send is started, before its result, and also when no message
            // manager was found.
            if (mListener != null) {
                mListener.onOptionClick(dataEntry.getValue());
            }
        }

        protected void doRateUs(long userId) {
            String winkUserIds;
            ProfileBean profileBean = BaseApp.getInstance().getMyProfile();
            // The cache name ends with the signed-in profile's id, so each account keeps its own
            // list.
            ACache aCache = ACache.get(BaseApp.getInstance(), "cache_key_winks_" + profileBean.getId());
            winkUserIds = aCache.getAsString("cache_key_winks");
            if (TextUtils.isEmpty(winkUserIds)) {
                winkUserIds = "" + userId;
            } else {
                // Wrapping both sides in commas matches whole ids only: with "12,34" stored, id 3
                // looks for ",3," in ",12,34," and is appended, while 34 is found and not added
                // again.
                if (-1 == ("," + winkUserIds + ",").indexOf("," + userId + ",")) {
                    winkUserIds = winkUserIds + "," + userId;
                }
            }
            aCache.put("cache_key_winks", winkUserIds);
            // Example: after winks to five distinct users the stored "1,2,3,4,5" splits into 5
            // parts and the prompt shows; the list only grows, so every later successful wink
            // shows it again.
            if (winkUserIds.split(",").length >= MAX_CNT_FOR_RATE) {
                RateUsUtils.doRateUs(fragmentManager, null);
            }
        }
    }
}
