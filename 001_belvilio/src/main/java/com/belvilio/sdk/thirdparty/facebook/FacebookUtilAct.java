/*
 * Drives one Facebook operation per launch of the activity it wraps. onCreate reads an integer
 * "op" and a "data" Bundle from the activity's intent, creates a CallbackManager, and hands the
 * bundle's values to the matching handler. That handler registers its listener on the manager and
 * opens a Facebook dialog or login. Results come back through onActivityResult, which forwards
 * them to the CallbackManager, so the handler's listener can report to the SDK callback held in
 * CallbackRegistry and finish the activity. The CallbackManager must exist before any handler
 * starts, because each handler registers against it. The remaining lifecycle and input callbacks
 * do nothing.
 */
package com.belvilio.sdk.thirdparty.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;

import com.facebook.CallbackManager;
import com.belvilio.sdk.Unlock;
import com.belvilio.sdk.base.BaseActivity;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.thirdparty.facebook.handler.AppInviteHandler;
import com.belvilio.sdk.thirdparty.facebook.handler.LikePageHandler;
import com.belvilio.sdk.thirdparty.facebook.handler.LoginHandler;
import com.belvilio.sdk.thirdparty.facebook.handler.ShareLinkHandler;
import com.belvilio.sdk.thirdparty.facebook.handler.SharePhotoHandler;
import com.belvilio.sdk.thirdparty.facebook.model.ShareResult;
import com.belvilio.sdk.thirdparty.facebook.registry.CallbackRegistry;
import com.belvilio.sdk.ui2.Logger;

/**
 * @brief    facebook 管理类
 */
public class FacebookUtilAct extends BaseActivity {

    private static final String TAG = FacebookUtilAct.class.getSimpleName();

    /**
     * Created in onCreate only after the intent passes hasRequiredExtras. It stays null when
     * onCreate finishes the activity early.
     */
    private CallbackManager callbackManager;

    public FacebookUtilAct(Activity host) {
        super(host);
    }

    private void initCallbackManager() {
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Passes the bitmap chosen in dispatchOperation and the bundle's "photo_content_url" value to
     * a new SharePhotoHandler, then starts it.
     */
    private void sharePhoto(Bitmap bitmap, Bundle data) {
        Logger.debug(TAG, "doFbSharePhoto() called Bitmap");
        String photoContentUrl = data.getString("photo_content_url");
        new SharePhotoHandler(this, bitmap, photoContentUrl).start();
    }

    /**
     * Passes the "login_permissions" array and the "with_publish" flag to LoginHandler;
     * Bundle.getBoolean gives false when the flag is absent. The flag chooses between publish and
     * read login.
     */
    private void login(Bundle data) {
        Logger.debug(TAG, "doFbLogin() called");
        String[] permissions = data.getStringArray("login_permissions");
        boolean publish = data.getBoolean("with_publish");
        new LoginHandler(this, permissions, publish).start();
    }

    /**
     * Both extras must be present for dispatch. A null intent or a missing key sends onCreate down
     * its finish path instead.
     */
    private boolean hasRequiredExtras(Intent intent) {
        return intent != null && intent.hasExtra("op") && intent.hasExtra("data");
    }

    /**
     * Routes on the "op" extra. A value outside 0 to 4, including the -1 default for a missing
     * value, matches no case and starts no handler.
     */
    private void dispatchOperation(Intent intent) {
        int op = intent.getIntExtra("op", -1);
        Bundle data = intent.getBundleExtra("data");
        // 0 login, 1 share link, 2 share photo, 3 app invite, 4 like page
        switch (op) {
            case 0:
                login(data);
                break;

            case 1:
                shareLink(data);
                break;

            case 2:
                // Photo sharing needs the bitmap stored on FacebookApi. Without it, the share
                // callback gets FACEBOOK_PHOTO_NULL, its registry entry is cleared and the
                // activity finishes, the same cleanup the handlers do when they complete.
                if (FacebookApi.getInstance().ShareBitmap != null) {
                    sharePhoto(FacebookApi.getInstance().ShareBitmap, data);
                } else {
                    Unlock.SdkCallback<ShareResult> callback = CallbackRegistry.getInstance().getShareCallback();
                    if (callback != null) {
                        callback.onError(ErrorCodes.FACEBOOK_PHOTO_NULL);
                    }
                    CallbackRegistry.getInstance().removeShareCallback();
                    UnlockGameActivity.finish();
                }
                break;

            case 3:
                inviteFriends(data);
                break;

            case 4:
                likePage(data);
                break;
        }
    }

    /**
     * Reads the link URL and the optional title, image URL and description. ShareLinkHandler sets
     * each optional field only when it is non-empty.
     */
    private void shareLink(Bundle data) {
        Logger.debug(TAG, "doFbShareLinkContent() called");
        String contentUrl = data.getString("link_content_url");
        String contentTitle = data.getString("link_content_title");
        String imageUrl = data.getString("link_image_url");
        String contentDescription = data.getString("link_content_description");
        new ShareLinkHandler(this, contentUrl, contentTitle, imageUrl, contentDescription).start();
    }

    /**
     * Reads the app link, preview image, promotion text and promotion code from the bundle, using
     * the keys exactly as spelled here, and starts an AppInviteHandler.
     */
    private void inviteFriends(Bundle data) {
        Logger.debug(TAG, "doFbAppInvite() called");
        String applinkUrl = data.getString("inivte_link_url");
        String previewImageUrl = data.getString("invite_img_url");
        String promotionText = data.getString("invite_promotion_text");
        String promotionCode = data.getString("invite_promotion_code");
        new AppInviteHandler(this, applinkUrl, previewImageUrl, promotionText, promotionCode).start();
    }

    /**
     * The "like_page_url" value becomes the object id of a page-type like.
     */
    private void likePage(Bundle data) {
        Logger.debug(TAG, "doFbLikePage() called");
        String objectId = data.getString("like_page_url");
        new LikePageHandler(this, objectId).start();
    }

    /**
     * Platform theme that is translucent, fullscreen and without a title bar.
     */
    public static int getThemeResId() {
        return android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * The intent check runs first, so nothing is created for an incomplete launch. The
     * CallbackManager is built before dispatch because each handler's start registers on it
     * immediately.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = UnlockGameActivity.getIntent();
        if (!hasRequiredExtras(intent)) {
            UnlockGameActivity.finish();
            return;
        }
        initCallbackManager();
        dispatchOperation(intent);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Hands every activity result to the CallbackManager, which delivers it to the
     * FacebookCallback that the running handler registered.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * Returning false leaves key presses unconsumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
