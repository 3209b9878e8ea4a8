package com.ixrovio.library.google.fcm;

import com.google.firebase.messaging.FirebaseMessaging;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.manager.IMessageManager;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.route.RouteM;

import retrofit2.Call;

public class PushUtils {
    /**
     * Fetches the current Firebase token asynchronously and hands it to two consumers: the backend
     * through RestClient.refreshToken, and the IM manager resolved by name through RouteM. The
     * server call's success and error are both ignored. The IM manager is skipped when RouteM
     * returns null. A failed or empty token task does nothing, so nothing is registered until
     * register is called again.
     */
    public static void register() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful() && null != task.getResult()) {
                        RestClient.refreshToken(task.getResult()).enqueue(new OKHttpCallBack<BaseRes>() {
                            @Override
                            public void onSuccess(Call<BaseRes> call, BaseRes output) {
                            }

                            @Override
                            public void onError(BaseRes output) {
                            }
                        });
                        // The manager is looked up at call time by route name, so the IM module is
                        // only updated when one is registered under MessageManagerImp.
                        IMessageManager manager = (IMessageManager) RouteM.get("MessageManagerImp");
                        if (null != manager) {
                            manager.refreshIMToken(BaseApp.getInstance().getApplicationContext(), task.getResult());
                        }
                    }
                });
    }

}
