/*
 * Collects hobby and personality choices for sign-up and then submits the registration. Each of
 * five tag flow layouts is bound to one category from the SelectorManager singleton. Every change
 * in a category's selection sums the numeric keys of its chosen entries and writes that sum into
 * the matching field of the RegisterBean. canContinue needs at least one non-empty category and
 * then starts the registration request asynchronously. On success the callback caches the new
 * profile, clears the bean, registers for push and reports step 9 to the host's
 * OnChangeStepListener.
 */
package com.ixrovio.dating.basic.sign.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixrovio.dating.basic.R;
import com.ixrovio.dating.basic.http.HttpApiClient;
import com.ixrovio.dating.basic.sign.listener.OnChangeStepListener;
import com.ixrovio.dating.basic.sign.utils.SignUtils;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.crypt.Base64;
import com.ixrovio.library.crypt.Base64DecoderException;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.google.fcm.PushUtils;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.inject.BindRes;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.RInject;
import com.ixrovio.library.model.LoginResBean;
import com.ixrovio.library.model.RegisterBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.selector.SelectorBase;
import com.ixrovio.library.selector.manager.SelectorManager;
import com.ixrovio.library.third.flowlayout.FlowLayout;
import com.ixrovio.library.third.flowlayout.TagAdapter;
import com.ixrovio.library.third.flowlayout.TagFlowLayout;
import com.ixrovio.library.utils.Md5Utils;
import com.ixrovio.library.utils.ViewUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;

/***
 * like|interest|hobby|
 */
@Layout(layout = "fragment_register_details")
public class RegisterDetailsFragment extends SignFragment {

    /**
     * Source of the cached option lists, one SelectorBase per category.
     */
    private SelectorManager selectorManager = SelectorManager.getInstance();

    @BindView
    private ScrollView mScrollView;

    @BindView
    private TextView tvPrompt;
    @BindView
    private TextView tvMusic;
    @BindView
    private TextView tvMovies;
    @BindView
    private TextView tvSports;
    @BindView
    private TextView tvFoodAndDrink;
    @BindView
    private TextView tvPersonality;
    @BindView
    private TagFlowLayout flMusic;
    @BindView
    private TagFlowLayout flMovies;
    @BindView
    private TagFlowLayout flSports;
    @BindView
    private TagFlowLayout flFoodAndDrink;
    @BindView
    private TagFlowLayout flPersonality;

    /**
     * Layout resource id filled in by RInject and inflated once for every tag.
     */
    @BindRes
    private int itemFlowLayout;

    protected LayoutInflater mLayoutInflater;
    protected RegisterBean registerBean;

    private CustomProgressDialog loadingDialog;

    protected OnChangeStepListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host context does not implement OnChangeStepListener, the cast fails and
        // mListener stays null, so a successful registration then changes no step.
        try {
            mListener = (OnChangeStepListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Injection has to come first, because the bound views and itemFlowLayout are unset until
        // it runs.
        RInject.getInstance().inject(this);
        // The same bean is later read by the selection listeners and by the registration callback.
        this.registerBean = RegisterBean.getInstance();

        mLayoutInflater = LayoutInflater.from(mContext);
        initFlowLayout(flMusic, selectorManager.getMusic());
        initFlowLayout(flMovies, selectorManager.getMovies());
        initFlowLayout(flSports, selectorManager.getSports());
        initFlowLayout(flFoodAndDrink, selectorManager.getFoodAndDrink());
        initFlowLayout(flPersonality, selectorManager.getPersonality());

        // Created only here, which is why doHttpRegister checks it for null before showing it.
        loadingDialog = new CustomProgressDialog(mContext);
    }

    /**
     * The adapter shows each entry's value as the tag label, while the listener maps selected
     * positions back to those entries' keys.
     */
    private void initFlowLayout(TagFlowLayout flowLayout, SelectorBase base) {
        flowLayout.setAdapter(new TagAdapter<Map.Entry<String, String>>(base.getCacheDataList()) {
            @Override
            public View getView(FlowLayout parent, int position, Map.Entry<String, String> entry) {
                // Inflated without attaching to the parent, and returned so the adapter can add it
                // itself.
                TextView tv = (TextView) mLayoutInflater.inflate(itemFlowLayout, flowLayout, false);
                tv.setText(entry.getValue());
                return tv;
            }
        });
        // There is one listener per category, and the selector it carries decides which bean field
        // it writes.
        flowLayout.setOnSelectListener(new CustomSelectListener(base));
    }

    @Override
    public boolean canContinue() {
        // Only when all five categories are empty is the prompt shown, naming the music section.
        if (TextUtils.isEmpty(registerBean.getMusic())
                && TextUtils.isEmpty(registerBean.getMovies())
                && TextUtils.isEmpty(registerBean.getSports())
                && TextUtils.isEmpty(registerBean.getFoodAndDrink())
                && TextUtils.isEmpty(registerBean.getPersonality())) {
            displayPrompt(ViewUtils.getString(R.string.label_hobbies_and_personality, R.string.label_music));
            // Scrolls up to the music label so the first category is in view.
            mScrollView.smoothScrollTo(0, tvMusic.getTop());
            return false;
        } else {
            String randomStr = SignUtils.makeRandomStr();
            registerBean.setRandomStr(randomStr);
            doHttpRegister();
        }
        return false;
    }

    @Override
    public void displayPrompt(String content) {
        tvPrompt.setVisibility(View.VISIBLE);
        tvPrompt.setText(content);
    }

    /**
     * An inner (non-static) class, so it can reach tvPrompt and registerBean.
     */
    class CustomSelectListener implements TagFlowLayout.OnSelectListener {
        private SelectorBase mSelector;
        private List<Map.Entry<String, String>> dataList;

        public CustomSelectListener(SelectorBase selector) {
            this.mSelector = selector;
            // This is the same list the adapter was built from, so a selected position indexes the
            // same entry.
            dataList = selector.getCacheDataList();
        }

        @Override
        public void onSelected(Set<Integer> selectPosSet) {
            // Any change hides the prompt, and INVISIBLE keeps its layout space.
            tvPrompt.setVisibility(View.INVISIBLE);

            int value = 0;
            for (int key : selectPosSet) {
                // Adds up the keys of the selected entries; for example, positions {0, 2} with
                // keys "1" and "4" give 5. A key that is not numeric throws NumberFormatException.
                value += Integer.parseInt(dataList.get(key).getKey());
            }
            String calValue = "";
            // A sum of zero, as with an empty selection, is stored as an empty string so that
            // canContinue counts the category as unset.
            if (value > 0) {
                calValue = value + "";
            } else {
                calValue = "";
            }

            // The selector's concrete type picks the bean field, and a selector of any other type
            // changes nothing.
            if (mSelector instanceof SelectorManager.MustacheMusic) {
                registerBean.setMusic(calValue);
            } else if (mSelector instanceof SelectorManager.MustacheMovies) {
                registerBean.setMovies(calValue);
            } else if (mSelector instanceof SelectorManager.MustacheSports) {
                registerBean.setSports(calValue);
            } else if (mSelector instanceof SelectorManager.MustacheFoodAndDrink) {
                registerBean.setFoodAndDrink(calValue);
            } else if (mSelector instanceof SelectorManager.MustachePersonality) {
                registerBean.setPersonality(calValue);
            }
        }

    }

    /**
     * Shows the loading dialog, sets a fresh random string on the bean, then enqueues the register
     * call; the result arrives later in one of the two callbacks.
     */
    protected void doHttpRegister() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        String randomStr = SignUtils.makeRandomStr();
        registerBean.setRandomStr(randomStr);
        HttpApiClient.register().enqueue(new OKHttpCallBack<LoginResBean>() {
            @Override
            public void onSuccess(Call<LoginResBean> call, LoginResBean res) {
                // The dialog is dismissed only while the fragment is still attached.
                if (loadingDialog != null && !isDetached()) {
                    loadingDialog.dismiss();
                }
                // Stores the registered email under the username cache key.
                ACache.get(BaseApp.getInstance()).put("cache_key_username", registerBean.getEmail());
                res.getRes().setIsAndroidSignWithGold(res.getConfigDefaultAndroidGold());
                try {
                    // The stored password is the MD5 of the Base64-decoded bean password; if
                    // decoding fails, the trace is printed and the password from the response is
                    // kept.
                    res.getRes().setPassword(Md5Utils.getMD5(Base64.decode(registerBean.getPassword())));
                } catch (Base64DecoderException e) {
                    e.printStackTrace();
                }
                res.getRes().setRandomStr(registerBean.getPassword());

                BaseApp app = BaseApp.getInstance();
                // Old cached profiles are removed before the new one is cached.
                app.clearMyProfiles();
                app.cacheMyProfile(res.getRes());

                // The bean is cleared only after the email and password above have been read from
                // it.
                RegisterBean.clear();
                PushUtils.register();
                if (mListener != null) {
                    // Moves the host's sign-up flow to step 9.
                    mListener.onStepChanged(9);
                }
            }

            @Override
            public void onError(BaseRes res) {
                if (loadingDialog != null && !isDetached()) {
                    loadingDialog.dismiss();
                }
                // A session-invalid code shows no prompt, while any other error shows the server's
                // message.
                if (BaseRes.CODE_SESSION_INVALID != res.getCode()) {
                    displayPrompt(res.getMessage());
                }
            }
        });
    }

}
