/*
 * Drives the profile screens under Robolectric and checks each member action both on screen and
 * through the backend's HTTP lists. Most tests sign in, create a second member, open that member's
 * profile the way the lists do, and then tap buttons and dialogs. They confirm the result by
 * posting to contact-list endpoints with one side's token, by reading the backend's stored reports
 * through reflection, or by reading the IM conversation as the other member. The two WinkDialog
 * tests instead show the library dialog directly on an activity. They then drive the main looper
 * and the activity lifecycle by hand.
 */
package app.garvatix.bdsmdating.basic.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.garvatix.bdsmdating.R;
import app.garvatix.bdsmdating.basic.main.MainActivityApp;

import com.ixrovio.dating.basic.splash.SplashActivity;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.dialog.WinkDialog;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.List;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import app.evvano.bdsmdating.im.IMService;

/** My profile tab and another member's profile: like, block, report, wink. */
public class UserProfilesTest extends ProfileTestCase {

    /**
     * Query for the contact-list endpoints: the first page of up to 50 entries. That is far more
     * than the one or two members a test adds, so a plain contains check on the response body sees
     * them.
     */
    private static final Map<String, String> PAGE = Map.of("page_num", "1", "page_size", "50");

    @Test
    public void myProfileTabShowsMyNameAndAge() throws Exception {
        signIn("Tabby");
        MainActivityApp main = Robolectric.buildActivity(MainActivityApp.class).setup().get();
        // The Profile tab is reached by clicking its label inside the tab menu, not by an id.
        clickText(main.findViewById(R.id.mTabMenuLayout), "Profile");
        // Period.between counts whole years from 1 January 1990, so the expected age goes up by
        // one on each 1 January.
        String age = String.valueOf(Period.between(LocalDate.of(1990, 1, 1), LocalDate.now()).getYears());
        waitFor("my name", () -> texts(main).contains("Tabby"));
        // The age must stand between two " | " separators, so it cannot match a digit run inside
        // the name or another field. The failure message is the whole list of shown texts.
        assertTrue(texts(main).toString(), texts(main).stream().anyMatch(t -> t.contains(" | " + age + " | ")));
    }

    /** Opens the member's profile the way the lists do (AppUtils.toUserProfile). */
    private static UserProfilesActivityApp open(ProfileBean other) {
        // The profile activity is started from the application context with the member's bean, as
        // list rows do.
        AppUtils.toUserProfile(RuntimeEnvironment.getApplication(), other);
        UserProfilesActivityApp page = nextActivity(UserProfilesActivityApp.class);
        // Waiting for a text that starts with the name and " | " keeps callers from asserting on a
        // page whose details have not loaded yet.
        waitFor("the profile", () -> texts(page).stream().anyMatch(t -> t.startsWith(other.getName() + " | ")));
        return page;
    }

    @Test
    public void likeIsRecordedAndShowsLiked() throws Exception {
        ProfileBean other = member(newEmail(), "Lila");
        signIn("Liker");
        UserProfilesActivityApp page = open(other);
        TextView like = page.findViewById(R.id.btnLike);
        // A new member starts unliked, so the button first reads Like.
        assertEquals("Like", like.getText().toString());
        click(like);
        // getText returns a CharSequence, hence contentEquals rather than equals.
        waitFor("Liked", () -> "Liked".contentEquals(like.getText()));
        // The like is checked from the liked member's side. The name is matched with its quotes,
        // so a longer name that merely contains "Liker" would not pass.
        assertTrue(post("app/contacts/get_like_me_list", PAGE, other.getToken()).contains("\"Liker\""));
    }

    @Test
    public void unlikeAsksFirstThenTakesTheLikeBack() throws Exception {
        ProfileBean other = member(newEmail(), "Ulla");
        ProfileBean me = signIn("Unliker");
        // The like is made over HTTP before the page opens, so the page loads already in the Liked
        // state.
        post("app/profile/like", Map.of("liked_id", "" + other.getId()), me.getToken());
        UserProfilesActivityApp page = open(other);
        TextView like = page.findViewById(R.id.btnLike);
        assertEquals("Liked", like.getText().toString());
        click(like);
        // Tapping Liked opens a confirmation dialog, and its Dislike entry takes the like back.
        clickText(latestDialog(), "Dislike");
        waitFor("Like", () -> "Like".contentEquals(like.getText()));
        assertFalse(post("app/contacts/get_like_me_list", PAGE, other.getToken()).contains("\"Unliker\""));
    }

    /** A member still under review (status 0 in the list) gets a placeholder, not the profile. */
    @Test
    public void pendingAccountShowsOnlyThePlaceholder() throws Exception {
        ProfileBean other = member(newEmail(), "Penny");
        signIn("Viewer");
        // Status 0 is set only on the local bean handed to the app, so the placeholder is chosen
        // from that bean and not from the backend record.
        other.setStatus(0);
        AppUtils.toUserProfile(RuntimeEnvironment.getApplication(), other);
        UserProfilesActivityApp page = nextActivity(UserProfilesActivityApp.class);
        assertTrue(texts(page).toString(), texts(page).contains("This account is under review."));
        // The placeholder page leaves no visit behind: Penny's visitor list does not name the
        // viewer.
        assertFalse(post("app/contacts/get_visitor_list", PAGE, other.getToken()).contains("\"Viewer\""));
    }

    private static View latestDialog() {
        // getLatestDialog returns null when no dialog was shown, and the next line then fails with
        // a NullPointerException.
        Dialog d = ShadowDialog.getLatestDialog();
        // The decor view covers the dialog's whole window, so clickText can search every label in
        // it.
        return d.getWindow().getDecorView();
    }

    @Test
    public void blockThenUnblock() throws Exception {
        ProfileBean other = member(newEmail(), "Bobby");
        ProfileBean me = signIn("Blocker");
        UserProfilesActivityApp page = open(other);
        View tips = page.findViewById(R.id.tvBlockedTips);

        // More opens a menu dialog, and each following dialog replaces it as the latest one.
        click(page.findViewById(R.id.btnMore));
        clickText(latestDialog(), "Block");
        // By now the latest dialog is the confirmation, whose button also reads Block.
        clickText(latestDialog(), "Block"); // the confirmation
        waitFor("blocked tip", () -> tips.getVisibility() == View.VISIBLE);
        // The block is checked on the blocker's own blocked list.
        assertTrue(post("app/contacts/get_blocked_list", PAGE, me.getToken()).contains("\"Bobby\""));

        click(page.findViewById(R.id.btnMore));
        // Unblock is tapped once; no confirmation is driven on the way back.
        clickText(latestDialog(), "Unblock");
        waitFor("tip gone", () -> tips.getVisibility() != View.VISIBLE);
        assertFalse(post("app/contacts/get_blocked_list", PAGE, me.getToken()).contains("\"Bobby\""));
    }

    @Test
    public void reportReachesBackend() throws Exception {
        ProfileBean other = member(newEmail(), "Rory");
        ProfileBean me = signIn("Reporter");
        UserProfilesActivityApp page = open(other);
        click(page.findViewById(R.id.btnMore));
        clickText(latestDialog(), "Report");
        // The report sheet is a DialogFragment found by its tag, so its views are reached through
        // getDialog.
        DialogFragment report = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("ReportDialog");
        RecyclerView reasons = report.getDialog().findViewById(R.id.rvDataList);
        // The list is laid out first so that the first reason row exists as a child; before that
        // getChildAt(0) has nothing to return.
        layout(reasons);
        click(reasons.getChildAt(0));
        click(report.getDialog().findViewById(R.id.btnReport));
        // The report counts only when both the reporter's and the reported member's ids match on a
        // stored report.
        waitFor("the report on the stand-in", () -> reports().stream().anyMatch(r ->
                field(r, "fromId").equals(me.getId()) && field(r, "toId").equals(other.getId())));
    }

    @Test
    public void winkArrivesAsImMessage() throws Exception {
        ProfileBean other = member(newEmail(), "Wendy");
        ProfileBean me = signIn("Winker");
        // The sender signs in to IM and pending requests finish before the profile opens, so the
        // wink can go out as an IM message.
        IMService.getInstance().loginInIM();
        waitForRequests();
        UserProfilesActivityApp page = open(other);
        click(page.findViewById(R.id.btnWink));
        DialogFragment wink = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("WinkDialog");
        RecyclerView phrases = wink.getDialog().findViewById(R.id.mRecyclerView);
        layout(phrases);
        // The phrase shown on the first row is kept to compare with the delivered message text.
        String phrase = ((TextView) phrases.getChildAt(0).findViewById(R.id.tvOption)).getText().toString();
        click(phrases.getChildAt(0).findViewById(R.id.lnlRootView));

        // the other member signs in to IM with the backend's IM token and finds the wink
        String imToken = post("app/message/get_im_token", Map.of(), other.getToken()).replaceAll(".*\"res\":\"([^\"]+)\".*", "$1");
        // A null callback connects without listening for the outcome.
        RongIMClient.connect(imToken, null);
        // The wink is looked up in the private conversation keyed by the sender's id.
        List<Message> got = RongIMClient.getInstance().getMessages(Conversation.ConversationType.PRIVATE, "" + me.getId());
        // Exactly one message proves that a single tap sent the wink once.
        assertEquals(1, got.size());
        assertEquals(phrase, ((TextMessage) got.get(0).getContent()).getContent());
    }

    /** The library's wink dialog, Done tapped while no own profile is cached (nobody signed in): nothing happens. */
    @Test
    public void libraryWinkDoneWithoutMyProfileDoesNothing() throws Exception {
        ProfileBean other = member(newEmail(), "Xavi");
        // Nobody signs in here, so no own profile is cached when Done is tapped.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        WinkDialog wink = WinkDialog.newInstance(other);
        wink.show(splash.getSupportFragmentManager(), WinkDialog.TAG);
        // Idling the main looper lets the dialog's view be created before its button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        click(wink.getDialog().findViewById(R.id.btnDone));
        // Still being added means the dialog neither closed nor moved on.
        assertTrue(wink.isAdded());
    }

    /** The library's wink dialog closes on the wink's answer even when the app went to the background first. */
    @Test
    public void libraryWinkAnsweredInTheBackgroundClosesTheDialog() throws Exception {
        ProfileBean other = member(newEmail(), "Yara");
        ProfileBean me = signIn("Yves");
        // A task score is cached under the signed-in member's own key before the main screen
        // starts.
        ACache.get(BaseApp.getInstance(), "acache_task_scores_" + me.getId()).put("acache_task_scores", "5");
        ActivityController<MainActivityApp> main = Robolectric.buildActivity(MainActivityApp.class).setup();
        WinkDialog wink = WinkDialog.newInstance(other);
        wink.show(main.get().getSupportFragmentManager(), WinkDialog.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        // The first option in the flow layout is chosen before Done.
        click(((ViewGroup) wink.getDialog().findViewById(R.id.mFlowLayout)).getChildAt(0));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        wink.getDialog().findViewById(R.id.btnDone).performClick(); // its answer is handled after Home
        // Pause, save state and stop stand for pressing Home. After onSaveInstanceState the
        // fragment manager no longer accepts ordinary commits, and the wink's answer arrives in
        // that state.
        main.pause().saveInstanceState(new Bundle()).stop();
        waitForRequests();
        // Once the screen is back in front, the dialog must have been removed.
        main.start().resume();
        assertFalse(wink.isAdded());
    }

    /**
     * The cast is unchecked because field returns Object. Each element is read again through field
     * by its fromId and toId.
     */
    @SuppressWarnings("unchecked")
    private static List<Object> reports() {
        return (List<Object>) field(store(), "reports");
    }
}
