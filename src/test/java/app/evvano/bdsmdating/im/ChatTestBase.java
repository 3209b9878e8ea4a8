package app.evvano.bdsmdating.im;

import android.view.View;
import android.view.ViewGroup;

import app.garvatix.bdsmdating.AppTestCase;
import app.garvatix.bdsmdating.R;
import app.garvatix.bdsmdating.basic.main.MainActivityApp;
import app.garvatix.bdsmdating.basic.sign.SignPhotoActivityApp;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;

import java.util.Map;

/**
 * Steps shared by the chat, push and payment tests: members on the backend stand-in, the app's
 * own sign-in, the gold the backend reports, and views found by type.
 */
public abstract class ChatTestBase extends AppTestCase {

    /** As after a logout: the IM connection left by an earlier test's user ends. */
    @Before
    public void endEarlierConnection() {
        IMService.getInstance().closeConnection();
    }

    /** A member registered on the stand-in. */
    protected static final class Member {
        public final long id;
        public final String name, email, token;

        Member(long id, String name, String email, String token) {
            this.id = id;
            this.name = name;
            this.email = email;
            this.token = token;
        }
    }

    protected static Member member(String name) throws Exception {
        String email = newEmail();
        JsonObject res = json(registerMember(email, name, "1")).getAsJsonObject("res");
        return new Member(res.get("id").getAsLong(), name, email, res.get("token").getAsString());
    }

    protected static JsonObject json(String s) {
        return new JsonParser().parse(s).getAsJsonObject();
    }

    /** Both like each other on the backend: a match, so they may message. */
    protected static void match(Member a, Member b) throws Exception {
        post("app/profile/like", Map.of("liked_id", b.id + ""), a.token);
        post("app/profile/like", Map.of("liked_id", a.id + ""), b.token);
    }

    /** The member's gold as the backend reports it. */
    protected static int serverGold(Member m) throws Exception {
        return json(post("app/profile/" + m.id + "/get_basic", Map.of(), m.token))
                .getAsJsonObject("res").get("gold").getAsInt();
    }

    /** Signs in on the app's sign-in screen, skips the photo step, lands on the main screen. */
    protected static MainActivityApp signIn(Member m) {
        signIn(m.email, "secret1");
        SignPhotoActivityApp photo = nextActivity(SignPhotoActivityApp.class);
        click(photo.findViewById(R.id.btnSkip));
        return nextActivity(MainActivityApp.class);
    }

    /** The first view of the type under root, or null. */
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
