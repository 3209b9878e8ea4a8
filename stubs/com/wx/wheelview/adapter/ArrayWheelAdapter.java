// Stand-in for the WheelView library: shows the wheel's data items as text rows.
package com.wx.wheelview.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wx.wheelview.widget.WheelView;

/**
 * One centred text row per item (String.valueOf); the selected row uses the style's selected
 * colour. In loop mode the items repeat.
 */
public class ArrayWheelAdapter<T> extends BaseAdapter {

    private final Context mContext;
    private WheelView<T> mWheelView;

    public ArrayWheelAdapter(Context context) {
        mContext = context;
    }

    public void setWheelView(WheelView<T> wheelView) {
        mWheelView = wheelView;
    }

    @Override
    public int getCount() {
        if (mWheelView == null) {
            return 0;
        }
        int size = mWheelView.getWheelData().size();
        return mWheelView.isLoop() ? size * WheelView.LOOP_COUNT : size;
    }

    @Override
    public T getItem(int position) {
        return mWheelView.getWheelData().get(position % mWheelView.getWheelData().size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mWheelView.getItemHeight()));
        textView.setGravity(Gravity.CENTER);
        boolean selected = position % mWheelView.getWheelData().size() == mWheelView.getSelectionPosition();
        WheelView.WheelViewStyle style = mWheelView.getStyle();
        int color = selected ? style.selectedTextColor : style.textColor;
        if (color != -1) {
            textView.setTextColor(color);
        }
        textView.setTextSize(selected ? 20 : 16);
        textView.setText(String.valueOf(getItem(position)));
        return textView;
    }
}
