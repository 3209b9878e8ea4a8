package com.ixrovio.dating.basic.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.view.SimpleDraweeView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.garvatix.bdsmdating.AppTestCase;
import app.garvatix.bdsmdating.R;
import app.garvatix.bdsmdating.basic.main.MainActivityApp;

/** Shared steps of the photo tests: signing in on the app's screen, picking a photo, reading what a drawee shows. */
public abstract class PhotoTestSupport extends AppTestCase {

    /** A member registered on the backend: id and token (for test data only). */
    public static final class Member {
        public long id;
        public String token;
        public String email;
    }

    protected static Member member(String name, String gender) throws IOException {
        Member m = new Member();
        m.email = newEmail();
        String json = registerMember(m.email, name, gender);
        m.id = Long.parseLong(field(json, "\"id\":\\s*\"?(\\d+)"));
        m.token = field(json, "\"token\":\\s*\"([^\"]+)\"");
        return m;
    }

    protected static String field(String json, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(json);
        if (!matcher.find()) throw new AssertionError(regex + " not in " + json);
        return matcher.group(1);
    }

    private static final java.util.Map<Activity, ActivityController<? extends Activity>> sControllers = new java.util.WeakHashMap<>();

    /** Comes back to a page opened by next() (it pauses and resumes, as when a page above it closes). */
    protected static void comeBackTo(Activity page) {
        sControllers.get(page).pause().resume();
    }

    /** The next activity the app starts, whatever its class. */
    protected static Activity next() {
        final Intent[] started = new Intent[1];
        waitFor("an activity to start", () ->
                (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        try {
            Class<? extends Activity> type = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, started[0]).setup();
            sControllers.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs in on the sign-in screen and returns the page it opens. */
    protected static Activity signInPage(Member m) {
        signIn(m.email, "secret1");
        return next();
    }

    /** Signs in, skips the photo step when it comes, and ends on the main screen. */
    protected static MainActivityApp signIn(Member m) {
        Activity page = signInPage(m);
        if (!(page instanceof MainActivityApp)) {
            click(page.findViewById(R.id.btnSkip));
            page = next();
        }
        return (MainActivityApp) page;
    }

    /** Opens my profile tab and lets its refresh answer: the answer closes notice pages such as verify or private access. */
    protected static void openMyProfile(MainActivityApp main) {
        click(viewWithText(main.getWindow().getDecorView(), "Profile"));
        waitForRequests();
    }

    /** The view showing exactly this text (or its nearest clickable parent). */
    protected static View viewWithText(View root, String text) {
        View found = find(root, text);
        assertNotNull("no view shows \"" + text + "\"", found);
        while (!found.isClickable() && found.getParent() instanceof View) {
            found = (View) found.getParent();
        }
        return found;
    }

    /** Whether a shown view under root shows exactly this text. */
    protected static boolean shows(View root, String text) {
        return find(root, text) != null;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static DialogFragment dialog(FragmentActivity activity, String tag) {
        final DialogFragment[] d = new DialogFragment[1];
        waitFor(tag + " to show", () -> (d[0] = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(tag)) != null && d[0].getDialog() != null && d[0].getDialog().isShowing());
        return d[0];
    }

    /**
     * In the open upload dialog: "Choose photo", the gallery answers with the Uri of a small PNG,
     * then Done on the crop step.
     */
    protected static void pickPhoto(FragmentActivity activity, int color) throws IOException {
        DialogFragment upload = dialog(activity, "UploadPhotoDialog");
        click(upload.getDialog().findViewById(R.id.btnChoosePhoto));
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the gallery was not opened", picker);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File png = new File(activity.getCacheDir(), "gallery_" + color + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            out.write(png(color));
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        DialogFragment crop = dialog(activity, "CropPhotoDialog");
        click(crop.getDialog().findViewById(R.id.btnDone));
    }

    /** A GET to the backend with the member's token (to read its state). */
    protected static String get(String path, String token) throws IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                new java.net.URL(System.getProperty("backend.url") + path).openConnection();
        c.setRequestProperty("Access-Token", token);
        try (java.io.InputStream is = c.getInputStream()) {
            return new String(is.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** A small real PNG image of one colour. */
    protected static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Test data: a photo of the member stored on the backend as the app uploads it. */
    protected static void seedPhoto(Member m, String type, int color) throws IOException {
        post("app/photo/upload_photo", java.util.Map.of("type", type,
                "photo", java.util.Base64.getEncoder().encodeToString(png(color))), m.token);
    }

    /** What a drawee was last asked to show (its controller names the image request). */
    protected static String shown(SimpleDraweeView view) {
        return String.valueOf(view.getController());
    }
}
