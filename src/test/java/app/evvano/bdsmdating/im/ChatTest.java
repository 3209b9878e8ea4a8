/*
 * Drives the chat screen against the test backend: members are registered, matched or blocked
 * through direct POSTs, signed in through the app's own screens, and the chat is reached the way a
 * user reaches it, from a profile's Message button. chatFromProfile and send wrap that path. Most
 * tests then check the vMask view: it stays gone for a matched pair or a member with gold, and
 * otherwise covers the chat and decides what a tap opens. Two tests go further: one checks the
 * conversation list's last message, the other that recreation keeps the input bar.
 */
package app.evvano.bdsmdating.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.garvatix.bdsmdating.R;
import app.garvatix.bdsmdating.basic.main.MainActivityApp;
import app.garvatix.bdsmdating.basic.profile.UserProfilesActivityApp;
import app.garvatix.bdsmdating.payment.PaymentActivityApp;

import com.google.gson.Gson;
import com.ixrovio.library.response.GetProfileRes;
import com.ixrovio.library.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Map;

import io.rong.imkit.conversation.extension.RongExtension;
import io.rong.imkit.utils.RouteUtils;
import io.rong.imlib.model.Conversation;

/**
 * Chat: a chat started from a profile, messages sent, the conversation list, and the
 * "can message" check with its mask.
 */
public class ChatTest extends ChatTestBase {

    /** Signs me in, opens the other's profile as the app does and taps its Message button. */
    private static ChatActivity chatFromProfile(MainActivityApp main, Member me, Member other) throws Exception {
        // Fetches the other's profile with my token, so the JSON is what the app itself would
        // receive; toUserProfile must then start the profile screen, or nextActivity fails on the
        // class check.
        String json = post("app/profile/" + other.id + "/get_details", Map.of(), me.token);
        AppUtils.toUserProfile(main, new Gson().fromJson(json, GetProfileRes.class).getRes());
        UserProfilesActivityApp profile = nextActivity(UserProfilesActivityApp.class);
        // The Message button is read only once it is shown; waitFor idles the main looper for up
        // to 10 s while the profile's requests answer.
        waitFor("profile loaded", () -> profile.findViewById(R.id.btnMessage).isShown());
        click(profile.findViewById(R.id.btnMessage));
        ChatActivity chat = nextActivity(ChatActivity.class);
        // The mask state is only final after the can-message answer, so callers read vMask only
        // after this wait.
        waitFor("can_message answered", () -> chat.mProfileBean != null);
        return chat;
    }

    private static void send(ChatActivity chat, String text) {
        // find walks the decor view depth-first and returns the first RongExtension, or null,
        // which would throw on the next line.
        RongExtension input = find(chat.getWindow().getDecorView(), RongExtension.class);
        input.getInputEditText().setText(text);
        // click moves the clock on by a second first, so two sends in a row are not dropped by the
        // app's 500 ms double-tap guard.
        click(input.getSendButton());
    }

    @Test
    public void chatFromProfileThenConversationListShowsLastMessage() throws Exception {
        Member a = member("Alice"), b = member("Bruno");
        // Two likes make the match; without it and without gold the mask would cover the input, as
        // the unmatched test shows.
        match(a, b);
        MainActivityApp main = signIn(a);
        ChatActivity chat = chatFromProfile(main, a, b);
        assertTrue(texts(chat).contains("Bruno"));
        assertEquals(View.GONE, chat.findViewById(R.id.vMask).getVisibility());

        send(chat, "Hello Bruno");
        send(chat, "Coffee on Friday?");
        waitFor("both messages in the chat", () -> texts(chat).containsAll(
                Arrays.asList("Hello Bruno", "Coffee on Friday?")));

        chat.finish();
        ViewGroup tabs = main.findViewById(R.id.mTabMenuLayout);
        // Child 3 of the tab menu is the Messages tab; a change in tab order breaks this index.
        click(tabs.getChildAt(3)); // Messages
        waitFor("conversation row with name and last message", () -> {
            shadowOf(Looper.getMainLooper()).idle();
            // The row shows only the latest message, so the first one must be absent; texts
            // collects only views that are VISIBLE.
            return texts(main).contains("Bruno") && texts(main).contains("Coffee on Friday?")
                    && !texts(main).contains("Hello Bruno");
        });
    }

    /** A turned screen recreates the chat, which comes back with its input. */
    @Test
    public void chatComesBackWhenRecreated() throws Exception {
        Member a = member("Ivo"), b = member("Jana");
        match(a, b);
        // RouteUtils only starts an intent, which the shadow application captures, so the test
        // builds ChatActivity itself and keeps the controller that recreate needs.
        RouteUtils.routeToConversationActivity(signIn(a), Conversation.ConversationType.PRIVATE, b.id + "", null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        // recreate destroys the activity and creates it again, as a screen rotation does.
        chat.recreate();
        assertTrue(chat.get().findViewById(R.id.rc_extension).isShown());
    }

    @Test
    public void userWhoMayNotMessageSeesMaskThatOpensPayment() throws Exception {
        Member a = member("Carla"), b = member("Dario");
        ChatActivity chat = chatFromProfile(signIn(a), a, b);
        View mask = chat.findViewById(R.id.vMask);
        assertEquals(View.VISIBLE, mask.getVisibility());
        click(mask);
        nextActivity(PaymentActivityApp.class);
        // Opening the payment screen charges nothing: the backend still reports 0 gold.
        assertEquals(0, serverGold(a));
    }

    @Test
    public void blockedUserMaskExplainsInsteadOfPayment() throws Exception {
        Member a = member("Elena"), b = member("Fabio");
        // Elena blocks Fabio before the chat opens, so the can-message answer sees the block.
        post("app/profile/block", Map.of("blocked_id", b.id + ""), a.token);
        ChatActivity chat = chatFromProfile(signIn(a), a, b);
        assertTrue(chat.findViewById(R.id.vMask).isShown());
        click(chat.findViewById(R.id.vMask));
        // Passing the text list as the message shows what did appear if the assertion fails.
        assertTrue(texts(chat).toString(), texts(chat).contains("You have blocked Fabio."));
    }

    @Test
    public void paidUserMayMessageWithoutMatch() throws Exception {
        Member a = member("Greta"), b = member("Hugo");
        // makeGold writes gold = 1 into the backend store's user object through reflection,
        // skipping any purchase flow.
        makeGold(a.id);
        ChatActivity chat = chatFromProfile(signIn(a), a, b);
        assertEquals(View.GONE, chat.findViewById(R.id.vMask).getVisibility());
        send(chat, "Hi Hugo");
        waitFor("message shown", () -> texts(chat).contains("Hi Hugo"));
    }
}
