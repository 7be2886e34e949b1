/*
 * Wraps one Purchase as a record exposed through getters. It copies the package name, order id,
 * purchase time, sku, developer payload and original JSON at construction, and adds a currency
 * code read from that JSON.
 */
package com.belvilio.sdk.thirdparty.google.query;

import com.belvilio.sdk.thirdparty.google.result.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class IabProductDetails {
    String orderId ;
    String token;
    String packageName;
    String sku;
    String purchaseTime;
    String developerPayload;

    String originalJson;
    String currencyCode;

    public IabProductDetails(Purchase purchase){
        packageName = purchase.getPackageName();
        orderId = purchase.getOrderId();
        purchaseTime = purchase.getPurchaseTime();
        sku = purchase.getSku();
        developerPayload = purchase.getDeveloperPayload();
        originalJson = purchase.getOriginalJson();

        // currencyCode is the price_currency_code key of the original JSON, or empty when the key
        // is absent. If the JSON does not parse, the error is only printed and currencyCode stays
        // null.
        try{
            JSONObject obj = new JSONObject(originalJson);
            currencyCode = obj.optString("price_currency_code", "");
        }catch (JSONException e){
            e.printStackTrace();
        }
    }


    public String getOrderId(){
        return orderId;
    }

    public String getToken(){
        return token;
    }

    public String getSku(){
        return sku;
    }

    public String getPurchaseTime(){
        return purchaseTime;
    }

    public String getDeveloperPayload(){
        return developerPayload;
    }

    public String getCurrencyCode(){
        return currencyCode;
    }

    public String getOriginalJson(){
        return originalJson;
    }





    @Override
    public String toString(){
        return "IabProductDetails:" + originalJson;
    }
}
