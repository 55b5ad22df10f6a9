package com.ixtera.chromavid.googleutil;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ixtera.chromavid.utils.AppUtils;

import java.util.ArrayList;

/**
 * The billing client of a screen that buys or restores the subscription. startSetup connects and
 * hands the user's subscription purchases to the screen; purchase answers go to the screen's
 * PurchasesUpdatedListener, and the screen acknowledges them through getClient().
 * The purchase flow itself is InAppPurchases', run on this client.
 */
public class IabHelper {
    BillingClient mBillingClient;
    PurchasesUpdatedListener mPurchasesUpdatedListener;

    /**
     * base64PublicKey is the older billing API's key for checking purchase signatures; Play
     * Billing 5 checks purchases on Google Play's side, so it is not used.
     */
    public IabHelper(Activity activity, String base64PublicKey) {
    }

    public void startSetup(Activity activity, PurchasesUpdatedListener purchasesUpdatedListener,
                           PurchasesResponseListener purchasesResponseListener) {
        mPurchasesUpdatedListener = purchasesUpdatedListener;
        mBillingClient = BillingClient.newBuilder(activity).enablePendingPurchases()
                .setListener(purchasesUpdatedListener).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                AppUtils.logD("::::IabHelper onBillingSetupFinished::::" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mBillingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                            purchasesResponseListener);
                } else {
                    // No billing: the screen gets the failed result and no purchases.
                    purchasesResponseListener.onQueryPurchasesResponse(billingResult, new ArrayList<>());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                AppUtils.logD("::::IabHelper onBillingServiceDisconnected::::");
            }
        });
    }

    /** Starts the purchase flow for the subscription; the answer reaches the screen's onPurchasesUpdated. */
    public void setUpSubscription(Activity activity, String productId) {
        if (!mBillingClient.isReady()) {
            mPurchasesUpdatedListener.onPurchasesUpdated(BillingResult.newBuilder()
                    .setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
                    .setDebugMessage("Billing client is not ready").build(), null);
            return;
        }
        InAppPurchases inAppPurchases = new InAppPurchases(activity, productId);
        inAppPurchases.mBillingClient = mBillingClient;
        inAppPurchases.showProducts();
    }

    /** The older billing API's end of an asynchronous operation; Play Billing 5 keeps no such lock. */
    public void flagEndAsync() {
        AppUtils.logD("::::IabHelper flagEndAsync::::");
    }

    public BillingClient getClient() {
        return mBillingClient;
    }
}
