/*
 * Tests the Contacts pages: Matches, Likes me, Visitors and My likes. Other members act over HTTP,
 * and the signed-in user sees the results in the app. Without gold, rows past the free ones are
 * blurred and lead to payment; rating through the free-tips dialog unlocks three rows, and
 * makeGold clears the blur after a new sign-in. The main activity's controller, sStarted, drives
 * returns from payment and leaving the app. Each action is confirmed both on the rows shown and in
 * the backend lists read through restList.
 */
package app.garvatix.bdsmdating.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.garvatix.bdsmdating.R;
import app.garvatix.bdsmdating.basic.main.MainActivityApp;
import app.garvatix.bdsmdating.browse.fragment.BrowseFragmentApp;
import app.garvatix.bdsmdating.contacts.fragment.ContactsFragment;
import app.garvatix.bdsmdating.contacts.fragment.LikesMeFragmentApp;
import app.garvatix.bdsmdating.contacts.fragment.MatchedFragmentApp;
import app.garvatix.bdsmdating.contacts.fragment.MyLikesFragmentApp;
import app.garvatix.bdsmdating.contacts.fragment.ViewedMeFragmentApp;

import com.google.gson.JsonParser;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.DataRefreshLayout;
import com.ixrovio.dating.contacts.ContactsLikesActivity;
import com.ixrovio.dating.contacts.ViewedMeActivity;
import com.ixrovio.dating.contacts.dialog.FreeTipsDialog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The Contacts tab and pages: members act on the backend stand-in, the signed-in user sees the
 * result in the Matches / Likes me / Visitors pages, with the paywall of a user without gold.
 */
public class ContactsTest extends ContactsTestBase {

    private static void like(Member from, Member to) throws Exception {
        // The like is posted with the liker's token, naming the liked member's id.
        post("app/profile/like", Map.of("liked_id", String.valueOf(to.id)), from.token);
        // The 5 ms pause gives each like its own time, so the lists show likers newest first, Eve
        // before Bea.
        Thread.sleep(5);
    }

    /**
     * Returns one entry per row, in display order. For example, [false, false, false, true] means
     * the first three rows are plain and the fourth is blurred.
     */
    private static List<Boolean> blurs(androidx.fragment.app.Fragment page) {
        List<Boolean> out = new ArrayList<>();
        for (View row : rows(page)) {
            out.add(blurred(row));
        }
        return out;
    }

    /** Taps a row and returns the intent of the activity the app starts. */
    private static Intent tapRow(androidx.fragment.app.Fragment page, String name) {
        // The row's root layout takes the click, and the intent of the activity it starts is
        // returned.
        click(row(page, name).findViewById(R.id.mRootViewLayout));
        return nextIntent();
    }

    @Test
    public void likesMeIsBlurredPastTheFreeRowsUntilGold() throws Exception {
        Member ann = member("Ann");
        for (String n : new String[]{"Bea", "Cid", "Dan", "Eve"}) {
            like(member(n), ann);
        }
        // Ann rated the app once (FreeTipsDialog's add_visible): 3 free rows.
        post("app/profile/add_visible", Map.of("type", "like_me"), ann.token);

        ContactsFragment contacts = openContacts(signIn(ann));
        click(contacts.getView().findViewById(R.id.mTabLikesMe));
        LikesMeFragmentApp likesMe = page(contacts, LikesMeFragmentApp.class);
        waitForNames(likesMe, "Eve", "Dan", "Cid", "Bea");
        // With the rating counted, the first three rows, Eve, Dan and Cid, are free, and the
        // oldest like, Bea, stays blurred.
        assertEquals(List.of(false, false, false, true), blurs(likesMe));
        assertEquals(View.VISIBLE, likesMe.getView().findViewById(R.id.mUpgradeLayout).getVisibility());

        // A blurred row leads to payment, a free row to the liker's profile.
        assertTrue(tapRow(likesMe, "Bea").getComponent().getClassName().endsWith("PaymentActivityApp"));
        Intent profile = tapRow(likesMe, "Eve");
        assertTrue(profile.getComponent().getClassName().endsWith("UserProfilesActivityApp"));
        // The profile intent says it was opened from the Likes me list.
        assertEquals("like_me", profile.getStringExtra("extra_open_from"));

        // Paid (set by test code on the stand-in): signed in again, every row is plain.
        makeGold(ann.id);
        // The gold change is seen only after signing in again, with a new Contacts page.
        contacts = openContacts(signIn(ann));
        click(contacts.getView().findViewById(R.id.mTabLikesMe));
        likesMe = page(contacts, LikesMeFragmentApp.class);
        waitForNames(likesMe, "Eve", "Dan", "Cid", "Bea");
        assertEquals(List.of(false, false, false, false), blurs(likesMe));
        assertEquals(View.GONE, likesMe.getView().findViewById(R.id.mUpgradeLayout).getVisibility());
    }

    @Test
    public void upgradeTapOffersFreeTipsWhoseRateButtonUnlocksRows() throws Exception {
        Member ann = member("Ann");
        for (String n : new String[]{"Bea", "Cid", "Dan", "Eve"}) {
            like(member(n), ann);
        }
        MainActivityApp main = signIn(ann);
        // The main activity's controller is kept so the test can pause, resume and stop it later.
        ActivityController<? extends Activity> mainCtl = sStarted;
        ContactsFragment contacts = openContacts(main);
        click(contacts.getView().findViewById(R.id.mTabLikesMe));
        LikesMeFragmentApp likesMe = page(contacts, LikesMeFragmentApp.class);
        waitForNames(likesMe, "Eve", "Dan", "Cid", "Bea");
        // Without a rating and without gold, every row is blurred.
        assertEquals(List.of(true, true, true, true), blurs(likesMe));

        // Upgrade leads to payment; back from it (no purchase), the free tips are offered.
        click(likesMe.getView().findViewById(R.id.btnSubscribe));
        assertTrue(nextIntent().getComponent().getClassName().endsWith("PaymentActivityApp"));
        // Pausing and resuming stands for returning from payment without buying, which brings up
        // the free-tips dialog.
        mainCtl.pause().resume();
        FreeTipsDialog tips = (FreeTipsDialog) contacts.getChildFragmentManager().findFragmentByTag("FreeTipsDialog");
        assertTrue(texts(tips.getDialog()).contains("Rate us to see who likes you"));

        // The start button records the rating on the backend, and the list reloads with three free
        // rows.
        click(tips.getDialog().findViewById(R.id.btnStart));
        waitForNames(likesMe, "Eve", "Dan", "Cid", "Bea");
        waitFor("rows unlocked", () -> blurs(likesMe).equals(List.of(false, false, false, true)));
        // The backend now reports is_rate as 1 for Ann.
        assertEquals(1, new JsonParser().parse(post("app/contacts/get_like_me_list", Map.of(), ann.token))
                .getAsJsonObject().get("is_rate").getAsInt());

        // The app is left before the rate prompt's 5 s are up: it is not shown on the stopped screen.
        mainCtl.pause().stop();
        // Idling five seconds runs any delayed prompt while the activity is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(contacts.getChildFragmentManager().findFragmentByTag("RateUsDialog"));
    }

    @Test
    public void likeBackMakesAMatchOnBothSidesAndUnmatchEndsIt() throws Exception {
        Member ann = member("Ann");
        Member bob = member("Bob");
        // Bob likes Ann first, so Ann's like back turns it into a match.
        like(bob, ann);

        ContactsFragment contacts = openContacts(signIn(ann));
        click(contacts.getView().findViewById(R.id.mTabLikesMe));
        LikesMeFragmentApp likesMe = page(contacts, LikesMeFragmentApp.class);
        waitForNames(likesMe, "Bob");
        // Liking back from the row is enough; no profile is opened.
        click(row(likesMe, "Bob").findViewById(R.id.btnLike));

        MatchedFragmentApp matched = page(contacts, MatchedFragmentApp.class);
        waitForNames(matched, "Bob");
        // Bob sees the match too, and Bob's like has left Ann's Likes me list.
        assertEquals(List.of("Ann"), restList("get_matched_list", bob));
        assertEquals(List.of(), restList("get_like_me_list", ann));

        click(contacts.getView().findViewById(R.id.mTabMatches));
        // Deleting a match removes it for both members, as the next checks show.
        click(row(matched, "Bob").findViewById(R.id.btnDelete));
        // Called with no names, this waits for an empty list.
        waitForNames(matched);
        assertEquals(List.of(), restList("get_matched_list", ann));
        assertEquals(List.of(), restList("get_matched_list", bob));
    }

    /** A new visitor shows as a badge within the Visitors tab, then blurred in its list until gold. */
    @Test
    public void visitorShowsInVisitorsBlurredUntilGold() throws Exception {
        Member ann = member("Ann");
        Member bob = member("Bob");
        // Bob reading Ann's details over HTTP registers Bob as Ann's visitor.
        post("app/profile/" + ann.id + "/get_details", Map.of(), bob.token);

        ContactsFragment contacts = openContacts(signIn(ann));
        // Pending requests finish so the visitor badge has been set before it is read.
        waitForRequests();
        View tab = contacts.getView().findViewById(R.id.mTabVisitors);
        // ViewUtils keeps its badges in a static map keyed by view, reached through reflection;
        // the cast to Map is unchecked.
        Field badges = ViewUtils.class.getDeclaredField("mBadges");
        badges.setAccessible(true);
        Drawable badge = ((Map<?, Drawable>) badges.get(null)).get(tab);
        // The tab's rectangle is in its own coordinates, so the badge's bounds must lie between
        // zero and the tab's size.
        assertTrue("the new-visitor badge lies within its tab",
                new Rect(0, 0, tab.getWidth(), tab.getHeight()).contains(badge.getBounds()));
        click(tab);
        ViewedMeFragmentApp visitors = page(contacts, ViewedMeFragmentApp.class);
        waitForNames(visitors, "Bob");
        assertTrue(blurred(row(visitors, "Bob")));
        assertTrue(tapRow(visitors, "Bob").getComponent().getClassName().endsWith("PaymentActivityApp"));

        // Back from payment the free tips are offered; the app is left before the rate prompt's 5 s.
        ActivityController<? extends Activity> mainCtl = sStarted;
        mainCtl.pause().resume();
        // The free-tips dialog lives in the Contacts fragment's child fragment manager and is
        // found there by its tag.
        FreeTipsDialog tips = (FreeTipsDialog) contacts.getChildFragmentManager().findFragmentByTag("FreeTipsDialog");
        click(tips.getDialog().findViewById(R.id.btnStart));
        waitForRequests();
        mainCtl.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(contacts.getChildFragmentManager().findFragmentByTag("RateUsDialog"));

        makeGold(ann.id);
        contacts = openContacts(signIn(ann));
        click(contacts.getView().findViewById(R.id.mTabVisitors));
        visitors = page(contacts, ViewedMeFragmentApp.class);
        waitForNames(visitors, "Bob");
        assertFalse(blurred(row(visitors, "Bob")));
        Intent profile = tapRow(visitors, "Bob");
        assertTrue(profile.getComponent().getClassName().endsWith("UserProfilesActivityApp"));
        // The profile intent names Bob by id; 0 would mean the extra was missing.
        assertEquals(bob.id, profile.getLongExtra("extra_user_id", 0));
    }

    /** Two unlikes one after the other, the second before the list is laid out anew. */
    @Test
    public void myLikesFromMyProfileListsWhomILikedAndUnlikeTakesItBack() throws Exception {
        Member ann = member("Ann");
        Member cid = member("Cid");
        Member dan = member("Dan");
        like(ann, cid);
        like(ann, dan);

        MainActivityApp main = signIn(ann);
        click(tabItem(main, "Profile"));
        // The likes card on the Profile tab opens a separate activity that hosts My likes.
        click(main.findViewById(R.id.cvLikes));
        ContactsLikesActivity likes = (ContactsLikesActivity) next();
        assertTrue(texts(likes).contains("My likes"));
        click(likes.findViewById(R.id.mTabLikes));
        MyLikesFragmentApp myLikes = page(likes, MyLikesFragmentApp.class);
        waitForNames(myLikes, "Dan", "Cid");

        // The rows are collected once, before any delete. Each delete's request finishes before
        // the next, stale row is clicked.
        for (View row : rows(myLikes)) {
            click(row.findViewById(R.id.btnDelete));
            waitForRequests();
        }
        waitForNames(myLikes);
        // The backend list is empty too, not only the screen.
        assertEquals(List.of(), restList("get_my_likes_list", ann));
    }

    /** Two deletes confirmed one after the other, the second before the list is laid out anew. */
    @Test
    public void visitorsFromMyProfileAndDeleteAfterConfirm() throws Exception {
        Member ann = member("Ann");
        Member bob = member("Bob");
        Member cid = member("Cid");
        // Ann has gold, so the visitor rows are plain and can be deleted.
        makeGold(ann.id);
        post("app/profile/" + ann.id + "/get_details", Map.of(), bob.token);
        // The pause gives the two visits different times, so Cid, the later visitor, is listed
        // first.
        Thread.sleep(5);
        post("app/profile/" + ann.id + "/get_details", Map.of(), cid.token);

        MainActivityApp main = signIn(ann);
        click(tabItem(main, "Profile"));
        click(main.findViewById(R.id.cvViewedMe));
        ViewedMeActivity host = (ViewedMeActivity) next();
        ViewedMeFragmentApp visitors = page(host, ViewedMeFragmentApp.class);
        waitForNames(visitors, "Cid", "Bob");

        for (View row : rows(visitors)) {
            click(row.findViewById(R.id.btnDelete));
            // Each delete asks for confirmation in a dialog before anything is sent.
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertTrue(texts(confirm).contains("Delete this visitor?"));
            click(confirm.findViewById(R.id.btnAlertPositive));
            waitForRequests();
        }
        waitForNames(visitors);
        assertEquals(List.of(), restList("get_visitor_list", ann));
    }

    /** A pull to refresh that fails (no network) ends its indicator, so a later one can start. */
    @Test
    public void failedRefreshEndsItsIndicator() throws Exception {
        ContactsFragment contacts = openContacts(signIn(member("Ann")));
        DataRefreshLayout refresh = page(contacts, MatchedFragmentApp.class).getView().findViewById(R.id.mRefreshLayout);
        // The first load finishes before the backend goes down, so only the manual refresh fails.
        waitForRequests();
        withBackendDown(() -> {
            // The refresh is started and its request awaited while the backend cannot be reached.
            refresh.startRefresh();
            waitForRequests();
        });
        // The indicator has stopped even though the refresh failed.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void emptyMatchesOfferDiscoverNewWhichOpensBrowse() throws Exception {
        Member ann = member("Ann");
        MainActivityApp main = signIn(ann);
        ContactsFragment contacts = openContacts(main);
        MatchedFragmentApp matched = page(contacts, MatchedFragmentApp.class);
        View empty = matched.getView().findViewById(R.id.emptyStateTitleTextView);
        // isShown waits until the empty state and all its parents are visible.
        waitFor("the empty state", empty::isShown);
        assertEquals("No matches yet.", ((TextView) empty).getText().toString());

        TextView discover = matched.getView().findViewById(R.id.btnRefresh);
        assertEquals("Discover new people", discover.getText().toString());
        click(discover);
        // The button starts MainActivityApp again rather than switching tabs in place.
        Intent again = nextIntent();
        assertTrue(again.getComponent().getClassName().endsWith("MainActivityApp"));
        // The intent is delivered to the running main activity, which then shows Browse.
        sStarted.newIntent(again);
        // Contacts is hidden and the Browse page is visible inside the same main activity.
        waitFor("browse shown", () -> contacts.isHidden() && page(main, BrowseFragmentApp.class).isVisible());
    }
}
