/*
 * Moment detail screen that swaps in the app's MomentViewApp and keeps the options menu empty.
 */
package app.garvatix.bdsmdating.moment;

import android.view.Menu;

import app.garvatix.bdsmdating.moment.view.MomentViewApp;

import com.ixrovio.dating.moments.MomentDetailsActivity;
import com.ixrovio.library.inject.Layout;

@Layout(layout = "activity_moment_details")
public class MomentDetailsActivityApp extends MomentDetailsActivity{
	
	
	@Override
	protected void initMomentView() {
		// Registers this activity for item, report-user and tab callbacks; initUI runs here only
		// when isPullData is false, using the mMomentBean already held.
		mMomentView = new MomentViewApp(mContext);
		mMomentView.setFragmentManager(getSupportFragmentManager());
		mMomentView.setListener(this);
		mMomentView.setReportUserListener(this);
		mMomentView.setTabClickListener(this);

		if (!isPullData) {
			mMomentView.initUI(mMomentBean);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without adding any items leaves the options menu empty.
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}
}
