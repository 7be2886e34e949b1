/*
 * Fetches owned purchases for a list of product ids through a BillingHelper and returns a map from
 * each owned id to its purchase's original JSON. The constructor copies the ids and creates the
 * helper. startQuery runs its checks, starts setup, and on success queries the inventory with
 * queryListener. Errors and results go through quitOnError or quitOnSuccess, which dispose the
 * helper before calling back, so an instance serves one query.
 */
package com.belvilio.sdk.thirdparty.google.query;

import android.content.Context;

import com.belvilio.UnlockInterface;
import com.belvilio.sdk.thirdparty.google.result.BillingHelper;
import com.belvilio.sdk.thirdparty.google.result.IabInventory;
import com.belvilio.sdk.thirdparty.google.result.IabResult;
import com.belvilio.sdk.thirdparty.google.result.Purchase;
import com.belvilio.sdk.ui2.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class IabProductsHelper {

    /**
     * Filled only by queryListener. Ids with no purchase are left out, so the map may be smaller
     * than the list, or empty.
     */
    HashMap<String,String> products = new HashMap<String,String>();



    private BillingHelper helper;
    private UnlockInterface.Callback<HashMap<String, String>> callback = null;
    private ArrayList<String> skuList = null;
    private Context context = null;

    /**
     * A null callback or context returns before the helper is created, which makes startQuery a
     * silent no-op. The ids are copied, so later changes to the caller's list do not reach the
     * query; a null or empty list leaves skuList null.
     */
    public IabProductsHelper(Context context, ArrayList<String> skuList, UnlockInterface.Callback<HashMap<String, String>> callback){
        if ( callback ==null || context == null){
            return;
        }
        this.context = context.getApplicationContext();

        this.callback = callback;
        if (skuList != null && skuList.size() > 0){
            this.skuList = new ArrayList<String>();
            this.skuList.addAll(skuList);
        }

        helper = new BillingHelper(this.context);
        helper.enableDebugLogging(true);
    }



    private void quitOnError(QueryError error){
        Logger.error("GetIabProductsHelper quitOnError() called in thread " + Thread.currentThread().getId());

        disposeHelper();

        if (callback == null){
            return;
        }
        callback.onFail(error.getCode(), error.getMessage());
    }


    /**
     * Clears the field after disposing, so a second startQuery on the same instance fails with IAB
     * HELPER IS NULL.
     */
    private void disposeHelper(){
        if (helper != null){
            helper.dispose();
            helper = null;
        }
    }

    private void quitOnSuccess() {
        Logger.info("GetIabProductsHelper quitOnSuccess() called in thread " + Thread.currentThread().getId());

        disposeHelper();


        if (callback == null){
            return;
        }

        callback.onSuccess(products);
    }

    public void startQuery(){
        if (callback == null || context == null){
            return;
        }

        QueryError error;
        // Rejects, in order, an empty id list, a current thread whose id is not 1, and a missing
        // helper, each with code -1 and its own message.
        if (skuList == null || skuList.size() <= 0){
            error  = new QueryError(-1, "NO PRODUCT IDS");
            quitOnError(error);
            return;
        }

        long tid = Thread.currentThread().getId();
        if (tid != 1){
            error = new QueryError(-1, "API MUST BE CALLED IN MAIN UI THREAD");
            quitOnError(error);
            return;
        }

        if (helper == null){
            error = new QueryError(-1,"IAB HELPER IS NULL");
            quitOnError(error);
            return;
        }

        // An exception while starting setup becomes code -1 with "exception when setup". A failed
        // setup passes on its own response code and message.
        try{
            helper.startSetup(new BillingHelper.SetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        Logger.error("---iab setup failed---");
                        QueryError error = new QueryError(result.getResponseCode(), result.getMessage());
                        quitOnError(error);
                        return;
                    }
                    Logger.error("---iab setup succeeded,now start to query---");
                    helper.queryInventoryAsync(true, skuList, queryListener);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            QueryError err = new QueryError(-1, "exception when setup");
            quitOnError(err);
        }
    }

	private BillingHelper.QueryInventoryFinishedListener queryListener = new BillingHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, IabInventory inventory) {
			if (!result.isSuccess()){
                Logger.error("---google iab query failed---");
                QueryError error = new QueryError(result.getResponseCode(), result.getMessage());
                quitOnError(error);
				return;
			}

            // A successful result with a null inventory is reported as code -2, UNKNOWN ERROR.
            if (inventory == null || products == null || skuList == null){
                QueryError error = new QueryError(-2, "UNKNOWN ERROR");
                quitOnError(error);
                return;
            }

            // For ids [a, b] where only b is owned, products becomes {b: b's original JSON} and
            // the query still succeeds.
            int len = skuList.size();
            for(int i=0;i<len;i++){
                String sku = skuList.get(i);
                Purchase purchase = inventory.getPurchase(sku);

                if (purchase != null){
                    products.put(sku, purchase.getOriginalJson());
                }
            }

            quitOnSuccess();
		}
	};
}
