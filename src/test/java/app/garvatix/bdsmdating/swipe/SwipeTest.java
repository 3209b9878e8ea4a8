/*
 * Exercises the swipe deck of the main screen against the backend. Members and likes are created
 * over HTTP, the app signs in, and the deck's bottom bar is clicked while the main looper is idled
 * in 100 ms steps so that animations and requests can finish. One test checks that liking someone
 * who already liked me raises one match dialog, while liking another member only records a like.
 * The other swipes a free member up to the daily limit, then checks the countdown, the Subscribe
 * link, and that the countdown freezes once the main activity is destroyed.
 */
package app.garvatix.bdsmdating.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;

import app.garvatix.bdsmdating.R;
import app.garvatix.bdsmdating.basic.main.MainActivityApp;
import app.garvatix.bdsmdating.basic.main.SignedInCase;

import com.ixrovio.library.app.BaseApp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SwipeTest extends SignedInCase {

    /** Sam liked me before: my like on his card is a match; Tom's card is then liked without one. */
    @Test
    public void likeOnSwipeIsRecordedAndMutualLikeMatches() throws Exception {
        // A slice of a fresh email gives these names a suffix, so waitForText matches this test's
        // cards and not those of other members on the backend.
        String tag = newEmail().substring(1, 6);
        String email = newEmail();
        // registerMember answers JSON whose res.id is the new member's id, which Sam's like needs
        // as liked_id.
        long myId = new JSONObject(registerMember(email, "Gina", "2")).getJSONObject("res").getLong("id");
        JSONObject tom = member("Tom" + tag, "1", "1990-01-01");
        // The pause separates the two registrations in time; the steps below expect Sam's card to
        // come before Tom's.
        Thread.sleep(5);
        JSONObject sam = member("Sam" + tag, "1", "1990-01-01");
        // Sam likes me first on the backend, so my later like on his card is mutual.
        post("app/profile/like", Map.of("liked_id", "" + myId), sam.getString("token"));
        MainActivityApp main = signIn(email);
        click(shownPage(main).getView().findViewById(R.id.mTabSwipe));
        assertEquals("SwipeFragmentApp", shownPage(main).getClass().getSimpleName());
        // The bar under the deck (the cards have like/nope stamps with the same ids).
        View bar = shownPage(main).getView().findViewById(R.id.mBottomLayout);

        // Captions are name, comma and age, e.g. "Sam" plus the tag plus ", 35" when AGE is 35.
        waitForText(main, "Sam" + tag + ", " + AGE);
        click(bar.findViewById(R.id.btnLike));
        // Each poll idles the looper 100 ms so the like request and the dialog can run; exactly
        // one match dialog is expected.
        waitFor("the match prompt", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return matchPrompts() == 1;
        });
        assertTrue(matched().contains("\"id\":" + sam.getLong("id")));
        // The dialog is only dismissed here, and the final count still expects 1, which shows that
        // Tom's like raised no new match dialog.
        ShadowDialog.getLatestDialog().dismiss();

        waitForText(main, "Tom" + tag + ", " + AGE);
        click(bar.findViewById(R.id.btnLike));
        // The token is taken once from the signed-in profile, so the poll below reads my own likes
        // list.
        String token = BaseApp.getInstance().getMyProfile().getToken();
        waitFor("Tom liked", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                return post("app/contacts/get_my_likes_list", Map.of(), token).contains("\"id\":" + tom.getLong("id"));
            } catch (Exception e) {
                // post throws checked exceptions, which this lambda cannot rethrow, so they are
                // wrapped in AssertionError to fail the test.
                throw new AssertionError(e);
            }
        });
        // Tom never liked me, so he must appear in my likes but not in my matches.
        assertFalse(matched().contains("\"id\":" + tom.getLong("id")));
        assertEquals(1, matchPrompts());
    }

    /** A free member swipes two rounds of cards a day; then the deck shows the countdown, and Subscribe opens Payment. */
    @Test
    public void freeMemberGetsTwoRoundsThenTheCountdown() throws Exception {
        String email = newEmail();
        registerMember(email, "Fay", "2");
        // There are 21 cards, one more than the 2 × 10 swipes allowed, so the deck cannot run out
        // of this test's cards before the limit is reached.
        for (int i = 0; i < 21; i++) {
            member("Card" + i, "1", "1990-01-01");
        }
        MainActivityApp main = signIn(email);
        click(shownPage(main).getView().findViewById(R.id.mTabSwipe));
        View page = shownPage(main).getView();
        ViewGroup deck = page.findViewById(R.id.mCardLayout);
        View bar = page.findViewById(R.id.mBottomLayout);
        // The countdown panel (the cards have an mTipsLayout of their own, found first once dealt).
        View tips = (View) page.findViewById(R.id.tvTime).getParent();
        int swipes = 0;
        while (true) {
            waitFor("cards or the countdown", () -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // Each poll ends in one of two states: a card dealt with the bar visible, or the
                // countdown panel shown.
                return (bar.isShown() && deck.getChildCount() > 0) || tips.isShown();
            });
            if (tips.isShown()) break;
            // The check runs before each swipe, so a 20th completed swipe with no countdown fails
            // with the count in the message.
            assertTrue("no countdown after " + swipes + " cards", swipes < 2 * 10);
            // The topmost card is the deck's last child; once it leaves the deck its parent
            // becomes null.
            View top = deck.getChildAt(deck.getChildCount() - 1);
            click(bar.findViewById(R.id.btnDislike));
            waitFor("the card to fly out", () -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return top.getParent() == null;
            });
            swipes++;
        }
        assertEquals(2 * 10, swipes);
        assertEquals(0, deck.getChildCount());
        assertFalse(bar.isShown());
        String left = ((TextView) page.findViewById(R.id.tvTime)).getText().toString();
        // Right after the limit the countdown is close to a full day: hours of 23 or 24, then
        // minutes and seconds, e.g. "23 : 59 : 58".
        assertTrue(left, left.matches("2[34] : \\d\\d : \\d\\d"));
        click(page.findViewById(R.id.btnSubscribe));
        assertEquals("app.garvatix.bdsmdating.payment.PaymentActivityApp",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // The main screen ends (the app is left): its countdown stops with it.
        TextView time = page.findViewById(R.id.tvTime);
        // The activity held in sStarted is paused, stopped and destroyed. After 3 seconds of
        // looper time, its countdown text must not have changed.
        sStarted.pause().stop().destroy();
        String shown = time.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, time.getText().toString());
    }

    /** Age of the members here (born 1990-01-01). */
    private static final int AGE = java.time.Period.between(java.time.LocalDate.of(1990, 1, 1), java.time.LocalDate.now()).getYears();

    /** Dialogs shown so far with the "It's a match" text. */
    private static long matchPrompts() {
        // The match dialog is recognised by the spark_tips_chat string, looked up from resources
        // so the check follows the shown text.
        String text = RuntimeEnvironment.getApplication().getString(R.string.spark_tips_chat);
        // Each shown dialog's decor view is searched for that text, and the matching dialogs are
        // counted.
        return ShadowDialog.getShownDialogs().stream().filter(d -> findText(d.getWindow().getDecorView(), text) != null).count();
    }

    private static String matched() throws Exception {
        // Returns the raw JSON of my matched list; callers search it for "\"id\":" followed by a
        // member's id.
        return post("app/contacts/get_matched_list", Map.of(), BaseApp.getInstance().getMyProfile().getToken());
    }
}
