/*
 * Drives a Google Play Billing subscription purchase for an Activity and reports completed
 * purchases to the app's server. Calling establishConnection starts the chain. Once the client
 * connects it queries product details and launches the purchase flow for the matching product.
 * Play then delivers results to the listener set in the constructor, which acknowledges each
 * purchase. After a successful acknowledgement the subscription flag is set in Pref and
 * PurchaseBundleCall sends the order id and developer payload to the server; a rejected or failed
 * server call sets PREF_PURCHASE_FAIL instead.
 */
package com.ixtera.chromavid.googleutil;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.ixtera.chromavid.restclient.RetroClient;
import com.ixtera.chromavid.restclient.model.ProcessPayment;
import com.ixtera.chromavid.utils.AppUtils;
import com.ixtera.chromavid.utils.Pref;
import com.google.common.collect.ImmutableList;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InAppPurchases {
    Activity activity;
    BillingClient mBillingClient;
    String key = "chromavid_subscription";

    public InAppPurchases(Activity activity,String productID){
        this.activity=activity;
        this.key=productID;
        // The listener only acts on an OK result with a non-null list, so cancelled or failed
        // purchase flows change nothing here.
        mBillingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase:purchases){
                        verifySubPurchase(purchase);
                    }
                }
            }
        }).build();
    }

         /**
          * On each successful setup, reconnects included, showProducts runs again and so can
          * relaunch the purchase flow.
          */
         public void  establishConnection(){
             mBillingClient.startConnection(new BillingClientStateListener() {
                 @Override
                 public void onBillingSetupFinished(BillingResult billingResult) {
                     if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        showProducts();
                     }
                 }
                 @Override
                 public void onBillingServiceDisconnected() {
                     // Reconnects at once after a disconnect, with no delay and no limit on
                     // attempts.
                     establishConnection();
                 }
             });
         }

         void showProducts() {
           // Queries a single subscription-type product by its fixed id.
           List<QueryProductDetailsParams.Product>productLists= ImmutableList.of(QueryProductDetailsParams.Product.newBuilder()
                     .setProductId("chromavid_subscription")
                     .setProductType(BillingClient.ProductType.SUBS)
                     .build());
           QueryProductDetailsParams queryProductDetailsParams=QueryProductDetailsParams.newBuilder().setProductList(productLists).build();
            mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && list != null) {
                     for (ProductDetails product:list){
                         // A purchase flow is launched for each returned product whose id matches.
                         if (product.getProductId().equals("chromavid_subscription")){
                             launchPurchaseFlow(product);
                         }
                     }
                    }
                }
            });
         }

         void launchPurchaseFlow(ProductDetails productDetails) {
             ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                     ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder()
                             .setProductDetails(productDetails)
                             .setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                             .build()
                     );
             BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                     .setProductDetailsParamsList(productDetailsParamsList)
                     .build();
             // Shows the Play purchase screen; the purchase itself arrives later through the
             // PurchasesUpdatedListener, not through this result.
             BillingResult billingResult = mBillingClient.launchBillingFlow(activity,billingFlowParams);
         }

         void verifySubPurchase(Purchase purchases) {
             // Play refunds subscriptions that are not acknowledged within three days, so each
             // purchase reported by the listener is acknowledged here.
             AcknowledgePurchaseParams acknowledgePurchaseParams =
                     AcknowledgePurchaseParams.newBuilder()
                             .setPurchaseToken(purchases.getPurchaseToken())
                             .build();
             // Runs asynchronously, so the log lines below this call run before the callback does.
             mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                 if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                     Toast.makeText(activity,"Subscription activated, Enjoy!",Toast.LENGTH_SHORT).show();
                     int response = billingResult.getResponseCode();
                     AppUtils.logD("onActivityResult() - \"RESPONSE_CODE\" return "+response);
                     if (response == BillingClient.BillingResponseCode.OK) {
                         try{
                             String trasactionId = purchases.getOrderId();
                             // The developer payload is sent to the server as the bundle id.
                             String bunddleId = purchases.getDeveloperPayload();
                             // The subscription flag is set before the server call, so it stays
                             // true even when the server later reports a failure, which is tracked
                             // separately in PREF_PURCHASE_FAIL.
                             Pref.setValue("PREF_IS_SUBSCRIBE",true);
                             Log.d("bunddleId=",bunddleId);
                             Log.d("transactionId=",trasactionId);
                            PurchaseBundleCall(bunddleId,trasactionId);
                         }catch (Exception e){
                             // Any exception in this block is only logged, so the server call is
                             // skipped without setting the fail flag.
                             AppUtils.logD("::::Exception onActivityResult::::::::"+e.getLocalizedMessage());
                         }
                     }
                 }
             });
             Log.d("TAG", "Purchase Time: " + purchases.getPurchaseTime());
             Log.d("TAG", "Purchase OrderID: " + purchases.getOrderId());
         }

    public void PurchaseBundleCall(String bundleId, String transactionId){
        // When the device is offline nothing is sent and no flag is set.
        if (AppUtils.isOnline(activity)) {
            // Sends the header, the user id as a string (0 if none is stored), bundle id,
            // transaction id, current push id and the platform name "ANDROID".
            RetroClient.getServicesAPI()
                    .ProcessPayment(
                                    AppUtils.getHeader(),
                                    String.valueOf(Pref.getValue("PREF_USER_ID",0)),
                                    bundleId,
                                    transactionId,
                                    Pref.getValue("PREF_CURRENT_PUSH_ID",""),
                                    "ANDROID")
                    .enqueue(new Callback<ProcessPayment>() {
                        @Override
                        public void onResponse(Call<ProcessPayment> call, Response<ProcessPayment> response) {
                            if (response.isSuccessful()) {
                                // Only a body with status 1 counts as success; for example, an
                                // HTTP 200 with status 0 or with no body sets PREF_PURCHASE_FAIL.
                                if (response.body() != null && response.body().getStatus() != null &&
                                        response.body().getStatus() == 1) {
                                    AppUtils.logD("Response Success");
                                } else {
                                    Pref.setValue("PREF_PURCHASE_FAIL",true);
                                }
                            } else {
                                AppUtils.logD("Response Failed");
                                Pref.setValue("PREF_PURCHASE_FAIL",true);
                            }
                        }

                        @Override
                        public void onFailure(Call<ProcessPayment> call, Throwable throwable) {
                            AppUtils.logD("Response Failed");
                            Pref.setValue("PREF_PURCHASE_FAIL",true);
                        }
                    });
        }
    }
}
