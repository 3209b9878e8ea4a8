/*
 * Runs the settings screen: a push-notification switch kept in sync with the server, rows that
 * open other settings screens by route name, account deletion behind a password check, rate-us,
 * privacy and terms pages, and sign-out. The switch starts from the cached profile's push_settings
 * value. Each flip is sent to the server, cached locally on success and reverted on error.
 * Sign-out asks for confirmation and calls logout on the server. Only after a successful reply
 * does it clear the message connection, close the app's activities, clear the filter and profile
 * caches and restart at the splash screen. The fragment registers with the event bus when its view
 * is created and unregisters on detach or destroy.
 */
package com.ixrovio.dating.basic.settings.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.settings.dialog.EnterPasswordDialog;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.BaseFragment;
import com.ixrovio.library.app.ExitApplication;
import com.ixrovio.library.dialog.CustomAlertDialog;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.manager.IMessageManager;
import com.ixrovio.library.model.FilterBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.utils.RateUsUtils;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;

import retrofit2.Call;

/**
 * 设置
 *
 */
@Layout(layout = "fragment_settings")
public class SettingsFragment extends BaseFragment {

    /*
     * 总的开关
     */
    @BindView
    private Switch mSwitch;

    /**
     * Created in onViewCreated and shown while the logout request runs.
     */
    private CustomProgressDialog progressDialog;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initNotice();
        progressDialog = new CustomProgressDialog(mActivity);
        // The check stops a repeated onViewCreated, such as after the view is recreated, from
        // registering the fragment twice.
        if (!BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().register(this);
        }
    }

    private void initNotice() {
        ProfileBean profileBean = BaseApp.getInstance().getMyProfile();
        // With no cached profile, the switch keeps its layout default and gets no listener, so
        // flips are not sent.
        if (null == profileBean) {
            return;
        }
        // Only the exact string "1" means on. Any other value shows the switch off.
        mSwitch.setChecked(profileBean.getPushSettings().equals("1"));
        // The listener is attached after setChecked, so the initial state is not sent back to the
        // server.
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, final boolean isSwitchOn) {
                // Kept so the error path can reattach this same listener after removing it.
                final CompoundButton.OnCheckedChangeListener listener = this;
                // Turning the switch on sends push_settings "1", and turning it off sends "0".
                RestClient.updateProfiles("push_settings", isSwitchOn ? "1" : "0").enqueue(new OKHttpCallBack<BaseRes>() {
                    @Override
                    public void onSuccess(Call<BaseRes> call, BaseRes res) {
                        // The local profile cache changes only after the server accepts the value.
                        BaseApp.getInstance().cacheMyProfile("push_settings", isSwitchOn ? "1" : "0");
                    }

                    @Override
                    public void onError(BaseRes res) {
                        super.onError(res);
                        // put the switch back without sending that change again
                        mSwitch.setOnCheckedChangeListener(null);
                        mSwitch.setChecked(!isSwitchOn);
                        mSwitch.setOnCheckedChangeListener(listener);
                        // A session-invalid code gets no toast.
                        if (BaseRes.CODE_SESSION_INVALID != res.getCode()) {
                            ToastUtils.textToast(res.getMessage());
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @OnClick(ids = {"btnUpdateEmail", "btnPassword", "btnBlock", "btnFeedback", "btnRateUs", "btnDelete", "btnLogout", "btnPPSA"})
    public void onItemClick(View v) {
        // Ignores repeated taps within the fast-click window.
        if (ViewUtils.isFastClick()) {
            return;
        }
        int vid = v.getId();
        if (vid == R.id.btnUpdateEmail) {
            RouteX.getInstance().make(mContext).build("EmailSettingsActivity").navigation();
        } else if (vid == R.id.btnPassword) {
            RouteX.getInstance().make(mContext).build("PasswordSettingsActivity").navigation();
        } else if (vid == R.id.btnBlock) {
            RouteX.getInstance().make(mContext).build("BlockUsersActivity").navigation();
        } else if (vid == R.id.btnFeedback) {
            RouteX.getInstance().make(mContext).build("FeedbackActivity").navigation();
        } else if (vid == R.id.btnRateUs) {
            doRateUs();
        } else if (vid == R.id.btnDelete) {
            // The delete screen opens only from the password dialog's success callback.
            // Cancelling, or entering a wrong password, leaves the user here.
            EnterPasswordDialog enterPasswordDialog = new EnterPasswordDialog(mContext);
            enterPasswordDialog.setOnValidatePasswordResult(new EnterPasswordDialog.OnValidatePasswordResult() {
                @Override
                public void onSuccess() {
                    RouteX.getInstance().make(mContext).build("DeleteAccountActivity").navigation();
                }
            });
            enterPasswordDialog.show();
        } else if (vid == R.id.btnPPSA) {
            // 我们的团队
            RouteX.getInstance().make(mContext).build("TeamsActivity").navigation();
        } else if (vid == R.id.btnLogout) {
            doSignOut();
        }
    }

    private void doRateUs() {
        RateUsUtils.doRateUs(getFragmentManager(), null);
    }

    protected void doSignOut() {
        final CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
        // Cancel or a touch outside the dialog closes it without logging out.
        dialog.builder().setCanceledOnTouchOutside(true)
                .setMsg(R.string.logout_dialog_title)
                .setNegativeButton(R.string.label_cancel, view -> dialog.dismiss()).setPositiveButton(R.string.btn_logout, view -> {
            // The confirmation dialog closes as soon as the request is queued. The progress dialog
            // covers the wait.
            doHttpSignOut();
            dialog.dismiss();
        }).show();
    }

    private void doHttpSignOut() {
        if (progressDialog != null) {
            progressDialog.show();
        }
        RestClient.logout().enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes res) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Local state is cleared only after the server confirms the logout. On error, the
                // user stays signed in.
                doClearLocalCache();
            }

            @Override
            public void onError(BaseRes res) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // A session-invalid code gets no toast; any other error shows the server message.
                if (BaseRes.CODE_SESSION_INVALID != res.getCode()) {
                    ToastUtils.textToast(res.getMessage());
                }
            }
        });
    }

    private void doClearLocalCache() {
        // disconnect from the message server and drop the current user
        IMessageManager mIMessageManager = (IMessageManager) RouteM.get("MessageManagerImp");
        if (mIMessageManager != null) {
            mIMessageManager.disconnectServer();
            mIMessageManager.clearCurrentUser();
        }

        ExitApplication.getInstance().exit();
        // Clears the saved filter and the cached profile before the splash screen opens.
        FilterBean.getInstance().clear();
        BaseApp.getInstance().clearMyProfiles();
        // 退出到最初始的界面
        RouteX.getInstance().make(mContext)
                .build("SplashActivity").navigation();
        // getActivity returns null once the fragment is detached, so finish is called only while
        // it is attached.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @OnClick(ids = {"btnPrivacyPolicy", "btnTermsOfService"})
    public void onSAClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        int vid = v.getId();
        String title;
        String uri;
        // Any other id takes the else branch, which, among the two ids bound here, means
        // btnTermsOfService.
        if (vid == R.id.btnPrivacyPolicy) {
            title = ViewUtils.getString(R.string.label_privacy_policy);
            uri = ViewUtils.getString(R.string.app_privacy_policy_url_path);
        } else {
            title = ViewUtils.getString(R.string.label_service_agreement);
            uri = ViewUtils.getString(R.string.app_service_agreement_url_path);
        }

        Bundle bundle = new Bundle();
        // The page title and target URL are passed under these two keys to the web view screen.
        bundle.putString("extra_page_title", title);
        bundle.putString("extra_target_url", uri);
        RouteX.getInstance().make(mContext).build("WebViewActivity").with(bundle).navigation();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both onDetach and onDestroy unregister, and the isRegistered check makes whichever runs
        // second do nothing.
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
    }
}
