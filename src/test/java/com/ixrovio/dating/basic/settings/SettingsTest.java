/*
 * Covers the account jobs on the Settings page: push switch, blocked users, email and password
 * changes, feedback, account deletion, logout, forgot password from the delete gate, and the
 * privacy policy page. The static helpers form a chain other test classes reuse: signUp registers
 * a fresh member with password PASS, signInPage goes from splash through the sign-in form, and
 * openSettings continues past the photo step to my profile's Settings button. Each test then acts
 * on the UI and checks the outcome on the backend, either through post calls carrying the user's
 * token or through the store's fields.
 */
package com.ixrovio.dating.basic.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import app.garvatix.bdsmdating.AppTestCase;
import app.garvatix.bdsmdating.basic.main.MainActivityApp;
import app.garvatix.bdsmdating.basic.settings.DeleteAccountActivityApp;
import app.garvatix.bdsmdating.basic.sign.SignInActivityApp;
import app.garvatix.bdsmdating.basic.sign.SignPhotoActivityApp;

import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.splash.SplashActivity;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.crypt.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Map;

/**
 * Settings and account jobs, driven from sign-in through my profile's Settings button against the
 * backend stand-in.
 */
public class SettingsTest extends AppTestCase {

    /**
     * Every member made by signUp gets this password, and openSettings signs in with it.
     */
    static final String PASS = "secret1";

    /**
     * Generic return lets callers assign straight to Switch, RecyclerView and so on; a missing id
     * fails with its resource name rather than a later NullPointerException.
     */
    static <T extends View> T v(Activity a, int id) {
        T view = a.findViewById(id);
        assertTrue("no view " + a.getResources().getResourceEntryName(id), view != null);
        return view;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) v(a, id)).setText(text);
    }

    /** Signs in from the splash page; returns the page reached after sign-in. */
    static SignInActivityApp signInPage(String email, String password) {
        // Each call builds a new splash activity, so this can be repeated after a logout or a
        // deletion.
        click(v(Robolectric.buildActivity(SplashActivity.class).setup().get(), R.id.btnSignIn));
        SignInActivityApp signIn = nextActivity(SignInActivityApp.class);
        type(signIn, R.id.etEmail, email);
        type(signIn, R.id.etPassword, password);
        // Returns without waiting for the sign-in answer; callers wait through nextActivity or a
        // toast.
        click(v(signIn, R.id.btnSignIn));
        return signIn;
    }

    /** Signs in (skipping the photo step) and opens Settings from my profile tab. */
    static SettingsActivity openSettings(String email) {
        // Fixed to PASS, so this only works for members made with that password.
        signInPage(email, PASS);
        click(v(nextActivity(SignPhotoActivityApp.class), R.id.btnSkip));
        MainActivityApp main = nextActivity(MainActivityApp.class);
        // Depends on tab order: my profile must stay the fifth child of the tab layout.
        click(((ViewGroup) main.findViewById(R.id.mTabMenuLayout)).getChildAt(4)); // "Profile"
        // The profile tab fills in asynchronously, so the Settings button is polled for rather
        // than assumed.
        waitFor("my profile", () -> main.findViewById(R.id.btnSettings) != null);
        click(main.findViewById(R.id.btnSettings));
        return nextActivity(SettingsActivity.class);
    }

    static String signUp() throws IOException {
        String email = newEmail();
        // The display name takes characters 1 to 4 of the address, so the address must have at
        // least five characters.
        registerMember(email, "Me" + email.substring(1, 5), "1");
        return email;
    }

    /** The backend's login answer (profile JSON) for email and password, as the app sends them. */
    private static String login(String email, String password) throws IOException {
        // The password is Base64-encoded before sending; the raw answer is returned so tests can
        // search it for a token or an "incorrect" refusal.
        return post("app/profile/login", Map.of("email", email,
                "password", Base64.encode(password.getBytes())), null);
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void pushSwitchOffIsSavedOnBackend() throws Exception {
        String email = signUp();
        Switch sw = v(openSettings(email), R.id.mSwitch);
        // A new member starts with push on.
        assertTrue(sw.isChecked());
        sw.performClick();
        waitFor("push_settings 0 on the backend", () -> {
            try {
                // The optional quote accepts a string or a number, and \b stops a value such as 01
                // from matching.
                return login(email, PASS).matches(".*\"push_settings\":\"?0\\b.*");
            } catch (IOException e) {
                // A failed request counts as not yet saved, so waitFor keeps polling.
                return false;
            }
        });
    }

    /** A refused change (here: the session ended) puts the switch back once, without sending again. */
    @Test
    public void refusedPushChangeRevertsOnce() throws Exception {
        Switch sw = v(openSettings(signUp()), R.id.mSwitch);
        waitForRequests(); // the main screen's own requests answer before the session ends
        // Ending the session on the backend makes the next change request be refused.
        post("app/profile/logout", Map.of(), BaseApp.getInstance().getMyProfile().getToken());
        sw.performClick();
        waitFor("the switch back on", sw::isChecked);
        // The pause and idle give any second revert or resend time to show before the switch is
        // checked again.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sw.isChecked());
        int splashes = 0;
        // Drains every started intent until null and counts those aimed at the splash page;
        // exactly one is allowed.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            splashes += i.getComponent().getClassName().equals(SplashActivity.class.getName()) ? 1 : 0;
        }
        assertEquals(1, splashes);
    }

    @Test
    public void blockedUserIsUnblockedFromTheList() throws Exception {
        String email = signUp();
        String other = newEmail();
        // Pulls the first numeric "id" from the registration answer, e.g. {"res":{"id":42,...}}
        // gives 42.
        String otherId = registerMember(other, "Blocked Bob", "2").replaceAll("(?s).*?\"id\":(\\d+).*", "$1");
        SettingsActivity settings = openSettings(email);
        String token = BaseApp.getInstance().getMyProfile().getToken();
        // The block is made on the backend, so the list page must load it rather than read a local
        // change.
        post("app/profile/block", Map.of("blocked_id", otherId), token);
        click(v(settings, R.id.btnBlock));
        BlockUsersActivity blocked = nextActivity(BlockUsersActivity.class);
        RecyclerView list = v(blocked, R.id.mRecyclerView);
        // The row text is the name followed by a comma and space.
        waitFor("the blocked row", () -> texts(blocked).contains("Blocked Bob, "));
        click(list.getChildAt(0).findViewById(R.id.btnUnblock));
        waitFor("the empty list", () -> list.getAdapter().getItemCount() == 0);
        // The backend's list no longer carries the other member's id.
        assertFalse(post("app/contacts/get_blocked_list", Map.of("page_num", "1"), token).contains(otherId));
    }

    @Test
    public void changedEmailSignsIn() throws Exception {
        String email = signUp();
        click(v(openSettings(email), R.id.btnUpdateEmail));
        EmailSettingsActivity page = nextActivity(EmailSettingsActivity.class);
        String newEmail = newEmail();
        type(page, R.id.etEmail, newEmail);
        click(v(page, R.id.btnSave));
        waitFor("the page to close", page::isFinishing);
        // The old address is refused once the change is saved.
        assertTrue(login(email, PASS).contains("incorrect"));
        signInPage(newEmail, PASS);
        nextActivity(MainActivityApp.class); // the photo step was skipped before
    }

    @Test
    public void changedPasswordSignsIn() throws Exception {
        String email = signUp();
        click(v(openSettings(email), R.id.btnPassword));
        PasswordSettingsActivity page = nextActivity(PasswordSettingsActivity.class);
        // A wrong old password with a matching new pair leaves the page open.
        type(page, R.id.etOldPassword, "wrong12");
        type(page, R.id.etNewPassword, "newpass9");
        type(page, R.id.etConfirmPassword, "newpass9");
        click(v(page, R.id.btnSave));
        assertFalse(page.isFinishing());
        type(page, R.id.etOldPassword, PASS);
        click(v(page, R.id.btnSave));
        waitFor("the page to close", page::isFinishing);
        // Only the new password yields a token; the old one is refused.
        assertTrue(login(email, "newpass9").contains("\"token\""));
        assertTrue(login(email, PASS).contains("incorrect"));
    }

    @Test
    public void feedbackReachesBackend() throws Exception {
        click(v(openSettings(signUp()), R.id.btnFeedback));
        FeedbackActivity page = nextActivity(FeedbackActivity.class);
        // Appending a new address makes the text unique, so feedback from other tests cannot
        // match.
        String text = "Please add a dark theme " + newEmail();
        type(page, R.id.etContent, text);
        click(v(page, R.id.btnSubmit));
        waitFor("the page to close", page::isFinishing);
        // Reads the backend's stored feedback entries and matches on their content field.
        Map<?, ?> feedbacks = (Map<?, ?>) field(store(), "feedbacks");
        assertTrue(feedbacks.values().stream().anyMatch(f -> text.equals(field(f, "content"))));
    }

    @Test
    public void deleteAccountNeedsPasswordAndEndsAtSplash() throws Exception {
        String email = signUp();
        SettingsActivity settings = openSettings(email);
        click(v(settings, R.id.btnDelete));
        // The delete button shows a plain Dialog, picked up as the latest one ShadowDialog saw.
        Dialog gate = dialog();
        ((EditText) gate.findViewById(R.id.etPassword)).setText("abc");
        // Three characters fails the six-character minimum before any request is sent.
        click(gate.findViewById(R.id.btnDone));
        assertEquals("Please enter your password of at least 6 characters.", ShadowToast.getTextOfLatestToast());
        ((EditText) gate.findViewById(R.id.etPassword)).setText("wrong12");
        // Seven characters passes the length check but the backend refuses it, and the gate stays
        // open.
        click(gate.findViewById(R.id.btnDone));
        assertTrue(gate.isShowing());
        assertEquals(settings.getString(R.string.tips_incorrect_password), ShadowToast.getTextOfLatestToast());
        ((EditText) gate.findViewById(R.id.etPassword)).setText(PASS);
        click(gate.findViewById(R.id.btnDone));
        assertFalse(gate.isShowing());
        DeleteAccountActivityApp page = nextActivity(DeleteAccountActivityApp.class);
        // The first confirm only reveals the reason field; deletion needs a second confirm with
        // text.
        click(v(page, R.id.btnConfirm));
        assertEquals(View.VISIBLE, v(page, R.id.etContent).getVisibility());
        type(page, R.id.etContent, "Found someone");
        click(v(page, R.id.btnConfirm));
        nextActivity(SplashActivity.class);
        // Signing in to the deleted account must be refused and start nothing.
        SignInActivityApp signIn = signInPage(email, PASS);
        waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("incorrect"));
        assertTrue(shadowOf(signIn).getNextStartedActivity() == null);
    }

    @Test
    public void logoutReturnsToSplash() throws Exception {
        SettingsActivity settings = openSettings(signUp());
        String token = BaseApp.getInstance().getMyProfile().getToken();
        click(v(settings, R.id.btnLogout));
        // Logout asks for confirmation first; the positive button is in the library's alert
        // layout.
        click(dialog().findViewById(com.ixrovio.library.R.id.btnAlertPositive));
        nextActivity(SplashActivity.class);
        assertTrue(settings.isFinishing());
        // The cached profile is cleared along with the screen.
        assertTrue(BaseApp.getInstance().getMyProfile() == null);
        assertTrue(post("app/profile/get_notice", Map.of(), token).contains("20000"));
    }

    @Test
    public void forgotPasswordIsSentFromTheDeleteGate() throws Exception {
        String email = signUp();
        click(v(openSettings(email), R.id.btnDelete));
        // The delete gate has its own link to the forgot-password page.
        click(dialog().findViewById(R.id.btnPassword));
        ForgotPasswordActivity page = nextActivity(ForgotPasswordActivity.class);
        type(page, R.id.etEmail, email);
        click(v(page, R.id.btnSubmit));
        waitFor("the page to close", page::isFinishing);
        assertEquals(page.getString(R.string.tips_email_reset_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyPolicyOpensItsPage() throws Exception {
        SettingsActivity settings = openSettings(signUp());
        click(v(settings, R.id.btnPrivacyPolicy));
        WebViewActivity page = nextActivity(WebViewActivity.class);
        assertTrue(texts(page).contains(settings.getString(R.string.label_privacy_policy)));
        assertEquals(settings.getString(R.string.app_privacy_policy_url_path),
                shadowOf((android.webkit.WebView) v(page, R.id.mWebView)).getLastLoadedUrl());
    }
}
