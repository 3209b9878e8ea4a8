/*
 * Shows the cached report reasons from SelectorManager's report_reason set as single-choice rows.
 * Each row shows an entry's value, and one selected position drives both its radio button and its
 * selected state. A tap stores the new position, redraws every row so the old one unchecks, and
 * passes the entry's key and value to OnReasonPickedListener.
 */
package com.ixrovio.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrovio.library.R;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.widget.RecycleBaseViewHolder;

import java.util.List;
import java.util.Map;

/**
 * Single-choice list of the report reasons (report_reason data set). Tapping a row selects it and
 * tells OnReasonPickedListener its key and text.
 */
public class ReportReasonListAdapter extends RecyclerView.Adapter<ReportReasonListAdapter.ReasonHolder> {

    private final LayoutInflater mInflater;
    private final List<Map.Entry<String, String>> mReasonList;
    /**
     * -1 means nothing is picked, so no row starts checked.
     */
    private int mSelectedPos = -1;
    private OnReasonPickedListener mListener;

    public ReportReasonListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        // Read once here; a null list gives an empty adapter through getItemCount.
        mReasonList = SelectorManager.getInstance().getReportReason().getCacheDataList();
    }

    public void setListener(OnReasonPickedListener listener) {
        this.mListener = listener;
    }

    @NonNull
    @Override
    public ReasonHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ReasonHolder(mInflater.inflate(R.layout.item_report_reason, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ReasonHolder holder, int position) {
        Map.Entry<String, String> reason = mReasonList.get(position);
        holder.tvReason.setText(reason.getValue());
        // Both checks come from mSelectedPos, so a recycled row never keeps an old check.
        holder.rbReason.setChecked(position == mSelectedPos);
        holder.itemView.setSelected(position == mSelectedPos);
    }

    @Override
    public int getItemCount() {
        return mReasonList == null ? 0 : mReasonList.size();
    }

    public class ReasonHolder extends RecycleBaseViewHolder implements View.OnClickListener {
        @BindView
        public TextView tvReason;
        @BindView
        public RadioButton rbReason;

        public ReasonHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // The position can be NO_POSITION while an update is pending; such taps are ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            mSelectedPos = position;
            // A full redraw is needed to uncheck the old row: picking row 2 and then row 5 rebinds
            // row 2 unchecked.
            notifyDataSetChanged();
            if (mListener != null) {
                Map.Entry<String, String> reason = mReasonList.get(position);
                // The entry's key is passed as the reason id and its value as the text.
                mListener.onReasonPicked(reason.getKey(), reason.getValue());
            }
        }
    }

    public interface OnReasonPickedListener {
        void onReasonPicked(String reasonId, String reasonTxt);
    }
}
