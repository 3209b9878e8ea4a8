package com.ixrovio.library.http;

import android.content.Intent;

import com.google.gson.Gson;
import com.ixrovio.library.R;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.route.RouteX;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback for the backend's BaseRes answers. A response whose code is
 * {@link BaseRes#CODE_SUCCESS} goes to {@link #onSuccess}; anything else (an error code, an HTTP
 * error, no answer at all) goes to {@link #onError(BaseRes, Call)} and, unless overridden, to
 * {@link #onError(BaseRes)}, which does nothing by itself. Cancelled calls report nothing.
 * <p>
 * Code {@link BaseRes#CODE_SESSION_INVALID} (20000) means the access token was refused: unless
 * built with {@code handleSession = false}, the callback then signs the user out on the device and
 * opens SplashActivity, so callers show no message for that code.
 */
public abstract class OKHttpCallBack<T extends BaseRes> implements Callback<T> {
    private final boolean mHandleSession;

    public OKHttpCallBack() {
        this(true);
    }

    /**
     * @param handleSession false to leave a refused token (code 20000) to the caller alone
     */
    public OKHttpCallBack(boolean handleSession) {
        this.mHandleSession = handleSession;
    }

    public abstract void onSuccess(Call<T> call, T res);

    /**
     * Called on any failure with the failed call (e.g. to offer a retry); by default passes the
     * error on to {@link #onError(BaseRes)}.
     */
    public void onError(BaseRes res, Call<T> call) {
        onError(res);
    }

    public void onError(BaseRes res) {
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T body = response.body();
        if (response.isSuccessful() && body != null && body.isSuccess()) {
            onSuccess(call, body);
            return;
        }
        BaseRes error = body;
        if (error == null) {
            error = readErrorBody(response);
        }
        if (error.getCode() == BaseRes.CODE_SESSION_INVALID && mHandleSession) {
            BaseApp.getInstance().clearMyProfiles();
            RouteX.getInstance().make(BaseApp.getInstance()).build("SplashActivity")
                    .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation();
        }
        onError(error, call);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (call.isCanceled()) {
            return;
        }
        onError(new BaseRes(BaseRes.CODE_NETWORK_ERROR,
                BaseApp.getInstance().getString(R.string.network_failed_title)), call);
    }

    /** The BaseRes in an HTTP error's body, or one made of the HTTP status. */
    private BaseRes readErrorBody(Response<T> response) {
        try {
            BaseRes res = new Gson().fromJson(response.errorBody().charStream(), BaseRes.class);
            if (res != null && res.getMessage() != null) {
                return res;
            }
        } catch (Exception e) {
            // not a BaseRes: fall back to the status line
        }
        return new BaseRes(response.code(), response.message());
    }
}
