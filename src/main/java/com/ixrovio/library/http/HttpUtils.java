/*
 * Builds the outgoing request headers from an OkHttp interceptor chain. makeHead first strips
 * every header it manages. It then adds the user token, app identity and version, a cached random
 * string, a timestamp and an encrypted path signature, and returns the builder for the caller to
 * finish. A missing token on a path outside the white list opens the splash screen, but the
 * request is still built.
 */
package com.ixrovio.library.http;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.ixrovio.library.R;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.constant.HttpConstant;
import com.ixrovio.library.crypt.Base64;
import com.ixrovio.library.crypt.DesUtils;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.utils.PackageUtils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.Calendar;
import java.util.TimeZone;

import okhttp3.Interceptor;
import okhttp3.Request;

public class HttpUtils {
    private static final String HEAD_USER_AGENT = "App-User-Agent";
    private static final String HEAD_VERSION = "App-Version";
    private static final String HEAD_BUILD_NUMBER = "App-Build";
    private static final String HEAD_CLIENT = "App-Client";
    private static final String HEAD_RANDOM = "App-Random-Str";
    private static final String HEAD_AUTHORIZED = "App-Authorized";
    private static final String HEAD_API_SECURITY = "App-Api-Security";
    private static final String HEAD_TEMPLATE = "App-Template";
    public static final String HEAD_SYSTEM_SETTINGS_VERSION = "System-Settings-Version";
    private static final String HEADER_AUTHORIZATION = "Access-Token";

    public static Request.Builder makeHead(Interceptor.Chain chain) {

        Request source = chain.request();
        Request.Builder builder = source.newBuilder();
        // Removing first keeps each managed header single-valued, since addHeader appends a second
        // value to a header that is already set.
        builder.removeHeader(HEADER_AUTHORIZATION);
        builder.removeHeader(HEAD_TEMPLATE);
        builder.removeHeader(HEAD_USER_AGENT);
        builder.removeHeader(HEAD_VERSION);
        builder.removeHeader(HEAD_BUILD_NUMBER);
        builder.removeHeader(HEAD_CLIENT);
        builder.removeHeader(HEAD_RANDOM);
        builder.removeHeader(HEAD_AUTHORIZED);
        builder.removeHeader(HEAD_API_SECURITY);


        // The encoded path serves both as the white-list key and as part of the signed string.
        String relativeUrl = source.url().encodedPath();

        ProfileBean profileBean = BaseApp.getInstance().getMyProfile();
        if (profileBean != null && !TextUtils.isEmpty(profileBean.getToken())) {
            builder.addHeader(HEADER_AUTHORIZATION, profileBean.getToken());
        } else if (!HttpConstant.URL_WHITE_LIST.contains(relativeUrl)) {
            openSplash();
        }
        builder.addHeader(HEAD_TEMPLATE, "evvano");
        builder.addHeader(HEAD_USER_AGENT, getUserAgent());
        builder.addHeader(HEAD_CLIENT, "Android");
        builder.addHeader(HEAD_VERSION, PackageUtils.getVersionName() + "(" + PackageUtils.getVersionCode() + ")");
        builder.addHeader(HEAD_BUILD_NUMBER, PackageUtils.getVersionCode() + "");
        ACache cache = ACache.get(BaseApp.getInstance(), PackageUtils.getPackageName());
        // The random header is skipped while no string has been cached under this key.
        String random = cache.getAsString("cache_app_random");
        if (!TextUtils.isEmpty(random)) {
            builder.addHeader(HEAD_RANDOM, random);
        }
        TimeZone timeZone = TimeZone.getTimeZone("America/New_York");
        // getTimeInMillis returns epoch milliseconds, which do not depend on the time zone, so
        // this equals the current system time; a value of 12345 is sent as the Base64 encoding of
        // the digit string "12345".
        long time = Calendar.getInstance(timeZone).getTimeInMillis();
        builder.addHeader(HEAD_AUTHORIZED, Base64.encode((time + "").getBytes()));

        // Signs the path with a fresh timestamp, so each request carries a distinct value: path /p
        // at 12345 ms encrypts "/p&12345" under a fixed key.
        builder.addHeader(HEAD_API_SECURITY, DesUtils.encrypt(relativeUrl + "&" + System.currentTimeMillis(),
                "DES_SECRET_PLACEHOLDER"));
        return builder;
    }

    private static void openSplash() {
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context rather than from an activity.
        RouteX.getInstance().make(BaseApp.getInstance()).build("SplashActivity")
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK).navigation();
    }

    public static String getUserAgent() {
        String appName = ViewUtils.getString(R.string.app_name);
        String appVersion = PackageUtils.getVersionName() + "(" + PackageUtils.getVersionCode() + ")";
        String systemName = Build.MODEL;
        String version = "Android " + Build.VERSION.RELEASE;

        // For example, name App, version 1.0 with code 2, model M and release 13 give
        // "App/1.0(2)(M;Android 13;Android)".
        String userAgent = appName + "/" + appVersion + "(" + systemName + ";" + version + ";" + "Android" + ")";
        // Line breaks are replaced because OkHttp rejects header values that contain them.
        userAgent = userAgent.replaceAll("\n", " ");
        return userAgent;
    }
}
