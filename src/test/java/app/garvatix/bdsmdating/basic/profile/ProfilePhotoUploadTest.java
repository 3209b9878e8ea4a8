package app.garvatix.bdsmdating.basic.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrovio.dating.basic.profiles.PhotoTestSupport;
import com.ixrovio.library.app.BaseApp;

import org.junit.Test;

import java.util.Map;

import app.garvatix.bdsmdating.R;
import app.garvatix.bdsmdating.basic.main.MainActivityApp;

public class ProfilePhotoUploadTest extends PhotoTestSupport {

    /** My profile's change-photo: pick, crop, upload; the photo is my main photo on screen and on the backend. */
    @Test
    public void uploadedPhotoBecomesMyMainPhoto() throws Exception {
        Member me = member("Uploader", "1");
        MainActivityApp main = signIn(me);
        click(viewWithText(main.getWindow().getDecorView(), "Profile"));
        click(main.findViewById(R.id.ivChange));
        pickPhoto(main, Color.RED);

        waitFor("the main photo to be cached", () -> BaseApp.getInstance().getMyProfile().getMainPhoto() != null);
        String url = BaseApp.getInstance().getMyProfile().getMainPhoto();
        SimpleDraweeView ivPhoto = main.findViewById(R.id.ivPhoto);
        assertTrue(shown(ivPhoto), shown(ivPhoto).contains(url));
        String details = get("app/profile/" + me.id + "/get_details", me.token);
        assertEquals(url, field(details, "\"main_photo\":\\s*\"([^\"]+)\""));
    }
}
