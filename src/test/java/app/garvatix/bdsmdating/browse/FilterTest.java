package app.garvatix.bdsmdating.browse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import app.garvatix.bdsmdating.R;
import app.garvatix.bdsmdating.basic.main.MainActivityApp;
import app.garvatix.bdsmdating.basic.main.SignedInCase;

import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.widget.AgeRangeSeekBar;

import org.json.JSONObject;
import org.junit.Test;

public class FilterTest extends SignedInCase {

    /** A woman (shown men at first) asks for women up to 50: the man and the older woman go. */
    @Test
    public void genderAndAgeFilterChangesBrowseList() throws Exception {
        String tag = newEmail().substring(1, 6);
        String email = newEmail();
        registerMember(email, "Fay", "2");
        member("Dora" + tag, "2", "1960-05-05");
        member("Carl" + tag, "1", "1995-05-05");
        member("Bella" + tag, "2", "1995-05-05");
        MainActivityApp main = signIn(email);
        List<String> before = waitForList(main, "Bella" + tag, "Carl" + tag, "Dora" + tag);

        click(shownPage(main).getView().findViewById(R.id.btnFilter));
        FilterActivityApp filter = nextActivity(FilterActivityApp.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        click((View) textView(filter, "Man").getParent());
        click((View) textView(filter, "Woman").getParent());
        dragMaxAge(filter.findViewById(R.id.mRangeSeekBar), 50);
        assertEquals("50", ((TextView) filter.findViewById(R.id.tvMaxAge)).getText().toString());
        click(filter.findViewById(R.id.btnDone));
        waitFor("filter saved", filter::isFinishing);

        waitFor("only Bella listed", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            List<String> now = texts(main);
            return has(now, "Bella" + tag) && !has(now, "Carl" + tag) && !has(now, "Dora" + tag);
        });
        long myId = BaseApp.getInstance().getMyProfile().getId();
        JSONObject me = new JSONObject(post("app/profile/" + myId + "/get_details", Map.of(),
                BaseApp.getInstance().getMyProfile().getToken())).getJSONObject("res");
        assertEquals(2, me.getInt("filter_gender"));
        assertEquals(50, me.getInt("filter_max_age"));
    }

    private static List<String> waitForList(MainActivityApp main, String... names) {
        final List<String>[] shown = new List[1];
        waitFor("members listed", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            shown[0] = texts(main);
            for (String n : names) if (!has(shown[0], n)) return false;
            return true;
        });
        return shown[0];
    }

    private static boolean has(List<String> texts, String prefix) {
        for (String t : texts) if (t.startsWith(prefix + ",")) return true;
        return false;
    }

    private static TextView textView(android.app.Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    private static TextView find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Drags the right thumb of the 18..80 age bar to the given age, as a finger would. */
    private static void dragMaxAge(AgeRangeSeekBar bar, int age) {
        float thumb = bar.getThumbWidth();
        float start = bar.getPaddingLeft() + thumb / 2f;
        float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight() - thumb;
        float from = start + width;
        float to = start + (age - 18) / 62f * width;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, thumb / 2, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, thumb / 2, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, thumb / 2, 0));
    }
}
