package com.ixtera.chromavid.ui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ixtera.chromavid.utils.AppUtils;
import com.ixtera.chromavid.utils.Pref;

/**
 * Started by SplashActivity for users who are not subscribed. It asks the billing client for the
 * user's subscription purchases and sets PREF_IS_SUBSCRIBE when one is held (purchased), then
 * stops. A setup that fails or a lost connection stops it with the flag left as it was.
 */
public class Background extends Service {
    private BillingClient mBillingClient;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mBillingClient != null) {
            return START_NOT_STICKY;
        }
        // No purchase flow starts here, so purchase updates are only logged.
        mBillingClient = BillingClient.newBuilder(this).enablePendingPurchases()
                .setListener((billingResult, purchases) -> AppUtils.logD("::::Background onPurchasesUpdated::::" + billingResult.getResponseCode()))
                .build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                AppUtils.logD("::::Background onBillingSetupFinished::::" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    checkSubscription();
                } else {
                    finish();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                AppUtils.logD("::::Background onBillingServiceDisconnected::::");
                finish();
            }
        });
        return START_NOT_STICKY;
    }

    void checkSubscription() {
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                (billingResult, list) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                        for (Purchase purchase : list) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                AppUtils.logD("::::Background subscription held::::" + purchase.getOrderId());
                                Pref.setValue("PREF_IS_SUBSCRIBE", true);
                            }
                        }
                    }
                    finish();
                });
    }

    void finish() {
        if (mBillingClient != null) {
            mBillingClient.endConnection();
        }
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
