/*
 * Tests private photo access between two members on the backend. An asker opens the owner's
 * profile, sees the private photos blurred and requests access; the owner then grants or removes
 * that request on PrivatePhotoAccessActivity, and the asker's view is checked again. openProfile
 * fetches the owner's details over HTTP and opens the profile the same way the app does from a
 * list. Other tests check which photo the public preview picks, and how the access list pages and
 * refreshes when the backend fails. What a drawee shows is read from its controller's string form.
 */
package com.ixrovio.dating.basic.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import com.google.gson.Gson;
import com.ixrovio.library.response.GetProfileRes;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.widget.DataRefreshLayout;

import org.junit.Test;

import java.util.Map;

import app.garvatix.bdsmdating.R;
import app.garvatix.bdsmdating.basic.main.MainActivityApp;
import app.garvatix.bdsmdating.basic.profile.UserProfilesActivityApp;

public class PrivatePhotoAccessTest extends PhotoTestSupport {

    /** The owner's profile as the app opens it from a list (AppUtils.toUserProfile), once loaded. */
    private static UserProfilesActivityApp openProfile(Member owner, Activity from) throws Exception {
        // The details are parsed into GetProfileRes, so toUserProfile gets the kind of object the
        // app passes when opening from a list.
        String json = get("app/profile/" + owner.id + "/get_details", owner.token);
        AppUtils.toUserProfile(from, new Gson().fromJson(json, GetProfileRes.class).getRes());
        UserProfilesActivityApp page = nextActivity(UserProfilesActivityApp.class);
        // The page counts as loaded once the private photo row is shown.
        waitFor("the private photos", () -> page.findViewById(R.id.lnlPrivatePhoto).isShown());
        return page;
    }

    /** B asks for A's private photos from the gallery, A grants it on Private access, B then sees them plain. */
    @Test
    public void grantedRequestUnblursPrivatePhotos() throws Exception {
        Member owner = member("Owner", "2");
        seedPhoto(owner, "1", Color.BLUE);
        // In these tests type 1 is the main photo and type 6 a private one.
        seedPhoto(owner, "6", Color.GREEN);
        Member asker = member("Asker", "1");

        // signIn returns the main screen, which becomes the activity the profile is opened from.
        UserProfilesActivityApp profile = openProfile(owner, signIn(asker));
        assertTrue(profile.findViewById(R.id.ivTips).isShown());
        // Before access is granted, the private image request carries a blur postprocessor,
        // visible in the controller's text.
        assertTrue(shown(profile.findViewById(R.id.sdvPrivate)).contains("IterativeBoxBlur"));
        click(profile.findViewById(R.id.lnlPrivatePhoto));
        DialogFragment gallery = dialog(profile, "GalleryDialogFragment");
        View galleryRoot = gallery.getDialog().getWindow().getDecorView();
        click(viewWithText(galleryRoot, "Request access"));
        // The gallery switches to "Request sent" once the request goes through.
        waitFor("the request to be sent", () -> shows(galleryRoot, "Request sent"));

        MainActivityApp main = signIn(owner);
        openMyProfile(main);
        click(main.findViewById(R.id.btnPrivateAccess));
        PrivatePhotoAccessActivity access = nextActivity(PrivatePhotoAccessActivity.class);
        // The row's button may not exist until the list loads, so the check covers both null and
        // visibility.
        waitFor("the request row", () -> access.findViewById(R.id.btnShare) != null && access.findViewById(R.id.btnShare).isShown());
        // The page's texts must include the asker's name; the same texts form the failure message.
        assertTrue(texts(access).toString(), texts(access).toString().contains("Asker"));
        click(access.findViewById(R.id.btnShare));
        // The Share button hides once the grant has been answered.
        waitFor("access granted", () -> !access.findViewById(R.id.btnShare).isShown());

        UserProfilesActivityApp again = openProfile(owner, signIn(asker));
        assertEquals(View.GONE, again.findViewById(R.id.ivTips).getVisibility());
        SimpleDraweeView sdvPrivate = again.findViewById(R.id.sdvPrivate);
        // With no postprocessor, the private image now loads without blur.
        assertTrue(shown(sdvPrivate), shown(sdvPrivate).contains("postprocessor=null"));
        click(again.findViewById(R.id.lnlPrivatePhoto));
        DialogFragment plain = dialog(again, "GalleryDialogFragment");
        // A gallery opened after the grant no longer offers "Request access".
        assertTrue(!shows(plain.getDialog().getWindow().getDecorView(), "Request access"));
    }

    /** With no main photo and a private photo first, the public preview shows the public photo, not the private one. */
    @Test
    public void publicPreviewShowsAPublicPhoto() throws Exception {
        Member owner = member("Shy", "2");
        seedPhoto(owner, "6", Color.GREEN);
        seedPhoto(owner, "3", Color.BLUE);
        String json = get("app/profile/" + owner.id + "/get_details", owner.token);
        // The regex takes the storage_key directly followed by type 3, the public photo; the
        // preview must refer to that key.
        String publicKey = field(json, "\"storage_key\":\\s*\"([^\"]+)\",\\s*\"type\":\\s*\"3\"");

        UserProfilesActivityApp profile = openProfile(owner, signIn(member("Glance", "1")));
        String preview = shown(profile.findViewById(R.id.sdvPublic));
        // The preview has to name the public photo's key rather than the private photo seeded
        // first.
        assertTrue(preview, preview.contains(publicKey));
    }

    /** A failed load-more keeps the loaded requests and the next scroll asks for that page again; a failed refresh ends its spinner. */
    @Test
    public void failedPageKeepsTheListAndEndsItsIndicator() throws Exception {
        Member owner = member("Popular", "2");
        seedPhoto(owner, "6", Color.GREEN);
        // Sixteen fans request access, one more than a page of 15, so a second page exists with
        // one row.
        for (int i = 0; i < 16; i++) {
            post("app/photo/request_private_photo", Map.of("profile_id", String.valueOf(owner.id)), member("Fan" + i, "1").token);
        }
        MainActivityApp main = signIn(owner);
        openMyProfile(main);
        click(main.findViewById(R.id.btnPrivateAccess));
        PrivatePhotoAccessActivity access = nextActivity(PrivatePhotoAccessActivity.class);
        RecyclerView list = access.findViewById(R.id.mRecyclerView);
        DataRefreshLayout refresh = access.findViewById(R.id.mRefreshLayout);
        // The first page holds 15 rows.
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 15);

        withBackendDown(() -> {
            // Scrolling far down asks for page 2, which fails with the backend down; the list must
            // stay shown.
            list.scrollBy(0, 5000);
            waitForRequests();
            assertTrue(list.isShown());
        });
        // Scrolling up and down again triggers load-more once more; the poll repeats until the
        // retried second page brings the count to 16.
        waitFor("the second page", () -> {
            list.scrollBy(0, -100);
            list.scrollBy(0, 5000);
            waitForRequests();
            return list.getAdapter().getItemCount() == 16;
        });
        withBackendDown(() -> {
            // A refresh started with the backend down must end with its spinner off after the
            // failure.
            refresh.startRefresh();
            waitForRequests();
            assertFalse(refresh.isRefreshing());
        });
    }

    /** Removing a request empties my list and leaves the asker without access or request. */
    @Test
    public void removedRequestLeavesTheList() throws Exception {
        Member owner = member("Keeper", "2");
        seedPhoto(owner, "1", Color.BLUE);
        seedPhoto(owner, "6", Color.GREEN);
        Member asker = member("Curious", "1");
        // The request is posted directly with the asker's token, so the owner's list starts with
        // one row.
        post("app/photo/request_private_photo", Map.of("profile_id", String.valueOf(owner.id)), asker.token);

        MainActivityApp main = signIn(owner);
        openMyProfile(main);
        click(main.findViewById(R.id.btnPrivateAccess));
        PrivatePhotoAccessActivity access = nextActivity(PrivatePhotoAccessActivity.class);
        waitFor("the request row", () -> access.findViewById(R.id.btnDelete) != null && access.findViewById(R.id.btnDelete).isShown());
        click(access.findViewById(R.id.btnDelete));
        // The empty-list text appears once the request row is removed.
        waitFor("the empty list", () -> texts(access).contains("No requests yet."));
        // The backend's first page of requests must no longer name the asker.
        String requests = get("app/photo/get_request_my_access_list?page_num=1&page_size=15", owner.token);
        assertFalse(requests, requests.contains("Curious"));
    }
}
