/*
 * Checks start-up: with no saved profile the launcher DispatchActivity finishes and opens the
 * splash. The application's onCreate must leave payment SKUs, upgrade pages, the IM kit's input
 * plugins and chat routing configured. The splash screen's agreement links, Sign up and Sign in
 * buttons and ad carousel must work. Activities are built with Robolectric and followed through
 * the intents the shadow application captures, using AppTestCase's waiting and clicking helpers.
 */
package app.garvatix.bdsmdating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.evvano.bdsmdating.im.ChatActivity;
import app.garvatix.bdsmdating.basic.sign.SignInActivityApp;
import app.garvatix.bdsmdating.basic.sign.SignUpActivityApp;

import com.ixrovio.dating.basic.splash.SplashActivity;
import com.ixrovio.dating.basic.splash.widget.InfiniteAdView;
import com.ixrovio.dating.payment.manager.PaymentConfig;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.route.UpgradePageM;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import io.rong.imkit.conversation.extension.RongExtensionManager;
import io.rong.imkit.conversation.extension.component.plugin.FilePlugin;
import io.rong.imkit.conversation.extension.component.plugin.IPluginModule;
import io.rong.imkit.conversation.extension.component.plugin.ImagePlugin;
import io.rong.imkit.utils.RouteUtils;
import io.rong.imlib.model.Conversation;

public class AppStartTest extends AppTestCase {

    @Test
    public void launcherWithNoProfileOpensSplash() {
        DispatchActivity dispatch = Robolectric.buildActivity(DispatchActivity.class).setup().get();
        // The launcher only dispatches: after setup it is already finishing.
        assertTrue(dispatch.isFinishing());
        SplashActivity splash = nextActivity(SplashActivity.class);
        // The text list in the message shows what rendered if the splash came up empty.
        assertTrue(texts(splash).toString(), !texts(splash).isEmpty());
    }

    /** KRApp.onCreate ran to its last step: SKUs, upgrade pages, the IM kit's plugins and routing. */
    @Test
    public void appStartConfiguresPaymentAndIm() {
        // "sku_3m" is the default SKU key, and the map turns that key into the store product id.
        assertEquals("sku_3m", PaymentConfig.getInstance().getDefaultSku());
        assertEquals("garvatix_sub3", PaymentConfig.getInstance().getSkuMap().get("sku_3m"));
        // The list is compared with equals, so order matters as well as content.
        assertEquals(Arrays.asList("ChatActivity", "LikesMeFragment", "ViewedMeActivity"),
                UpgradePageM.getInstance().getCacheDate());
        List<IPluginModule> plugins = RongExtensionManager.getInstance().getExtensionConfig()
                .getPluginModules(Conversation.ConversationType.PRIVATE, "1");
        // The image plugin must be the last in the private chat's plugin list.
        assertTrue(plugins.get(plugins.size() - 1) instanceof ImagePlugin);
        // With the image plugin last, a count of 1 means the file plugin is absent and the image
        // plugin appears once.
        assertEquals(1, plugins.stream().filter(p -> p instanceof ImagePlugin || p instanceof FilePlugin).count());

        RouteUtils.routeToConversationActivity(RuntimeEnvironment.getApplication(),
                Conversation.ConversationType.PRIVATE, "7", null);
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The target id travels as a string extra under RouteUtils.TARGET_ID.
        assertEquals("7", chat.getStringExtra(RouteUtils.TARGET_ID));
    }

    /** Splash: agreement with its two links, settings fetched, Sign up / Sign in open their screens. */
    @Test
    public void splashShowsAgreementAndOpensSignUpAndSignIn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView agreement = splash.findViewById(R.id.tvAgreement);
        assertTrue(agreement.getText().toString(), agreement.getText().toString().contains("Privacy policy"));
        // Collects every ClickableSpan across the whole agreement text; exactly two links are
        // expected.
        ClickableSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[1].onClick(agreement);
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Only the class's simple name is checked, not its package.
        assertTrue(web.getComponent().getClassName().endsWith("WebViewActivity"));
        assertNotNull(web.getStringExtra("extra_target_url"));
        // The splash fetches system settings over the network; the wait ends when ACache holds
        // "cache_system_settings".
        waitFor("system settings cached", () -> ACache.get(BaseApp.getInstance(),
                BaseApp.getInstance().getPackageName()).getAsString("cache_system_settings") != null);

        click(splash.findViewById(R.id.btnSignUp));
        // Sign up finishes the splash, so the Sign in check needs a new splash built below.
        assertTrue(splash.isFinishing());
        nextActivity(SignUpActivityApp.class);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        click(splash.findViewById(R.id.btnSignIn));
        nextActivity(SignInActivityApp.class);
    }

    /** The splash carousel, filled after it is made, goes back from its first page to its last. */
    @Test
    public void adCarouselGoesBackFromItsFirstPage() {
        InfiniteAdView carousel = new InfiniteAdView(RuntimeEnvironment.getApplication(), null);
        // The pages are set after construction, with three views, so the wrap works out modulo 3.
        carousel.setViewList(Arrays.asList(new View(carousel.getContext()), new View(carousel.getContext()),
                new View(carousel.getContext())));
        ViewPager pager = carousel.findViewById(R.id.mViewPager);
        pager.setCurrentItem(pager.getCurrentItem() - 1);
        // This holds only if the pager starts on a positive multiple of 3, e.g. 300 goes back to
        // 299, and 299 % 3 = 2, the last page. A pager starting at 0 would stay at 0 and fail.
        assertEquals(2, pager.getCurrentItem() % 3);
    }
}
