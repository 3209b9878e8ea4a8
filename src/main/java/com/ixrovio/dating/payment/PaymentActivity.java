/*
 * Runs a subscription purchase screen on Google Play Billing. initUI checks Google API support and
 * the network, reads the four tier product ids from BillingManager, preselects the default tier
 * and connects a BillingClient. Once setup succeeds, onConnectionService does two things: it sends
 * any subscriptions the user already owns to server verification, and it queries product details,
 * which mHandler renders on the main thread through mShuDetailsMap into the four tier buttons.
 * Tapping a tier sets selectedSku; Continue checks the profile's gold value on the server and,
 * when it is 0, launches the billing flow. Each completed purchase is cached in
 * PurchaseRepository, verified by the server, then acknowledged or consumed, and the cache row is
 * deleted.
 */
package com.ixrovio.dating.payment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ixrovio.dating.payment.http.HttpApiClient;
import com.ixrovio.dating.payment.manager.BillingManager;
import com.ixrovio.dating.payment.manager.PaymentConfig;
import com.ixrovio.dating.payment.model.PurchaseDbBean;
import com.ixrovio.dating.payment.repository.PurchaseRepository;
import com.ixrovio.dating.payment.widget.PrivilegeLayout;
import com.ixrovio.dating.payment.widget.PurchaseItemLayout;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.response.GetProfileRes;
import com.ixrovio.library.route.RouteX;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.UserUpgradeEvent;
import com.ixrovio.library.utils.AppUtils;
import com.ixrovio.library.utils.FinanceUtils;
import com.ixrovio.library.utils.NetworkUtil;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.DataLoadingLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

@Layout(layout = "activity_payment")
public class PaymentActivity extends PluginManagerActivity {
    private static final String TAG = "PaymentActivity";
    /**
     * Values of emptyType naming which blocking panel is shown, so onInstallClick knows whether to
     * open Wi-Fi settings, a help URL or the Play page; -1 means no panel.
     */
    private static final int EMPTY_TYPE_NETWORK = 1;
    private static final int EMPTY_TYPE_GOOGLE_API = 2;
    private static final int EMPTY_TYPE_GOOGLE_ACCOUNT = 3;

    /**
     * Sole message handled by mHandler, posted once product details have been copied into
     * skuDetailsList.
     */
    private static final int MSG_UPDATE_SKUS = 1;
    /**
     * Limits both billing reconnects (retryCnt) and server verification retries
     * (confirmPurchasesRetryCnt); the latter compares against RETRY_MAX_CNT + 1, so it allows four
     * retries rather than three.
     */
    private static final int RETRY_MAX_CNT = 3;

    /**
     * Matches the numeric run of a formatted price, digits with an optional single comma group and
     * optional decimals, so "1,299.00" matches as one run; used both to find the number and to
     * swap in the per-month amount.
     */
    protected static final String PRICE_FORMAT = "\\d+,?\\d*\\.?\\d*";

    private BillingClient billingClient;
    /**
     * Product ids sent to queryProductDetailsAsync, holding only the non-empty tier ids in 1M, 3M,
     * 6M, 12M order.
     */
    private List<String> skuList = new ArrayList<>();
    /**
     * Filled by checkNotConsumePurchases from the owned-subscription query and cleared before each
     * new query.
     */
    private ArrayList<Purchase> mNotConsumePurchases = new ArrayList<>();
    /**
     * Keyed by product id; supplies both the displayed prices and the ProductDetails handed to
     * launchBillingFlow.
     */
    protected HashMap<String, ProductDetails> mShuDetailsMap = new HashMap<>();

    /**
     * Key into mShuDetailsMap when Continue is pressed; stays "" if the default group matches no
     * tier and no tier has been tapped.
     */
    private String selectedSku = "";
    private String selectedSkuType = "";
    private int emptyType = -1;

    /**
     * Tier product ids read from the map returned by BillingManager.initSkuList; a missing key
     * gives null, which TextUtils.isEmpty treats like "".
     */
    protected String sku4oneM = "";
    protected String sku4threeM = "";
    protected String sku4sixM = "";
    protected String sku4oneY = "";

    /**
     * Holds the profile request started by subPurchase.
     */
    private Call<GetProfileRes> getProfileCall;

    @BindView
    protected DataLoadingLayout mDataLoadLayout;//居中提示
    @BindView
    protected ViewGroup mPromptLayout;//底部提示布局
    @BindView
    protected PrivilegeLayout mPrivilegeLayout;//特权界面
    @BindView
    protected PurchaseItemLayout btnPurchase1M;//1个月费用
    @BindView
    protected PurchaseItemLayout btnPurchase3M;//3个月费用
    @BindView
    protected PurchaseItemLayout btnPurchase6M;//6个月费用
    @BindView
    protected PurchaseItemLayout btnPurchase12M;//12个月费用
    @BindView
    private TextView tvTitle;//标题提示
    @BindView
    private TextView tvTips;//底部提示文案
    @BindView
    private TextView btnInstall;//标题底部按钮，用于安装或前往设置
    @BindView
    private TextView tvAgreement;
    private CustomProgressDialog progressDialog;

    /**
     * Span that forwards taps to the given listener and draws its text in the given colour,
     * underlined only when the splash_link_has_underline resource is true.
     */
    public class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;
        private int color;

        public Clickable(View.OnClickListener listener, int color) {
            mListener = listener;
            this.color = color;
        }

        @Override
        public void onClick(@NonNull View view) {
            mListener.onClick(view);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // The parent sets the default link style first, and the two lines after it override
            // underline and colour.
            super.updateDrawState(ds);
            ds.setUnderlineText(ViewUtils.getBoolean(R.bool.splash_link_has_underline));
            ds.setColor(color);
        }
    }


    /**
     * Opens WebViewActivity through RouteX, passing the terms title and agreement URL from
     * resources in a Bundle under these two keys.
     */
    protected View.OnClickListener onTermsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String title = ViewUtils.getString(R.string.label_terms);
            String url = ViewUtils.getString(R.string.app_service_agreement_url_path);
            Bundle bundle = new Bundle();
            bundle.putString("extra_page_title", title);
            bundle.putString("extra_target_url", url);
            RouteX.getInstance().make(mContext).build("WebViewActivity").with(bundle).navigation();
        }
    };

    /**
     * Tier view currently shown as selected; onClick deselects it before selectPurchase picks the
     * new one, and it stays null if the default group matched no tier.
     */
    protected View selectedPurchaseItem;

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_payment_title);
    }

    /**
     * Has three outcomes. Without Google API support it shows that panel. Without network it shows
     * the network panel and returns early. Otherwise it does the full setup. Only the last path
     * creates billingClient and progressDialog and registers on the bus, so both fields remain
     * null on the other two paths.
     */
    @Override
    protected void initUI(Bundle savedInstanceState) {
        //先判断是否支持GoogleApi
        if (!AppUtils.isGoogleApiSupport()) {
            tvTitle.setText(R.string.tips_google_api_not_support);
            btnInstall.setText(R.string.btn_install_google_api);
            mDataLoadLayout.showCustom();
            emptyType = EMPTY_TYPE_GOOGLE_API;
        } else {
            if (!NetworkUtil.isNetworkAvaliable()) {
                showNetworkError();
                return;
            }

            initTerms(tvAgreement, ViewUtils.getColor(R.color.colorAccent));
            initPrivilegeLayout();

            // Keys "sku_1m" to "sku_12m" map the four tiers to their product ids.
            Map<String, String> skuMap = BillingManager.initSkuList();
            sku4oneM = skuMap.get("sku_1m");
            sku4threeM = skuMap.get("sku_3m");
            sku4sixM = skuMap.get("sku_6m");
            sku4oneY = skuMap.get("sku_12m");

            // A group name and its "_m" variant both select the same tier; a group matching none
            // of the eight names leaves selectedSku empty and no tier highlighted.
            String groupName = PaymentConfig.getInstance().getDefaultSku();
            if (groupName.equals("sku_1m") || groupName.equals("sku_1m_m")) {
                selectedSku = sku4oneM;
                // Each tier view is null-checked before being highlighted here, while
                // selectedPurchaseItem is assigned whether or not the view is bound.
                if (btnPurchase1M != null) {
                    btnPurchase1M.setSelected(true);
                }
                selectedPurchaseItem = btnPurchase1M;
            } else if (groupName.equals("sku_3m") || groupName.equals("sku_3m_m")) {
                selectedSku = sku4threeM;
                if (btnPurchase3M != null) {
                    btnPurchase3M.setSelected(true);
                }
                selectedPurchaseItem = btnPurchase3M;
            } else if (groupName.equals("sku_6m") || groupName.equals("sku_6m_m")) {
                selectedSku = sku4sixM;
                if (btnPurchase6M != null) {
                    btnPurchase6M.setSelected(true);
                }
                selectedPurchaseItem = btnPurchase6M;
            } else if (groupName.equals("sku_12m") || groupName.equals("sku_12m_m")) {
                selectedSku = sku4oneY;
                if (btnPurchase12M != null) {
                    btnPurchase12M.setSelected(true);
                }
                selectedPurchaseItem = btnPurchase12M;
            }

            // Skipping empty ids keeps blank product ids out of the product details query that
            // querySkuDetailsAsync builds from skuList.
            if (!TextUtils.isEmpty(sku4oneM)) {
                skuList.add(sku4oneM);
            }

            if (!TextUtils.isEmpty(sku4threeM)) {
                skuList.add(sku4threeM);
            }

            if (!TextUtils.isEmpty(sku4sixM)) {
                skuList.add(sku4sixM);
            }

            if (!TextUtils.isEmpty(sku4oneY)) {
                skuList.add(sku4oneY);
            }

            billingClient = BillingClient.newBuilder(BaseApp.getInstance())
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
                            // Purchases started by launchBillingFlow report here: OK with a list
                            // goes to onPaySuccess, USER_CANCELED to onUserCancel, and every other
                            // result, including OK with a null list, to responseCode.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                    && list != null) {
                                //支付成功
                                onPaySuccess(list);
                            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                                //用户取消
                                onUserCancel();
                            } else {
                                //订阅失败
                                responseCode(billingResult.getResponseCode());
                            }
                        }
                    })
                    .enablePendingPurchases()//待处理购买，
                    .build();

            // Called after skuList is filled, because a successful connection immediately queries
            // details for the ids in skuList.
            connectionService();

            progressDialog = new CustomProgressDialog(mContext);

            // The check keeps a repeated initUI from registering this activity on the bus twice.
            if (!BusProvider.getInstance().isRegistered(this)) {
                BusProvider.getInstance().register(this);
            }
        }
    }

    /**
     * Subclasses can change the starting page through setPrivilegeIndex before the layout builds
     * itself.
     */
    protected void initPrivilegeLayout() {
        setPrivilegeIndex();
        mPrivilegeLayout.initUI();
    }

    /**
     * Stores EMPTY_TYPE_NETWORK so the panel button opens Wi-Fi settings.
     */
    private void showNetworkError() {
        tvTitle.setText(R.string.network_failed_title);
        btnInstall.setText(R.string.label_go_settings);
        mDataLoadLayout.showCustom();
        emptyType = EMPTY_TYPE_NETWORK;
    }

    /**
     * Makes the first occurrence of the label_terms string inside the agreement text clickable.
     * The agreement text must contain that label, since indexOf gives -1 when it is absent and
     * setSpan rejects a negative start.
     */
    public void initTerms(TextView agreement, int linkColor) {
        //需要点击的文字内容
        String fullContent = agreement.getText().toString();
        SpannableString spannable = new SpannableString(fullContent);

        //需要点击的文字
        String paymentTxt = ViewUtils.getString(R.string.label_terms);
        Clickable paymentClickable = new Clickable(onTermsClick, linkColor);
        //设置需要点击的文字部分
        spannable.setSpan(paymentClickable,
                fullContent.indexOf(paymentTxt),
                fullContent.indexOf(paymentTxt) + paymentTxt.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        agreement.setText(spannable);
        // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        agreement.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops the tapped link from being tinted on press.
        agreement.setHighlightColor(ViewUtils.getColor(android.R.color.transparent));
    }

    /**
     * Hook that subclasses can override to open the privilege layout on another page; the default
     * is page 0.
     */
    protected void setPrivilegeIndex() {
        mPrivilegeLayout.setCurrentPos(0);
    }

    /**
     * Only the first purchase in the update is confirmed, and it uses showAll true, so the
     * progress dialog, success toast and finish() apply.
     */
    private void onPaySuccess(@NonNull List<Purchase> list) {

        if (list != null && !list.isEmpty()) {
            confirmPurchasesFromServer(list.get(0), true);
        }

    }

    /**
     * Set only by a successful setup and cleared on disconnect; each helper below starts a new
     * connection when it is false, but still goes on with its own call at once.
     */
    private boolean isServiceConnected = false;

    /**
     * Counts reconnect attempts after disconnects: with values 0, 1 and 2 it retries, and on the
     * disconnect that finds it at 3 it shows the Google account panel.
     */
    private int retryCnt = 0;

    /**
     * Shows the loading view and starts the connection. A setup result other than OK has no
     * handling here, so the loading view stays up.
     */
    public void connectionService() {
        if (billingClient == null) {
            Log.i(TAG, "Please call init(); first!");
        }

        mDataLoadLayout.showLoading();
        //1.初始化和 Google Play 服务的连接
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isServiceConnected = true;
                    onConnectionService();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                isServiceConnected = false;
                // Each disconnect within the limit calls connectionService again, which shows
                // loading once more and opens a fresh connection.
                if (retryCnt < RETRY_MAX_CNT) {
                    retryCnt++;
                    connectionService();
                } else {
                    tvTitle.setText(R.string.tips_has_no_google_account);
                    btnInstall.setText(R.string.btn_go_google_play);
                    mDataLoadLayout.showCustom();
                    emptyType = EMPTY_TYPE_GOOGLE_ACCOUNT;
                }
            }
        });
    }

    /**
     * Sends both queries without waiting for either, so verifying owned subscriptions and loading
     * prices run side by side.
     */
    private void onConnectionService() {

        //检查已有的订阅，提交服务端确认
        checkNotConsumePurchases();

        //查询订阅商品详情
        querySkuDetailsAsync(BillingClient.ProductType.SUBS, (billingResult, list) -> {
            // A null or empty result posts nothing, so the loading view set in connectionService
            // is not replaced.
            if (list != null && !list.isEmpty()) {
                // The details are copied into a field, and rendering is left to mHandler, which is
                // bound to the main looper, so UI work never runs on the callback's thread.
                skuDetailsList.clear();
                skuDetailsList.addAll(list);

                if (!mShuDetailsMap.isEmpty()) {
                    mShuDetailsMap.clear();
                }

                Message msg = mHandler.obtainMessage();
                msg.what = MSG_UPDATE_SKUS;
                msg.sendToTarget();
            }
        });
    }

    private final List<ProductDetails> skuDetailsList = new ArrayList<>();
    /**
     * Main-thread handler that switches to the content view and builds the price map once details
     * have arrived.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_UPDATE_SKUS) {
                if (!skuDetailsList.isEmpty()) {
                    mDataLoadLayout.showContent();

                    initShuDetails(skuDetailsList);
                }
            }
        }
    };

    /**
     * Rebuilds the map from scratch; a product id seen twice keeps the later entry. It then
     * refreshes the tier buttons.
     */
    private void initShuDetails(List<ProductDetails> list) {
        if (!mShuDetailsMap.isEmpty()) {
            mShuDetailsMap.clear();
        }

        for (ProductDetails productDetails : list) {
            if (productDetails != null) {
                mShuDetailsMap.put(productDetails.getProductId(), productDetails);
            }
        }

        updatePurchaseUIItem();

    }

    /**
     * Goes through the tiers in order 1M, 3M, 6M, 12M. A tier whose id is in the map is shown with
     * its label, the first pricing phase of its first offer as the total, and a per-month average;
     * a tier not in the map gets the visibility from hidPurchaseMethod. If a listed tier has no
     * usable pricing phase the method returns, and the tiers after it keep their layout state.
     */
    protected void updatePurchaseUIItem() {
        if (mShuDetailsMap != null && !mShuDetailsMap.isEmpty()) {

            // The ".00" pattern always gives two decimals but no leading zero, so 0.5 formats as
            // ".50"; decimal symbols follow the default locale.
            DecimalFormat df = new DecimalFormat(".00");
            // Visibility for tiers with no product details; GONE by default, and subclasses may
            // return something else.
            int visible = hidPurchaseMethod();

            if (mShuDetailsMap.containsKey(sku4oneM)) {
                btnPurchase1M.setVisibility(View.VISIBLE);
                btnPurchase1M.setNumber(ViewUtils.getString(R.string.label_sub_1_m_num));
                ProductDetails productDetails = mShuDetailsMap.get(sku4oneM);
                if (productDetails != null
                        && productDetails.getSubscriptionOfferDetails() != null
                        && !productDetails.getSubscriptionOfferDetails().isEmpty()
                        && productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases() != null
                        && productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList() != null
                        && !productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().isEmpty()
                        && productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0) != null) {
                    // For one month the average label reuses the total price unchanged, so no
                    // division is needed.
                    String price = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();//获取30天的价格
                    btnPurchase1M.setTotal(price);
                    String averagePrice = ViewUtils.getString(R.string.label_average_price, price);
                    btnPurchase1M.setAverage(averagePrice);
                } else {
                    return;
                }
            } else {
                btnPurchase1M.setVisibility(visible);
            }

            if (mShuDetailsMap.containsKey(sku4threeM)) {
                btnPurchase3M.setVisibility(View.VISIBLE);
                btnPurchase3M.setNumber(ViewUtils.getString(R.string.label_sub_3_m_num));

                ProductDetails productDetails = mShuDetailsMap.get(sku4threeM);
                if (productDetails != null
                        && productDetails.getSubscriptionOfferDetails() != null
                        && !productDetails.getSubscriptionOfferDetails().isEmpty()
                        && productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases() != null
                        && productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList() != null
                        && !productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().isEmpty()
                        && productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0) != null) {
                    String price = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                    btnPurchase3M.setTotal(price);
                    // If price is "$29.97" and findPrice returns 29.97, then 29.97 / 3 = 9.99, and
                    // replaceAll swaps every PRICE_FORMAT match, giving "$9.99" with the currency
                    // symbol kept before the label wraps it.
                    float priceVal = FinanceUtils.findPrice(price, PRICE_FORMAT);
                    String averagePrice = price.replaceAll(PRICE_FORMAT, df.format(priceVal / 3F));
                    averagePrice = ViewUtils.getString(R.string.label_average_price, averagePrice);
                    btnPurchase3M.setAverage(averagePrice);
                } else {
                    return;
                }
            } else {
                btnPurchase3M.setVisibility(visible);
            }

            if (mShuDetailsMap.containsKey(sku4sixM)) {
                btnPurchase6M.setVisibility(View.VISIBLE);
                btnPurchase6M.setNumber(ViewUtils.getString(R.string.label_sub_6_m_num));

                ProductDetails productDetails = mShuDetailsMap.get(sku4sixM);
                if (productDetails != null
                        && productDetails.getSubscriptionOfferDetails() != null
                        && !productDetails.getSubscriptionOfferDetails().isEmpty()
                        && productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases() != null
                        && productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList() != null
                        && !productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().isEmpty()
                        && productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0) != null) {
                    String price = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                    btnPurchase6M.setTotal(price);
                    // Same as the 3-month tier with a divisor of 6; for example, a parsed 59.94
                    // becomes "9.99".
                    float priceVal = FinanceUtils.findPrice(price, PRICE_FORMAT);
                    String averagePrice = price.replaceAll(PRICE_FORMAT, df.format(priceVal / 6F));
                    averagePrice = ViewUtils.getString(R.string.label_average_price, averagePrice);
                    btnPurchase6M.setAverage(averagePrice);
                } else {
                    return;
                }
            } else {
                btnPurchase6M.setVisibility(visible);
            }

            if (mShuDetailsMap.containsKey(sku4oneY)) {
                btnPurchase12M.setVisibility(View.VISIBLE);
                btnPurchase12M.setNumber(ViewUtils.getString(R.string.label_sub_12_m_num));

                ProductDetails productDetails = mShuDetailsMap.get(sku4oneY);
                if (productDetails != null
                        && productDetails.getSubscriptionOfferDetails() != null
                        && !productDetails.getSubscriptionOfferDetails().isEmpty()
                        && productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases() != null
                        && productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList() != null
                        && !productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().isEmpty()
                        && productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0) != null) {
                    String price = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                    btnPurchase12M.setTotal(price);
                    // Divisor 12; for example, a parsed 119.88 becomes "9.99" in place of the
                    // number in the formatted price.
                    float priceVal = FinanceUtils.findPrice(price, PRICE_FORMAT);
                    String averagePrice = price.replaceAll(PRICE_FORMAT, df.format(priceVal / 12F));
                    averagePrice = ViewUtils.getString(R.string.label_average_price, averagePrice);
                    btnPurchase12M.setAverage(averagePrice);
                } else {
                    return;
                }
            } else {
                btnPurchase12M.setVisibility(visible);
            }
        }
    }

    protected int hidPurchaseMethod() {
        return View.GONE;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Queries owned subscriptions and sends each non-null one to confirmPurchasesFromServer with
     * showAll false, so the background checks show no dialog or toast and do not close the screen.
     */
    private void checkNotConsumePurchases() {

        //4）向订阅者授予付费内容（购买后）
        // 获得用户的购买意向后，检查商品的购买状态，让用户成功付款，并播放购买的内容
        mNotConsumePurchases.clear();
        queryPurchases(BillingClient.ProductType.SUBS, (billingResult, list) -> {
            //如果有，则在购买订阅期内曾激活的所有订阅
            if (list != null && !list.isEmpty()) {

                //每个新购买项应获得确认
                for (Purchase purchase : list) {
                    if (purchase != null) {
                        mNotConsumePurchases.add(purchase);
                    }
                }

                //到服务端确认消费
                if (!mNotConsumePurchases.isEmpty()) {
                    for (Purchase p : mNotConsumePurchases) {
                        confirmPurchasesFromServer(p, false);
                    }
                }
            }
        });
    }

    /**
     * Records the order in PurchaseRepository as unconfirmed unless a row with that order id
     * already exists, then sends the purchase's original JSON for server verification. On success
     * it moves to consumeOrder with the cached row id. On error it dismisses the dialog and
     * retries while the shared counter allows. The cached row is only deleted by
     * onConsumeOrderFinished.
     */
    private void confirmPurchasesFromServer(Purchase consumeSubscription, boolean showAll) {
        if (consumeSubscription == null) {
            return;
        }

        if (progressDialog != null && showAll) {
            progressDialog.show();
        }

        // Reusing the row found by order id keeps retries and later launches from adding a second
        // row for the same order.
        PurchaseDbBean purchaseDbBean = PurchaseRepository.getByOrderId(consumeSubscription.getOrderId());

        long cachedId;
        if (purchaseDbBean == null) {
            //待二次验证
            PurchaseDbBean bean = new PurchaseDbBean();
            bean.setMOrderId(consumeSubscription.getOrderId());
            // Relies on a cached profile being present to fill the user id.
            bean.setUserId(BaseApp.getInstance().getMyProfile().getId());
            bean.setMOriginalJson(consumeSubscription.getOriginalJson());
            bean.setConfirmed(false);

            cachedId = PurchaseRepository.insertOrUpdate(bean);
        } else {
            cachedId = purchaseDbBean.getId();
        }

        HttpApiClient.verifySubscription(consumeSubscription.getOriginalJson()).enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes res) {
                consumeOrder(cachedId, consumeSubscription, showAll);
            }

            @Override
            public void onError(BaseRes res, Call<BaseRes> call) {
                if (progressDialog != null && showAll) {
                    progressDialog.dismiss();
                }

                // No retry is made when ViewUtils.isFastClick reports a fast repeat.
                if (ViewUtils.isFastClick()) {
                    return;
                }

                // The failed call is cancelled before a new request is built by the recursive
                // call.
                if (call != null) {
                    call.cancel();
                }

                // The counter is one field shared by every purchase and every call; starting at 0,
                // values 0 through 3 pass the check against 4, so at most four retries happen over
                // the activity's lifetime.
                if (confirmPurchasesRetryCnt < RETRY_MAX_CNT + 1) {
                    confirmPurchasesRetryCnt++;
                    confirmPurchasesFromServer(consumeSubscription, showAll);
                }
            }
        });

    }

    private int confirmPurchasesRetryCnt = 0;

    /**
     * Acknowledges auto-renewing subscriptions and consumes the rest. Only an OK result reaches
     * onConsumeOrderFinished, so any other result leaves the cached row and, when showAll is true,
     * leaves the dialog open.
     */
    private void consumeOrder(long cachedId, Purchase consumeSubscription, boolean showAll) {
        if (consumeSubscription.isAutoRenewing()) {
            acknowledgePurchase(consumeSubscription,
                    billingResult -> {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            //同步云端状态之后移除订单缓存
                            onConsumeOrderFinished(cachedId, showAll);
                        }
                    });
        } else {
            consumeAsync(consumeSubscription, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        //同步云端状态之后移除订单缓存
                        onConsumeOrderFinished(cachedId, showAll);
                    }
                }
            });
        }

    }

    /**
     * Once the order is settled it deletes the cached row, marks the local profile "gold" as "1"
     * and posts UserUpgradeEvent(1); the toast and finish() happen only for purchases made on this
     * screen.
     */
    private void onConsumeOrderFinished(long cachedId, boolean showAll) {
        if (progressDialog != null && showAll) {
            progressDialog.dismiss();
        }

        PurchaseRepository.deleteById(cachedId);
        BaseApp.getInstance().cacheMyProfile("gold", "1");
        BusProvider.getInstance().post(new UserUpgradeEvent(1));

        if (showAll) {
            ToastUtils.textToast(R.string.tips_subscribe_successful);
            finish();
        }
    }

    /**
     * Builds one product entry of the given type for each id in skuList; results arrive in
     * responseListener.
     */
    private void querySkuDetailsAsync(@BillingClient.ProductType String productType,
                                      ProductDetailsResponseListener responseListener) {
        if (billingClient == null) {
            Log.i(TAG, "querySkuDetailsAsync(); error . Please call init(); first!");
        }
        if (!isServiceConnected) {
            connectionService();
        }

        List<QueryProductDetailsParams.Product> skuProducts = new ArrayList<>(skuList.size());
        for (String sku : skuList) {
            skuProducts.add(QueryProductDetailsParams.Product.newBuilder().setProductType(productType).setProductId(sku).build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(skuProducts)
                .build();
        billingClient.queryProductDetailsAsync(params, responseListener);
    }

    /**
     * Hides the bottom prompt and clears the previous highlight before selecting the tapped tier;
     * fast repeat taps are ignored.
     */
    @Override
    @OnClick(ids = {"btnPurchase1M", "btnPurchase3M", "btnPurchase6M", "btnPurchase12M"})
    public void onClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }

        mPromptLayout.setVisibility(View.GONE);
        if (selectedPurchaseItem != null) {
            selectedPurchaseItem.setSelected(false);
        }

        selectPurchase(v.getId());
    }

    /**
     * Maps a tier view id to its view and product id; an unknown id changes neither, so the old
     * view stays referenced but is no longer highlighted.
     */
    protected void selectPurchase(int resId) {
        if (resId == R.id.btnPurchase1M) {
            btnPurchase1M.setSelected(true);
            selectedPurchaseItem = btnPurchase1M;
            selectedSku = sku4oneM;
        } else if (resId == R.id.btnPurchase3M) {
            btnPurchase3M.setSelected(true);
            selectedPurchaseItem = btnPurchase3M;
            selectedSku = sku4threeM;
        } else if (resId == R.id.btnPurchase6M) {
            btnPurchase6M.setSelected(true);
            selectedPurchaseItem = btnPurchase6M;
            selectedSku = sku4sixM;
        } else if (resId == R.id.btnPurchase12M) {
            btnPurchase12M.setSelected(true);
            selectedPurchaseItem = btnPurchase12M;
            selectedSku = sku4oneY;
        }
    }

    @OnClick(ids = "btnContinue")
    public void onContinueClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }

        subPurchase();
    }

    /**
     * Before billing, it fetches the profile from the server, so a user whose gold value is
     * non-zero gets the already-subscribed toast instead of a second purchase; only gold 0
     * launches the flow for selectedSku.
     */
    protected void subPurchase() {
        if (selectedSkuType.equals(BillingClient.ProductType.SUBS)) {
            if (!isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)) {
                mPromptLayout.setVisibility(View.VISIBLE);
                tvTips.setText(R.string.tips_subscriptions_not_support);
                return;
            }
        }

        ProfileBean myProfile = BaseApp.getInstance().getMyProfile();
        if (myProfile == null) return;

        if (progressDialog != null) {
            progressDialog.show();
        }

        // The numeric id is turned into a string by concatenation, and the request is kept in
        // getProfileCall.
        getProfileCall = RestClient.getProfilesBasic(myProfile.getId() + "");
        getProfileCall.enqueue(new OKHttpCallBack<GetProfileRes>() {
            @Override
            public void onSuccess(Call<GetProfileRes> call, GetProfileRes response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // A response with no profile payload ends here with no message, after the dialog
                // is already dismissed.
                if (response.getRes() == null) return;

                if (response.getRes().getGold() == 0) {
                    ProductDetails productDetails = mShuDetailsMap.get(selectedSku);
                    launchBillingFlow(productDetails);
                } else {
                    ToastUtils.textToast(R.string.tips_already_subscriptions);
                }
            }

            @Override
            public void onError(BaseRes response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                if (response != null && !TextUtils.isEmpty(response.getMessage())) {
                    ToastUtils.textToast(response.getMessage());
                }
            }
        });
    }

    /**
     * 发起购买商品的流程
     *
     * @param productDetails 购买的商品
     */
    public BillingResult launchBillingFlow(ProductDetails productDetails) {
        // Uses the token of the first subscription offer; if that offer or its token is missing it
        // returns null without launching. Otherwise it returns the launch result, and the purchase
        // outcome arrives later in the PurchasesUpdatedListener set in initUI.
        if (mActivity == null || billingClient == null || productDetails == null) {
            Log.i(TAG, "launchBillingFlow(); error . Please call init(); first!");
        }
        if (!isServiceConnected) {
            connectionService();
        }

        if (productDetails.getSubscriptionOfferDetails() == null
                || productDetails.getSubscriptionOfferDetails().get(0) == null
                || TextUtils.isEmpty(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())) {
            return null;
        }
        String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                        .setProductDetails(productDetails)
                        // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                        // for a list of offers that are available to the user
                        .setOfferToken(offerToken)
                        .build()
        );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        return billingClient.launchBillingFlow(mActivity, billingFlowParams);
    }

    /**
     * 检查设备是否支持所选功能
     *
     * @param feature 所选择的功能
     * @return 支持的特性
     */
    private boolean isFeatureSupported(@BillingClient.FeatureType String feature) {
        // Returns true only for an OK response code, and logs the billing debug message in every
        // other case.
        if (billingClient == null) {
            Log.i(TAG, "isFeatureSupported(); error . Please call init(); first!");
        }
        if (!isServiceConnected) {
            connectionService();
        }

        BillingResult billingResult = billingClient.isFeatureSupported(feature);
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            return true;
        } else {
            Log.e(TAG, "isFeatureSupported: isFeatureSupported = false , errorMsg : " + billingResult.getDebugMessage());
        }
        return false;
    }

    /**
     * Used here for purchases that are not auto-renewing. Only purchases in the PURCHASED state
     * that are not yet acknowledged are consumed; for any other purchase the listener is never
     * called, so the order is not finished.
     */
    private void consumeAsync(@NonNull Purchase purchase, ConsumeResponseListener listener) {
        if (billingClient == null) {
            Log.i(TAG, "consumeAsync(); error . Please call init(); first!");
        }
        if (!isServiceConnected) {
            connectionService();
        }

        //只处理已购买且尚未确认的订单
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            ConsumeParams acknowledgePurchaseParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            billingClient.consumeAsync(acknowledgePurchaseParams, listener);
        }
    }


    /**
     * Same state filter as consumeAsync: pending or already-acknowledged purchases send no
     * request, so no callback follows and the cached order row stays in place.
     */
    private void acknowledgePurchase(@NonNull Purchase purchase, AcknowledgePurchaseResponseListener listener) {
        if (billingClient == null) {
            Log.i(TAG, "acknowledgePurchase(); error . Please call init(); first!");
        }
        if (!isServiceConnected) {
            connectionService();
        }

        //只处理已购买且尚未确认的订单
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
        }
    }

    /**
     * Asks Play for the purchases of the given type that the account currently owns; results are
     * delivered to listener.
     */
    private void queryPurchases(@BillingClient.ProductType String productType,
                                PurchasesResponseListener listener) {
        if (billingClient == null) {
            Log.i(TAG, "acknowledgePurchase(); error . Please call init(); first!");
        }

        //查询服务为应用程序指定的所有活动订阅
        QueryPurchasesParams queryPurchasesParams =
                QueryPurchasesParams.newBuilder().
                        setProductType(productType).
                        build();

        billingClient.queryPurchasesAsync(queryPurchasesParams, listener);
    }

    /**
     * Acts on the panel recorded in emptyType: Wi-Fi settings for network, the Google API help
     * URL, or this app's Play page built from the package name; with -1 the tap does nothing.
     */
    @OnClick(ids = "btnInstall")
    public void onInstallClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }

        if (emptyType == EMPTY_TYPE_NETWORK) {
            Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
            startActivity(wifiSettingsIntent);
        } else if (emptyType == EMPTY_TYPE_GOOGLE_API) {
            String url = ViewUtils.getString(R.string.url_course_google_api);
            Uri uri = Uri.parse(url);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(uri);
            startActivity(intent);
        } else if (emptyType == EMPTY_TYPE_GOOGLE_ACCOUNT) {
            String url = ViewUtils.getString(R.string.url_google_play_app, BaseApp.getInstance().getPackageName());
            Uri uri = Uri.parse(url);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(uri);
            startActivity(intent);
        }
    }

    private void onUserCancel() {
        //TODO:用户取消提示

    }


    private void responseCode(int code) {
        //TODO:错误码过滤

    }

}
