/*
 * Hosts the chat screen for one conversation, which the intent names, and gates sending on a
 * server "can message" check. getExtraData reads the target id, conversation type and title, and
 * initUI then mounts a ChatFragment for that type. The server's answer fills mProfileBean and
 * errorCode, and those drive the title, the options menu and a mask over the input. A tap on the
 * mask explains why sending is blocked or opens payment. The menu dialog calls back for profile,
 * delete, report and block, and bus events keep the block state current while the activity is
 * registered.
 */
package app.evvano.bdsmdating.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.evvano.bdsmdating.im.dialog.ChatMoreDialog;
import app.evvano.bdsmdating.im.fragment.ChatFragment;
import app.evvano.bdsmdating.im.http.HttpApiClient;
import app.evvano.bdsmdating.im.response.CanMessageResBean;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.dialog.CustomAlertDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.listener.OnReportUserListener;
import com.ixrovio.library.manager.IPaymentManager;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.BlockChangedEvent;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.ViewUtils;

import io.rong.imkit.IMCenter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.List;

import retrofit2.Call;

/**
 * 聊天界面
 */

@Layout(layout = "activity_chat")
public class ChatActivity extends PluginManagerActivity implements ChatMoreDialog.OnMenuClickListener,
		OnReportUserListener {

	//消息类型
	public static final int CHAT_TYPE_PRI = 1;
	/**
	 * chatType is set only from the intent: 1 for a private conversation, 6 for any other, and it
	 * is handed to ConversationType.setValue.
	 */
	public static final int CHAT_TYPE_SYS = 6;
	protected int chatType;

	private String profileId;
	private String title;
	protected ProfileBean mProfileBean;

	private ChatFragment chatFragment;
	private Conversation.ConversationType mConversationType;

	@BindView
	private LinearLayout mPromptLayout;
	@BindView
	private TextView tvPrompt;
	/**
	 * A value of 1 means sending is allowed. The server's code is kept, dealWithError turns any
	 * other value into 2, and showErrorPrompt tests bit 2 of it.
	 */
	private int errorCode;

	@BindView
	private View vMask;

	@BindView
	private TextView btnFeedback;

	private Call<CanMessageResBean> testCanMessageCall;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_chat, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The item starts hidden and stays hidden until the canMessage response supplies a
		// profile, and it is then shown only when the client is not "System".
		MenuItem menuItem = menu.findItem(R.id.action_more);
		menuItem.setVisible(false);
		if (mProfileBean != null) {
			if (mProfileBean.getClient().equals("System")) {
				menuItem.setVisible(false);
			} else {
				menuItem.setVisible(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Without the profile the dialog cannot be given the block state, so the click just passes
		// through.
		if (mProfileBean == null) return super.onOptionsItemSelected(item);
		if (item.getItemId() == R.id.action_more) {
			Bundle bundle = new Bundle();
			// The dialog gets whether the current user has blocked this one, as a boolean made
			// from the blocked-by-me count.
			bundle.putBoolean("extra_is_block_by_me", mProfileBean.getBlockedByMe() > 0);
			ChatMoreDialog chatMoreDialog = ChatMoreDialog.newInstance(bundle);
			chatMoreDialog.setOnMenuClick(this);
			chatMoreDialog.show(getSupportFragmentManager(), "ChatMoreDialog");
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void getExtraData() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		// profileId
		profileId = intent.getStringExtra("targetId");
		//chatType
		String chatTypeStr = intent.getStringExtra("ConversationType");
		// A missing type counts as private. Any other name, such as a system type, maps to 6.
		if (TextUtils.isEmpty(chatTypeStr))
			chatTypeStr = Conversation.ConversationType.PRIVATE.getName();
		if (chatTypeStr.equals(Conversation.ConversationType.PRIVATE.getName())) {
			chatType = CHAT_TYPE_PRI;
		} else {
			chatType = CHAT_TYPE_SYS;
		}
		mConversationType = Conversation.ConversationType.setValue(chatType);
		if (intent.getExtras() == null) {
			return;
		}
		Bundle bundle = intent.getExtras();
		if (chatType == 0) {
			chatType = bundle.getInt("extra_type", CHAT_TYPE_PRI);
			mConversationType = Conversation.ConversationType.setValue(chatType);
		}
		if (TextUtils.isEmpty(profileId)) {
			profileId = bundle.getString("extra_user_id");
		}
		title = bundle.getString("extra_page_title");
		// The menu is rebuilt so that onPrepareOptionsMenu runs again with the new state.
		invalidateOptionsMenu();
	}

	@Override
	protected void initTopBar() {
		// With no title extra, the title is set later from the profile name by setToolBarTitle.
		if (TextUtils.isEmpty(title)) return;
		setCenterTitle(title);
	}

	@Override
	protected void initUI(Bundle savedInstanceState) {
		// The fragment takes the conversation type from getExtraData, so that method must run
		// before this one.
		chatFragment = new ChatFragment(mConversationType);
		FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
		mFragmentTransaction.replace(R.id.mPageLayout, chatFragment);
		mFragmentTransaction.commitAllowingStateLoss();
		vMask.setVisibility(View.GONE);
		// System conversations show the feedback button in place of any input mask.
		if (mConversationType == Conversation.ConversationType.SYSTEM) {
			vMask.setVisibility(View.GONE);
			btnFeedback.setVisibility(View.VISIBLE);
		}
		// Registering with the bus is what lets onEventBlockChanged receive block changes for this
		// screen.
		testCanMessage();
		BusProvider.getInstance().register(this);
	}

	private void testCanMessage() {
		if (TextUtils.isEmpty(profileId)) {
			return;
		}
		testCanMessageCall = HttpApiClient.canMessage(profileId);
		testCanMessageCall.enqueue(new OKHttpCallBack<CanMessageResBean>(false) {
			@Override
			public void onSuccess(Call<CanMessageResBean> call, CanMessageResBean messageResBean) {
				// A response without a profile is ignored, so the menu stays hidden and the title
				// is not changed.
				if (messageResBean.getRes().getProfile() == null) {
					return;
				}
				mProfileBean = messageResBean.getRes().getProfile();
				setToolBarTitle();
				invalidateOptionsMenu();
				errorCode = messageResBean.getRes().getErrorCode();
				// Any code other than 1, for example 0 or 3, goes through dealWithError, which may
				// show the mask.
				if (errorCode != 1) {
					dealWithError();
				} else {
					vMask.setVisibility(View.GONE);
				}
				// For the System client the input extension is hidden and the list is padded by
				// 80. The feedback button is shown and the mask is hidden, whatever errorCode was.
				if (mProfileBean.getClient().equals("System")) {
					if (chatFragment != null) {
						chatFragment.showExtension(false);
						chatFragment.setListPadding(80);
					}
					vMask.setVisibility(View.GONE);
					btnFeedback.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onError(BaseRes baseRes, Call<CanMessageResBean> call) {

			}
		});
	}

	private void dealWithError() {
		ProfileBean myProfile = BaseApp.getInstance().getMyProfile();
		if (mProfileBean == null || myProfile == null) {
			return;
		}
		// This asks the IM client for up to 100 private messages with this user and works out
		// sending rights from them.
		RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, profileId, -1, 100, new RongIMClient.ResultCallback<List<Message>>() {
			@Override
			public void onSuccess(List<Message> messages) {
				if (messages == null || messages.isEmpty()) {
					return;
				}
				boolean hasReceived = false, hasSend = false;
				for (Message message : messages) {
					Message.MessageDirection messageDirection = message.getMessageDirection();
					if (messageDirection == Message.MessageDirection.RECEIVE) {
						errorCode = 1;
						hasReceived = true;
					}
					if (messageDirection == Message.MessageDirection.SEND) {
						hasSend = true;
					}
				}
				// A user with gold needs only one received message. Without gold, both a received
				// and a sent message are needed. For example, gold 0 with only sent messages gives
				// 0.
				if (mProfileBean.getGold() > 0) {
					errorCode = hasReceived ? 1 : 0;
				} else {
					errorCode = hasReceived && hasSend ? 1 : 0;
				}
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {

			}
		});
		// This reads errorCode as it stands once the query has started. Any value other than 1
		// becomes 2, which makes the (errorCode & 2) test in showErrorPrompt pass.
		if (errorCode != 1) {
			errorCode = 2;
			// The mask covers the input; a tap on it explains why or opens payment.
			vMask.setVisibility(View.VISIBLE);
		} else {
			vMask.setVisibility(View.GONE);
		}
	}

	private void setToolBarTitle() {
		setCenterTitle(mProfileBean.getName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The payment manager is looked up by name and may be absent. When it is present, each
		// resume checks for unconsumed and local purchases.
		IPaymentManager paymentManagerImp = (IPaymentManager) RouteM.get("PaymentManagerImp");
		if (paymentManagerImp != null) {
			paymentManagerImp.checkNotConsumePurchase(mContext);
			paymentManagerImp.checkLocalPurchase(mContext);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering only when registered keeps the call tied to the registration made in
		// initUI.
		if (BusProvider.getInstance().isRegistered(this)) {
			BusProvider.getInstance().unregister(this);
		}
	}

	@Override
	public void onViewProfile() {
		if (mProfileBean != null) {
			AppUtils.toUserProfile(mContext, mProfileBean);
		}
	}

	@Override
	public void onDelete() {
		// Deleting needs a confirmation. Cancel only dismisses the dialog, and Delete removes the
		// conversation first.
		final CustomAlertDialog confirmDialog = new CustomAlertDialog(mContext);
		confirmDialog.builder().setCanceledOnTouchOutside(true).setMsg(R.string.tips_delete_conversion)
				.setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
					}
				}).setPositiveButton(R.string.label_delete, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doDeleteConversation();
				confirmDialog.dismiss();
			}
		}).show();
	}

	private void doDeleteConversation() {
		if (TextUtils.isEmpty(profileId)) {
			return;
		}
		// Only a true result closes the activity. A false result or an error leaves it open.
		IMCenter.getInstance().removeConversation(mConversationType, profileId, new RongIMClient.ResultCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean aBoolean) {
				if (aBoolean) {
					finish();
				}
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {

			}
		});
	}

	@Override
	public void onReport() {
		AppUtils.doReportUser(getSupportFragmentManager(), mProfileBean.getId());
	}

	@Override
	public void onBlock() {
		if (mProfileBean == null) {
			return;
		}
		// The action toggles. A count below 1 blocks, with this activity as the listener.
		// Otherwise it unblocks with no listener, so blockUserSuccessful follows only a block.
		if (mProfileBean.getBlockedByMe() < 1) {
			AppUtils.doBlockUser(mContext, mProfileBean.getId(), this);
		} else {
			AppUtils.doUnblockUser(mContext, mProfileBean.getId(), null);
		}
	}

	@Override
	public void beginBlockUser() {

	}

	@Override
	public void blockUserSuccessful() {
		// The local flag is updated so that the next menu and the next prompt see the user as
		// blocked.
		mProfileBean.setBlockedByMe(1);
	}

	@Override
	public void blockUserFailed() {

	}

	@OnClick(ids = {"vMask", "btnFeedback"})
	@Override
	public void onClick(View v) {
		// Taps that come too quickly after the last one are dropped.
		if (ViewUtils.isFastClick()) {
			return;
		}
		int viewId = v.getId();
		if (viewId == R.id.vMask) {
			showErrorPrompt();
		} else if (viewId == R.id.btnFeedback) {
			RouteX.getInstance().make(mContext).build("FeedbackActivity").navigation();
		}
	}

	private void showErrorPrompt() {
		// The prompts are checked in this order: blocked by me, then a status other than 0 or 1,
		// then blocked me, then payment. For example, errorCode 2 gives 2 & 2 = 2, so the prompt
		// is hidden and payment opens.
		if (mProfileBean.getBlockedByMe() > 0) {
			mPromptLayout.setVisibility(View.VISIBLE);
			tvPrompt.setText(ViewUtils.getString(R.string.tips_message_error_you_blocked, mProfileBean.getName()));
		} else if (mProfileBean.getStatus() != 1 && mProfileBean.getStatus() != 0) {
			mPromptLayout.setVisibility(View.VISIBLE);
			tvPrompt.setText(ViewUtils.getString(R.string.tips_user_not_available, mProfileBean.getName()));
		} else {
			mPromptLayout.setVisibility(View.VISIBLE);
			if (mProfileBean.getBlockedMe() > 0) {
				tvPrompt.setText(ViewUtils.getString(R.string.tips_message_error_blocked_me, mProfileBean.getName()));
			} else {
				if ((errorCode & 2) > 0) {
					mPromptLayout.setVisibility(View.GONE);
					RouteX.getInstance().make(mContext).build("PaymentActivity").navigation();
				}
			}
		}
	}

	@Subscribe
	public void onEventBlockChanged(BlockChangedEvent event) {
		// Only events for this chat's user apply, once its profile is in. Blocking shows the mask;
		// unblocking hides both mask and prompt.
		if (mProfileBean != null && event.getUserID() == mProfileBean.getId()) {
			mProfileBean.setBlockedByMe(event.isBlocked() ? 1 : 0);
			vMask.setVisibility(event.isBlocked() ? View.VISIBLE : View.GONE);
			if (!event.isBlocked()) {
				mPromptLayout.setVisibility(View.GONE);
			}
		}
	}
}
