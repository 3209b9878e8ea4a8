/*
 * Drives the moments screens end to end against the backend, mixing two kinds of setup: members
 * are registered and some moments are posted directly over the backend API, while the member under
 * test signs in through the app's own sign-in screen. Screens are reached through the same routes
 * the app uses, or by building the main activity and tapping its Moments tab, and each started
 * activity is then created by the test. Lists are read after forcing a measure and layout, so a
 * RecyclerView has child views to inspect. Each test signs in a fresh member before acting,
 * because the app's current profile carries over from earlier steps.
 */
package app.garvatix.bdsmdating.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.garvatix.bdsmdating.AppTestCase;
import app.garvatix.bdsmdating.R;
import app.garvatix.bdsmdating.basic.main.MainActivityApp;
import app.garvatix.bdsmdating.basic.sign.SignInActivityApp;
import app.garvatix.bdsmdating.moment.dialog.MomentMoreDialog;
import app.garvatix.bdsmdating.moment.fragment.MomentsFragmentApp;

import com.ixrovio.dating.basic.splash.SplashActivity;
import com.ixrovio.dating.moments.MomentPublishActivity;
import com.ixrovio.dating.moments.NoticesActivity;
import com.ixrovio.dating.moments.UserPostsActivity;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.crypt.Base64;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.widget.DataRefreshLayout;

/**
 * Moments driven from the app's screens against the backend stand-in: publish, the feed, like and
 * comment in details, notices, a user's posts with delete, and the liked / commented filters.
 */
public class MomentsTest extends AppTestCase {

    /** Registers a member on the backend and returns the e-mail. */
    private static String member(String name) throws Exception {
        // The registration response is dropped and only the e-mail is returned, because every
        // caller signs in or posts by e-mail.
        String email = newEmail();
        registerMember(email, name, "2");
        return email;
    }

    /** Signs in on the app's own sign-in screen; the started next page is dropped. */
    private static void signIn(String email) {
        // The sign-in activity finishing is taken as the end of sign-in; the loop below pops each
        // queued started intent until none is left.
        SignInActivityApp a = signIn(email, "secret1");
        waitFor("sign-in", a::isFinishing);
        // Draining the queue here means a later nextActivity call sees only activities started
        // after this sign-in, not the screen sign-in opened.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the page after sign-in is not needed here
        }
    }

    /** Signs a member in on the backend (not the app), posts a moment of text for them; their id. */
    private static long postAs(String email, String text) throws Exception {
        // The login goes straight to the backend with no token, so the app's own session is left
        // untouched.
        String login = post("app/profile/login", Map.of("email", email,
                "password", Base64.encode("secret1".getBytes(StandardCharsets.UTF_8))), null);
        // The regex takes the first quoted token value, e.g. {"res":{"token":"ab12"}} yields ab12,
        // which then authorises the post.
        post("app/moments/post", Map.of("content", text), field(login, "\"token\"\\s*:\\s*\"([^\"]+)\""));
        // The id must follow "{" or "," directly, and the first match wins:
        // {"res":{"id":42,"token":"t"}} yields 42.
        return Long.parseLong(field(login, "[{,]\"id\"\\s*:\\s*(\\d+)"));
    }

    /**
     * Returns group 1 of the first match; when nothing matches, the assertion fails with the whole
     * JSON as its message.
     */
    private static String field(String json, String regex) {
        Matcher m = Pattern.compile(regex).matcher(json);
        assertTrue(json, m.find());
        return m.group(1);
    }

    /** Opens a route the way the app does and creates the activity it started. */
    private static <T extends Activity> T open(String route, Bundle extras, Class<T> type) {
        // The extras bundle is attached to the route before navigating; the navigation only starts
        // the activity, and nextActivity creates it.
        RouteX.getInstance().make(RuntimeEnvironment.getApplication()).build(route).with(extras).navigation();
        return nextActivity(type);
    }

    /** The main screen on its Moments tab; its controller is left in sStarted. */
    private static MomentsFragmentApp openFeed() {
        // Each call builds a new main activity and overwrites sStarted, so callers that still need
        // an earlier controller must save it first.
        sStarted = Robolectric.buildActivity(MainActivityApp.class).setup();
        MainActivityApp main = (MainActivityApp) sStarted.get();
        // The click goes to the parent of the "Moments" label, the tab item that holds it; find
        // returns null and this line throws if no such label is shown.
        click((View) find(main.getWindow().getDecorView(), "Moments").getParent());
        MomentsFragmentApp f = fragment(main, MomentsFragmentApp.class);
        // Either loaded data or the empty-list tip ends the wait, so a feed with no moments does
        // not time out.
        waitFor("the feed", () -> !f.dataList.isEmpty() || texts(main).contains(f.getString(R.string.tips_moments_list_empty)));
        return f;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        // Idling the main looper runs pending fragment transactions first; the first fragment of
        // the type in the activity's manager is returned.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The shown texts of the cards in a list, laid out as on a screen. */
    private static List<String> cards(RecyclerView rv) {
        // Only children the RecyclerView has laid out inside the 1080 by 5000 pixel area are read,
        // so cards further down are not listed.
        layout(rv);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.tvDesc)).getText().toString());
        }
        return out;
    }

    /** The card whose text is desc. */
    private static View card(RecyclerView rv, String desc) {
        // Returns the first card whose text equals desc exactly; each test puts System.nanoTime()
        // into its texts so that only one card can match.
        layout(rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View c = rv.getChildAt(i);
            if (desc.equals(((TextView) c.findViewById(R.id.tvDesc)).getText().toString())) return c;
        }
        throw new AssertionError("no card " + desc + " in " + cards(rv));
    }

    private static void layout(View v) {
        // Pending main-thread work is run before measuring, so data that has just arrived is bound
        // before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 5000);
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string; contentEquals
     * compares characters only, so styled text still matches. Null means no match.
     */
    private static TextView find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * Shared by the feed, the filters screen and the posts page, which all host a
     * MomentsFragmentApp.
     */
    private static RecyclerView list(MomentsFragmentApp f) {
        return f.getView().findViewById(R.id.mRecyclerView);
    }

    @Test
    public void publishedMomentIsLikedCommentedNoticedAndDeleted() throws Exception {
        String a = member("Alice");
        String b = member("Bella");
        // The timestamp keeps this text unique across runs, because cards are looked up by their
        // exact text.
        String text = "Sunny walk " + System.nanoTime();

        // A writes a moment on the publish screen and posts it from the toolbar.
        signIn(a);
        postText(open("PublishActivity", new Bundle(), MomentPublishActivity.class), text);

        // B finds it in the feed, likes it and comments on it in the details.
        signIn(b);
        MomentsFragmentApp feed = openFeed();
        View c = card(list(feed), text);
        click(c.findViewById(R.id.btnLike));
        // The like counter is read from a freshly looked-up card each time, since the list may
        // rebind and replace the earlier view.
        waitFor("the like", () -> "1".equals(((TextView) card(list(feed), text).findViewById(R.id.btnLike)).getText().toString()));
        click(card(list(feed), text).findViewById(R.id.btnComments));
        MomentDetailsActivityApp details = nextActivity(MomentDetailsActivityApp.class);
        ((EditText) details.findViewById(R.id.etComment)).setText("Lovely!");
        click(details.findViewById(R.id.btnSend));
        waitFor("the comment", () -> texts(details).contains("Lovely!"));
        // The feed behind the details screen is expected to show the new comment count as well.
        waitFor("the feed count", () -> "1".equals(((TextView) card(list(feed), text).findViewById(R.id.btnComments)).getText().toString()));

        // A's notices show the like and the comment, newest first.
        signIn(a);
        MomentsFragmentApp mine = openFeed();
        click(mine.getView().findViewById(R.id.btnNotices));
        NoticesActivity notices = nextActivity(NoticesActivity.class);
        // Bella's name showing is taken to mean the notices have loaded, before all shown texts
        // are checked.
        waitFor("notices", () -> texts(notices).contains("Bella"));
        List<String> shown = texts(notices);
        assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.contains("Lovely!")));
        assertTrue(shown.toString(), shown.contains(notices.getString(R.string.label_notice_liked)));
        RecyclerView rows = notices.findViewById(R.id.mRecyclerView);
        layout(rows);
        // Row 0 is tapped; it is expected to open the noticed moment with its comment.
        click(rows.getChildAt(0).findViewById(R.id.tvDesc));
        MomentDetailsActivityApp opened = nextActivity(MomentDetailsActivityApp.class);
        waitFor("the noticed moment", () -> texts(opened).contains(text) && texts(opened).contains("Lovely!"));

        // A deletes it from "my posts"; it leaves B's feed.
        Bundle extras = new Bundle();
        // The target id is the profile of the member signed in now, so the page lists A's own
        // posts, which show the delete button.
        extras.putLong("extra_target_id", BaseApp.getInstance().getMyProfile().getId());
        UserPostsActivity posts = open("UserPostsActivity", extras, UserPostsActivity.class);
        MomentsFragmentApp postsList = fragment(posts, MomentsFragmentApp.class);
        waitFor("my posts", () -> !postsList.dataList.isEmpty());
        click(card(list(postsList), text).findViewById(R.id.btnDelete));
        // The confirmation is made by tapping the text equal to the delete label in the most
        // recently shown dialog.
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), posts.getString(R.string.label_delete)));
        // An empty list afterwards assumes this moment was A's only post.
        waitFor("the delete", () -> postsList.dataList.isEmpty());

        signIn(b);
        assertFalse(cards(list(openFeed())).contains(text));
    }

    @Test
    public void likedFilterShowsOnlyMomentsILiked() throws Exception {
        String me = member("Mia");
        String liked = "Beach day " + System.nanoTime();
        String other = "Rainy day " + System.nanoTime();
        // Two other members post over the backend, so only the liked one should pass the liked
        // filter.
        postAs(member("Bea"), liked);
        postAs(member("Cleo"), other);

        signIn(me);
        MomentsFragmentApp feed = openFeed();
        click(card(list(feed), liked).findViewById(R.id.btnLike));
        waitFor("the like", () -> "1".equals(((TextView) card(list(feed), liked).findViewById(R.id.btnLike)).getText().toString()));

        // Filter -> "Moments I liked" opens the filters screen on the liked tab.
        click(feed.getView().findViewById(R.id.btnMore));
        // The more dialog is looked up by its tag in the fragment manager that holds the feed
        // fragment.
        MomentMoreDialog more = (MomentMoreDialog) feed.getParentFragmentManager().findFragmentByTag(MomentMoreDialog.TAG);
        click(more.getView().findViewById(R.id.btnLike));
        MomentsFiltersActivity filters = nextActivity(MomentsFiltersActivity.class);
        MomentsFragmentApp filtered = fragment(filters, MomentsFragmentApp.class);
        waitFor("liked moments", () -> !filtered.dataList.isEmpty());
        // Exactly one card, the liked moment, must be shown; Cleo's unliked moment must not.
        assertEquals(List.of(liked), cards(list(filtered)));

        // The "Commented" tab reloads with nothing I commented on.
        click(filters.findViewById(R.id.btnComments));
        // The same fragment instance reloads for the Commented tab; the wait needs both an empty
        // list and the commented-empty tip.
        waitFor("commented moments", () -> filtered.dataList.isEmpty()
                && texts(filters).contains(filters.getString(R.string.tips_moments_commented_empty)));

        // Back on "Liked", taking the like back removes the row.
        click(filters.findViewById(R.id.btnLike));
        waitFor("liked moments", () -> !filtered.dataList.isEmpty());
        // Unliking from the filtered list should drop the row there while the feed keeps the other
        // moment.
        click(card(list(filtered), liked).findViewById(R.id.btnLike));
        waitFor("the unlike", () -> filtered.dataList.isEmpty());
        assertTrue(cards(list(feed)).contains(other));
    }

    @Test
    public void cancelInTheMoreDialogOpensNothing() throws Exception {
        signIn(member("Nora"));
        MomentsFragmentApp feed = openFeed();
        click(feed.getView().findViewById(R.id.btnMore));
        MomentMoreDialog more = (MomentMoreDialog) feed.getParentFragmentManager().findFragmentByTag(MomentMoreDialog.TAG);
        click(more.getView().findViewById(R.id.btnCancel));
        // Cancel must start no activity and must also remove the dialog from the fragment manager.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(feed.getParentFragmentManager().findFragmentByTag(MomentMoreDialog.TAG));
    }

    @Test
    public void anotherMembersPostsShowOnlyTheirsWithoutDelete() throws Exception {
        String author = member("Olga");
        String theirs = "Olga's garden " + System.nanoTime();
        long authorId = postAs(author, theirs);
        postAs(member("Pia"), "Pia's kitchen " + System.nanoTime());

        signIn(member("Quinn"));
        Bundle extras = new Bundle();
        extras.putLong("extra_target_id", authorId);
        // The page title extra is set beside the target id; the test checks the cards, not the
        // title.
        extras.putString("extra_page_title", "Olga");
        UserPostsActivity posts = open("UserPostsActivity", extras, UserPostsActivity.class);
        MomentsFragmentApp list = fragment(posts, MomentsFragmentApp.class);
        waitFor("their posts", () -> !list.dataList.isEmpty());
        // Pia's post must not appear: the page lists only the target member's posts.
        assertEquals(List.of(theirs), cards(list(list)));
        View c = card(list(list), theirs);
        // Another member's card hides the delete button but keeps the more button.
        assertEquals(View.GONE, c.findViewById(R.id.btnDelete).getVisibility());
        assertEquals(View.VISIBLE, c.findViewById(R.id.btnMore).getVisibility());
    }

    /** In the photo dialog shown, "choose" is tapped; the gallery answers with a picture; the crop step is confirmed. */
    private static void choosePicture(FragmentManager fm, Activity host) throws Exception {
        // The choose button of the upload dialog should start an activity for a result, which is
        // answered below with a picture.
        click(((DialogFragment) fm.findFragmentByTag("UploadPhotoDialog")).getView().findViewById(R.id.btnChoosePhoto));
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 60 by 60 PNG is written to the cache directory so the result can point to a real
            // file Uri.
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity shadow = shadowOf(host);
        // The result is delivered to the request the host last started for a result, as a gallery
        // would return it.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        // Idling lets the crop dialog be shown before its done button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        click(((DialogFragment) fm.findFragmentByTag("CropPhotoDialog")).getView().findViewById(R.id.btnDone));
    }

    /** Types the text, posts from the toolbar and waits for the screen to close. */
    private static String postText(MomentPublishActivity publish, String text) {
        ((EditText) publish.findViewById(R.id.etContent)).setText(text);
        // The toolbar action is found by its "Post" label; the wait below needs the publish screen
        // to finish.
        click(find(publish.getWindow().getDecorView(), "Post"));
        waitFor("the post", publish::isFinishing);
        return text;
    }

    /** The photo is replaced on the publish screen: that screen shows it, and no second one opens. */
    @Test
    public void photoChosenInTheFeedIsPostedWithTheText() throws Exception {
        signIn(member("Rita"));
        MomentsFragmentApp feed = openFeed();
        // The main screen's controller is kept here, because sStarted is not relied on after the
        // publish screen opens.
        ActivityController<? extends Activity> main = sStarted;
        click(feed.getView().findViewById(R.id.btnPost));
        choosePicture(feed.getParentFragmentManager(), feed.requireActivity());
        MomentPublishActivity publish = nextActivity(MomentPublishActivity.class);
        // Pausing and stopping the main screen mirrors it being covered by the publish screen.
        main.pause().stop(); // covered by the publish screen

        // The chosen photo is first deleted and confirmed in the dialog, then a new one is picked
        // on the publish screen.
        click(publish.findViewById(R.id.btnDelete));
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), publish.getString(R.string.label_delete)));
        click(publish.findViewById(R.id.lnlTakePhoto));
        choosePicture(publish.getSupportFragmentManager(), publish);
        assertEquals(View.VISIBLE, publish.findViewById(R.id.flPhoto).getVisibility());
        // Each queued started intent is drained; none may target MomentPublishActivity, so
        // replacing the photo reuses the open screen.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse("a second publish screen", String.valueOf(i.getComponent()).contains("MomentPublishActivity"));
        }

        String text = postText(publish, "Sunset " + System.nanoTime());
        // The feed created before publishing must pick up the new card, shown with its photo.
        waitFor("the new card", () -> cards(list(feed)).contains(text));
        assertEquals(View.VISIBLE, card(list(feed), text).findViewById(R.id.ivPhoto).getVisibility());
    }

    /** Opened without a photo, the publish screen shows one picked on it and posts it with the text. */
    @Test
    public void photoPickedOnThePublishScreenIsPostedWithTheText() throws Exception {
        signIn(member("Uma"));
        MomentPublishActivity publish = open("PublishActivity", new Bundle(), MomentPublishActivity.class);
        click(publish.findViewById(R.id.lnlTakePhoto));
        choosePicture(publish.getSupportFragmentManager(), publish);
        assertEquals(View.VISIBLE, publish.findViewById(R.id.flPhoto).getVisibility());

        String text = postText(publish, "Harbour " + System.nanoTime());
        // A new feed is opened after posting; its card for the text must show the photo view.
        assertEquals(View.VISIBLE, card(list(openFeed()), text).findViewById(R.id.ivPhoto).getVisibility());
    }

    /** With no one signed in, a member's posts page asks for them; the refusal leads to the start screen. */
    @Test
    public void postsOpenedWithNoOneSignedInLeadToTheStart() throws Exception {
        Bundle extras = new Bundle();
        // The id of Vera, who posts over the backend, is the target; no one has signed in through
        // the app in this test.
        extras.putLong("extra_target_id", postAs(member("Vera"), "Vera's view " + System.nanoTime()));
        open("UserPostsActivity", extras, UserPostsActivity.class);
        // The test passes once a SplashActivity is started and created; otherwise nextActivity
        // fails.
        nextActivity(SplashActivity.class);
    }

    /** A pull to refresh of the feed that fails (no network) ends its indicator, so a later one can start. */
    @Test
    public void failedFeedRefreshEndsItsIndicator() throws Exception {
        signIn(member("Wren"));
        // The refresh layout is taken from a feed that loaded while the backend was up.
        DataRefreshLayout refresh = openFeed().getView().findViewById(R.id.mRefreshLayout);
        withBackendDown(() -> {
            refresh.startRefresh();
            // The refresh and its requests run while the backend is down; the indicator must be
            // off afterwards.
            waitForRequests();
        });
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void likeInTheDetailsListsMeAndTakingItBackClearsIt() throws Exception {
        String text = "Hiking " + System.nanoTime();
        postAs(member("Sara"), text);
        signIn(member("Tess"));
        MomentsFragmentApp feed = openFeed();
        click(card(list(feed), text).findViewById(R.id.tvDesc));
        MomentDetailsActivityApp details = nextActivity(MomentDetailsActivityApp.class);
        TextView like = details.findViewById(R.id.btnLike);
        // The empty-likes text must be present before the like, so the later change is caused by
        // the tap.
        waitFor("no likes", () -> texts(details).contains("No likes yet"));

        click(like);
        // The like lists Tess by name and sets the counter to "1"; the feed card is then checked
        // to show the same count.
        waitFor("my like listed", () -> texts(details).contains("Tess") && "1".equals(like.getText().toString()));
        assertEquals("1", ((TextView) card(list(feed), text).findViewById(R.id.btnLike)).getText().toString());

        click(like);
        waitFor("the like taken back", () -> !texts(details).contains("Tess") && "0".equals(like.getText().toString()));
        assertTrue(texts(details).contains("No likes yet"));
        // With no likes left, the details counter reads "0" while the feed card shows an empty
        // string.
        assertEquals("", ((TextView) card(list(feed), text).findViewById(R.id.btnLike)).getText().toString());
    }
}
