/*
 * Product query error; the code and message go to SdkError unchanged.
 */
package com.belvilio.sdk.thirdparty.google.query;

import com.belvilio.sdk.data.ErrorCodes;

/**
 * 商品查询的错误：错误码与说明
 */
public class QueryError extends ErrorCodes.SdkError {

    public QueryError(int code, String message) {
        super(code, message);
    }
}
