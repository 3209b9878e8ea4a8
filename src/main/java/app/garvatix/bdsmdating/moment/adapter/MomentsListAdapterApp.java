/*
 * Extends MomentsListAdapter to build moment cards, reusing its dataList, inflater, icons and
 * settings while creating every row with the richer ItemViewHolderApp. onBindViewHolder fills each
 * card from its MomentBean: first image, text, author avatar, name with age, region, like and
 * comment counts, time, delete or more button, and a horizontal row of voter avatars backed by a
 * new InterestedAdapter. The holder keeps the bound moment so its more button can open a
 * ReportMoreDialog. A successful block, reported back to the holder as an OnReportUserListener,
 * removes all of that author's moments from dataList and refreshes the list.
 */
package app.garvatix.bdsmdating.moment.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.garvatix.bdsmdating.R;

import com.ixrovio.dating.moments.adapter.MomentsListAdapter;
import com.ixrovio.dating.moments.model.MomentBean;
import com.ixrovio.library.dialog.ReportMoreDialog;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.listener.OnReportUserListener;
import com.ixrovio.library.model.PhotoBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.PhotoLoaderUtils;
import com.ixrovio.library.utils.TimeUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class MomentsListAdapterApp extends MomentsListAdapter {
	/**
	 * The fraction of an avatar's size by which neighbouring voter avatars overlap.
	 */
	private static final float INTERESTED_ITEM_SPACE_RATE = 0.3f;
	
	@Override
	protected void initReportLayout(ItemViewHolder itemViewHolder, MomentBean data) {
	
	}
	
	public MomentsListAdapterApp(Context context, List<MomentBean> data) {
		super(context, data);
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// viewType is ignored: every row is a moment card with an ItemViewHolderApp.
		View view = mLayoutInflater.inflate(itemMomentsCard, parent, false);
		return new ItemViewHolderApp(view);
	}
	
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		final MomentBean data = dataList.get(position);
		ItemViewHolderApp itemViewHolder = (ItemViewHolderApp) holder;
		// Stored on the holder so its click and block callbacks act on the moment it currently
		// shows.
		itemViewHolder.momentBean = data;
		itemViewHolder.position = position;
		
		final ProfileBean profileBean = data.getProfile();
		String imageUrl = "";
		List<PhotoBean> imageList = data.getImagesList();
		// Only the first image is shown; with no images, or an empty URL, the photo view is
		// hidden.
		if (imageList != null && !data.getImagesList().isEmpty()) {
			imageUrl = data.getImagesList().get(0).getImageUrl();
		}

		if (TextUtils.isEmpty(imageUrl)) {
			itemViewHolder.ivPhoto.setVisibility(View.GONE);
		} else {
			itemViewHolder.ivPhoto.setVisibility(View.VISIBLE);
			PhotoLoaderUtils.setAvatar(itemViewHolder.ivPhoto, imageUrl, 500, 500);
		}
		
		if (!TextUtils.isEmpty(data.getContent())) {
			itemViewHolder.tvDesc.setText(data.getContent());
		} else {
			// Cleared explicitly so a recycled card does not keep the previous moment's text.
			itemViewHolder.tvDesc.setText("");
		}
		
		// Every moment is expected to carry a profile, since it is dereferenced here without a
		// check.
		PhotoLoaderUtils.setPlaceholder(itemViewHolder.ivAvatar, profileBean.getGender());
		PhotoLoaderUtils.setAvatar(itemViewHolder.ivAvatar, profileBean.getMainPhoto(), photoSize, photoSize, null);
		AppUtils.setGoldIconVisibility(itemViewHolder.ivGold, profileBean);
		
		itemViewHolder.tvUsername.setText(profileBean.getName() + ", " + AppUtils.makeAge(profileBean, true));
		itemViewHolder.tvRegion.setText(AppUtils.makeSimpleRegion(profileBean));
		
		displayOperate(profileBean, itemViewHolder);
		
		// A count of zero shows an empty label rather than 0; the active like icon is used when
		// getVoted is positive.
		boolean isVoted = data.getVoted() > 0;
		itemViewHolder.btnLike.setText((data.getTotalVotes() > 0) ? (data.getTotalVotes() + "") : "");
		itemViewHolder.btnLike.setCompoundDrawables(isVoted ? voteActive : voteNormal, null, null, null);
		
		itemViewHolder.btnComments.setText((data.getTotalComments() > 0) ? (data.getTotalComments() + "") : "");
		
		initReportLayout(itemViewHolder, data);
		
		int paddingStd = ViewUtils.getDimensionPixelSize(R.dimen.activity_margin_max);
		int marginBottom = ViewUtils.getDimensionPixelSize(R.dimen.moment_padding_bottom);
		// Only the last card gets moment_padding_bottom at the bottom; with 10 moments, position 9
		// does, and positions 0 to 8 use activity_margin_max on all sides.
		itemViewHolder.lnlRootView.setPadding(paddingStd, paddingStd, paddingStd, (position < (getItemCount() - 1)) ? paddingStd : marginBottom);
		
		itemViewHolder.tvTime.setText(Html.fromHtml(TimeUtils.transformTimeInside(new Date(data.getCreateAt()))));
		
		initVoteList(itemViewHolder, data);
	}
	
	private void initVoteList(ItemViewHolderApp itemViewHolder, MomentBean data) {
		List<ProfileBean> voteList = data.getVotesList();
		// With no voters, both the avatar row and tvTotal are hidden; tvTotal's text is not set
		// here.
		if (voteList == null || voteList.isEmpty()) {
			itemViewHolder.mRecyclerView.setVisibility(View.GONE);
			itemViewHolder.tvTotal.setVisibility(View.GONE);
		} else {
			itemViewHolder.mRecyclerView.setVisibility(View.VISIBLE);
			itemViewHolder.tvTotal.setVisibility(View.VISIBLE);
			
			// A new adapter is created on each bind and holds the moment's vote list by reference.
			InterestedAdapter adapter = new InterestedAdapter(mContext, data.getVotesList());
			itemViewHolder.mRecyclerView.setAdapter(adapter);
		}
	}
	
	private void displayOperate(ProfileBean profileBean, ItemViewHolderApp itemViewHolder) {
		// Own moments never show the more button, and show delete only when isShowDel is set;
		// other users' moments show the more button and never delete.
		if (ownId == profileBean.getId()) {
			itemViewHolder.btnDelete.setVisibility(isShowDel ? View.VISIBLE : View.GONE);
			itemViewHolder.btnMore.setVisibility(View.GONE);
		} else {
			itemViewHolder.btnDelete.setVisibility(View.GONE);
			itemViewHolder.btnMore.setVisibility(View.VISIBLE);
		}
	}
	
	protected class ItemViewHolderApp extends MomentsListAdapter.ItemViewHolder implements OnReportUserListener {
		
		@BindView
		public View btnMore;
		@BindView
		public RecyclerView mRecyclerView;
		@BindView
		public TextView tvTotal;
		@BindView
		public TextView tvRegion;
		@BindView
		public TextView tvTime;
		
		public ItemViewHolderApp(View v) {
			super(v);
			// The layout manager and decoration are attached here, once per created holder, rather
			// than on every bind, where decorations would pile up.
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
			linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			mRecyclerView.setLayoutManager(linearLayoutManager);
			
			// Negative right offset makes the voter avatars overlap
			final int offset = -(int) (ViewUtils.getDimensionPixelSize(R.dimen.interested_photo_size) * INTERESTED_ITEM_SPACE_RATE);
			// A 40 px interested_photo_size gives 40 × 0.3 = 12, so each right offset is -12 and
			// the next avatar overlaps by 12 px; 45 px gives 13.5, truncated to 13.
			mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
				@Override
				public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
					super.getItemOffsets(outRect, view, parent, state);
					outRect.right = offset;
				}
			});
		}
		
		@OnClick(ids = {"btnMore"})
		public void onAppBtnClick(View view) {
			if (ViewUtils.isFastClick()) {
				return;
			}
			
			if (view.getId() == R.id.btnMore) {
				doMoreAction();
			}
		}
		
		private void doMoreAction() {
			// The block state is captured when the dialog opens; onBlockClick picks block or
			// unblock from this snapshot.
			boolean isBlockedByMe = (momentBean.getProfile().getBlockedByMe() > 0);
			Bundle bundle = new Bundle();
			bundle.putLong("extra_user_id", momentBean.getProfile().getId());
			bundle.putBoolean("extra_is_blocked_by_me", isBlockedByMe);
			bundle.putBoolean("extra_is_show_block", false);
			
			ReportMoreDialog dialog = ReportMoreDialog.newInstance(bundle);
			dialog.setCallback(new ReportMoreDialog.ReportCallback() {
				@Override
				public void onCancelClick() {
				}

				@Override
				public void onBlockClick() {
					if (!isBlockedByMe) {
						// Blocking passes this holder as listener so blockUserSuccessful can prune
						// the list; unblocking passes null, so the list stays as it is.
						AppUtils.doBlockUser(mContext, momentBean.getProfile().getId(), ItemViewHolderApp.this);
					} else {
						AppUtils.doUnblockUser(mContext, momentBean.getProfile().getId(), null);
					}
				}
				
				@Override
				public void onReportClick() {
					AppUtils.doReportUser(fm, momentBean.getProfile().getId());
				}
			});
			dialog.show(fm, "ReportMoreDialog");
		}

		@Override
		public void beginBlockUser() {

		}

		@Override
		public void blockUserSuccessful() {

			if (dataList != null && !dataList.isEmpty()) {

				// Iterator.remove deletes entries during the walk without a
				// ConcurrentModificationException; every moment by the blocked author is removed,
				// not just this one.
				Iterator<MomentBean> myIterator = dataList.iterator();
				while (myIterator.hasNext()) {
					MomentBean bean = myIterator.next();
					if (bean.getProfile().getId() == momentBean.getProfile().getId()) {
						myIterator.remove();
					}
				}

				// The whole list is refreshed because removals can come from any positions.
				notifyDataSetChanged();
			}

		}

		@Override
		public void blockUserFailed() {

		}
	}
}
