/*
 * Drives the signed-in app through its subscription paths and checks that none of them grants
 * gold, both on the backend (serverGold) and in the app's cached profile (getMyProfile). One test
 * goes from the Profile tab through Subscribe to PaymentActivityApp and checks the layout shown
 * when Play is unavailable, including its help link. The other saves an unconfirmed purchase in
 * PurchaseRepository, opens a chat, and waits until the backend has recorded the refusal. Both
 * rely on ChatTestBase helpers such as member, signIn, click, waitFor, nextActivity and field.
 */
package app.garvatix.bdsmdating.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.evvano.bdsmdating.im.ChatActivity;
import app.evvano.bdsmdating.im.ChatTestBase;
import app.garvatix.bdsmdating.R;
import app.garvatix.bdsmdating.basic.main.MainActivityApp;

import com.ixrovio.dating.payment.model.PurchaseDbBean;
import com.ixrovio.dating.payment.repository.PurchaseRepository;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.manager.IMessageManager;
import com.ixrovio.library.route.RouteM;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Subscription with the real Play Billing library on a device without Google Play: the screen
 * shows its "unavailable" state, a purchase sent to the backend is refused, nobody becomes gold.
 */
public class PaymentTest extends ChatTestBase {

    @Test
    public void subscribeOnDeviceWithoutPlayShowsUnavailableStateAndUserStaysUnpaid() throws Exception {
        Member a = member("Ivo");
        MainActivityApp main = signIn(a);
        ViewGroup tabs = main.findViewById(R.id.mTabMenuLayout);
        click(tabs.getChildAt(4)); // Profile
        // The subscribe button appears only once the profile page is shown, so the test waits for
        // it before clicking.
        waitFor("subscribe button", () -> main.findViewById(R.id.btnSubscribe).isShown());
        click(main.findViewById(R.id.btnSubscribe));
        // nextActivity takes the activity that the click started; the assertions below read its
        // views.
        PaymentActivityApp pay = nextActivity(PaymentActivityApp.class);

        assertEquals("Google Play services are not available on this device.",
                ((TextView) pay.findViewById(R.id.tvTitle)).getText().toString());
        // With Play unavailable, Continue stays hidden while Install is shown.
        assertFalse(pay.findViewById(R.id.btnContinue).isShown());
        View install = pay.findViewById(R.id.btnInstall);
        assertTrue(install.isShown());
        click(install);
        // Robolectric records the ACTION_VIEW intent from Install on the application shadow
        // instead of opening it, so the test can read the intent here.
        Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(pay.getString(R.string.url_course_google_api), help.getDataString());
        // Gold is checked in two places: serverGold asks the backend for this member, and
        // getMyProfile reads the app's own profile. Both must still be 0.
        assertEquals(0, serverGold(a));
        assertEquals(0, BaseApp.getInstance().getMyProfile().getGold());
    }

    /**
     * A purchase kept on the device until the server confirms it is sent again when a chat opens
     * (PaymentManagerImp); the stand-in refuses it, so it stays unconfirmed and I stay unpaid.
     */
    @Test
    public void keptPurchaseIsRefusedByBackendAndUserStaysUnpaid() throws Exception {
        Member a = member("Jana"), b = member("Kurt");
        MainActivityApp main = signIn(a);
        // The order id inside the receipt JSON matches the one set on the row below, so the row
        // and the receipt describe one purchase.
        String receipt = "{\"orderId\":\"GPA.1234-5678\",\"productId\":\"garvatix_sub3\",\"purchaseState\":0}";
        PurchaseDbBean kept = new PurchaseDbBean();
        kept.setMOrderId("GPA.1234-5678");
        kept.setUserId(a.id);
        kept.setMOriginalJson(receipt);
        kept.setConfirmed(false);
        // The row is saved before the chat opens, so it already exists when unconfirmed purchases
        // are sent again.
        PurchaseRepository.insertOrUpdate(kept);

        ((IMessageManager) RouteM.get("MessageManagerImp")).startChat(main, b.id + "", b.name, null);
        nextActivity(ChatActivity.class);
        // The list is read once by reflection and then polled. Entries have the form
        // memberId:receipt, which is the key the wait builds from this member and receipt.
        List<?> refused = (List<?>) field(store(), "refusedPurchases");
        waitFor("the backend's refusal", () -> refused.contains(a.id + ":" + receipt));

        // Exactly one row is still unconfirmed: the refusal neither removed it nor marked it
        // confirmed.
        assertEquals(1, PurchaseRepository.getUnconfirmed(a.id).size());
        assertEquals(0, serverGold(a));
        assertEquals(0, BaseApp.getInstance().getMyProfile().getGold());
    }
}
