/*
 * Implements the library's IMessageManager on top of RongIM and IMService. It forwards connect and
 * disconnect to IMService, opens private chats through RouteUtils, and sends text messages
 * carrying the sender's profile and a wink tag in the extra. It clears the stored current user and
 * forwards a push token to the FCM channel. The unread and contact counts return fixed zeros.
 */
package app.evvano.bdsmdating.im.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.evvano.bdsmdating.im.ChatActivity;
import app.evvano.bdsmdating.im.IMService;
import app.evvano.bdsmdating.im.constant.MsgType;
import app.evvano.bdsmdating.im.model.ExtraBean;

import com.google.gson.Gson;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.greendao.helper.CurrentUserDBManager;
import com.ixrovio.library.listener.OnSendMessage;
import com.ixrovio.library.manager.IMessageManager;
import com.ixrovio.library.model.ProfileBean;

import io.rong.imkit.RongIM;
import io.rong.imkit.utils.RouteUtils;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;
import io.rong.push.PushManager;
import io.rong.push.PushType;

import java.util.Locale;

public class MessageManagerImp implements IMessageManager {


    @Override
    public boolean isConnectedServer() {
        return IMService.getInstance().isConnectedServer();
    }

    @Override
    public void connectServer() {
        // Skips the login when a connection already exists.
        if (!isConnectedServer()) {
            IMService.getInstance().loginInIM();
        }
    }

    @Override
    public void disconnectServer() {
        IMService.getInstance().closeConnection();
    }

    @Override
    public long getAllUnreadMessage() {
        // Always reports 0 whatever the real unread state.
        return 0;
    }

    @Override
    public long getDistinctContactCnt() {
        return 0;
    }

    @Override
    public void deleteAllUser() {

    }

    @Override
    public void clearCurrentUser() {
        // Clears the last user before destroying the singleton, since the reversed order would
        // clear a fresh instance.
        CurrentUserDBManager.getInstance().clearLastUser();
        CurrentUserDBManager.destroyInstance();
    }


    @Override
    public void startChat(Context context, String userId, String name, Bundle bundle) {
        // A caller's Bundle is modified in place: the title, user id and chat type below overwrite
        // any existing keys.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("extra_page_title", name);
        bundle.putString("extra_user_id", userId);
        bundle.putInt("extra_type", ChatActivity.CHAT_TYPE_PRI);
        RouteUtils.routeToConversationActivity(context, Conversation.ConversationType.PRIVATE, userId, bundle);
    }

    @Override
    public void sendMsg(String targetId, String content, String conversationTypeName, OnSendMessage onSendMessage) {

        if (TextUtils.isEmpty(conversationTypeName)) {
            conversationTypeName = Conversation.ConversationType.PRIVATE.getName();
        }
        // Locale.US keeps uppercasing independent of the device locale, so "private" becomes
        // PRIVATE. A name with no matching constant makes valueOf throw IllegalArgumentException.
        Conversation.ConversationType conversationType = Conversation.ConversationType.valueOf(conversationTypeName.toUpperCase(Locale.US));

        TextMessage textMessage = TextMessage.obtain(content);

        // Without a profile, the message is sent with no sender info and no wink extra.
        ProfileBean profile = BaseApp.getInstance().getMyProfile();
        if (profile != null) {
            Uri uri;
            // An empty photo URL maps to Uri.EMPTY rather than parsing "".
            if (TextUtils.isEmpty(profile.getMainPhoto())) {
                uri = Uri.EMPTY;
            } else {
                uri = Uri.parse(profile.getMainPhoto());
            }

            // The numeric id becomes a string by concatenation, so 42 becomes "42".
            UserInfo userInfo = new UserInfo(profile.getId() + "", profile.getName(), uri);
            textMessage.setUserInfo(userInfo);

            //设置消息类型
            ExtraBean extraBean = new ExtraBean();
            // Every message that has a profile is tagged as a wink, whatever its content.
            extraBean.setCsType(MsgType.TYPE_WINK);
            textMessage.setExtra(new Gson().toJson(extraBean));
        }

        Message message = Message.obtain(targetId, conversationType, textMessage);

        // Null push content and push data are passed to sendMessage.
        RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onSuccess(Message message) {
                if (onSendMessage != null) {
                    onSendMessage.onSuccess();
                }
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                if (onSendMessage != null) {
                    // The RongIM error code is passed on as a decimal string, for example "30001".
                    onSendMessage.onError(errorCode.getValue() + "");
                }
            }

            @Override
            public void onAttached(Message message) {
            }
        });
    }

    @Override
    public void refreshIMToken(Context context, String token) {

        // Does nothing when the token is empty or the context is null.
        if (TextUtils.isEmpty(token) || context == null) {
            return;
        }

        // 将 token 传递给 push 子通道
        PushManager.getInstance().onReceiveToken(context,PushType.GOOGLE_FCM, token);

    }
}
