/*
 * Translates an array of texts with one JSON POST and passes the result to a callback. translate
 * checks configuration and the target language, then starts a worker thread that calls
 * postTranslateRequest. That method builds the body and sends it with the subscription key header.
 * On a 200 response it has parseTranslations write translated strings back into the same array
 * passed in. Any exception on the worker thread becomes a generic TRANSLATE_FAILED failure.
 */
package com.belvilio.sdk.thirdparty.translate;

import android.text.TextUtils;

import com.belvilio.UnlockInterface;
import com.belvilio.sdk.config.SdkConstants;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.ui2.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends texts to the endpoint in SdkConstants.TRANSLATE_API_URL with SdkConstants.TRANSLATE_SUBSCRIPTION_KEY and reports the
 * translated array through the callback.
 */
public class MicrosoftTranslateHelper {
    private static final String TO_PARAM = "&to=";

    private static final String TAG = "MicrosoftTranslateHelper";

    /**
     * Parses the string as a JSON array and re-serializes it, e.g. "[ 1 , 2 ]" becomes "[1,2]";
     * input that is not a JSON array yields "".
     */
    public static String normalizeJson(String jsonStr) {
        String formatStr = "";
        try {
            formatStr = new JSONArray(jsonStr).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return formatStr;
    }

    /**
     * Empty TRANSLATE_API_URL, TRANSLATE_SUBSCRIPTION_KEY or target language fails at once on the caller's thread and sends no
     * request. Every other outcome arrives later on a new worker thread.
     */
    public static void translate(final String[] texts, final String to, final UnlockInterface.Callback<String[]> callback) {

        String url = SdkConstants.TRANSLATE_API_URL;

        if (TextUtils.isEmpty(url)){

            callback.onFail(ErrorCodes.TRANSLATE_FAILED.getCode(),ErrorCodes.TRANSLATE_FAILED.getMessage() + " : ApiUrl Empty");
            return;
        }

        if (TextUtils.isEmpty(SdkConstants.TRANSLATE_SUBSCRIPTION_KEY)){

            callback.onFail(ErrorCodes.TRANSLATE_FAILED.getCode(),ErrorCodes.TRANSLATE_FAILED.getMessage() + " : Key Empty");
            return;
        }

        if (TextUtils.isEmpty(to)){

            callback.onFail(ErrorCodes.TRANSLATE_FAILED.getCode(),ErrorCodes.TRANSLATE_FAILED.getMessage() + " : Target Language Empty");
            return;
        }

        // TO_PARAM begins with "&", so TRANSLATE_API_URL must already contain a query string. For example,
        // "...?x=1" with "de" gives "...?x=1&to=de".
        final String requestUrl = url + TO_PARAM + to;

        // Each call starts its own thread; onSuccess and onFail are both called on that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    postTranslateRequest(requestUrl,texts,to,callback);

                } catch (Exception ex) {

                    // Catches anything thrown while building, sending or parsing, including a
                    // malformed response; the detail goes only to printStackTrace, not to the
                    // callback.
                    ex.printStackTrace();
                    callback.onFail(ErrorCodes.TRANSLATE_FAILED.getCode(),ErrorCodes.TRANSLATE_FAILED.getMessage());
                }
            }


        }).start();
    }

    private static String[] parseTranslations(String[] srcTexts,final String toLangStr, final String responseString) throws Exception {
        Logger.debug(TAG, "dealResponseString -> responseString : "+responseString);

        // A null or empty body returns the input array untouched, so the caller still gets
        // onSuccess with the original texts.
        if (TextUtils.isEmpty(responseString))return srcTexts;

        // Start JSON response Deserialization //responseString is empty when responseString is null or Length is 0
        JSONArray jo_lists = new JSONArray(responseString);
        Logger.info(TAG, "dealResponseString -> JSONArray.length() : "+jo_lists.length());
        // Response element i is matched to input text i by position; a match at an index past the
        // input's end throws ArrayIndexOutOfBoundsException, which translate reports through
        // onFail.
        for (int i = 0; i < jo_lists.length(); i++) {
            // A non-object element throws ClassCastException, and getJSONArray or getString throws
            // JSONException when a key is missing.
            JSONObject jsonobject = (JSONObject) jo_lists.get(i);
            JSONArray jsonarray = jsonobject.getJSONArray(TranslateResponseKeys.translationsKey);
            for (int j = 0; j < jsonarray.length(); j++) {
                JSONObject jo_field = (JSONObject) jsonarray.get(j);
                String destLanguageStr = jo_field.getString(TranslateResponseKeys.toKey);
                String destStr = jo_field.getString(TranslateResponseKeys.textKey);
                // Only an entry in the requested language with non-empty text replaces the
                // original, in place in the caller's array. Example: texts {"Hi"}, to "de",
                // response [{"translations":[{"to":"de","text":"Hallo"}]}] gives {"Hallo"}; with
                // "to":"fr" it stays {"Hi"}.
                if (destLanguageStr.equals(toLangStr) && !TextUtils.isEmpty(destStr) && srcTexts != null) {
                    srcTexts[i] = destStr;
                }
            }
        }

        return srcTexts;
    }

    private static void postTranslateRequest(final String requestUrl, String[] texts, String to, UnlockInterface.Callback<String[]> callback) throws Exception{
        /**
         * Create the content for POST
         */
        JSONArray jo_lists = new JSONArray();
        // Each text becomes {"Text": text} in input order, so the response can be mapped back by
        // index.
        for (String text : texts) {
            JSONObject jo_list = new JSONObject();
            jo_list.put(TranslateRequestKeys.textKey,text);

            jo_lists.put(jo_list);
        }
        String postContent = jo_lists.toString();

        /**
         * doPost Request
         */
        DataOutputStream outputStream = null;

        URL url = new URL(requestUrl);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "application/json");
        // Content-Length is the UTF-8 byte count, not the character count; "é" counts as 2, not 1.
        con.setRequestProperty("Content-Length", "" + postContent.getBytes("UTF-8").length);
        con.setRequestProperty("Ocp-Apim-Subscription-Key", SdkConstants.TRANSLATE_SUBSCRIPTION_KEY);
        con.setDoOutput(true);

        outputStream = new DataOutputStream(con.getOutputStream());
        outputStream.write(postContent.getBytes("UTF-8"), 0, postContent.getBytes("UTF-8").length);
        outputStream.flush();
        outputStream.close();


        // The body is written and closed before getResponseCode, which then waits for the reply.
        int responseCode=con.getResponseCode();
        Logger.debug("HttpURLConnection responseCode : "+responseCode);

        String responseString = "";

        // Only exactly 200 counts as success; other 2xx codes such as 201 go to onFail.
        if(responseCode==HttpURLConnection.HTTP_OK){
            StringBuilder sb = new StringBuilder();
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(),"UTF-8"));
            String line = "";
            // readLine strips line breaks, so a multi-line body is joined into one line, which
            // does not change how the JSON parses.
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
            responseString = sb.toString();
            in.close();

            if (con != null) {
                con.disconnect();
            }

            String[] translations = parseTranslations(texts, to, responseString);
            if (translations != null) {

                callback.onSuccess(translations);


            } else {
                callback.onFail(ErrorCodes.TRANSLATE_FAILED.getCode(),ErrorCodes.TRANSLATE_FAILED.getMessage()+" : null");
            }


        }else{


            if (con != null) {
                con.disconnect();
            }

            // The status code is only logged, never passed to the callback.
            callback.onFail(ErrorCodes.TRANSLATE_FAILED.getCode(),ErrorCodes.TRANSLATE_FAILED.getMessage() + " : No HTTP_ERRER");

        }


    }

    /**
     * Field names of the response; parseTranslations reads translations, to and text.
     */
    private interface TranslateResponseKeys{
        String toKey = "to";
        String textKey = "text";
        String translationsKey = "translations";

        String languageKey = "language";
        String scoreKey = "score";
        String detectedLanguageKey = "detectedLanguage";
    }

    private interface TranslateRequestKeys{
        /**
         * Request field name, capitalised unlike the response keys.
         */
        String textKey = "Text";
    }

}
