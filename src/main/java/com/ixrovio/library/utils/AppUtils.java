package com.ixrovio.library.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.BlurMaskFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.MaskFilterSpan;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.ixrovio.library.R;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.ExitApplication;
import com.ixrovio.library.dialog.CustomAlertDialog;
import com.ixrovio.library.dialog.ReportDialog;
import com.ixrovio.library.dialog.ReportMoreDialog;
import com.ixrovio.library.greendao.service.ProfileBeanDBService;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.listener.OnReportUserListener;
import com.ixrovio.library.manager.IMessageManager;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.response.GetSystemSettingsRes;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.BlockChangedEvent;
import com.ixrovio.library.selector.manager.SelectorManager;

import java.math.BigDecimal;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * App-wide helpers: gold (paid) state, profile texts, opening profiles and chats, blocking and
 * reporting users, system settings and re-login.
 */
public class AppUtils {

    /** ACache key (package-named cache) of the backend's system settings, as JSON. */
    public static final String CACHE_KEY_SYSTEM_SETTINGS = "cache_system_settings";
    /** Blur strength of locked avatars when none is given. */
    private static final int DEFAULT_BLUR_RADIUS = 12;
    private static final int MAX_BLUR_RADIUS = 25;

    private AppUtils() {
    }

    // ----------------------------------------------------------------- gold

    /**
     * @return whether the gold value of a profile means a paid (gold) member
     */
    public static boolean isGold(int gold) {
        return gold > 0;
    }

    /**
     * @return whether gold-only content (crown, no privilege list) is shown for this gold value
     */
    public static boolean isShowGold(int gold) {
        return isGold(gold);
    }

    /**
     * Shows the gold crown for gold members, hides it for the others.
     */
    public static void setGoldIconVisibility(View view, ProfileBean profile) {
        setGoldIconVisibility(view, profile == null ? 0 : profile.getGold());
    }

    public static void setGoldIconVisibility(View view, int gold) {
        if (view != null) {
            view.setVisibility(isGold(gold) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the upgrade button for members without gold, hides it for gold members.
     */
    public static void setUpgradeBtnVisibility(View view, ProfileBean profile) {
        setUpgradeBtnVisibility(view, profile == null ? 0 : profile.getGold());
    }

    public static void setUpgradeBtnVisibility(View view, int gold) {
        if (view != null) {
            view.setVisibility(isGold(gold) ? View.GONE : View.VISIBLE);
        }
    }

    // ----------------------------------------------------------------- profile texts

    /**
     * @return the age of the profile as a decimal number text
     */
    public static String makeAge(ProfileBean profile) {
        return makeAge(profile, false);
    }

    /**
     * @param fromBirthday compute the age from the birthday ("yyyy-MM-dd") when it is known,
     *                     else use the age field
     * @return the age as a decimal number text ("0" when unknown)
     */
    public static String makeAge(ProfileBean profile, boolean fromBirthday) {
        if (profile == null) {
            return "0";
        }
        if (fromBirthday) {
            Calendar birthday = parseDate(profile.getBirthday());
            if (birthday != null) {
                return String.valueOf(TimeUtils.getAge(birthday));
            }
        }
        if (profile.getAge() > 0) {
            return String.valueOf(profile.getAge());
        }
        Calendar birthday = parseDate(profile.getBirthday());
        return birthday == null ? "0" : String.valueOf(TimeUtils.getAge(birthday));
    }

    private static Calendar parseDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        String[] parts = date.trim().split("[-/ T]");
        if (parts.length < 3) {
            return null;
        }
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
            return calendar;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * @return "City, State" of the profile; the parts that are missing are left out, and the
     * country is used when neither city nor state is known
     */
    public static String makeSimpleRegion(ProfileBean profile) {
        if (profile == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(profile.getCityName())) {
            sb.append(profile.getCityName());
        }
        if (!TextUtils.isEmpty(profile.getStateName())) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(profile.getStateName());
        }
        if (sb.length() == 0 && !TextUtils.isEmpty(profile.getCountryName())) {
            sb.append(profile.getCountryName());
        }
        return sb.toString();
    }

    /**
     * @return text drawn blurred (strongly), for member info hidden from non-gold users
     */
    public static CharSequence makeInfoFilterSpan(String text) {
        return makeBlurSpan(text, 12f);
    }

    /**
     * @return text drawn blurred (lightly), for labels hidden from non-gold users
     */
    public static CharSequence makeLabelFilterSpan(String text) {
        return makeBlurSpan(text, 8f);
    }

    private static CharSequence makeBlurSpan(String text, float radius) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        SpannableString span = new SpannableString(text);
        span.setSpan(new MaskFilterSpan(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)),
                0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Shows the avatar blurred, with the blurred placeholder of the gender while it loads.
     */
    public static void makeBlurAvatar(SimpleDraweeView view, int size, String gender, String url) {
        makeBlurAvatar(view, size, gender, url, DEFAULT_BLUR_RADIUS);
    }

    /**
     * @param blurRadius blur strength, 1 (light) up to 25 (strongest; larger values count as 25)
     */
    public static void makeBlurAvatar(SimpleDraweeView view, int size, String gender, String url, int blurRadius) {
        if (view == null) {
            return;
        }
        view.getHierarchy().setPlaceholderImage(PhotoLoaderUtils.getBlurPlaceholder(gender));
        if (TextUtils.isEmpty(url)) {
            view.setController(null);
            return;
        }
        int radius = Math.max(1, Math.min(MAX_BLUR_RADIUS, blurRadius));
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setPostprocessor(new BlurPostprocessor(radius));
        if (size > 0) {
            builder.setResizeOptions(new ResizeOptions(size, size));
        }
        ImageRequest request = builder.build();
        view.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController())
                .build());
    }

    /**
     * Blurs a picture by drawing it shrunk and scaled up again with filtering.
     */
    private static class BlurPostprocessor extends BasePostprocessor {
        private final int mRadius;

        BlurPostprocessor(int radius) {
            mRadius = radius;
        }

        @Override
        public void process(Bitmap dest, Bitmap source) {
            int width = Math.max(1, source.getWidth() / (mRadius + 1));
            int height = Math.max(1, source.getHeight() / (mRadius + 1));
            Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
            Canvas canvas = new Canvas(dest);
            canvas.drawBitmap(small, null, new Rect(0, 0, dest.getWidth(), dest.getHeight()),
                    new Paint(Paint.FILTER_BITMAP_FLAG));
            small.recycle();
        }

        @Override
        public String getName() {
            return "BlurPostprocessor" + mRadius;
        }
    }

    /**
     * @param cm height in centimetres, e.g. "172"
     * @return the height in feet and inches, e.g. {@code 5'8"}; "" when cm is not a number
     */
    public static String cm2in(String cm) {
        if (TextUtils.isEmpty(cm)) {
            return "";
        }
        double value;
        try {
            value = Double.parseDouble(cm.trim());
        } catch (NumberFormatException e) {
            return "";
        }
        long inches = Math.round(value / 2.54);
        return (inches / 12) + "'" + (inches % 12) + "\"";
    }

    /**
     * @return the number without trailing zeros of its fraction: "172.00" -> "172", "70.50" -> "70.5"
     */
    public static String moveZero(String number) {
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        try {
            return new BigDecimal(number.trim()).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return number;
        }
    }

    /**
     * @return the default filter (match) gender for a member of the given gender key
     */
    public static String getMatchGender(String myGender) {
        SelectorManager.MustacheGender gender = SelectorManager.getInstance().getGender();
        SelectorManager.MustacheMatchGender matchGender = SelectorManager.getInstance().getMatchGender();
        String match = null;
        if (!TextUtils.isEmpty(myGender)) {
            if (gender.isMale(myGender)) {
                match = matchGender.matchGender4Male;
            } else if (gender.isFemale(myGender)) {
                match = matchGender.matchGender4Female;
            } else if (gender.isCouple(myGender)) {
                match = matchGender.matchGender4Couple;
            }
        }
        return TextUtils.isEmpty(match) ? matchGender.totalKey : match;
    }

    /**
     * Copies fresh (from the server) into the cache of my profile, keeping the local-only fields
     * of the cached one (token, password hash, random string, sign-with-gold flag).
     */
    public static void updateProfileCache(ProfileBean cached, ProfileBean fresh) {
        if (fresh == null) {
            return;
        }
        if (cached != null) {
            if (TextUtils.isEmpty(fresh.getToken())) {
                fresh.setToken(cached.getToken());
            }
            if (TextUtils.isEmpty(fresh.getPassword())) {
                fresh.setPassword(cached.getPassword());
            }
            if (TextUtils.isEmpty(fresh.getRandomStr())) {
                fresh.setRandomStr(cached.getRandomStr());
            }
            if (fresh.getIsAndroidSignWithGold() == 0) {
                fresh.setIsAndroidSignWithGold(cached.getIsAndroidSignWithGold());
            }
        }
        BaseApp.getInstance().cacheMyProfile(fresh);
    }

    // ----------------------------------------------------------------- navigation

    public static void toUserProfile(Context context, ProfileBean profile) {
        toUserProfile(context, profile, "");
    }

    /**
     * Opens the profile page of a member.
     *
     * @param openFrom "like_me", "viewed_me" or "" (where the page was opened from)
     */
    public static void toUserProfile(Context context, ProfileBean profile, String openFrom) {
        if (context == null || profile == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("extra_user_id", profile.getId());
        bundle.putString("extra_image_url", profile.getMainPhoto());
        bundle.putString("extra_username", profile.getName());
        bundle.putString("extra_age", makeAge(profile));
        bundle.putString("extra_gender", profile.getGender());
        bundle.putInt("extra_account_status", profile.getStatus());
        bundle.putString("extra_open_from", openFrom == null ? "" : openFrom);
        RouteX.getInstance().make(context).build("UserProfilesActivity").with(bundle).navigation();
    }

    /**
     * Opens the chat with a member through the message module.
     */
    public static void toChat(Context context, ProfileBean profile) {
        if (context == null || profile == null) {
            return;
        }
        IMessageManager manager = (IMessageManager) RouteM.get("MessageManagerImp");
        if (manager != null) {
            manager.startChat(context, String.valueOf(profile.getId()), profile.getName(), null);
        }
    }

    // ----------------------------------------------------------------- block / report

    /**
     * Asks for confirmation, then blocks the user (POST app/profile/block). On success the block
     * is stored and a {@link BlockChangedEvent} posted; listener (may be null) follows the request.
     */
    public static void doBlockUser(Context context, final long userId, final OnReportUserListener listener) {
        final CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.builder()
                .setCanceledOnTouchOutside(true)
                .setMsg(R.string.tips_block_user_confirm)
                .setNegativeButton(R.string.label_cancel, v -> dialog.dismiss())
                .setPositiveButton(R.string.label_block, v -> {
                    dialog.dismiss();
                    blockUser(userId, listener);
                })
                .show();
    }

    private static void blockUser(final long userId, final OnReportUserListener listener) {
        changeBlock(RestClient.blockUser(userId), userId, true, listener);
    }

    /**
     * Unblocks the user (POST app/profile/unblock). On success the change is stored and a
     * {@link BlockChangedEvent} posted; listener (may be null) follows the request.
     */
    public static void doUnblockUser(Context context, final long userId, final OnReportUserListener listener) {
        changeBlock(RestClient.unblock(userId), userId, false, listener);
    }

    /**
     * Sends a block or unblock request; on success the status is stored and a
     * {@link BlockChangedEvent} posted; listener (may be null) follows the request.
     */
    private static void changeBlock(Call<BaseRes> request, final long userId, final boolean block,
                                    final OnReportUserListener listener) {
        if (listener != null) {
            listener.beginBlockUser();
        }
        request.enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes res) {
                ProfileBeanDBService.updateBlockStatus(userId, block ? 1 : 0);
                BusProvider.getInstance().post(new BlockChangedEvent(userId, block));
                if (listener != null) {
                    listener.blockUserSuccessful();
                }
            }

            @Override
            public void onError(BaseRes res) {
                if (res != null && res.getCode() != BaseRes.CODE_SESSION_INVALID && !TextUtils.isEmpty(res.getMessage())) {
                    ToastUtils.textToast(res.getMessage());
                }
                if (listener != null) {
                    listener.blockUserFailed();
                }
            }
        });
    }

    /**
     * Opens the report dialog (route "ReportDialog") for the user; a sent report is confirmed
     * and closes it.
     */
    public static void doReportUser(FragmentManager fm, long userId) {
        if (fm == null || fm.isDestroyed() || fm.isStateSaved()) {
            return;
        }
        Object dialog = RouteM.get("ReportDialog");
        if (!(dialog instanceof ReportDialog)) {
            return;
        }
        final ReportDialog report = (ReportDialog) dialog;
        report.setListener(new ReportDialog.OnReportListener() {
            @Override
            public void onStartReport() {
            }

            @Override
            public void onReportSuccessful() {
                ToastUtils.textToast(R.string.tips_report_user_successful);
                report.dismissAllowingStateLoss();
            }

            @Override
            public void onReportFailed() {
            }
        });
        Bundle bundle = new Bundle();
        bundle.putLong("extra_user_id", userId);
        report.setArguments(bundle);
        report.show(fm, "ReportDialog");
    }

    /**
     * Shows the Block · Report · Cancel panel for the user; block goes through
     * {@link #doBlockUser} with the listener, report through {@link #doReportUser}.
     */
    public static void showReportPanel(final FragmentManager fm, final long userId, final Context context,
                                       final OnReportUserListener listener) {
        if (fm == null || fm.isDestroyed() || fm.isStateSaved()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("extra_user_id", userId);
        bundle.putBoolean("extra_is_blocked_by_me", false);
        bundle.putBoolean("extra_is_show_block", true);
        ReportMoreDialog dialog = ReportMoreDialog.newInstance(bundle);
        dialog.setCallback(new ReportMoreDialog.ReportCallback() {
            @Override
            public void onBlockClick() {
                doBlockUser(context, userId, listener);
            }

            @Override
            public void onReportClick() {
                doReportUser(fm, userId);
            }

            @Override
            public void onCancelClick() {
            }
        });
        dialog.show(fm, ReportMoreDialog.TAG);
    }

    // ----------------------------------------------------------------- system

    /**
     * @return whether Google Play services are usable on this device (needed for billing)
     */
    public static boolean isGoogleApiSupport() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(BaseApp.getInstance())
                == ConnectionResult.SUCCESS;
    }

    /**
     * Fetches the backend's system settings (GET app/profile/get_system_settings) and caches
     * them as JSON under {@link #CACHE_KEY_SYSTEM_SETTINGS} in the package-named ACache.
     */
    public static void getSystemSettings() {
        RestClient.getSystemSettings().enqueue(new Callback<GetSystemSettingsRes>() {
            @Override
            public void onResponse(Call<GetSystemSettingsRes> call, Response<GetSystemSettingsRes> response) {
                GetSystemSettingsRes res = response.body();
                if (res != null && res.isSuccess() && res.getRes() != null) {
                    ACache.get(BaseApp.getInstance(), PackageUtils.getPackageName())
                            .put(CACHE_KEY_SYSTEM_SETTINGS, new Gson().toJson(res.getRes()));
                }
            }

            @Override
            public void onFailure(Call<GetSystemSettingsRes> call, Throwable t) {
                // tried again on the next start
            }
        });
    }

    /**
     * The session ended (e.g. signed in elsewhere): disconnects chat, clears my profile, closes
     * every page and opens the splash page to sign in again.
     */
    public static void doLogin() {
        final BaseApp app = BaseApp.getInstance();
        if (app == null) {
            return;
        }
        app.getHandler().post(() -> {
            IMessageManager manager = (IMessageManager) RouteM.get("MessageManagerImp");
            if (manager != null) {
                manager.disconnectServer();
            }
            app.clearMyProfiles();
            ExitApplication.getInstance().exit();
            RouteX.getInstance().make(app).build("SplashActivity")
                    .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .navigation();
        });
    }
}
