package app.garvatix.bdsmdating.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.MaskFilterSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.garvatix.bdsmdating.AppTestCase;
import app.garvatix.bdsmdating.R;
import app.garvatix.bdsmdating.basic.main.MainActivityApp;
import app.garvatix.bdsmdating.contacts.fragment.ContactsFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Shared steps of the contacts tests: members registered on the backend stand-in, the app's own
 * sign-in, the Connections tab, and the rows of a contacts list as the user sees them.
 */
public abstract class ContactsTestBase extends AppTestCase {

    /** A member on the stand-in: id, name, e-mail and REST token. */
    protected static final class Member {
        final long id;
        final String name;
        final String email;
        final String token;

        Member(long id, String name, String email, String token) {
            this.id = id;
            this.name = name;
            this.email = email;
            this.token = token;
        }
    }

    protected static Member member(String name) throws IOException {
        String email = newEmail();
        JsonObject res = new JsonParser().parse(registerMember(email, name, "1")).getAsJsonObject()
                .getAsJsonObject("res");
        return new Member(res.get("id").getAsLong(), name, email, res.get("token").getAsString());
    }

    /** The names in one of my contacts lists, read from the backend with the member's token. */
    protected static List<String> restList(String list, Member m) throws IOException {
        JsonElement res = new JsonParser().parse(post("app/contacts/" + list, Map.of(), m.token))
                .getAsJsonObject().get("res");
        List<String> names = new ArrayList<>();
        if (res.isJsonArray()) {
            for (JsonElement e : (JsonArray) res) {
                names.add(e.getAsJsonObject().get("name").getAsString());
            }
        }
        return names;
    }

    /** Creates the activity the app started last, whatever its class; its controller is left in sStarted. */
    protected static Activity next() {
        Intent intent = nextIntent();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            sStarted = Robolectric.buildActivity(c, intent).setup();
            return sStarted.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The intent of the next activity the app starts (not created). */
    protected static Intent nextIntent() {
        final Intent[] started = new Intent[1];
        waitFor("an activity to start", () ->
                (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Signs in on the app's sign-in screen, skips the photo step (first time) and lands on the main screen. */
    protected static MainActivityApp signIn(Member m) {
        signIn(m.email, "secret1");
        Activity next = next();
        if (next instanceof MainActivityApp) {
            return (MainActivityApp) next;
        }
        click(next.findViewById(R.id.btnSkip));
        return (MainActivityApp) next();
    }

    /** Taps the "Connections" item of the tab bar and returns the contacts hub it shows. */
    protected static ContactsFragment openContacts(MainActivityApp main) {
        click(tabItem(main, "Connections"));
        return (ContactsFragment) main.getSupportFragmentManager().findFragmentById(R.id.flContentFrame);
    }

    protected static View tabItem(Activity main, String label) {
        ViewGroup bar = main.findViewById(R.id.mTabMenuLayout);
        for (int i = 0; i < bar.getChildCount(); i++) {
            ViewGroup item = (ViewGroup) bar.getChildAt(i);
            if (label.equals(((TextView) item.getChildAt(0)).getText().toString())) {
                return item;
            }
        }
        throw new AssertionError("no tab " + label);
    }

    /** The page fragment of the given class among the children of the host. */
    protected static <T extends Fragment> T page(Fragment host, Class<T> type) {
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    protected static <T extends Fragment> T page(FragmentActivity host, Class<T> type) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** Every shown text of a dialog. */
    protected static List<String> texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    /** The shown rows of a list page, as their views. */
    protected static List<View> rows(Fragment page) {
        RecyclerView rv = page.getView().findViewById(R.id.mRecyclerView);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(rv.getChildAt(i));
        }
        return out;
    }

    /** The user name of each shown row, e.g. "Bea" for "Bea, ". */
    protected static List<String> names(Fragment page) {
        List<String> out = new ArrayList<>();
        for (View row : rows(page)) {
            out.add(name(row));
        }
        return out;
    }

    protected static String name(View row) {
        return ((TextView) row.findViewById(R.id.tvUsername)).getText().toString().split(",")[0];
    }

    protected static View row(Fragment page, String name) {
        for (View row : rows(page)) {
            if (name.equals(name(row))) {
                return row;
            }
        }
        throw new AssertionError("no row " + name + " in " + names(page));
    }

    /** Waits until the list shows exactly these names (order kept). */
    protected static void waitForNames(Fragment page, String... expected) {
        List<String> want = new ArrayList<>();
        Collections.addAll(want, expected);
        waitFor("rows " + want, () -> names(page).equals(want));
    }

    /** Whether the row's name is drawn blurred. */
    protected static boolean blurred(View row) {
        CharSequence text = ((TextView) row.findViewById(R.id.tvUsername)).getText();
        return text instanceof Spanned
                && ((Spanned) text).getSpans(0, text.length(), MaskFilterSpan.class).length > 0;
    }
}
