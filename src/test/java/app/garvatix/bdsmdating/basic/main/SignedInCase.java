package app.garvatix.bdsmdating.basic.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;

import androidx.fragment.app.Fragment;

import app.garvatix.bdsmdating.AppTestCase;
import app.garvatix.bdsmdating.R;
import app.garvatix.bdsmdating.basic.sign.SignPhotoActivityApp;

import com.ixrovio.library.crypt.Base64;

import org.json.JSONObject;

/**
 * Signs a member in on the app's own screens (sign-in, then "skip" on the photo step) and returns
 * the main screen; helpers to read what the main screen shows.
 */
public abstract class SignedInCase extends AppTestCase {

    /** Registers a member on the stand-in; returns the profile answered (id, token). */
    protected static JSONObject member(String name, String gender, String birthday) throws Exception {
        String json = post("app/profile/register", Map.of("email", newEmail(), "name", name, "gender", gender,
                "password", Base64.encode("secret1".getBytes()), "birthday", birthday), null);
        return new JSONObject(json).getJSONObject("res");
    }

    protected static MainActivityApp signIn(String email) {
        signIn(email, "secret1");
        SignPhotoActivityApp photo = nextActivity(SignPhotoActivityApp.class);
        click(photo.findViewById(R.id.btnSkip));
        return nextActivity(MainActivityApp.class);
    }

    /** The page shown in the main screen's content frame. */
    protected static Fragment shownPage(MainActivityApp main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.flContentFrame && f.isVisible()) return f;
        }
        return null;
    }

    /** The view showing exactly this text, or null. */
    protected static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Lets frames run (layout of lists) and waits until the screen shows the text. */
    protected static void waitForText(Activity a, String text) {
        try {
            waitFor("'" + text + "' on screen", () -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return texts(a).contains(text);
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; shown: " + texts(a));
        }
    }
}
