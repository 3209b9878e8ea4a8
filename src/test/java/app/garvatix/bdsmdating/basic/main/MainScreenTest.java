/*
 * Drives the signed-in main screen under Robolectric against the backend that the shared helpers
 * post to. Each test registers fresh members, signs in through the app's own screens, then acts on
 * views and checks both what is shown and what the backend answers. Network answers arrive
 * asynchronously, so checks poll with waitFor, waitForText and waitForRequests. Timers and UI work
 * run only when the main looper is idled by hand.
 */
package app.garvatix.bdsmdating.basic.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.Map;

import app.garvatix.bdsmdating.R;
import app.garvatix.bdsmdating.basic.profile.UserProfilesActivityApp;

import com.ixrovio.library.dialog.SystemNoticeDialog;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainScreenTest extends SignedInCase {

    /** Alice liked me before: the Connections badge counts her; tapping her card opens her profile. */
    @Test
    public void afterSignInBrowseShowsRegisteredMembers() throws Exception {
        String email = newEmail();
        // registerMember returns the raw JSON answer. The viewer's id under res.id is what Alice
        // likes here and what her visitor list is checked for later.
        long myId = new JSONObject(registerMember(email, "Viewer", "1")).getJSONObject("res").getLong("id");
        String alice = "Alice" + email.substring(1, 6);
        JSONObject her = member(alice, "2", "1990-01-01");
        // The like is posted before the viewer signs in, so the main screen's first load already
        // counts it.
        post("app/profile/like", Map.of("liked_id", "" + myId), her.getString("token"));
        MainActivityApp main = signIn(email);
        assertEquals("BrowseFragmentApp", shownPage(main).getClass().getSimpleName());
        // The card shows the name and the age in whole years. For example, on any day in 2025, the
        // period from 1990-01-01 gives 35, so the card reads the name followed by ", 35".
        String card = alice + ", " + Period.between(LocalDate.of(1990, 1, 1), LocalDate.now()).getYears();
        waitForText(main, card);
        // The badge is the second child of the Connections tab container, beside the label that
        // tabLabel returns.
        TextView badge = (TextView) ((ViewGroup) tabLabel(main, "Connections").getParent()).getChildAt(1);
        waitFor("Connections badge 1", () -> badge.isShown() && "1".contentEquals(badge.getText()));

        View root = findText(main.getWindow().getDecorView(), card);
        while (root.getId() != R.id.lnlRootView) root = (View) root.getParent();
        click(root);
        UserProfilesActivityApp page = nextActivity(UserProfilesActivityApp.class);
        waitFor("the visit recorded", () -> {
            try {
                return post("app/contacts/get_visitor_list", Map.of(), her.getString("token")).contains("\"id\":" + myId);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        waitForRequests(); // the backend has the visit; the page shows her once its answer is handled
        assertTrue(texts(page).toString().contains(alice));
    }

    /** A system notice left open when the app goes to the background is closed by its 30 s timer. */
    @Test
    public void systemNoticeClosesByItsTimerInTheBackground() throws Exception {
        String email = newEmail();
        registerMember(email, "Noticer", "2");
        signIn(email);
        // A second main activity is built so the test holds its controller and can drive pause,
        // stop, start and resume itself.
        ActivityController<MainActivityApp> main = Robolectric.buildActivity(MainActivityApp.class).setup();
        SystemNoticeDialog.newInstance().show(main.get().getSupportFragmentManager(), SystemNoticeDialog.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        main.pause().saveInstanceState(new Bundle()).stop();
        // Advancing the main looper clock by 30 seconds runs the callbacks the notice's timer
        // posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        main.start().resume();
        assertNull(main.get().getSupportFragmentManager().findFragmentByTag(SystemNoticeDialog.TAG));
    }

    /** Menu items 6, 9, 4, 3 and 1 from the tab bar; 5 (Swipe) from the Browse page's Swipe tab. */
    @Test
    public void eachTabOpensItsPage() throws Exception {
        String email = newEmail();
        registerMember(email, "Tabber", "2");
        MainActivityApp main = signIn(email);
        // Each pair is a tab label and the simple class name of the fragment it should show.
        // Browse comes last, so the loop ends on the page that holds the Swipe tab.
        String[][] tabs = {{"Moments", "MomentsFragmentApp"}, {"Connections", "ContactsFragment"},
                {"Messages", "ConvsFragment"}, {"Profile", "ProfilesFragmentApp"}, {"Browse", "BrowseFragmentApp"}};
        for (String[] tab : tabs) {
            click((View) tabLabel(main, tab[0]).getParent());
            assertEquals(tab[0], tab[1], shownPage(main).getClass().getSimpleName());
        }
        click(shownPage(main).getView().findViewById(R.id.mTabSwipe));
        assertEquals("SwipeFragmentApp", shownPage(main).getClass().getSimpleName());
    }

    /**
     * Takes the first child of each tab container as its TextView and returns the first one whose
     * text equals label. Throws AssertionError when no tab matches.
     */
    private static TextView tabLabel(MainActivityApp main, String label) {
        ViewGroup bar = main.findViewById(R.id.mTabMenuLayout);
        for (int i = 0; i < bar.getChildCount(); i++) {
            TextView tv = (TextView) ((ViewGroup) bar.getChildAt(i)).getChildAt(0);
            if (label.contentEquals(tv.getText())) return tv;
        }
        throw new AssertionError("no tab " + label);
    }
}
