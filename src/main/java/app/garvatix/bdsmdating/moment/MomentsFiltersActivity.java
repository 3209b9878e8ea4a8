/*
 * Hosts a MomentsFragmentApp filtered by one of two modes, FILTER_BY_LIKED or FILTER_BY_COMMENTED,
 * with one tab for each mode. The starting mode comes from the FILTER_BY intent extra. It is
 * passed to the fragment in its arguments and marks the matching tab. Each later tab change
 * updates filterBy and selectTabView and posts a MomentFilterEvent on the bus rather than
 * rebuilding the fragment.
 */
package app.garvatix.bdsmdating.moment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.garvatix.bdsmdating.R;
import app.garvatix.bdsmdating.moment.event.MomentFilterEvent;
import app.garvatix.bdsmdating.moment.fragment.MomentsFragmentApp;

import com.ixrovio.dating.moments.fragment.MomentsFragment;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.utils.ViewUtils;

@Layout(layout = "activity_moments_filters")
public class MomentsFiltersActivity extends PluginManagerActivity {
	
	public static final String FILTER_BY = "ex_filter_by";
	public static final int FILTER_BY_LIKED = 1;
	public static final int FILTER_BY_COMMENTED = 2;
	
	@BindView
	private TextView btnLike;
	@BindView
	private TextView btnComments;
	/**
	 * The tab currently drawn as selected; onTabClick compares against it, so selectTab has to set
	 * it before any click.
	 */
	private View selectTabView;
	
	private int filterBy = FILTER_BY_LIKED;
	
	@Override
	protected void getExtraData() {
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			// A missing extra leaves the mode at FILTER_BY_LIKED.
			filterBy = intent.getExtras().getInt(FILTER_BY, FILTER_BY_LIKED);
		}
	}
	
	@Override
	protected void initTopBar() {
		setCenterTitle(R.string.label_moments);
	}
	
	@Override
	protected void initUI(Bundle savedInstanceState) {
		MomentsFragment fragment = new MomentsFragmentApp();
		Bundle bundle = new Bundle();
		bundle.putBoolean("extra_hide_page_title", true);
		bundle.putBoolean("extra_hide_topic", true);
		bundle.putBoolean("extra_can_filter", true);
		bundle.putInt("extra_container_background", R.color.color_activity_bg);
		// The fragment gets only the starting mode here; later changes on this screen are only
		// posted as MomentFilterEvent.
		bundle.putInt("extra_filter_by", filterBy);
		fragment.setArguments(bundle);
		
		// commitAllowingStateLoss lets the transaction go ahead even if the activity state was
		// already saved, instead of throwing.
		getSupportFragmentManager().beginTransaction().replace(R.id.mBottomLayout, fragment).commitAllowingStateLoss();
		
		selectTab();
	}
	
	private void selectTab() {
		if (selectTabView != null) {
			selectTabView.setSelected(false);
		}
		// A filterBy other than the two constants leaves no tab selected.
		if (filterBy == FILTER_BY_LIKED) {
			btnLike.setSelected(true);
			selectTabView = btnLike;
		} else if (filterBy == FILTER_BY_COMMENTED) {
			btnComments.setSelected(true);
			selectTabView = btnComments;
		}
	}
	
	@OnClick(ids = {"btnLike", "btnComments"})
	public void onTabClick(View view) {
		if (ViewUtils.isFastClick()) {
			return;
		}
		
		int id = view.getId();
		// Tapping the tab that is already selected does nothing and posts no event.
		if (selectTabView.getId() == id) {
			return;
		}
		
		selectTabView.setSelected(false);
		if (id == R.id.btnLike) {
			filterBy = FILTER_BY_LIKED;
			selectTabView = btnLike;
		} else if (id == R.id.btnComments) {
			filterBy = FILTER_BY_COMMENTED;
			selectTabView = btnComments;
		}
		selectTabView.setSelected(true);
		
		// Any value other than FILTER_BY_LIKED is posted as FILTER_BY_COMMENTED.
		BusProvider.getInstance().post(new MomentFilterEvent(filterBy == FILTER_BY_LIKED ? FILTER_BY_LIKED : FILTER_BY_COMMENTED));
	}
}
