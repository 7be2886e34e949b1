/*
 * Drains PayResultDb by sending every stored result to the SDK server on a background thread.
 * startResend reaches a single lazily created instance through the application context, and
 * startSendThread runs sendPendingResults on a new thread. Each round rereads the table and
 * deletes the results the server accepted, repeating until the table is empty. The running flag
 * keeps a second send loop from starting while one is active.
 */
package com.belvilio.sdk.thirdparty.google.helper;

import android.content.Context;

import com.belvilio.sdk.data.request.Goods.OrderRecord;
import com.belvilio.sdk.ui2.Logger;

import java.util.ArrayList;

/**
 * Resends the pay results stored in the db to the SDK server
 * until the db is empty.
 */
public class PayResultHandler {

	private Context context = null;
	private PayResultDb payResultDb = null;
	private ArrayList<OrderRecord> pendingResults = null;
	/**
	 * Set for the life of a send loop; the thread resets it on an exception so that a later
	 * startResend can start again.
	 */
	private volatile boolean running = false;
	
	/**
	 * Turns false after any failed send and stays false until the loop ends, so every later round
	 * first waits 90 seconds (1000*60*3/2 ms).
	 */
	private volatile boolean sendReady = true;
	
	private PayResultHandler(Context context) {
		
		this.context = context;
		payResultDb = new PayResultDb(context);
	}

	private static volatile PayResultHandler instance = null;

	/**
	 * The context only matters on the first call, which builds the instance.
	 */
	public static PayResultHandler getInstance(Context context) {

		if (instance == null) {
			
			synchronized (PayResultHandler.class) {
				
				if (instance == null) {
					
					instance = new PayResultHandler(context);
				}
			}
		}
		
		return instance;
	}
	
	public static void startResend(Context context) {
		
		if (context == null) {
			return;
		}
		
		context = context.getApplicationContext();
		PayResultHandler handler = PayResultHandler.getInstance(context);
		handler.startSendThread();
	}

	/* 
	 * This method might take a long time to complete, so do not put it in the main thead.
	 */
	public synchronized void sendPendingResults() {
		
		Logger.debug("GoogleIabOrdersHandler working() called");
		
		if (running) {
			
			Logger.warn("THREAD FOR SENDING PAY RESULTS IS ALREADY RUNNING");
			return;
		}
		
		running = true;
		
		while (true) {
			
			pendingResults = payResultDb.getAllResults();
			
			if (pendingResults == null || pendingResults.size() <= 0) {
				
				Logger.warn("NO PAY RESULT IN THE DB ANYMORE,NOW STOP");
				break;
			}
			
			if (!sendReady) {

				try {
					
					Thread.sleep(1000 * 60 * 3/2);
					
				} catch (InterruptedException e) {}
			}
			
			int size = pendingResults.size();
			
			// A failed record stays in the table and comes back in the next round; successful ones
			// are deleted one by one.
			for (int i = 0; i < size; i++) {
				
				OrderRecord result = pendingResults.get(i);			
				boolean isSuccess = OrderNotifier.notifySdkServer(context, result);
				
				if (!isSuccess) {
				
					sendReady = false;
					continue;
				}
				
				payResultDb.deleteResult(result);
			}
		}
		
		running = false;
		sendReady = true;
	}		
	
	public void startSendThread() {
		
		if (running) {
			
			Logger.warn("An Active Handler Thread for sending orders is already running,return");
			
			return;
		}
		
		Thread thread = new Thread() {
			
			@Override
			public void run() {
				
				try {
					
					sendPendingResults();
				
				} catch (Exception e) {				
					running = false;
				}
			}			
		};
		
		thread.start();		
	}
}
