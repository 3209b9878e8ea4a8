/*
 * Tests the photo upload paths against the backend with PhotoTestSupport's helpers. A member is
 * registered and signed in, then pickPhoto drives the gallery pick, crop and upload with a
 * solid-colour image. Success means the URL cached in BaseApp's profile matches what the image
 * view shows and the main_photo value in the backend's details.
 */
package app.garvatix.bdsmdating.basic.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import androidx.fragment.app.DialogFragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.basic.profiles.PhotoTestSupport;
import com.ixrovio.dating.basic.sign.SignPhotoActivity;
import com.ixrovio.library.app.BaseApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.garvatix.bdsmdating.R;
import app.garvatix.bdsmdating.basic.main.MainActivityApp;

public class ProfilePhotoUploadTest extends PhotoTestSupport {

    private static String mainPhotoOnBackend(Member m) throws Exception {
        // field returns the first regex group, here the string value of main_photo in the details
        // JSON.
        return field(get("app/profile/" + m.id + "/get_details", m.token), "\"main_photo\":\\s*\"([^\"]+)\"");
    }

    /** My profile's change-photo: pick, crop, upload; the photo is my main photo on screen and on the backend. */
    @Test
    public void uploadedPhotoBecomesMyMainPhoto() throws Exception {
        Member me = member("Uploader", "1");
        MainActivityApp main = signIn(me);
        click(viewWithText(main.getWindow().getDecorView(), "Profile"));
        click(main.findViewById(R.id.ivChange));
        pickPhoto(main, Color.RED);

        // The cached profile holds a photo URL only after the upload's answer is handled, so the
        // test polls for it.
        waitFor("the main photo to be cached", () -> BaseApp.getInstance().getMyProfile().getMainPhoto() != null);
        String url = BaseApp.getInstance().getMyProfile().getMainPhoto();
        SimpleDraweeView ivPhoto = main.findViewById(R.id.ivPhoto);
        // shown() is also the assertion message, so a failure prints what the view displays.
        assertTrue(shown(ivPhoto), shown(ivPhoto).contains(url));
        assertEquals(url, mainPhotoOnBackend(me));
    }

    /** The sign-in of a member without a photo asks for one; uploading it opens the main screen. */
    @Test
    public void photoStepUploadsThenOpensMain() throws Exception {
        Member me = member("NoPhoto", "2");
        SignPhotoActivity step = (SignPhotoActivity) signInPage(me);
        click(step.findViewById(R.id.btnUpload));
        pickPhoto(step, Color.CYAN);
        // After the upload, the photo step itself opens the main screen and finishes.
        assertTrue(next() instanceof MainActivityApp);
        assertTrue(step.isFinishing());
        assertEquals(BaseApp.getInstance().getMyProfile().getMainPhoto(), mainPhotoOnBackend(me));
    }

    /** Backing out of the gallery closes the upload dialog and uploads nothing. */
    @Test
    public void cancelledPickUploadsNothing() throws Exception {
        Member me = member("Canceller", "1");
        MainActivityApp main = signIn(me);
        click(viewWithText(main.getWindow().getDecorView(), "Profile"));
        click(main.findViewById(R.id.ivChange));
        DialogFragment upload = dialog(main, "UploadPhotoDialog");
        click(upload.getDialog().findViewById(R.id.btnChoosePhoto));
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Answering the gallery intent with RESULT_CANCELED and no data imitates backing out of
        // the picker.
        shadowOf(main).receiveResult(picker, Activity.RESULT_CANCELED, null);
        waitFor("the dialog to close", () -> main.getSupportFragmentManager().findFragmentByTag("UploadPhotoDialog") == null);
        // No main_photo key at all in the details means nothing was uploaded.
        assertFalse(get("app/profile/" + me.id + "/get_details", me.token).contains("\"main_photo\""));
    }
}
