package app.garvatix.bdsmdating;

import static org.junit.Assert.assertTrue;

import com.ixrovio.dating.basic.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartTest extends AppTestCase {

    @Test
    public void launcherWithNoProfileOpensSplash() {
        DispatchActivity dispatch = Robolectric.buildActivity(DispatchActivity.class).setup().get();
        assertTrue(dispatch.isFinishing());
        SplashActivity splash = nextActivity(SplashActivity.class);
        assertTrue(texts(splash).toString(), !texts(splash).isEmpty());
    }
}
