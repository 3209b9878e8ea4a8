/*
 * Tests the member list on the main screen against members created on the backend. The filter
 * screen's gender and age choices change the list and are saved to the profile, a role choice
 * without gold opens payment instead, and scrolling loads a second page. Member names carry a tag
 * cut from a new e-mail address, so only this test's members match. A row counts when one of its
 * texts starts with the name and a comma. The seek-bar helper turns an age into touch coordinates.
 */
package app.garvatix.bdsmdating.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import app.garvatix.bdsmdating.R;
import app.garvatix.bdsmdating.basic.main.MainActivityApp;
import app.garvatix.bdsmdating.basic.main.SignedInCase;

import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.third.flowlayout.TagFlowLayout;
import com.ixrovio.library.widget.AgeRangeSeekBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BrowseListTest extends SignedInCase {

    /** A woman (shown men at first) asks for women up to 50: the man and the older woman go. */
    @Test
    public void genderAndAgeFilterChangesBrowseList() throws Exception {
        // The tag is a five-character slice of a new e-mail address, appended to each name below.
        String tag = newEmail().substring(1, 6);
        String email = newEmail();
        registerMember(email, "Fay", "2");
        // Dora, born in 1960, is past the age limit of 50, and Carl is the man the gender change
        // removes.
        member("Dora" + tag, "2", "1960-05-05");
        member("Carl" + tag, "1", "1995-05-05");
        member("Bella" + tag, "2", "1995-05-05");
        MainActivityApp main = signIn(email);
        // Before filtering, all three tagged members are listed.
        waitForList(main, "Bella" + tag, "Carl" + tag, "Dora" + tag);

        click(shownPage(main).getView().findViewById(R.id.btnFilter));
        FilterActivityApp filter = nextActivity(FilterActivityApp.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The label's parent is clicked because the option item, not its text, takes the click;
        // Man is deselected and Woman selected.
        click((View) findText(filter.getWindow().getDecorView(), "Man").getParent());
        click((View) findText(filter.getWindow().getDecorView(), "Woman").getParent());
        dragMaxAge(filter.findViewById(R.id.mRangeSeekBar), 50);
        // The shown maximum confirms that the drag landed on exactly 50.
        assertEquals("50", ((TextView) filter.findViewById(R.id.tvMaxAge)).getText().toString());
        click(filter.findViewById(R.id.btnDone));
        waitFor("filter saved", filter::isFinishing);

        // The main looper is idled on each poll so the reloaded list can post its rows.
        waitFor("only Bella listed", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            List<String> now = texts(main);
            return has(now, "Bella" + tag) && !has(now, "Carl" + tag) && !has(now, "Dora" + tag);
        });
        long myId = BaseApp.getInstance().getMyProfile().getId();
        // The saved filter is read back from the backend profile details.
        JSONObject me = new JSONObject(post("app/profile/" + myId + "/get_details", Map.of(),
                BaseApp.getInstance().getMyProfile().getToken())).getJSONObject("res");
        assertEquals(2, me.getInt("filter_gender"));
        assertEquals(50, me.getInt("filter_max_age"));
    }

    /** Without gold only the match gender may change: a role tap opens Payment and is not kept. */
    @Test
    public void roleFilterNeedsGold() throws Exception {
        String email = newEmail();
        registerMember(email, "Fay", "2");
        MainActivityApp main = signIn(email);
        click(shownPage(main).getView().findViewById(R.id.btnFilter));
        FilterActivityApp filter = nextActivity(FilterActivityApp.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The role tag is clicked directly; without gold the app starts payment instead of
        // selecting it.
        click(findText(filter.getWindow().getDecorView(), "Dominant"));
        assertEquals("app.garvatix.bdsmdating.payment.PaymentActivityApp",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // No role stays selected after the refused tap.
        assertTrue(((TagFlowLayout) filter.findViewById(R.id.flRole)).getSelectedList().isEmpty());
    }

    /** 15 members a page: scrolling to the end of the list loads the 16th, oldest member. */
    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        String tag = newEmail().substring(1, 6);
        // Sixteen members are one more than a page of 15, forcing a second page.
        for (int i = 0; i < 16; i++) {
            member("P" + i + "x" + tag, "2", "1995-05-05");
            // The 2 ms pause keeps creation times distinct, so P0 is the oldest and comes last in
            // the list.
            Thread.sleep(2);
        }
        String email = newEmail();
        registerMember(email, "Pat", "1");
        MainActivityApp main = signIn(email);
        // The newest member, P15, is on the first page.
        waitForList(main, "P15x" + tag);
        RecyclerView list = shownPage(main).getView().findViewById(R.id.mRecyclerView);
        assertEquals(15, list.getAdapter().getItemCount());
        // Each poll scrolls further and idles, until the end-of-list load adds rows beyond the
        // first 15.
        waitFor("the next page after scrolling to the end", () -> {
            list.scrollBy(0, 2000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return list.getAdapter().getItemCount() > 15;
        });
        // Position 15 is the sixteenth row; scrolling to it renders its text so waitForList can
        // see P0.
        list.scrollToPosition(15);
        waitForList(main, "P0x" + tag);
    }

    private static void waitForList(MainActivityApp main, String... names) {
        waitFor("members listed", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            List<String> shown = texts(main);
            // Every name must be shown; one missing name keeps the wait going.
            for (String n : names) if (!has(shown, n)) return false;
            return true;
        });
    }

    private static boolean has(List<String> texts, String prefix) {
        // The comma after the name makes this an exact name match, so a name that is only a prefix
        // of a longer one does not count.
        for (String t : texts) if (t.startsWith(prefix + ",")) return true;
        return false;
    }

    /** Drags the right thumb of the 18..80 age bar to the given age, as a finger would. */
    private static void dragMaxAge(AgeRangeSeekBar bar, int age) {
        // The track starts half a thumb past the left padding, and its usable width excludes both
        // paddings and one thumb width.
        float thumb = bar.getThumbWidth();
        float start = bar.getPaddingLeft() + thumb / 2f;
        float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight() - thumb;
        // The right thumb starts at the far end of the track, where the age is 80.
        float from = start + width;
        // Ages map linearly over 62 years, from 18 to 80. For example, with a 620 px track, age 50
        // lands (50 - 18) / 62 * 620 = 320 px past the start.
        float to = start + (age - 18) / 62f * width;
        long t = SystemClock.uptimeMillis();
        // The down, move and up events share one down time and follow it by 50 and 100 ms, as a
        // real drag would. Each is sent at half the thumb's width in height.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, thumb / 2, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, thumb / 2, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, thumb / 2, 0));
    }
}
