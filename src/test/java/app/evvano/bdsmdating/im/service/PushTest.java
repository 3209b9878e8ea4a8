/*
 * Feeds FCM messages straight into the app's push service and reads what the shadow
 * NotificationManager holds. push builds a fresh RCFCMService, hands it a RemoteMessage with the
 * given data map, and idles the main looper so posted work finishes. The tests check three things:
 * each app push type posts a notification under its own type number with the expected text and an
 * intent opening MainActivityApp; an IM payload under "message" gives notification 1000; a like
 * notice adds the contacts page only once. A push without a type shows nothing, and type 1000
 * signs the user out to the splash screen.
 */
package app.evvano.bdsmdating.im.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.evvano.bdsmdating.im.ChatTestBase;
import app.garvatix.bdsmdating.basic.main.MainActivityApp;
import app.garvatix.bdsmdating.basic.sign.SignPhotoActivityApp;
import app.garvatix.bdsmdating.contacts.fragment.ContactsFragment;

import com.google.firebase.messaging.RemoteMessage;
import com.ixrovio.dating.basic.splash.SplashActivity;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.LifeCycleHandler;
import com.ixrovio.library.google.fcm.FCMFireBaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Pushes as FCM hands them to the app's service: each app push type gives its notification, the
 * RongCloud IM push reaches CustomPushMessageReceiver, a like notice opens Connections, type 1000
 * signs the user out.
 */
public class PushTest extends ChatTestBase {

    /**
     * Pairs of push type and the text expected for sender Mia with gender 2; the type is also the
     * notification id and the bundle's int "type", so a new type needs only a new row here.
     */
    private static final String[][] TYPES = {
            {"1001", "Mia visited your profile"}, {"1002", "Mia wants to meet you"},
            {"1003", "You and Mia are a match!"}, {"1004", "Mia liked you back"},
            {"1005", "Mia liked your moment"}, {"1006", "Mia commented on your moment"},
            {"1007", "Mia asked to see your private photos"}, {"1008", "Mia shared private photos with you"},
            {"1009", "Your photo is verified"}, {"1010", "Mia winked at you"}};

    private static void push(Map<String, String> data) {
        // create() runs the service's onCreate; each push gets a new service instance.
        RCFCMService service = Robolectric.buildService(RCFCMService.class).create().get();
        // The builder needs a destination address; the test's data map is the message's payload.
        service.onMessageReceived(new RemoteMessage.Builder("123@fcm.googleapis.com").setData(data).build());
        // Runs whatever the service posted to the main looper before the test reads the
        // notifications.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static String text(Notification n) {
        // A notification without EXTRA_TEXT would fail here with a NullPointerException rather
        // than an assertion.
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void eachAppPushTypeShowsItsNotificationOpeningMain() throws Exception {
        for (String[] t : TYPES) {
            push(Map.of("senderID", "77", "senderName", "Mia", "type", t[0], "gender", "2"));
            // The notifications of all ten types pile up in one manager, so each is looked up by
            // its own id and earlier ones do not interfere.
            Notification n = notifications().getNotification(Integer.parseInt(t[0]));
            assertNotNull("no notification for type " + t[0], n);
            assertEquals(t[1], text(n));
            // getSavedIntent returns the Intent wrapped by the PendingIntent, i.e. what a tap
            // would open.
            Intent open = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(MainActivityApp.class.getName(), open.getComponent().getClassName());
            assertEquals(Integer.parseInt(t[0]), open.getBundleExtra("push_notice_bundle_extra").getInt("type"));
        }
    }

    /** A like notice opens Connections once, whether Main starts from it or is open already. */
    @Test
    public void likeNoticeOpensConnectionsOnce() throws Exception {
        signIn(member("Lou"));
        push(Map.of("senderID", "77", "senderName", "Mia", "type", "1004", "gender", "2"));
        Intent open = shadowOf(notifications().getNotification(1004).contentIntent).getSavedIntent();
        // First case: Main starts cold from the notification's intent and must hold exactly one
        // ContactsFragment.
        assertEquals(1, contactsPages(Robolectric.buildActivity(MainActivityApp.class, open).setup().get()));
        ActivityController<MainActivityApp> running = Robolectric.buildActivity(MainActivityApp.class).setup();
        // Second case: a Main already running gets the same intent through newIntent; a second
        // ContactsFragment added on this path makes the count 2 and fails.
        running.newIntent(open);
        assertEquals(1, contactsPages(running.get()));
    }

    private static long contactsPages(MainActivityApp main) {
        // Fragment transactions are committed through the main looper, so it is idled before
        // counting.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ContactsFragment).count();
    }

    @Test
    public void imPushReachesReceiverAsMessageNotification() {
        // An IM push carries its payload as JSON under "message" and has no "type" key.
        push(Map.of("message", "{\"senderId\":\"88\",\"senderName\":\"Noah\",\"targetId\":\"88\","
                + "\"conversationType\":\"private\",\"pushContent\":\"hi\"}"));
        // Id 1000 here is the message notification, unrelated to the push type "1000" that signs
        // out.
        Notification n = notifications().getNotification(1000);
        assertNotNull(n);
        assertEquals("Noah sent you a message", text(n));
    }

    @Test
    public void pushWithoutTypeShowsNothing() {
        push(Map.of("senderID", "77", "senderName", "Mia"));
        assertEquals(0, notifications().size());
    }

    /** The library's push service drops a push without a type that comes while the photo step is in front. */
    @Test
    public void pushWithoutTypeOnThePhotoStepIsDropped() throws Exception {
        // The base class's signIn does not skip the photo step, so SignPhotoActivityApp stays in
        // front.
        signIn(member("Pia").email, "secret1");
        nextActivity(SignPhotoActivityApp.class);
        Field started = LifeCycleHandler.class.getDeclaredField("mStarted");
        Field stopped = LifeCycleHandler.class.getDeclaredField("mStopped");
        started.setAccessible(true);
        stopped.setAccessible(true);
        // Both counters are static fields (read and set with a null target); making stopped equal
        // to started makes every started page count as stopped.
        stopped.setInt(null, started.getInt(null)); // Home: every started page stops, the app is in the background
        // Here the library's FCMFireBaseMessagingService is driven directly, not RCFCMService, and
        // without push, so the looper is not idled afterwards.
        Robolectric.buildService(FCMFireBaseMessagingService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("123@fcm.googleapis.com").setData(Map.of("senderID", "77", "senderName", "Mia")).build());
        assertEquals(0, notifications().size());
    }

    @Test
    public void type1000SignsTheUserOutToSplash() throws Exception {
        signIn(member("Olga"));
        // The sign-out push carries nothing but its type.
        push(Map.of("type", "1000"));
        nextActivity(SplashActivity.class);
        // Besides the splash screen starting, the cached profile must be cleared.
        assertNull(BaseApp.getInstance().getMyProfile());
    }
}
