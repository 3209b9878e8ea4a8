package com.ixrovio.dating.basic.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.ProfilesUpdateEvent;
import com.ixrovio.library.selector.SelectorBase;
import com.ixrovio.library.selector.listener.OnDataPickedListener;
import com.ixrovio.library.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;

/**
 * Profile helpers shared by the profile screens: region and age texts, blurred pictures and
 * single-field profile updates.
 */
public class BasicUtils {

    /**
     * Joins the non-empty city, state and country names with ", ", e.g. "Austin, Texas, United States".
     */
    public static String makeRegion(ProfileBean bean) {
        if (bean == null) {
            return "";
        }
        StringBuilder region = new StringBuilder();
        appendPart(region, bean.getCityName());
        appendPart(region, bean.getStateName());
        appendPart(region, bean.getCountryName());
        return region.toString();
    }

    private static void appendPart(StringBuilder builder, String part) {
        if (TextUtils.isEmpty(part)) {
            return;
        }
        if (builder.length() > 0) {
            builder.append(", ");
        }
        builder.append(part);
    }

    /**
     * The age as text, or an empty text when the profile has no age.
     */
    public static String makeAge(ProfileBean bean) {
        if (bean == null || bean.getAge() <= 0) {
            return "";
        }
        return String.valueOf(bean.getAge());
    }

    /**
     * Loads url into view at size x size pixels, blurred by a box blur of the given radius run
     * the given number of times.
     */
    public static void makeBlurPicture(SimpleDraweeView view, int size, String url, int blurRadius, int iterations) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setPostprocessor(new IterativeBoxBlurPostProcessor(iterations, blurRadius));
        if (size > 0) {
            builder.setResizeOptions(new ResizeOptions(size, size));
        }
        ImageRequest request = builder.build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(request)
                .build();
        view.setController(controller);
    }

    /**
     * Sends the changed keys to the server. On success every key is written to the cached profile
     * and to bean, and a ProfilesUpdateEvent is posted.
     */
    public static void httpUpdateProfiles(final Map<String, Object> params, final ProfileBean bean) {
        if (params == null || params.isEmpty()) {
            return;
        }
        Call<BaseRes> call = RestClient.updateProfiles(params);
        call.enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes res) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    String value = entry.getValue() == null ? "" : entry.getValue().toString();
                    BaseApp.getInstance().cacheMyProfile(entry.getKey(), value);
                    if (bean != null) {
                        bean.update(entry.getKey(), value);
                    }
                }
                BusProvider.getInstance().post(new ProfilesUpdateEvent());
            }

            @Override
            public void onError(BaseRes res) {
                if (res != null && res.getCode() != BaseRes.CODE_SESSION_INVALID && !TextUtils.isEmpty(res.getMessage())) {
                    ToastUtils.textToast(res.getMessage());
                }
            }
        });
    }

    /**
     * Single-choice form of {@link #modifyField(FragmentManager, SelectorBase, int, boolean, TextView, String, ProfileBean)}.
     */
    public static void modifyField(FragmentManager fm, SelectorBase selector, int titleRes,
                                   TextView tv, String key, ProfileBean bean) {
        modifyField(fm, selector, titleRes, false, tv, key, bean);
    }

    /**
     * Opens the selector's pick dialog. The picked key becomes the selector's selection, its text
     * is shown in tv, and the key is saved to the profile under the given field key.
     */
    public static void modifyField(FragmentManager fm, final SelectorBase selector, int titleRes,
                                   boolean isMulti, final TextView tv, final String key,
                                   final ProfileBean bean) {
        selector.showDataPickDialog(fm, titleRes, isMulti, new OnDataPickedListener() {
            @Override
            public void clear() {
            }

            @Override
            public void onDataPicked(Set<Map.Entry<String, String>> dataSet, String keySelected,
                                     String valueSelected, int indexSelected) {
                if (TextUtils.isEmpty(keySelected)) {
                    return;
                }
                selector.selected = keySelected;
                if (tv != null) {
                    tv.setText(valueSelected);
                }
                if (bean != null) {
                    bean.update(key, keySelected);
                }
                Map<String, Object> params = new HashMap<>();
                params.put(key, keySelected);
                httpUpdateProfiles(params, bean);
            }

            @Override
            public void back() {
            }
        });
    }
}
