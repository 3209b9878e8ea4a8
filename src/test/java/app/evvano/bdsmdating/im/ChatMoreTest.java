/*
 * Runs the chat screen end to end under Robolectric. Each test creates members, matches them and
 * signs one in through base-class helpers, then delivers messages through the IM client as the
 * other member. It drives the UI by clicking views found by id or by visible text. Asynchronous
 * results are awaited with waitFor, and the outcome is checked both on screen and on the backend,
 * through post or the store's fields. After menu actions and bus posts the main looper is idled
 * explicitly, so posted work and fragment transactions finish before the assertions.
 */
package app.evvano.bdsmdating.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.garvatix.bdsmdating.R;
import app.garvatix.bdsmdating.basic.main.MainActivityApp;
import app.garvatix.bdsmdating.basic.profile.UserProfilesActivityApp;

import com.ixrovio.dating.basic.settings.FeedbackActivity;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.BlockChangedEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import io.rong.imkit.RongIM;
import io.rong.imkit.utils.RouteUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * The chat's More dialog (profile, delete, report, block), the Messages tab's unread badge, and
 * the system chat's feedback button.
 */
public class ChatMoreTest extends ChatTestBase {

    /**
     * Paging arguments for the blocked-list query: the first page of up to 50 entries.
     */
    private static final Map<String, String> PAGE = Map.of("page", "1", "limit", "50");

    /** The other member, signed in to the IM stand-in with the backend's IM token, sends texts to me. */
    private static void imSend(Member from, Member to, Conversation.ConversationType type, String... texts) throws Exception {
        // Connects to IM with the sender's token from the backend's res field, so the texts go out
        // as the sender. Each text is sent as a separate message to the recipient's id as a
        // string.
        String token = json(post("app/message/get_im_token", Map.of(), from.token)).get("res").getAsString();
        RongIMClient.connect(token, null);
        for (String text : texts) {
            RongIM.getInstance().sendMessage(Message.obtain(to.id + "", type, TextMessage.obtain(text)), null, null, null);
        }
    }

    /** The main screen's Messages tab, the list open on it, and the row naming the peer. */
    private static View messagesRow(MainActivityApp main, String name) {
        // Clicks the fourth child of the tab menu, the Messages tab, before searching for the row.
        click(((ViewGroup) main.findViewById(R.id.mTabMenuLayout)).getChildAt(3));
        // A one-element array lets the waitFor lambda hand back the view it found.
        View[] row = new View[1];
        waitFor("a conversation row for " + name, () -> (row[0] = withText(main.getWindow().getDecorView(), name)) != null);
        View v = row[0];
        // Climbs from the matching TextView to its nearest clickable ancestor, the view that takes
        // the row's taps.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static View withText(View root, String text) {
        // Only shown TextViews whose whole text matches count, so hidden copies are skipped. The
        // first match in depth-first order is returned.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TextView messagesBadge(MainActivityApp main) {
        // The badge is the second child of the Messages tab's view.
        ViewGroup tab = (ViewGroup) ((ViewGroup) main.findViewById(R.id.mTabMenuLayout)).getChildAt(3);
        return (TextView) tab.getChildAt(1);
    }

    /** A matched chat opened from the conversation list, with the can-message answer in. */
    private static ChatActivity chatWith(MainActivityApp main, Member other) {
        click(messagesRow(main, other.name));
        ChatActivity chat = nextActivity(ChatActivity.class);
        // mProfileBean is set once the can-message answer is in, so tests past this point can use
        // the menu.
        waitFor("can_message answered", () -> chat.mProfileBean != null);
        return chat;
    }

    /** Opens the More dialog from the chat's menu and taps the button; gives the button's label. */
    private static String more(ChatActivity chat, int button) {
        Menu menu = find(chat.getWindow().getDecorView(), Toolbar.class).getMenu();
        // The More item must be visible before it is triggered.
        assertTrue(menu.findItem(R.id.action_more).isVisible());
        menu.performIdentifierAction(R.id.action_more, 0);
        // Idling runs the dialog fragment's pending transaction, so the tag lookup below finds it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("ChatMoreDialog");
        TextView tapped = dialog.getDialog().findViewById(button);
        String label = tapped.getText().toString();
        click(tapped);
        return label;
    }

    private static void confirm(String label) {
        // Clicks the view with the given label in the most recently shown dialog.
        click(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label));
    }

    /** Me signed in, matched with the other, who has sent me a message. */
    private static MainActivityApp talkingTo(Member me, Member other) throws Exception {
        // The match comes first and the message is sent after sign-in, so the conversation appears
        // in my list.
        match(me, other);
        MainActivityApp main = signIn(me);
        imSend(other, me, Conversation.ConversationType.PRIVATE, "Hi there");
        return main;
    }

    @Test
    public void unreadBadgeCountsArrivalsAndClearsWhenChatOpens() throws Exception {
        Member a = member("Ines"), b = member("Jonas");
        match(a, b);
        MainActivityApp main = signIn(a);
        TextView badge = messagesBadge(main);
        // Before any message arrives, the badge is hidden.
        assertEquals(View.GONE, badge.getVisibility());
        imSend(b, a, Conversation.ConversationType.PRIVATE, "Hey Ines", "Are you there?");
        View row = messagesRow(main, "Jonas");
        // Two texts from Jonas must show as the count "2".
        waitFor("badge shows 2", () -> badge.isShown() && "2".equals(badge.getText().toString()));

        click(row);
        ChatActivity chat = nextActivity(ChatActivity.class);
        assertTrue(texts(chat).contains("Are you there?"));
        // Opening the chat marks its messages read and hides the badge.
        waitFor("badge cleared", () -> badge.getVisibility() == View.GONE);
    }

    /** A chat opened from the list names the other member in its bar, beside a readable More. */
    @Test
    public void chatFromTheListNamesThePeerBesideReadableMore() throws Exception {
        Member a = member("Tilda"), b = member("Uwe");
        ChatActivity chat = chatWith(talkingTo(a, b), b);
        assertEquals("Uwe", ((TextView) chat.findViewById(R.id.libTopBarTitle)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        TextView more = (TextView) withText(chat.getWindow().getDecorView(), "More");
        // The More label must use the toolbar text colour.
        assertEquals(chat.getColor(R.color.theme_tool_bar_text_color), more.getCurrentTextColor());
    }

    @Test
    public void viewProfileOpensThePeersProfile() throws Exception {
        Member a = member("Karl"), b = member("Lena");
        ChatActivity chat = chatWith(talkingTo(a, b), b);
        more(chat, R.id.btnViewProfiles);
        UserProfilesActivityApp profile = nextActivity(UserProfilesActivityApp.class);
        // The profile screen is opened with the peer's id as extra_user_id.
        assertEquals(b.id, profile.getIntent().getLongExtra("extra_user_id", 0));
        waitFor("profile name shown", () -> texts(profile).contains("Lena"));
    }

    @Test
    public void deleteAfterConfirmRemovesTheConversation() throws Exception {
        Member a = member("Mara"), b = member("Nils");
        MainActivityApp main = talkingTo(a, b);
        ChatActivity chat = chatWith(main, b);
        more(chat, R.id.btnDelete);
        confirm("Delete");
        // After confirming, the chat screen finishes, and the row and the IM conversation are both
        // gone.
        assertTrue(chat.isFinishing());
        waitFor("row gone from the list", () -> withText(main.getWindow().getDecorView(), "Nils") == null);
        assertTrue(RongIMClient.getInstance().getConversationList().isEmpty());
    }

    @Test
    public void reportReachesBackendAndClosesTheDialog() throws Exception {
        Member a = member("Olga"), b = member("Piet");
        ChatActivity chat = chatWith(talkingTo(a, b), b);
        more(chat, R.id.btnReport);
        DialogFragment report = (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("ReportDialog");
        RecyclerView reasons = report.getDialog().findViewById(R.id.rvDataList);
        // Measuring and laying out the list by hand makes it create rows, so its first child can
        // be clicked.
        reasons.measure(0, 0);
        reasons.layout(0, 0, 1000, 2000);
        click(reasons.getChildAt(0));
        click(report.getDialog().findViewById(R.id.btnReport));
        // The store's reports field is read directly; waitFor then looks for a report from a to b.
        List<?> reports = (List<?>) field(store(), "reports");
        waitFor("the report on the backend", () -> reports.stream().anyMatch(r ->
                field(r, "fromId").equals(a.id) && field(r, "toId").equals(b.id)));
        waitFor("the dialog to close", () -> !report.isAdded());
        assertEquals("Thank you, your report was sent.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blockThenUnblockChangesBackendsBlockedList() throws Exception {
        Member a = member("Quinn"), b = member("Rosa");
        ChatActivity chat = chatWith(talkingTo(a, b), b);
        // When the peer is not blocked the button reads Block, and blocking needs a confirm.
        assertEquals("Block", more(chat, R.id.btnBlock));
        confirm("Block");
        waitFor("mask over the input", () -> chat.findViewById(R.id.vMask).isShown());
        // The blocked list response must contain the peer's name as a quoted JSON string.
        assertTrue(post("app/contacts/get_blocked_list", PAGE, a.token).contains("\"Rosa\""));

        // The same button now reads Unblock and takes effect without a confirm.
        assertEquals("Unblock", more(chat, R.id.btnBlock));
        waitFor("mask gone", () -> !chat.findViewById(R.id.vMask).isShown());
        assertFalse(post("app/contacts/get_blocked_list", PAGE, a.token).contains("\"Rosa\""));
    }

    /** A chat whose peer the backend does not know has no profile; a block made meanwhile leaves it open. */
    @Test
    public void blockWhileChatHasNoProfileLeavesTheChatOpen() throws Exception {
        Member a = member("Vera"), b = member("Wim");
        // Opens a private chat with an id the backend has no member for, so no profile is loaded.
        RouteUtils.routeToConversationActivity(signIn(a), Conversation.ConversationType.PRIVATE, "999999999", null);
        ChatActivity chat = nextActivity(ChatActivity.class);
        waitForRequests();
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler device = Thread.currentThread().getUncaughtExceptionHandler();
        // Exceptions that reach this thread's handler are captured instead of ending the test; the
        // original handler is restored in finally.
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> crash[0] = e); // the bus reports here
        try {
            BusProvider.getInstance().post(new BlockChangedEvent(b.id, true));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(device);
        }
        // The block event for another member must raise no exception and leave the chat without a
        // profile.
        assertNull(crash[0]);
        assertNull(chat.mProfileBean);
    }

    @Test
    public void systemChatOffersFeedbackInsteadOfInput() throws Exception {
        Member a = member("Sven"), support = member("Support");
        MainActivityApp main = signIn(a);
        imSend(support, a, Conversation.ConversationType.SYSTEM, "Welcome to the app");
        // Logs in to IM after the system message has been sent, then waits for the resulting
        // requests.
        IMService.getInstance().loginInIM();
        waitForRequests();
        RouteUtils.routeToConversationActivity(main, Conversation.ConversationType.SYSTEM, support.id + "", null);
        ChatActivity chat = nextActivity(ChatActivity.class);
        assertTrue(texts(chat).contains("Welcome to the app"));
        // A system chat hides the input extension and shows a feedback button that opens
        // FeedbackActivity.
        assertFalse(chat.findViewById(R.id.rc_extension).isShown());
        click(chat.findViewById(R.id.btnFeedback));
        nextActivity(FeedbackActivity.class);
    }
}
