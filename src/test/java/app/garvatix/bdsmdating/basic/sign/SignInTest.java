/*
 * Covers signing in by e-mail and password. Members are registered over HTTP, and then the app's
 * sign-in flow runs. Each test checks which activity starts next and which profile BaseApp holds.
 * Having a photo decides between the main screen and the photo step, and a wrong password starts
 * nothing and leaves no profile. The first test also checks that the IM kit's user info for the
 * member is fetched from the backend on demand.
 */
package app.garvatix.bdsmdating.basic.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import app.garvatix.bdsmdating.AppTestCase;
import app.garvatix.bdsmdating.basic.main.MainActivityApp;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixrovio.library.app.BaseApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.userinfo.RongUserInfoManager;

import java.util.Base64;
import java.util.Map;

public class SignInTest extends AppTestCase {

    /** A member with a main photo lands on the main screen, signed in as themselves. */
    @Test
    public void memberWithPhotoSignsInToMain() throws Exception {
        String email = newEmail();
        // The registration answer's res object supplies the member's id and token for the calls
        // below.
        JsonObject res = new Gson().fromJson(registerMember(email, "Tessa", "2"), JsonObject.class)
                .getAsJsonObject("res");
        String png = Base64.getEncoder().encodeToString(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0});
        // A few bytes are uploaded as a photo before sign-in, so the profile returned at sign-in
        // carries a main photo, as checked below.
        post("app/photo/upload_photo", Map.of("photo", png, "type", "1"), res.get("token").getAsString());

        signIn(email, "secret1");
        nextActivity(MainActivityApp.class);
        assertEquals(res.get("id").getAsLong(), BaseApp.getInstance().getMyProfile().getId());
        assertFalse(BaseApp.getInstance().getMyProfile().getMainPhoto().isEmpty());

        // KRApp's user-info provider for the IM kit answers from the backend.
        String id = res.get("id").getAsString();
        // The first lookup comes back empty. The same call is then polled until the backend's
        // answer has filled it in.
        assertNull(RongUserInfoManager.getInstance().getUserInfo(id));
        waitFor("the IM user info", () -> RongUserInfoManager.getInstance().getUserInfo(id) != null);
        assertEquals("Tessa", RongUserInfoManager.getInstance().getUserInfo(id).getName());
        assertNotNull(RongUserInfoManager.getInstance().getUserInfo(id).getPortraitUri());
    }

    /** Without a main photo the photo rule sends the member to the photo step first. */
    @Test
    public void memberWithoutPhotoSignsInToPhotoStep() throws Exception {
        String email = newEmail();
        registerMember(email, "Mona", "2");
        signIn(email, "secret1");
        nextActivity(SignPhotoActivityApp.class);
        assertEquals("Mona", BaseApp.getInstance().getMyProfile().getName());
    }

    @Test
    public void wrongPasswordStaysWithServerMessage() throws Exception {
        String email = newEmail();
        registerMember(email, "Vera", "2");
        signIn(email, "wrong-one");
        // The toast only appears once the server has answered, so it is awaited before its text is
        // compared.
        waitFor("the server's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The email or password is incorrect.", ShadowToast.getTextOfLatestToast());
        // No activity was started, so the user stays on the sign-in screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(BaseApp.getInstance().getMyProfile());
    }
}
