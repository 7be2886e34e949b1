/*
 * Looks up store details for a list of product ids and returns a map from each id to its
 * SkuDetails text. A singleton keeps two caches, one for subs and one for every other type, filled
 * only from successful store queries. querySkuDetails answers from the cache when every id is
 * present. Otherwise it opens a BillingClient, queries the whole list, merges the answer into the
 * cache and rebuilds the map. Callbacks run directly on whichever thread reaches them, with no
 * posting to the UI thread.
 */
package com.belvilio.sdk.thirdparty.google.play.iab;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.belvilio.UnlockInterface;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.thirdparty.google.play.iab.api.BillingClient;
import com.belvilio.sdk.thirdparty.google.play.iab.api.BillingPurchase;
import com.belvilio.sdk.thirdparty.google.play.iab.api.BillingStateListener;
import com.belvilio.sdk.thirdparty.google.play.iab.api.PurchasesUpdatedListener;
import com.belvilio.sdk.thirdparty.google.play.iab.api.SkuDetails;
import com.belvilio.sdk.thirdparty.google.play.iab.api.SkuDetailsParams;
import com.belvilio.sdk.thirdparty.google.play.iab.api.SkuDetailsResponseListener;
import com.belvilio.sdk.ui2.Logger;

import java.util.HashMap;
import java.util.List;

public class SkuDetailHelper {

    private static SkuDetailHelper instance;

    private final String tag = "SkuDetailHelper";

    /**
     * Keyed by product id. Entries are only added or replaced, never removed, so a detail loaded
     * once is served from here on later calls.
     */
    private HashMap<String, SkuDetails> inappSkuDetails = new HashMap<>();
    private HashMap<String, SkuDetails> subsSkuDetails = new HashMap<>();

    private SkuDetailHelper() {
    }

    public static SkuDetailHelper getInstance() {
        if(instance == null) {
            synchronized (SkuDetailHelper.class) {
                if(instance == null) {
                    instance = new SkuDetailHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Calls onFail on the current thread. Every failure in this class uses code 0 with an empty
     * message, so the code does not distinguish causes.
     */
    private void notifyError(final ErrorCodes.SdkError error, final UnlockInterface.Callback<HashMap<String, String>> callback) {
                Logger.error(tag, "onError() State:" + error.getCode() + " Msg:" + error.getMessage());
                if(callback != null && error != null) {
                    callback.onFail(error.getCode(), error.getMessage());
                }
    }

    private void notifySuccess(final HashMap<String, String> result, final UnlockInterface.Callback<HashMap<String, String>> callback) {
                Logger.info(tag, "onSuccess() Map:" + (result != null ? result.size() + "" : "null"));
                if (callback != null) {
                    callback.onSuccess(result);
        }
    }

    private void notifyCancel(final UnlockInterface.Callback<HashMap<String, String>> callback) {
                Logger.debug(tag, "onCancel() called in thread " + Thread.currentThread().getId());
                if (callback != null) {
                    callback.onCancel();
                }
    }

    /**
     * A null context, null list or empty list fails at once without touching the cache. Any
     * skuType other than subs, null and empty included, uses the inapp cache.
     */
    public void querySkuDetails(Context activity, final List<String> skuList, final String skuType, final UnlockInterface.Callback<HashMap<String, String>> callback) {
        if(activity == null || skuList == null || skuList.size() <= 0) {
            notifyError(new ErrorCodes.SdkError(0, ""), callback);
            return;
        }
        final HashMap<String, String> result = new HashMap<>();
        // The loop stops at the first uncached id, so result reaches the list's size only when
        // every id is cached. For [a, b, c] with a and c cached, it adds a and stops at b, and 1
        // != 3 sends the whole list to the store. Repeated ids collapse into one map key, so such
        // a list never matches in size and ends in onFail.
        if("subs".equals(skuType)) {
            for(String productId : skuList) {
                SkuDetails skuDetails = subsSkuDetails.get(productId);
                if(skuDetails == null) {
                    break;
                }
                result.put(productId, skuDetails.toString());
            }
        } else {
            for(String productId : skuList) {
                SkuDetails skuDetails = inappSkuDetails.get(productId);
                if(skuDetails == null) {
                    break;
                }
                result.put(productId, skuDetails.toString());
            }
        }
        if(skuList.size() == result.size()) {
            notifySuccess(result, callback);
            return;
        }
        // The purchase listener only logs, since this client is used for the detail query alone.
        final BillingClient billingClient = BillingClient.newBuilder(activity).setListener(new PurchasesUpdatedListener() {
            @Override public void onPurchasesUpdated(int responseCode, @Nullable List<BillingPurchase> purchases) {
                Logger.error(tag, "loadSkuDetailsAsync -> onPurchasesUpdated ResponseCode: " + responseCode);

            }
        }).build();
        // The query runs only after a setup code of 0. An empty skuType is sent as inapp, matching
        // the cache it fills.
        billingClient.startConnection(new BillingStateListener() {
            @Override public void onBillingSetupFinished(int billingResponseCode) {
                if(billingResponseCode == 0) {
                    Logger.info(tag, "startConnection -> onBillingSetupFinished billingResponseCode: " + billingResponseCode);
                    SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(TextUtils.isEmpty(skuType) ? "inapp" : skuType).build();
                    billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                            // Code 0 with a null or empty list counts as failure. Returned details
                            // are merged into the cache first, so they serve later calls even if
                            // this one fails for a missing id.
                            if(responseCode == 0 && skuDetailsList != null && skuDetailsList.size() > 0) {
                                Logger.verbose(tag, "SkuInappDetailsList -> load success!");
                                Logger.verbose(tag, "skuDetailsList -> size: " + skuDetailsList.size());
                                if("subs".equals(skuType)) {
                                    for(SkuDetails sku : skuDetailsList) {
                                        subsSkuDetails.put(sku.getSku(), sku);
                                    }
                                } else {
                                    for(SkuDetails sku : skuDetailsList) {
                                        inappSkuDetails.put(sku.getSku(), sku);
                                    }
                                }
                                // The map is rebuilt from the cache with the same
                                // stop-at-first-missing rule. Success needs every requested id
                                // present after the merge, whether it came from this answer or an
                                // earlier call.
                                HashMap<String, String> result = new HashMap<>();
                                if("subs".equals(skuType)) {
                                    for(String productId : skuList) {
                                        SkuDetails skuDetails = subsSkuDetails.get(productId);
                                        if(skuDetails == null) {
                                            break;
                                        }
                                        result.put(productId, skuDetails.toString());
                                    }
                                } else {
                                    for(String productId : skuList) {
                                        SkuDetails skuDetails = inappSkuDetails.get(productId);
                                        if(skuDetails == null) {
                                            break;
                                        }
                                        result.put(productId, skuDetails.toString());
                                    }
                                }
                                if(skuList.size() == result.size()) {
                                    notifySuccess(result, callback);
                                } else {
                                    notifyError(new ErrorCodes.SdkError(0, ""), callback);
                                }
                            } else {
                                Logger.error(tag, "SkuInappDetailsList -> load fail!");
                                notifyError(new ErrorCodes.SdkError(0, ""), callback);
                            }
                            // Closes the connection once the detail response is handled, on
                            // success or failure.
                            billingClient.endConnection();
                        }
                    });
                } else {
                    Logger.error(tag, "startConnection -> onBillingSetupFinished billingResponseCode: " + billingResponseCode);
                    notifyError(new ErrorCodes.SdkError(0, ""), callback);
                }
            }

            // Only logged. If the service drops before the query answers, no callback fires from
            // this path.
            @Override public void onBillingServiceDisconnected() {
                Logger.info(tag, "startConnection -> onBillingServiceDisconnected ");
            }
        });
    }
}
