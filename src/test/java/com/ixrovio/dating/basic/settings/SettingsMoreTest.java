/*
 * Drives the Settings screens through Robolectric after a sign-up made directly against the
 * backend: the rate-us dialog, the team page, the service agreement web page, and the
 * forgot-password page reached from sign-in. Each test starts from openSettings or a fresh splash
 * page, clicks views found with v, and collects started activities with nextActivity or
 * nextStarted. Results are checked on screen, in toasts, in the intents the app starts, and in the
 * backend's stored users, which resetRequests reads by field name.
 */
package com.ixrovio.dating.basic.settings;

import static com.ixrovio.dating.basic.settings.SettingsTest.openSettings;
import static com.ixrovio.dating.basic.settings.SettingsTest.signUp;
import static com.ixrovio.dating.basic.settings.SettingsTest.type;
import static com.ixrovio.dating.basic.settings.SettingsTest.v;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import app.garvatix.bdsmdating.AppTestCase;
import app.garvatix.bdsmdating.basic.sign.SignInActivityApp;

import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Rate us, our team, the service agreement page, and forgot password from the sign-in screen. */
public class SettingsMoreTest extends AppTestCase {

    /**
     * Returns null once no fragment with this tag was added, which the last step of the rate-us
     * test depends on.
     */
    private static DialogFragment rateUs(SettingsActivity settings) {
        click(v(settings, R.id.btnRateUs));
        return (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("RateUsDialog");
    }

    /**
     * Pops the oldest intent the application started, so each call consumes one; null when nothing
     * was started.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** No closes the prompt; Yes opens the app's Play Store page; then no third prompt (rated, and two per window). */
    @Test
    public void rateUsNoClosesYesOpensPlayStore() throws Exception {
        SettingsActivity settings = openSettings(signUp());
        DialogFragment dialog = rateUs(settings);
        assertTrue(dialog.getDialog().isShowing());
        // The dialog's buttons come from the library module's resources, not the app's R.
        click(dialog.getDialog().findViewById(com.ixrovio.library.R.id.btnNo));
        assertNull(settings.getSupportFragmentManager().findFragmentByTag("RateUsDialog"));
        // Declining must start no activity at all.
        assertNull(nextStarted());

        dialog = rateUs(settings);
        click(dialog.getDialog().findViewById(com.ixrovio.library.R.id.btnYes));
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The expected link is the format resource filled in with this app's package name.
        assertEquals(settings.getString(R.string.url_google_play_app, settings.getPackageName()),
                store.getData().toString());
        assertNull(settings.getSupportFragmentManager().findFragmentByTag("RateUsDialog"));

        // rateUs clicks again, but no fragment is added, so the lookup yields null.
        assertNull(rateUs(settings));
    }

    @Test
    public void ourTeamOpens() throws Exception {
        click(v(openSettings(signUp()), R.id.btnPPSA));
        // btnPPSA is the button that starts TeamsActivity here.
        TeamsActivity page = nextActivity(TeamsActivity.class);
        assertTrue(texts(page).contains(page.getString(R.string.label_our_team)));
    }

    @Test
    public void serviceAgreementOpensItsPage() throws Exception {
        SettingsActivity settings = openSettings(signUp());
        click(v(settings, R.id.btnTermsOfService));
        WebViewActivity page = nextActivity(WebViewActivity.class);
        assertTrue(texts(page).contains(settings.getString(R.string.label_service_agreement)));
        assertEquals(settings.getString(R.string.app_service_agreement_url_path),
                shadowOf((WebView) v(page, R.id.mWebView)).getLastLoadedUrl());
    }

    /**
     * Walks the backend's users map and returns the forgotPasswordRequests counter of the user
     * whose email matches; no match fails the test instead of returning zero.
     */
    private static int resetRequests(String email) throws Exception {
        for (Object u : ((Map<?, ?>) field(store(), "users")).values()) {
            if (email.equals(field(u, "email"))) {
                return (Integer) field(u, "forgotPasswordRequests");
            }
        }
        throw new AssertionError("no user " + email);
    }

    /** An address with no account is refused and the page stays; a member's address is sent and the page closes. */
    @Test
    public void forgotPasswordFromSignIn() throws Exception {
        String email = signUp();
        // A fresh splash is needed because signUp registers through the backend without opening
        // any screen.
        click(v(Robolectric.buildActivity(SplashActivity.class).setup().get(), R.id.btnSignIn));
        click(v(nextActivity(SignInActivityApp.class), R.id.tvForgotPass));
        ForgotPasswordActivity page = nextActivity(ForgotPasswordActivity.class);
        // Prefixing the member's address yields one with no account.
        type(page, R.id.etEmail, "nobody" + email);
        click(v(page, R.id.btnSubmit));
        waitFor("the refusal", () -> "No account uses this email.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());
        type(page, R.id.etEmail, email);
        click(v(page, R.id.btnSubmit));
        waitFor("the page to close", page::isFinishing);
        assertEquals(page.getString(R.string.tips_email_reset_message), ShadowToast.getTextOfLatestToast());
        // Exactly one request is recorded, so the refused address was not counted against this
        // member.
        assertEquals(1, resetRequests(email));
    }
}
