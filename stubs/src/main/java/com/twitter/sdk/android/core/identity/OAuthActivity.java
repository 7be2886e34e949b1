// Stand-in for Twitter Kit's authorization screen: grants a token made from the app's consumer key and package.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class OAuthActivity extends Activity {

    static final String EXTRA_CONSUMER_KEY = "consumer_key";
    static final String EXTRA_TOKEN = "tk";
    static final String EXTRA_SECRET = "ts";
    static final String EXTRA_USER_NAME = "screen_name";
    static final String EXTRA_ERROR = "auth_error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike Twitter Kit, which signs the user in on a web page, this stub answers at once
        // with no network call.
        String consumerKey = getIntent().getStringExtra(EXTRA_CONSUMER_KEY);
        Intent answer = new Intent();
        if (TextUtils.isEmpty(consumerKey)) {
            answer.putExtra(EXTRA_ERROR, "No consumer key");
            setResult(RESULT_CANCELED, answer);
        } else {
            String user = Integer.toUnsignedString((consumerKey + ":" + getPackageName()).hashCode());
            answer.putExtra(EXTRA_TOKEN, "tw-" + consumerKey + "-" + user)
                    .putExtra(EXTRA_SECRET, "tws-" + user)
                    .putExtra(EXTRA_USER_NAME, "user" + user);
            setResult(RESULT_OK, answer);
        }
        finish();
    }
}
