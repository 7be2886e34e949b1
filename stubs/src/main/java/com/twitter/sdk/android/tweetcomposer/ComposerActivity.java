// Stand-in for Twitter Kit's ComposerActivity: the tweet composer, posting the text, hashtags and image it is opened with.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.twitter.sdk.android.core.TwitterSession;

public class ComposerActivity extends Activity {

    private static final String EXTRA_USER_NAME = "user_name";
    private static final String EXTRA_TEXT = "text";
    private static final String EXTRA_IMAGE = "image";
    private static final String EXTRA_DARK = "dark";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Twitter Kit shows the composer and posts the tweet; this stub only logs the user, text
        // and image, ignores the dark flag, and finishes.
        Log.i("ComposerActivity", intent.getStringExtra(EXTRA_USER_NAME) + " tweeted: " + intent.getStringExtra(EXTRA_TEXT)
                + (intent.hasExtra(EXTRA_IMAGE) ? " with " + intent.getParcelableExtra(EXTRA_IMAGE) : ""));
        finish();
    }

    public static class Builder {
        private final Context context;
        private TwitterSession session;
        private String text = "";
        private String hashtags = "";
        private Uri image;
        private boolean dark;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder session(TwitterSession session) {
            this.session = session;
            return this;
        }

        public Builder text(String text) {
            this.text = text == null ? "" : text;
            return this;
        }

        /** Empty tags are left out; the others are added as "#tag". */
        public Builder hashtags(String... hashtags) {
            StringBuilder tags = new StringBuilder();
            for (String tag : hashtags) {
                if (!TextUtils.isEmpty(tag)) {
                    tags.append(' ').append(tag.startsWith("#") ? tag : "#" + tag);
                }
            }
            this.hashtags = tags.toString();
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public Builder darkTheme() {
            this.dark = true;
            return this;
        }

        public Intent createIntent() {
            if (session == null) {
                throw new IllegalStateException("Must provide a TwitterSession");
            }
            Intent intent = new Intent(context, ComposerActivity.class)
                    .putExtra(EXTRA_USER_NAME, session.getUserName())
                    .putExtra(EXTRA_TEXT, text + hashtags)
                    .putExtra(EXTRA_DARK, dark);
            if (image != null) {
                intent.putExtra(EXTRA_IMAGE, image);
            }
            return intent;
        }
    }
}
