package app.garvatix.bdsmdating;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: the host's part. The backend stand-in is started by AppTestCase;
 * this launches the app from its launcher activity (KRApp from the manifest), follows the screens it
 * opens by itself and prints the screen reached.
 */
public class AppLauncher extends AppTestCase {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(DispatchActivity.class).setup().get();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
            waitFor("the screen to settle", () -> true);
        }
        System.out.println("Backend stand-in: " + System.getProperty("backend.url"));
        System.out.println("Screen reached: " + screen.getClass().getName());
        System.out.println("Visible texts: " + texts(screen));
    }
}
