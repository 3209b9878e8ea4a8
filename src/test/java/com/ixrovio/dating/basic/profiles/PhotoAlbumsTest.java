/*
 * Drives the photo albums screen against the backend. Members and photos are seeded over HTTP, the
 * app signs in, and the backend's get_photos JSON serves as the truth that the UI steps are
 * checked against. One test adds a public photo, makes it the main photo from the gallery's menu,
 * and deletes the former main photo. The other deletes from the gallery while the activity is
 * stopped, then checks that the menu is gone once it resumes. photoUrl pulls a photo's image_url
 * by type, and sMainPhoto uses it while polling.
 */
package com.ixrovio.dating.basic.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.GridLayout;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import app.garvatix.bdsmdating.R;
import app.garvatix.bdsmdating.basic.main.MainActivityApp;

public class PhotoAlbumsTest extends PhotoTestSupport {

    /**
     * Matches the first photo object whose image_url is followed, before its closing brace, by the
     * given type. field throws AssertionError when nothing matches.
     */
    private static String photoUrl(String photos, String type) {
        return field(photos, "\"image_url\":\\s*\"([^\"]+)\"[^}]*\"type\":\\s*\"" + type + "\"");
    }

    /** My albums: add a public photo, make it my main photo in the gallery, delete the old main one. */
    @Test
    public void addSetMainAndDeleteInAlbums() throws Exception {
        Member me = member("Album", "2");
        seedPhoto(me, "1", Color.BLUE);
        // The seeded photo has type 1, the main photo; its URL is kept to prove later that it was
        // deleted.
        String oldMain = photoUrl(get("app/photo/get_photos", me.token), "1");
        MainActivityApp main = signIn(me);
        openMyProfile(main);
        click(main.findViewById(R.id.btnPhotoAlbums));
        PhotoAlbumsActivity albums = nextActivity(PhotoAlbumsActivity.class);
        GridLayout publicPhotos = albums.findViewById(R.id.glPublicPhotos);

        // With only the seeded main photo present, this click leads to the upload dialog that
        // pickPhoto expects.
        click(publicPhotos.getChildAt(0).findViewById(R.id.ivAvatar));
        pickPhoto(albums, Color.YELLOW);
        waitFor("the new public photo", () -> publicPhotos.getChildCount() == 2);
        // The newly added public photo comes back with type 3; this URL is the one that should
        // become main.
        String added = photoUrl(get("app/photo/get_photos", me.token), "3");

        click(publicPhotos.getChildAt(0).findViewById(R.id.ivAvatar));
        DialogFragment gallery = dialog(albums, "GalleryDialogFragment");
        click(gallery.getDialog().findViewById(R.id.btnMore));
        click(dialog(albums, "OperatePhotoDialog").getDialog().findViewById(R.id.btnSetMain));
        // sMainPhoto returns null when the read or match fails, so the poll keeps going instead of
        // failing midway.
        waitFor("the main photo to change", () -> added.equals(sMainPhoto(me)));
        click(gallery.getDialog().findViewById(R.id.ivCancel));

        waitForRequests(); // the albums reload after the gallery closes: the old main photo is public now
        assertEquals(2, publicPhotos.getChildCount());
        click(publicPhotos.getChildAt(0).findViewById(R.id.btnDelete));
        // The confirmation dialog's Delete button is found by its text.
        click(viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete"));
        waitFor("the photo to go", () -> publicPhotos.getChildCount() == 1);
        String photos = get("app/photo/get_photos", me.token);
        assertFalse(photos, photos.contains(oldMain));
        // The photo added above is now the one with type 1.
        assertEquals(added, photoUrl(photos, "1"));
    }

    /** A photo deleted in the gallery just before the app goes to the background: the answer closes the menu. */
    @Test
    public void galleryDeleteAnsweredInTheBackground() throws Exception {
        Member me = member("Leaver", "2");
        seedPhoto(me, "1", Color.BLUE);
        MainActivityApp main = signIn(me);
        openMyProfile(main);
        click(main.findViewById(R.id.btnPhotoAlbums));
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The activity is built with its own controller, unlike nextActivity, so the test can
        // pause, stop and restart it.
        ActivityController<PhotoAlbumsActivity> albums = Robolectric.buildActivity(PhotoAlbumsActivity.class, open).setup();
        GridLayout publicPhotos = albums.get().findViewById(R.id.glPublicPhotos);
        click(publicPhotos.getChildAt(0).findViewById(R.id.ivAvatar));
        pickPhoto(albums.get(), Color.YELLOW);
        waitFor("the new public photo", () -> publicPhotos.getChildCount() == 2);
        click(publicPhotos.getChildAt(0).findViewById(R.id.ivAvatar));
        click(dialog(albums.get(), "GalleryDialogFragment").getDialog().findViewById(R.id.btnMore));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // The click is performed without waiting for the answer, so the backend's reply arrives
        // after the activity has stopped.
        dialog(albums.get(), "OperatePhotoDialog").getDialog().findViewById(R.id.btnDelete).performClick();
        albums.pause().saveInstanceState(new Bundle()).stop(); // Home before the answer is handled
        // The pending answer is handled while the activity is stopped with its state saved.
        waitForRequests();
        albums.start().resume();
        // After resuming, the operation menu must be gone, because the late answer closed it.
        assertNull(albums.get().getSupportFragmentManager().findFragmentByTag("OperatePhotoDialog"));
    }

    private static String sMainPhoto(Member m) {
        // Any failure to read or match becomes null, which the caller's wait treats as "not
        // changed yet".
        try {
            return photoUrl(get("app/photo/get_photos", m.token), "1");
        } catch (Exception | AssertionError e) {
            return null;
        }
    }
}
