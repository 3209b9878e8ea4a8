/*
 * Signs the current user in to the Rong IM server, as a lazily created singleton. loginInIM
 * fetches a token from the app server, and loginRCServer caches it per user or falls back to the
 * cached token when the fetch fails, then connects. The connect callbacks record the connection
 * flag and the last error code. A token-incorrect error starts a new fetch while the retry count
 * is below three.
 */
package app.evvano.bdsmdating.im;

import android.text.TextUtils;

import app.evvano.bdsmdating.im.http.HttpApiClient;
import app.evvano.bdsmdating.im.response.IMTokenRes;

import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import retrofit2.Call;

/**
 * IM相关服务管理类
 */
public class IMService {
	private static volatile IMService mInstance;
	/**
	 * Counts token-incorrect connect failures. A new token fetch happens only while this is below
	 * MAX_RETRY_CNT.
	 */
	private int retryCnt = 0;
	private final static int MAX_RETRY_CNT = 3;
	private String errorCode;
	private boolean isConnected = false;
	private static final String CACHE_KEY_RC_TOKEN = "rc_token";

	private IMService() {
	}

	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * Double-checked locking on the volatile field creates a single instance even with concurrent
	 * callers.
	 */
	public static IMService getInstance() {
		if (mInstance == null) {
			synchronized (IMService.class) {
				if (mInstance == null) {
					mInstance = new IMService();
				}
			}
		}
		return mInstance;
	}

	public void loginInIM() {
		HttpApiClient.getIMToken().enqueue(new OKHttpCallBack<IMTokenRes>() {
			@Override
			public void onSuccess(Call<IMTokenRes> call, IMTokenRes response) {
				loginRCServer(response.getRes());
			}

			@Override
			public void onError(BaseRes error) {
				// An empty token makes loginRCServer use the cached token.
				loginRCServer("");
			}
		});
	}

	private void loginRCServer(String imToken) {
		ProfileBean profileBean = BaseApp.getInstance().getMyProfile();
		if (profileBean == null) {
			return;
		}
		// The cache is named by user id, so one account's token is never read for another.
		ACache mCache = ACache.get(BaseApp.getInstance(), "rc_token_" + profileBean.getId());
		if (TextUtils.isEmpty(imToken)) {
			imToken = mCache.getAsString(CACHE_KEY_RC_TOKEN);
		} else {
			mCache.put(CACHE_KEY_RC_TOKEN, imToken);
		}
		// With neither a server token nor a cached one there is nothing to connect with.
		if (TextUtils.isEmpty(imToken)) {
			return;
		}
		RongIM.connect(imToken, new RongIMClient.ConnectCallback() {
			@Override
			public void onSuccess(String s) {
				isConnected = true;
				errorCode = "";
			}

			@Override
			public void onError(RongIMClient.ConnectionErrorCode e) {
				isConnected = false;
				errorCode = e.getValue() + "";
				// With retryCnt at 0, 1 and 2 a new fetch starts. The fourth failure sees 3, so at
				// most three refetches happen.
				if (e.equals(RongIMClient.ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT)) {
					if (retryCnt < MAX_RETRY_CNT) {
						loginInIM();
					}
					retryCnt++;
				}
			}

			@Override
			public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {

			}
		});
	}

	public boolean isConnectedServer() {
		return isConnected;
	}

	public void closeConnection() {
		RongIM.getInstance().disconnect();
		// Reset, or the next user to sign in would be taken as connected and never logged in.
		isConnected = false;
	}

}
