/*
 * Shows the gender options from the gender selector's cached list, with an icon and label per row,
 * and marks the entries whose key is in a selected-key set. Clicking a row toggles that key in the
 * same set, then redraws. In single mode the set is cleared before the new key is added. Each
 * click also parses every non-empty selected key as an integer, sums them and passes the sum as a
 * string to the listener. The set is the caller's own object, so the caller sees its changes.
 */
package com.ixrovio.dating.basic.sign.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrovio.dating.basic.R;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.utils.ViewUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class GenderListAdapter extends BaseAdapter {

    /**
     * Key/label pairs read once from the gender selector's cache in the constructor; later cache
     * changes are not picked up.
     */
    protected List<Map.Entry<String, String>> mGenderList;
    private Context mContext;
    /**
     * Swaps in a new set reference; notifyDataSetChanged must be called afterwards for the rows to
     * redraw.
     */
    public void setSelectedSet(Set<String> selectedSet) {
        this.selectedSet = selectedSet;
    }

    /**
     * Shared with whoever passed it in: clicks add and remove keys in place rather than copying.
     */
    protected Set<String> selectedSet;
    private boolean isMultiple = false;
    protected LayoutInflater mLayoutInflater;
    protected SelectorManager.MustacheGender gender;
    /**
     * Row layout id; getView inflates it, so it must be set by the RInject call at the end of the
     * constructor before the first getView.
     */
    @BindRes protected int itemGender;

    public interface OnItemClickListener {
        public void onItemClick(String genders);
    }

    protected GenderListAdapter.OnItemClickListener mListener;

    public GenderListAdapter(Context mContext, Set<String> selectedSet, boolean isMultiple) {
        this.gender = SelectorManager.getInstance().getGender();
        this.mContext = mContext;
        this.selectedSet = selectedSet;
        this.isMultiple = isMultiple;
        this.mGenderList = gender.getCacheDataList();
        this.mLayoutInflater = LayoutInflater.from(mContext);
        // Runs last, once the context and data fields are assigned.
        RInject.getInstance().inject(this);
    }

    public void setListener(GenderListAdapter.OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public int getCount() {
        return mGenderList.size();
    }

    @Override
    public Map.Entry<String, String> getItem(int position) {
        return mGenderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final GenderHolder holder;

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(itemGender, null);
            holder = new GenderHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GenderHolder) convertView.getTag();
        }
        // Recycled views get a new row, so the holder's position is refreshed on every bind; the
        // click handler reads it to find the entry the row now shows.
        holder.position = position;

        Map.Entry<String, String> item = mGenderList.get(position);
        setChecked(holder.ivOption, holder.tvOption, item.getKey());
        holder.tvOption.setText(item.getValue());
        return convertView;
    }

    /**
     * The icon is chosen in order: male key, then female key, then the couple icon for any other
     * key, each in a selected or a normal form, with a matching text color.
     */
    protected void setChecked(ImageView ivOption, TextView tvValue, String key) {
        if (selectedSet.contains(key)) {
            ivOption.setImageResource(gender.isMale(key) ? R.drawable.ic_man_selected :
                    gender.isFemale(key) ? R.drawable.ic_woman_selected : R.drawable.ic_couple_selected);
            tvValue.setTextColor(ViewUtils.getColor(R.color.color_gender_text_selected));
        } else {
            ivOption.setImageResource(gender.isMale(key) ? R.drawable.ic_man_normal :
                    gender.isFemale(key) ? R.drawable.ic_woman_normal : R.drawable.ic_couple_normal);
            tvValue.setTextColor(ViewUtils.getColor(R.color.color_gender_text_normal));
        }
    }

    class GenderHolder {

        @BindView public TextView tvOption;
        @BindView public ImageView ivOption;
        public int position;

        GenderHolder(View view) {
            XInject.getInstance().inject(this, view);
        }

        @OnClick(ids = "flGender")
        public void onClickEvent(View view) {
            // A fast repeat click or a missing listener is ignored before the set is touched, so
            // the selection and the display stay unchanged.
            if (ViewUtils.isFastClick() || mListener == null)
                return;
            String key = mGenderList.get(position).getKey();
            if (selectedSet.contains(key)) {
                selectedSet.remove(key);
            } else {
                if (isMultiple) {
                    selectedSet.add(key);
                } else {
                    // Clearing first keeps at most one key in single mode; it also removes any
                    // placeholder entry the set was seeded with.
                    selectedSet.clear();
                    selectedSet.add(key);
                }
            }
            GenderListAdapter.this.notifyDataSetChanged();
            // Example: selected keys "1" and "2" report "3"; an empty set, or one holding only "",
            // reports "0". A non-numeric key would make parseInt throw.
            int sum = 0;
            for (String s : selectedSet) {
                if (TextUtils.isEmpty(s))
                    continue;
                sum += Integer.parseInt(s);
            }
            mListener.onItemClick(sum + "");
        }
    }

}
