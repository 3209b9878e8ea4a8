/*
 * Runs the background subscription checks. checkNotConsumePurchase connects to Play billing, lists
 * subscription purchases, stores each purchased one through PurchaseRepository and posts its
 * receipt to the server; after a success it acknowledges the purchase before onVerified marks the
 * profile gold. checkLocalPurchase posts stored rows again without touching Play. Every async
 * billing step adds one to mPendingCnt, finishCall removes it, and the connection closes when the
 * count reaches zero.
 */
package com.ixrovio.dating.payment.manager;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ixrovio.dating.payment.http.HttpApiClient;
import com.ixrovio.dating.payment.model.PurchaseDbBean;
import com.ixrovio.dating.payment.repository.PurchaseRepository;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.manager.IPaymentManager;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.UserUpgradeEvent;

import java.util.List;

import retrofit2.Call;

/**
 * Background purchase checks (route "PaymentManagerImp"). A subscription counts only after the
 * server has verified its Play receipt; until then the user stays unpaid. Errors are silent.
 */
public class PaymentManagerImp implements IPaymentManager {

    /**
     * Non-null while a check is connected or running, which is also what blocks a second
     * concurrent check.
     */
    private BillingClient mBillingClient;
    /**
     * Billing calls still running; the connection is closed when it reaches zero.
     */
    private int mPendingCnt = 0;

    /**
     * Asks Google Play for the user's subscriptions and sends each purchased one to the server;
     * a verified one is acknowledged and the user becomes gold.
     */
    @Override
    public void checkNotConsumePurchase(Context context) {
        if (myProfile() == null || mBillingClient != null) {
            return;
        }
        // The purchase listener stays empty because this class only reads existing purchases, and
        // the application context keeps the client from holding an activity.
        mBillingClient = BillingClient.newBuilder(context.getApplicationContext())
                .setListener((billingResult, list) -> {
                })
                .enablePendingPurchases()
                .build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // No call has been counted yet, so nothing else would close the connection.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    endConnection();
                    return;
                }
                queryPurchases();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the field lets a later checkNotConsumePurchase build a new client.
                mBillingClient = null;
            }
        });
    }

    /**
     * Sends again the purchases stored on this device that the server has not confirmed yet.
     */
    @Override
    public void checkLocalPurchase(Context context) {
        ProfileBean me = myProfile();
        if (me == null) {
            return;
        }
        // Each row is posted on its own: a success deletes it by row id, while an error leaves it
        // for the next run.
        for (PurchaseDbBean bean : PurchaseRepository.getUnconfirmed(me.getId())) {
            final long id = bean.getId();
            HttpApiClient.verifySubscription(bean.getMOriginalJson()).enqueue(new OKHttpCallBack<BaseRes>() {
                @Override
                public void onSuccess(Call<BaseRes> call, BaseRes res) {
                    onVerified(id);
                }

                @Override
                public void onError(BaseRes res, Call<BaseRes> call) {
                }
            });
        }
    }

    private void queryPurchases() {
        // Counted before the async query, so the connection stays open until its callback has run.
        mPendingCnt++;
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS).build();
        mBillingClient.queryPurchasesAsync(params, (billingResult, list) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                for (Purchase purchase : list) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        verifyPurchase(purchase);
                    }
                }
            }
            // Runs after the loop, once each verifyPurchase has added its own count. With two
            // purchases the count goes 1, then 3; this call makes it 2, and the two verifications
            // bring it to 0, which ends the connection.
            finishCall();
        });
    }

    private void verifyPurchase(Purchase purchase) {
        ProfileBean me = myProfile();
        if (me == null) {
            return;
        }
        // A known order reuses its stored row, which keeps one row per order id across repeated
        // checks.
        PurchaseDbBean bean = PurchaseRepository.getByOrderId(purchase.getOrderId());
        if (bean == null) {
            bean = new PurchaseDbBean();
            bean.setMOrderId(purchase.getOrderId());
            bean.setUserId(me.getId());
            bean.setMOriginalJson(purchase.getOriginalJson());
            bean.setConfirmed(false);
        }
        final long id = PurchaseRepository.insertOrUpdate(bean);
        mPendingCnt++;
        HttpApiClient.verifySubscription(purchase.getOriginalJson()).enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes res) {
                // If the purchase is already acknowledged or the connection is gone, acknowledging
                // is skipped and the purchase counts as verified directly.
                if (purchase.isAcknowledged() || mBillingClient == null) {
                    onVerified(id);
                    finishCall();
                    return;
                }
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build();
                mBillingClient.acknowledgePurchase(params, billingResult -> {
                    // When acknowledging fails the row stays, so checkLocalPurchase can post it
                    // again later.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        onVerified(id);
                    }
                    finishCall();
                });
            }

            @Override
            public void onError(BaseRes res, Call<BaseRes> call) {
                // A server error only releases the count, and the stored row stays for
                // checkLocalPurchase.
                finishCall();
            }
        });
    }

    /**
     * The server accepted the receipt: the local row is dropped and the cached profile turns gold.
     */
    private void onVerified(long cachedId) {
        PurchaseRepository.deleteById(cachedId);
        BaseApp.getInstance().cacheMyProfile("gold", "1");
        BusProvider.getInstance().post(new UserUpgradeEvent(1));
    }

    private void finishCall() {
        mPendingCnt--;
        if (mPendingCnt <= 0) {
            endConnection();
        }
    }

    private void endConnection() {
        if (mBillingClient != null) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
        // Reset so that a connection ended early does not carry a stale count into the next check.
        mPendingCnt = 0;
    }

    private ProfileBean myProfile() {
        // Guarded because BaseApp.getInstance() may be null; callers stop when the result is null.
        return BaseApp.getInstance() == null ? null : BaseApp.getInstance().getMyProfile();
    }
}
