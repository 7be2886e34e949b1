/*
 * Parses every SDK server reply into a state, a message and a raw data string, then lets a
 * subclass read the data object through parseJson. isSuccess and isValid tell callers how far the
 * reply got.
 */
package com.belvilio.sdk.data.request;

import android.text.TextUtils;

import com.belvilio.sdk.data.Constants;
import com.belvilio.sdk.data.ErrorCodes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器应答：{"state":1,"message":"...","data":{...}}，state为1表示成功，否则state即错误码；
 * data为对象时交给子类的parseJson解析。
 */
public class ServerResponse {
    /**
     * Stays at the response-null code unless the reply parses, so getError still yields a code for
     * an empty or broken reply.
     */
    private int state = ErrorCodes.CODE_RESPONSE_NULL;
    private String message = "";
    private String data = "";
    private boolean valid;
    private boolean parsed;

    public ServerResponse(String rawJson) {
        if (TextUtils.isEmpty(rawJson)) {
            message = ErrorCodes.RESPONSE_NULL.getMessage();
            return;
        }
        try {
            JSONObject root = new JSONObject(rawJson);
            state = root.optInt(Constants.ParamKeys.STATE, ErrorCodes.CODE_RESPONSE_NULL);
            message = root.optString(Constants.ParamKeys.MESSAGE, "");
            // When data is an object, this holds its JSON text, which LoginResponse later
            // reparses.
            data = root.optString(Constants.ParamKeys.DATA, "");
            valid = true;
            JSONObject json = root.optJSONObject(Constants.ParamKeys.DATA);
            // parseJson runs inside this constructor, before subclass field initializers. Data
            // that is a string or an array leaves parsed false.
            if (json != null) {
                parseJson(json);
                parsed = true;
            }
        } catch (JSONException e) {
            // Only malformed JSON lands here; state keeps its default and valid stays false.
            message = e.getMessage();
        }
    }

    /**
     * @param json the "data" object of the response
     */
    protected void parseJson(final JSONObject json) {
    }

    public boolean isSuccess() {
        return valid && state == Constants.StateCodes.STATE_SUCCESS;
    }

    /**
     * @return true when the response succeeded and its data object was parsed
     */
    public boolean isValid() {
        return isSuccess() && parsed;
    }

    public ErrorCodes.SdkError getError() {
        return new ErrorCodes.SdkError(state, message);
    }

    public String getData() {
        return data;
    }
}
