/*
 * Exercises library services behind the app's screens: selector lists loaded from data files, the
 * report dialog sending a chosen reason, and block status written to the current user's database.
 * signIn stands in for the sign-in screen by parsing a registration answer and caching its id and
 * token as the current profile. Tests that sign in clear the cached profiles on their last line;
 * the database test also destroys its manager before and after use.
 */
package com.ixrovio.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.greendao.ProfileBeanDao;
import com.ixrovio.library.greendao.helper.CurrentUserDBManager;
import com.ixrovio.library.greendao.service.ProfileBeanDBService;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.utils.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

import app.garvatix.bdsmdating.AppTestCase;
import app.garvatix.bdsmdating.R;

/** Library services the app's screens rest on: selectors, the report dialog, the per-user database. */
public class LibraryServicesTest extends AppTestCase {

    @Test
    public void selectorsAreReadFromTheirDataFiles() {
        // Entries keep file order: key "1" with "Man" comes first, and there are three in all.
        List<Map.Entry<String, String>> genders = SelectorManager.getInstance().getGender().getCacheDataList();
        assertEquals("1", genders.get(0).getKey());
        assertEquals("Man", genders.get(0).getValue());
        assertEquals(3, genders.size());
        assertTrue(SelectorManager.getInstance().getReportReason().getCacheDataList().size() > 1);
    }

    /**
     * Reads id and token from the answer's "res" object; a missing key throws JSONException.
     */
    private static ProfileBean signIn(String json) throws Exception {
        JSONObject res = new JSONObject(json).getJSONObject("res");
        ProfileBean me = new ProfileBean();
        me.setId(res.getLong("id"));
        me.setToken(res.getString("token"));
        BaseApp.getInstance().cacheMyProfile(me);
        return me;
    }

    @Test
    public void theReportDialogSendsThePickedReason() throws Exception {
        signIn(registerMember(newEmail(), "Erin", "2"));
        long other = new JSONObject(registerMember(newEmail(), "Frank", "1")).getJSONObject("res").getLong("id");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The dialog is added asynchronously, so the test polls for its tag before using it.
        AppUtils.doReportUser(activity.getSupportFragmentManager(), other);
        waitFor("the report dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("ReportDialog") != null);
        View view = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ReportDialog")).requireView();
        RecyclerView reasons = view.findViewById(R.id.rvDataList);
        // Measures and lays out the list by hand at 800 wide and up to 1600 tall; without a layout
        // no view holder exists and the lookup below returns null.
        reasons.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        reasons.layout(0, 0, 800, 1600);
        // Choosing the first reason is why the stored reason is expected to be "1".
        click(reasons.findViewHolderForAdapterPosition(0).itemView);
        click(view.findViewById(R.id.btnReport));

        List<?> reports = (List<?>) field(store(), "reports");
        // Waits until the newest stored report is addressed to the other member, comparing ids as
        // strings.
        waitFor("the report on the backend", () -> !reports.isEmpty() && String.valueOf(field(reports.get(reports.size() - 1), "toId")).equals(other + ""));
        assertEquals("1", field(reports.get(reports.size() - 1), "reason"));
        BaseApp.getInstance().clearMyProfiles();
    }

    @Test
    public void blockStatusIsStoredInTheUsersDatabase() throws Exception {
        signIn(registerMember(newEmail(), "Gina", "2"));
        // Destroying first makes getInstance build a manager after this sign-in rather than reuse
        // an earlier one.
        CurrentUserDBManager.destroyInstance();
        ProfileBeanDao dao = CurrentUserDBManager.getInstance().getDaoSession().getProfileBeanDao();
        ProfileBean other = new ProfileBean();
        other.setId(424242);
        dao.insertOrReplace(other);
        // The status is written through the service and read back through the DAO, keyed by a long
        // id.
        ProfileBeanDBService.updateBlockStatus(424242, 1);
        assertEquals(1, dao.load(424242L).getBlockedByMe());
        ProfileBeanDBService.updateBlockStatus(424242, 0);
        assertEquals(0, dao.load(424242L).getBlockedByMe());
        // Clears the last user and drops the manager so later tests open their own database.
        CurrentUserDBManager.getInstance().clearLastUser();
        CurrentUserDBManager.destroyInstance();
        BaseApp.getInstance().clearMyProfiles();
    }
}
