package app.garvatix.bdsmdating.basic.profile;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.garvatix.bdsmdating.AppTestCase;
import app.garvatix.bdsmdating.R;

import com.google.gson.Gson;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.model.LoginResBean;
import com.ixrovio.library.model.ProfileBean;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** Helpers of the profile tests: members on the stand-in, the app's own sign-in, views by text. */
abstract class ProfileTestCase extends AppTestCase {

    /** Registers a member on the stand-in; the answer carries its profile and token. */
    static ProfileBean member(String email, String name) throws IOException {
        return new Gson().fromJson(registerMember(email, name, "1"), LoginResBean.class).getRes();
    }

    /** Signs in as a new member through the sign-in screen and returns the cached profile. */
    static ProfileBean signIn(String name) throws IOException {
        String email = newEmail();
        member(email, name);
        signIn(email, "secret1");
        // the screen after sign-in (photo step) is not needed here
        waitFor("sign-in", () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
        return BaseApp.getInstance().getMyProfile();
    }

    /** The shown view whose text is exactly text, under root. */
    static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lays out a list shown in a dialog or an unattached window, so that its rows exist. */
    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, 1920);
    }

    /** Clicks the shown view with this text (or the nearest clickable parent). */
    static void clickText(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" shown");
        }
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        click(v);
    }
}
