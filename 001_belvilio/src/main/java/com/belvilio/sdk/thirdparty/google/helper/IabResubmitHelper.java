/*
 * Recovers Google in-app purchases that the SDK server may not have recorded. resubmitOrders
 * starts billing setup only when PendingOrderDb holds at least one cno. A successful setup leads
 * to an inventory query. If that query succeeds, the stored cnos are cleared, each purchase not
 * yet in PayResultDb is stored and reported, PayResultHandler's resend thread is started, and the
 * purchases go to handlePurchases. Every branch of this chain ends in releaseBillingHelper,
 * whether it succeeds, fails or throws, and that call nulls the helper, so one instance serves a
 * single run.
 */
package com.belvilio.sdk.thirdparty.google.helper;

import android.content.Context;

import com.belvilio.sdk.config2.SdCardFileHelper;
import com.belvilio.sdk.data.ErrorCodes.SdkError;
import com.belvilio.sdk.data.request.Goods.OrderRecord;
import com.belvilio.sdk.thirdparty.google.result.BillingHelper;
import com.belvilio.sdk.thirdparty.google.result.IabInventory;
import com.belvilio.sdk.thirdparty.google.result.IabPurchase;
import com.belvilio.sdk.thirdparty.google.result.IabResult;
import com.belvilio.sdk.ui2.Logger;

import java.util.ArrayList;
import java.util.List;

public class IabResubmitHelper {
	
	private BillingHelper billingHelper;
	private Context context;
	private PendingOrderDb orderDb;
	private PayResultDb payResultDb;
	
	public IabResubmitHelper(Context context) {
		this.context = context;
		billingHelper = new BillingHelper(context);
		orderDb = new PendingOrderDb(context);
	}
	
	public void resubmitOrders() {
		
		Logger.debug("---resubmitOrder starts---");
		ArrayList<String> cnos = orderDb.getAllCnos();
		
		// With no stored cnos nothing is set up, and the helper built in the constructor is left
		// undisposed.
		if(cnos.size() > 0) {
			Logger.debug("---exists orders to resubmit");
			Logger.debug("---google iab starts to set up---");
			try {
				billingHelper.startSetup(setupFinishedListener);
			} catch(Exception e) {
				
				e.printStackTrace();
				
				Logger.error("exception when setup");
				releaseBillingHelper();
			}
		}
		
	}
	
	private BillingHelper.SetupFinishedListener setupFinishedListener = new BillingHelper.SetupFinishedListener() {
		
		// On success the query listener takes over the release, hence the early return; only
		// failures release here.
		@Override
		public void onIabSetupFinished(IabResult result) {
			
			String errorMsg = "";
			
			if(!result.isSuccess()) {
				
				Logger.error("google iab failed to set up");
				errorMsg = "IAB SETUP FAILED [" + result.getMessage() + "]";
			
			} else {
				Logger.debug("google iab done setting up,start to query");
				
				try {
					billingHelper.queryInventory(inventoryListener);
				
				} catch(Exception e) {
					
					e.printStackTrace();
					
					errorMsg = "exception when iab";
					Logger.error("exception when iab");
					releaseBillingHelper();
				}			
				
				return;
			}
			
			Logger.error(errorMsg);
			releaseBillingHelper();
		}
	};
	
	/** Clears the stored cnos once the query has succeeded, then resubmits the missed purchases. */
	private BillingHelper.QueryInventoryFinishedListener inventoryListener = new BillingHelper.QueryInventoryFinishedListener() {
		
		@Override
		public void onQueryInventoryFinished(IabResult result, IabInventory inv) {
			
			// Cnos are cleared only after a successful query, so after a failed query they stay
			// and a later resubmitOrders call tries again.
			if(orderDb != null && result.isSuccess()) {
				orderDb.clearCnos();
			}
			
			String errorMsg = "";
			
			if(!result.isSuccess()) {
				Logger.error("google iab query failed");
				errorMsg = "IAB QUERY INVENTORY FAILED [" + result.getMessage() + "]";
			
			} else {
				
				Logger.debug("google iab query succeeded");
				List<IabPurchase> purchases = inv.getAllPurchases();
				
				// Releases here because handlePurchases, whose listener would release, is not
				// reached.
				if (purchases == null || purchases.size() <= 0) {
					
					releaseBillingHelper();
					return;
				}
				
				// Runs before handlePurchases, so each purchase is stored for resending before the
				// billing helper acts on it.
				saveMissedOrders(purchases);		
				
				try {
					billingHelper.handlePurchases(purchases, purchaseListener);
					return;
				} catch(Exception e) {
					
					e.printStackTrace();
					
					errorMsg = "exception when iab";
				
				} 
				
			}
			
			Logger.error(errorMsg);
			releaseBillingHelper();
			
		}
	};
	
	/**
	 * The purchase's developer payload serves as the cno, and a line such as "G-OrderId = A
	 * G-ProductId = B" goes to the SD card file for every purchase; payResultDb is created on
	 * first use.
	 */
	private void saveMissedOrders(List<IabPurchase> purchases) {
		
		Logger.debug("insertOrderOffToDB() is called");
		
		for (IabPurchase p : purchases) {
			
			Logger.debug("insertOrderOffToDB purchase -> " + p.toString());
			String cno = p.getDeveloperPayload();
			String desc = "G-OrderId = " + p.getOrderId() + " G-ProductId = " + p.getSku();
			SdCardFileHelper.saveGoogleOrder(context, cno, desc);
				
			if (payResultDb == null) {
				
				payResultDb = new PayResultDb(context);
			}
				
			// Skips cnos already in PayResultDb, which itself has no unique key, so repeated runs
			// don't insert the same result twice.
			if(!payResultDb.isOrderPaid(cno)) {
					
				Logger.debug("the order = " + cno + "is missed, so notify OffOrder To SDK Server");
				
				String originalJson = p.getOriginalJson();
				String signature = p.getSignature();
				OrderRecord orderRecord = new OrderRecord(context, cno, originalJson, signature);
				payResultDb.insertResult(orderRecord);
				SdkError error = new SdkError(-6003, 
						"IabResubmitOrderHelper.insertOrderOffToDB Retry Send");
				
				OrderNotifier.notifyFailure(context, orderRecord, error);
					
			}
		}
		
		// Runs even when nothing new was inserted, so results left from earlier failed sends are
		// retried too.
		PayResultHandler.startResend(context);
	}
	
	BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {
		
		@Override
		public void onPurchasesHandled(List<IabPurchase> purchases, List<IabResult> results) {
			
			releaseBillingHelper();
		}
	};
	
	
	/**
	 * Nulling the field makes repeated calls do nothing.
	 */
	private void releaseBillingHelper() {
		
		if(billingHelper != null) {
			billingHelper.dispose();
			billingHelper = null;
		}
		
	}

}
