/*
 * Covers the photo verification entry on my profile. One test submits a selfie through
 * PhotoVerifyActivity, then checks the backend's status and that the entry afterwards opens
 * nothing. The other opens the page while the backend cannot be reached. Both build on
 * PhotoTestSupport for members, seeded photos, sign-in and the photo picker.
 */
package com.ixrovio.dating.basic.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.garvatix.bdsmdating.R;
import app.garvatix.bdsmdating.basic.main.MainActivityApp;

public class PhotoVerifyTest extends PhotoTestSupport {

    /** Verify my photo with a selfie: the request is pending on the backend and the verify row stays shut. */
    @Test
    public void selfieSetsVerificationPending() throws Exception {
        Member me = member("Verifier", "2");
        seedPhoto(me, "1", Color.BLUE);
        MainActivityApp main = signIn(me);
        openMyProfile(main);
        click(main.findViewById(R.id.btnVerifyPhoto));
        PhotoVerifyActivity verify = nextActivity(PhotoVerifyActivity.class);
        // The page's load is allowed to finish before the selfie button's state is read.
        waitForRequests();
        assertTrue(verify.findViewById(R.id.btnChooseSelfie).isEnabled());

        click(verify.findViewById(R.id.btnChooseSelfie));
        pickPhoto(verify, Color.GRAY);
        // Submit is polled until it is enabled, which marks the picked selfie as taken.
        waitFor("the selfie", () -> verify.findViewById(R.id.btnSubmit).isEnabled());
        click(verify.findViewById(R.id.btnSubmit));
        waitFor("the page to close", verify::isFinishing);
        assertEquals("Your selfie was sent for review.", ShadowToast.getTextOfLatestToast());
        // The backend's verify_status is compared as the digits found in its JSON.
        assertEquals("12", field(get("app/photo/can_verify", me.token), "\"verify_status\":\\s*(\\d+)"));
        // Pausing and resuming main stands for the verify page closing, so the profile refreshes
        // from the backend.
        comeBackTo(main);
        waitForRequests();

        click(main.findViewById(R.id.btnVerifyPhoto));
        // No activity starts: with verification pending, the button no longer opens the page.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Verify my photo tapped while the notices could not load (no network) opens the verify page. */
    @Test
    public void verifyOpensWithoutTheNotices() throws Exception {
        MainActivityApp main = signIn(member("Offline", "2"));
        waitForRequests();
        // Both the profile refresh and the click happen with the backend down, so the notices fail
        // to load.
        withBackendDown(() -> {
            openMyProfile(main);
            click(main.findViewById(R.id.btnVerifyPhoto));
        });
        nextActivity(PhotoVerifyActivity.class);
    }
}
