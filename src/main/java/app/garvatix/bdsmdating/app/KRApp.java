/*
 * Application subclass that sets up the app's shared services in onCreate, after the base class
 * has run. It sets the couple key on the gender selector, replaces the page list cached by
 * UpgradePageM, and registers the feature plugins. It then loads the four subscription SKUs into
 * the payment config and initialises RongCloud IM: push, user info lookup, sight messages, chat
 * input plugins, unread count events, round avatars and the chat screen. It also keeps the font
 * scale at its default by resetting the resources configuration whenever the scale is not 1.
 */
package app.garvatix.bdsmdating.app;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import app.garvatix.bdsmdating.BuildConfig;
import app.garvatix.bdsmdating.R;
import app.evvano.bdsmdating.im.ChatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.ixrovio.dating.payment.manager.PaymentConfig;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.GetProfileRes;
import com.ixrovio.library.route.Plugin;
import com.ixrovio.library.route.UpgradePageM;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.MessageUnreadChangeEvent;
import com.ixrovio.library.selector.manager.SelectorManager;

import io.rong.imkit.GlideKitImageEngine;
import io.rong.imkit.IMCenter;
import io.rong.imkit.RongIM;
import io.rong.imkit.config.RongConfigCenter;
import io.rong.imkit.conversation.extension.DefaultExtensionConfig;
import io.rong.imkit.conversation.extension.RongExtensionManager;
import io.rong.imkit.conversation.extension.component.plugin.FilePlugin;
import io.rong.imkit.conversation.extension.component.plugin.IPluginModule;
import io.rong.imkit.conversation.extension.component.plugin.ImagePlugin;
import io.rong.imkit.conversation.messgelist.provider.SightMessageItemProvider;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imkit.utils.RouteUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.SightMessage;
import io.rong.push.RongPushClient;
import io.rong.push.pushconfig.PushConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import retrofit2.Call;

public class KRApp extends BaseApp {


    @Override
    public void onCreate() {
        super.onCreate();
        // Sets the couple key on the shared gender selector for the whole process.
        SelectorManager.getInstance().getGender().keysOfCouple = "4";

        // The returned list is changed in place, and the three page names below replace whatever
        // it held.
        List<String> usingPages = UpgradePageM.getInstance().getCacheDate();
        usingPages.clear();
        usingPages.add("ChatActivity");
        usingPages.add("LikesMeFragment");
        usingPages.add("ViewedMeActivity");
        configPlugins();
        initPayment();
        initRC();
    }

    private void configPlugins() {
        // Registers all nine module names with the shared Plugin instance in one call.
        Plugin.getInstance().configPlugins(
                "App",
                "Basic",
                "Browse",
                "Contacts",
                "Library",
                "Moments",
                "Message",
                "Payment",
                "Swipe"
        );


    }

    private void initPayment() {
        PaymentConfig paymentConfig = PaymentConfig.getInstance();
        // Clearing first means a repeated call ends with exactly these four keys instead of
        // merging with earlier entries.
        paymentConfig.clear();
        paymentConfig.put("sku_1m", BuildConfig.PAY_SKU_1_M);
        paymentConfig.put("sku_3m", BuildConfig.PAY_SKU_3_M);
        paymentConfig.put("sku_6m", BuildConfig.PAY_SKU_6_M);
        paymentConfig.put("sku_12m", BuildConfig.PAY_SKU_12_M);
        // The default names one of the keys just added: the three-month key, which resolves to
        // PAY_SKU_3_M.
        paymentConfig.setDefaultSku("sku_3m");
    }

    private void initRC() {
        //RongCloud push
        PushConfig config = new PushConfig.Builder()
                .enableFCM(true)
                .build();
        // Push config is set before RongIM.init so the FCM setting is in place when the client
        // starts.
        RongPushClient.setPushConfig(config);
        RongIM.init(this, BuildConfig.RC_APP_KEY);
        IMCenter.getInstance().addOnReceiveMessageListener(new ReceiveMessageListener());
        // The provider returns null at once and fetches the profile in the background. When the
        // request succeeds, the name and photo reach RongCloud through refreshUserInfoCache. The
        // true flag asks RongCloud to cache the info it receives.
        RongUserInfoManager.getInstance().setUserInfoProvider(userId -> {

            RestClient.getProfilesBasic(userId).enqueue(new OKHttpCallBack<GetProfileRes>() {
                @Override
                public void onSuccess(Call<GetProfileRes> call, GetProfileRes response) {
                    // A null response or a null profile leaves the user info cache untouched.
                    if (null != response && response.getRes() != null) {
                        ProfileBean profile = response.getRes();
                        // An empty main photo becomes null, and a null or empty URL then becomes a
                        // null Uri, so UserInfo gets no portrait rather than an empty one.
                        String photoUrl = TextUtils.isEmpty(profile.getMainPhoto()) ? null : profile.getMainPhoto();
                        // fixed avatar for the support account
                        if (profile.getId() == 44485) {
                            photoUrl = "https://cdn.example/support_avatar.png";
                        }
                        Uri mainPhotoUrl = TextUtils.isEmpty(photoUrl) ? null : Uri.parse(photoUrl);
                        UserInfo userInfo = new UserInfo(userId, profile.getName(), mainPhotoUrl);
                        RongIM.getInstance().refreshUserInfoCache(userInfo);
                    }
                }
            });

            return null;
        }, true);
        // Sight messages need both a list item provider and a registered message type before they
        // can be shown.
        RongConfigCenter.conversationConfig().addMessageProvider(new SightMessageItemProvider());
        List<Class<? extends MessageContent>> messageTypeList = new ArrayList<>();
        messageTypeList.add(SightMessage.class);
        RongIMClient.registerMessageType(messageTypeList);
        RongExtensionManager.getInstance().setExtensionConfig(new AppExtensionConfig());
        // Unread counts for private and system conversations are reposted on the app bus as
        // MessageUnreadChangeEvent.
        RongIM.getInstance().addUnReadMessageCountChangedObserver(i -> {
            BusProvider.getInstance().post(new MessageUnreadChangeEvent(i));
        }, Conversation.ConversationType.PRIVATE, Conversation.ConversationType.SYSTEM);
        // Conversation list portraits and in-conversation portraits both go through loadPhoto, so
        // every avatar is circle-cropped with the default avatar as placeholder.
        RongConfigCenter.featureConfig().setKitImageEngine(new GlideKitImageEngine() {
            @Override
            public void loadConversationListPortrait(Context context, String url, ImageView imageView, Conversation conversation) {
                loadPhoto(imageView, url);
            }

            @Override
            public void loadConversationPortrait(Context context, String url, ImageView imageView, Message message) {
                loadPhoto(imageView, url);
            }
        });
        // Opening a conversation from the kit launches ChatActivity instead of the kit's own
        // conversation screen.
        RouteUtils.registerActivity(RouteUtils.RongActivityType.ConversationActivity, ChatActivity.class);
    }

    private void loadPhoto(ImageView imageView, String url) {
        // The placeholder shows while the image loads. The circle crop is applied as a separate
        // bitmap transform.
        RequestOptions option = new RequestOptions().placeholder(R.drawable.ic_default_avatar_man);
        Glide.with(imageView).load(url).apply(option).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imageView);
    }


    /**
     * Rebuilds the chat input plugins. Every file plugin and image plugin in the defaults is
     * removed, then one fresh ImagePlugin is appended, so the panel ends with a single image
     * option and no file option.
     */
    public class AppExtensionConfig extends DefaultExtensionConfig {

        @Override
        public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType, String targetId) {
            List<IPluginModule> list = super.getPluginModules(conversationType, targetId);
            // Removing through the ListIterator avoids a ConcurrentModificationException while
            // walking the list.
            ListIterator<IPluginModule> iterator = list.listIterator();
            while (iterator.hasNext()) {
                IPluginModule module = iterator.next();
                if (module instanceof FilePlugin || module instanceof ImagePlugin) {
                    iterator.remove();
                }
            }
            list.add(new ImagePlugin());
            return list;
        }
    }


    @Override
    public Resources getResources() {
        // Any font scale other than 1.0 is replaced by a full default Configuration, so text
        // ignores the system font size. The resources are updated in place and then returned.
        Resources res = super.getResources();
        if (res.getConfiguration().fontScale != 1.0f) {//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.fontScale != 1) {
            // Called only to reset the scale; its return value is discarded.
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Registered in initRC as the receive listener. It does nothing with the message or its counts
     * and always returns true.
     */
    public class ReceiveMessageListener extends RongIMClient.OnReceiveMessageWrapperListener {

        @Override
        public boolean onReceived(Message message, int i, boolean b, boolean b1) {
            return true;
        }
    }


}
