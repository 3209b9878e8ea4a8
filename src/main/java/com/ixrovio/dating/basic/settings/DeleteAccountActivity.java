/*
 * Sends the delete request with the trimmed text from etContent behind a progress dialog, and on
 * success tears down the local session through clearLocalData. A tap goes through the overridable
 * doConfirm and then confirmDelete, so subclasses can add steps between the tap and the request.
 * On failure the dialog is dismissed and the server message is shown.
 */
package com.ixrovio.dating.basic.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.http.HttpApiClient;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.ExitApplication;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.manager.IMessageManager;
import com.ixrovio.library.model.FilterBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;

import retrofit2.Call;

/**
 * Deletes the account (POST app/profile/remove with the optional reason in etContent). On
 * success everything local is cleared, as on logout, and the splash page opens.
 */
@Layout(layout = "activity_delete_account")
public class DeleteAccountActivity extends PluginManagerActivity {

    @BindView
    protected EditText etContent;

    private CustomProgressDialog progressDialog;

    @Override
    protected void initUI(Bundle savedInstanceState) {
        setCenterTitle(R.string.label_delete_account);
        progressDialog = new CustomProgressDialog(this);
    }

    @OnClick(ids = {"btnConfirm"})
    public void onConfirmClick(View v) {
        // When isFastClick returns true the tap is dropped before any request is made.
        if (ViewUtils.isFastClick()) {
            return;
        }
        doConfirm();
    }

    /**
     * The confirm button; subclasses may add steps before confirmDelete.
     */
    protected void doConfirm() {
        confirmDelete();
    }

    protected void confirmDelete() {
        progressDialog.show();
        // An empty field sends an empty reason. The text is trimmed, so a field holding only
        // spaces also sends an empty string.
        HttpApiClient.deleteAccount(etContent.getText().toString().trim()).enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes res) {
                progressDialog.dismiss();
                clearLocalData();
            }

            @Override
            public void onError(BaseRes res) {
                progressDialog.dismiss();
                // A null response or a session-invalid code shows no toast, but the dialog is
                // dismissed either way.
                if (res != null && BaseRes.CODE_SESSION_INVALID != res.getCode()) {
                    ToastUtils.textToast(res.getMessage());
                }
            }
        });
    }

    /**
     * The steps run in this order. If the "MessageManagerImp" route resolves, that manager is
     * disconnected and its user cleared. Then ExitApplication.exit runs, FilterBean and the cached
     * profiles are cleared, the splash page opens, and this page finishes.
     */
    private void clearLocalData() {
        // When this lookup returns null, the messaging step is skipped and the rest still runs.
        IMessageManager messageManager = (IMessageManager) RouteM.get("MessageManagerImp");
        if (messageManager != null) {
            messageManager.disconnectServer();
            messageManager.clearCurrentUser();
        }
        ExitApplication.getInstance().exit();
        FilterBean.getInstance().clear();
        BaseApp.getInstance().clearMyProfiles();
        RouteX.getInstance().make(this).build("SplashActivity").navigation();
        finish();
    }
}
