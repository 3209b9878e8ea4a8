package app.garvatix.bdsmdating;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.ixrovio.library.crypt.Base64;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.model.FilterBean;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.utils.ViewUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import app.garvatix.bdsmdating.basic.sign.SignInActivityApp;

import standin.backend.BackendServer;

/**
 * Base of the app's tests: the backend stand-in runs once per JVM on 127.0.0.1 and the app is
 * pointed at it (system property backend.url) before any of its classes load. Helpers drive the
 * main looper while network answers arrive, follow started activities, and find views by text.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static BackendServer sServer;

    static {
        if (System.getProperty("backend.url") == null) {
            try {
                sServer = new BackendServer();
                sServer.start(0);
                System.setProperty("backend.url", sServer.getBaseUrl());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Does the device's part that Robolectric leaves out: the manifest's FirebaseInitProvider runs
     * before the app. Each test also starts a new clock, so the app's double-tap guard forgets the
     * last test's taps, and without the last test's saved filter (statics outlive a test, e.g. sort
     * "Swipe").
     */
    @Before
    public void startLikeTheDevice() throws ReflectiveOperationException {
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider.class, "app.garvatix.bdsmdating.firebaseinitprovider");
        }
        Field lastClick = ViewUtils.class.getDeclaredField("mLastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        FilterBean.getInstance().clear();
    }

    /**
     * Lets the test's own requests answer within the test, not in the next one, and ends the event
     * bus with the test as it would end with the app's process: the next test's screens get a new one.
     */
    @After
    public void endLikeTheProcess() throws ReflectiveOperationException {
        waitForRequests();
        Field bus = BusProvider.class.getDeclaredField("mInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** A field of one of the backend stand-in's objects, read by reflection: test-only state the app cannot reach. */
    protected static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The backend stand-in's store. */
    protected static Object store() {
        return field(sServer, "store");
    }

    /** Sets gold on the stand-in's store, as a verified purchase would (test code only). */
    protected static void makeGold(long userId) throws ReflectiveOperationException {
        Object user = ((Map<?, ?>) field(store(), "users")).get(userId);
        Field gold = user.getClass().getDeclaredField("gold");
        gold.setAccessible(true);
        gold.setInt(user, 1);
    }

    /** Signs in through the sign-in screen with the e-mail and password typed in; returns that screen. */
    protected static SignInActivityApp signIn(String email, String password) {
        SignInActivityApp signIn = Robolectric.buildActivity(SignInActivityApp.class).setup().get();
        ((EditText) signIn.findViewById(R.id.etEmail)).setText(email);
        ((EditText) signIn.findViewById(R.id.etPassword)).setText(password);
        click(signIn.findViewById(R.id.btnSignIn));
        return signIn;
    }

    /** Waits until the app's requests have answered and their answers have been handled. */
    protected static void waitForRequests() {
        OkHttpClient client = (OkHttpClient) RestClient.builder.build().callFactory();
        waitFor("the requests to finish", () -> client.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network callbacks arrive on it), 10 s at most. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Clicks as a person would: the app ignores clicks closer than 500 ms to the previous one. */
    protected static void click(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertTrue("view is not clickable: " + view, view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The controller of the activity {@link #nextActivity} created last (to stop or end it). */
    protected static ActivityController<? extends Activity> sStarted;

    /** Waits for the next activity the app starts and creates it with that intent. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T nextActivity(Class<T> expected) {
        final Intent[] started = new Intent[1];
        waitFor("an activity to start", () ->
                (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        String name = started[0].getComponent().getClassName();
        if (!expected.getName().equals(name)) {
            throw new AssertionError("expected " + expected.getName() + " but " + name + " started");
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, started[0]).setup();
        sStarted = controller;
        return controller.get();
    }

    /** Every shown text on the screen of this activity, top to bottom. */
    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Every shown text below this view (e.g. a dialog's window), top to bottom. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Runs the step while the backend stand-in is stopped, as when the network is gone, then
     * starts it again on the same port.
     */
    protected static void withBackendDown(Runnable step) throws IOException {
        int port = sServer.getPort();
        sServer.stop();
        try {
            step.run();
        } finally {
            sServer.start(port);
        }
    }

    /** A fresh e-mail address, so tests sharing the one backend do not meet each other's users. */
    protected static String newEmail() {
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
    }

    /**
     * Registers another member directly on the backend (test data), with the password sent the way
     * the app sends it (Base64), and returns the backend's JSON answer.
     */
    protected static String registerMember(String email, String name, String gender) throws IOException {
        return post("app/profile/register", Map.of("email", email, "name", name, "gender", gender,
                "password", Base64.encode("secret1".getBytes(StandardCharsets.UTF_8)),
                "birthday", "1990-01-01", "seeking", "3", "country_name", "United States"), null);
    }

    /** A form POST to the backend, with an optional Access-Token header. */
    protected static String post(String path, Map<String, String> params, String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("backend.url") + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (token != null) {
            c.setRequestProperty("Access-Token", token);
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream is = c.getInputStream()) {
            return new String(is.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
