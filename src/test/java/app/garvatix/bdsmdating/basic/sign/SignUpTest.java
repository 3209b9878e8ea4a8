package app.garvatix.bdsmdating.basic.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.garvatix.bdsmdating.AppTestCase;
import app.garvatix.bdsmdating.DispatchActivity;
import app.garvatix.bdsmdating.R;
import app.garvatix.bdsmdating.RegionPickActivityApp;
import app.garvatix.bdsmdating.basic.main.MainActivityApp;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixrovio.dating.basic.sign.SignUpActivity;
import com.ixrovio.dating.basic.splash.SplashActivity;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.crypt.Base64;
import com.ixrovio.library.greendao.helper.GlobalDBManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

public class SignUpTest extends AppTestCase {

    /**
     * The city database is installed once per process, at app start; Robolectric starts a new app
     * (new files dir) for every test while the installer is a static singleton: start it anew.
     */
    @Before
    public void installCities() throws Exception {
        Constructor<GlobalDBManager> create = GlobalDBManager.class.getDeclaredConstructor();
        create.setAccessible(true);
        Field instance = GlobalDBManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, create.newInstance());
        waitFor("the city database", () -> GlobalDBManager.getInstance().getDatabase() != null);
    }

    /** The first shown view under root whose text is exactly text. */
    private static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view showing text, or the clickable row around it. */
    private static void tap(View root, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View view = find(root, text);
        assertNotNull("no view shows " + text, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        click(view);
    }

    /** Opens sign-up from Splash and fills step 1 (Details) up to, not including, "About me". */
    private static SignUpActivityApp fillDetails() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        click(splash.findViewById(R.id.btnSignUp));
        SignUpActivityApp signUp = nextActivity(SignUpActivityApp.class);
        assertTrue(texts(signUp).contains("1/3"));
        View page = signUp.findViewById(R.id.mContainerLayout);
        tap(page.findViewById(R.id.gvGender), "Woman");

        click(page.findViewById(R.id.tvAge));
        DialogFragment datePicker = (DialogFragment) signUp.getSupportFragmentManager().findFragmentByTag("DatePickerDialog");
        click(datePicker.getDialog().findViewById(R.id.btnToolbarSave));

        // No GPS fix comes here: after the wait the app offers the region picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        click(page.findViewById(R.id.tvRegion));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog failed = ShadowDialog.getLatestDialog();
        click(failed.findViewById(R.id.btnAlertNegative));
        RegionPickActivityApp picker = nextActivity(RegionPickActivityApp.class);
        View list = picker.findViewById(R.id.rvRegionList);
        tap(list, "United States");
        tap(list, "California");
        tap(list, "San Diego");
        assertTrue(picker.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("San Diego, California, United States", ((TextView) page.findViewById(R.id.tvRegion)).getText().toString());

        tap(page, "Submissive");
        tap(page, "Bisexual");
        tap(page.findViewById(R.id.gvSeeking), "Couple");   // seeking: men and women, no longer couples
        return signUp;
    }

    /**
     * Enters "About me", continues to step 2 (Account) and fills it: name, the e-mail and its
     * confirmation, password. Returns the step's page.
     */
    private static View fillAccount(SignUpActivityApp signUp, String email) {
        ((EditText) signUp.findViewById(R.id.tvAboutMe)).setText("Rope and tea.");
        click(signUp.findViewById(R.id.btnContinue));
        assertTrue(texts(signUp).contains("2/3"));
        View page = signUp.findViewById(R.id.mContainerLayout);
        ((EditText) page.findViewById(R.id.etUsername)).setText("velvetrose");
        ((EditText) page.findViewById(R.id.etEmail)).setText(email);
        ((EditText) page.findViewById(R.id.etConfirm)).setText(email);
        ((EditText) page.findViewById(R.id.etPassword)).setText("secret77");
        return page;
    }

    /**
     * Three steps from Splash to the main screen; the backend keeps what was entered; the new
     * member then signs in, and (photo skipped) both a relaunch and sign-in go to the main screen.
     */
    @Test
    public void signUpThroughThreeStepsThenSignIn() throws Exception {
        SignUpActivityApp signUp = fillDetails();
        String email = newEmail();
        fillAccount(signUp, email);
        click(signUp.findViewById(R.id.btnContinue));

        SignPhotoActivityApp photo = nextActivity(SignPhotoActivityApp.class);
        assertTrue(texts(photo).contains("3/3"));
        click(photo.findViewById(R.id.btnSkip));
        nextActivity(MainActivityApp.class);

        JsonObject me = new Gson().fromJson(post("app/profile/login", Map.of("email", email,
                "password", Base64.encode("secret77".getBytes(StandardCharsets.UTF_8))), null), JsonObject.class)
                .getAsJsonObject("res");
        assertEquals("velvetrose", me.get("name").getAsString());
        assertEquals(2, me.get("gender").getAsInt());
        assertEquals(2, me.get("role").getAsInt());
        assertEquals(8, me.get("sexuality").getAsInt());
        assertEquals(3, me.get("filter_gender").getAsInt());
        assertEquals("San Diego", me.get("city_name").getAsString());
        assertEquals("Rope and tea.", me.get("introduce").getAsString());
        assertEquals(BaseApp.getInstance().getMyProfile().getId(), me.get("id").getAsLong());

        Robolectric.buildActivity(DispatchActivity.class).setup();
        nextActivity(MainActivityApp.class);

        BaseApp.getInstance().clearMyProfiles();
        signIn(email, "secret77");
        nextActivity(MainActivityApp.class);
    }

    /** An e-mail changed after its confirmation was typed no longer matches it. */
    @Test
    public void emailChangedAfterItsConfirmationIsRefused() {
        SignUpActivityApp signUp = fillDetails();
        String email = newEmail();
        fillAccount(signUp, email).<EditText>findViewById(R.id.etEmail).setText("b" + email);
        click(signUp.findViewById(R.id.btnContinue));
        assertEquals("The two emails do not match.", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(signUp).contains("2/3"));
    }

    @Test
    public void emptyAboutMeIsAskedFor() {
        SignUpActivityApp signUp = fillDetails();
        click(signUp.findViewById(R.id.btnContinue));
        assertEquals("Please enter your About me.", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(signUp).contains("1/3"));
    }

    /** Tapping the chosen gender again clears it, and the step asks for it again. */
    @Test
    public void deselectedGenderIsAskedFor() {
        SignUpActivityApp signUp = fillDetails();
        View page = signUp.findViewById(R.id.mContainerLayout);
        tap(page.findViewById(R.id.gvGender), "Woman");
        ((EditText) page.findViewById(R.id.tvAboutMe)).setText("Rope and tea.");
        click(signUp.findViewById(R.id.btnContinue));
        assertEquals("Please enter your Gender.", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(signUp).contains("1/3"));
    }

    /** The e-mail step's check, answered after the user went back a step, leaves the user there. */
    @Test
    public void stepByStepEmailCheckAnsweredAfterGoingBack() {
        SignUpActivity steps = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        steps.onStepChanged(6);   // the e-mail step
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) steps.findViewById(R.id.etEmail)).setText(newEmail());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        steps.findViewById(R.id.btnContinue).performClick();   // the check goes out ...
        steps.onBackPressed();                                 // ... and the user goes back before it answers
        steps.getSupportFragmentManager().executePendingTransactions();
        waitForRequests();
        assertEquals(5, steps.getCurrentStep());
    }
}
