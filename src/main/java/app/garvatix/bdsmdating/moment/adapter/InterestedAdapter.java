/*
 * Shows at most LIMIT profile avatars from a list and, when the list is longer, one extra trailing
 * "more" cell. getItemCount caps the count at LIMIT + 1, and getItemViewType marks only that last
 * position as TYPE_MORE. As a result, onBindViewHolder loads images only for positions below
 * LIMIT. The list is held by reference from the constructor. The click handlers do nothing beyond
 * the fast-click guard.
 */
package app.garvatix.bdsmdating.moment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.garvatix.bdsmdating.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.moments.model.MomentBean;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.RecycleBaseViewHolder;

import java.util.List;

public class InterestedAdapter extends RecyclerView.Adapter {
	
	private static final int TYPE_NORMAL = 1;
	private static final int TYPE_MORE = 2;
	
	/**
	 * The most avatars shown; a longer list is cut off here and followed by the more cell.
	 */
	public static final int LIMIT = 5;
	
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	
	private MomentBean momentBean;
	private List<ProfileBean> dataList;
	
	public void setMomentBean(MomentBean bean) {
		momentBean = bean;
	}
	
	public InterestedAdapter(Context context, List<ProfileBean> list) {
		mContext = context;
		dataList = list;
		mLayoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;
		if (viewType == TYPE_MORE) {
			view = mLayoutInflater.inflate(R.layout.item_interested_more, parent, false);
			return new MoreItemViewHolder(view);
		} else {
			view = mLayoutInflater.inflate(R.layout.item_interested, parent, false);
			return new ItemViewHolder(view);
		}
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The more cell needs no data, so only avatar holders are bound.
		if (holder instanceof ItemViewHolder) {
			ItemViewHolder itemHolder = (ItemViewHolder) holder;
			ProfileBean bean = dataList.get(position);
			// A null entry returns early and leaves whatever the recycled view already showed.
			if (bean == null) {
				return;
			}
			// The gender placeholder is set first, then the main photo is requested at 150 by 150.
			PhotoLoaderUtils.setPlaceholder(itemHolder.ivAvatar, bean.getGender());

			PhotoLoaderUtils.setAvatar(itemHolder.ivAvatar, bean.getMainPhoto(), 150, 150);
		}
	}
	
	@Override
	public int getItemCount() {
		// A null list gives 0; 8 profiles give 6 items (5 avatars plus the more cell), and 5
		// profiles give 5 items with no more cell.
		return dataList == null ? 0 : (dataList.size() > LIMIT ? (LIMIT + 1) : dataList.size());
	}
	
	@Override
	public int getItemViewType(int position) {
		// With 8 profiles, position 5 (count 6 minus 1) is TYPE_MORE; with LIMIT or fewer profiles
		// every position is TYPE_NORMAL.
		return dataList.size() > LIMIT && position == (getItemCount() - 1) ? TYPE_MORE : TYPE_NORMAL;
	}
	
	class MoreItemViewHolder extends RecycleBaseViewHolder {
		
		public MoreItemViewHolder(View itemView) {
			super(itemView);
		}
		
		@OnClick(ids = {"btnMore"})
		public void onClick(View view) {
			if (ViewUtils.isFastClick()) {
				return;
			}

		}
	}
	
	class ItemViewHolder extends RecycleBaseViewHolder {
		
		@BindView
		private SimpleDraweeView ivAvatar;
		
		public ItemViewHolder(View itemView) {
			super(itemView);
		}
		
		@OnClick(ids = {"ivAvatar"})
		public void onClick(View view) {
			if (ViewUtils.isFastClick()) {
				return;
			}

		}
	}

}
