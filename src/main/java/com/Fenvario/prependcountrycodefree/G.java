/*
 * Holds the app's in-app billing state in static fields and keeps the purchased flag in
 * preferences, so it outlives the process. StartBilling needs context to be set first; it builds
 * the client with the purchase listener, connects, and on a successful setup asks both for the
 * details of the single product and for the purchases already owned. Owned purchases and those
 * reported by the listener both go through HandlePurchases, which keeps the purchase, sets the
 * stored flag and acknowledges it when that is still needed.
 */
package com.Fenvario.prependcountrycodefree;

import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The app's billing state: the one product that unlocks unlimited updates, its price and
 * whether it is owned.
 */
public class G {
    /**
     * Must be set before StartBilling runs, because both the client builder and HandlePurchases
     * use it.
     */
    public static Context context;
    public static BillingClient billingClient;
    public static ProductDetails productDetails;
    public static Purchase itemPurchased;
    /**
     * Keeps its initial value until the details query returns the product, so the price may not be
     * shown yet.
     */
    public static String ItemPrice = "";
    public static final String SKU_PRO = "prepend_country_code_pro";

    /**
     * Reads the stored flag, so a purchase found in an earlier session still counts before billing
     * connects; a flag never written reads as false.
     */
    public static boolean GetIsPurchased(Context context) {
        return MySharedPreference.GetStatus(context, "IsPurchased");
    }

    public static void SetIsPurchasedBasicHard(Context context, boolean isPurchased) {
        MySharedPreference.SetStatus(context, "IsPurchased", isPurchased);
    }

    /**
     * The app's licence key is not held in this source.
     */
    public static String getApplicationKey() {
        return "";
    }

    /**
     * Only an OK result with a non-null list is handled; cancelled or failed purchase attempts
     * change nothing here.
     */
    private static final PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
            HandlePurchases(purchases);
    };

    public static void StartBilling() {
        billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On a failed setup no query runs, so productDetails, ItemPrice and the stored
                // flag keep their earlier values.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    MyLog.e("Billing", billingResult.getDebugMessage());
                    return;
                }
                QueryProductDetailsParams productParams = QueryProductDetailsParams.newBuilder()
                        .setProductList(ImmutableList.of(QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(SKU_PRO)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build()))
                        .build();
                billingClient.queryProductDetailsAsync(productParams, (result, details) -> {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && !details.isEmpty()) {
                        productDetails = details.get(0);
                        ItemPrice = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                    }
                });
                // Runs alongside the details query, so each successful connection can set the flag
                // again from a purchase owned before.
                billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP).build(), (result, purchases) -> {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        HandlePurchases(purchases);
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private static void HandlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // A purchase that is not yet in the PURCHASED state is skipped; this loop only ever
            // sets the flag to true and never clears it.
            if (purchase.getProducts().contains(SKU_PRO) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                itemPurchased = purchase;
                SetIsPurchasedBasicHard(context, true);
                // Only purchases not yet acknowledged are sent; the result of the acknowledge call
                // is ignored.
                if (!purchase.isAcknowledged()) {
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(), result -> {
                    });
                }
            }
        }
    }
}
