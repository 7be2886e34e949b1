/*
 * Wraps the Adjust SDK as a lazily built singleton. init reads the app token and a five-part app
 * secret from manifest metadata, and picks sandbox or production by whether a marker file exists
 * under SdkConstants.testDir. It then builds the AdjustConfig and registers game id, device id and
 * Android id as session callback parameters. onCreate later hands that stored config to Adjust, so
 * init must run first. sendEvent matches a token against the SdkConstants token fields, which
 * AdjustEventHelper may replace from a server response, only to name it in the log, then tracks
 * it. Each lifecycle, event and push-token method first passes a stack trace element to isClassRun
 * and skips its body when that returns false.
 */
package com.belvilio.sdk.thirdparty.adjust;

import android.content.Context;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.belvilio.sdk.base.ClassRunChecker;
import com.belvilio.sdk.config.SdkConstants;
import com.belvilio.sdk.config2.ManifestMeta;
import com.belvilio.sdk.util.DeviceId;
import com.belvilio.sdk.ui2.Logger;

import java.io.File;

/**
 * 1 init()
 * 2 onCreate()
 * 3 onPause()
 * 4 onResume()
 * 5 sendEvent()
 * 6 updatePushToken()
 */
public class AdjustApi extends ClassRunChecker {

    private static final String TAG = "AdjustApi";
    /**
     * Built on the first getInstance call and never reset.
     */
    private static AdjustApi instance;
    /**
     * Assigned only in init; until then onCreate passes null to Adjust.onCreate.
     */
    private AdjustConfig config;

    private AdjustApi() { }

    public static AdjustApi getInstance() {

        // Double-checked locking: the outer test avoids the lock once built, the inner one keeps
        // two threads that both saw null from building two instances.
        if (instance == null) {

            synchronized (AdjustApi.class) {

                if (instance == null) {

                    instance = new AdjustApi();
                }
            }
        }

        return instance;
    }

    @Override
    public void init(Context context) {

        // Called unconditionally, before the caller check, so it runs even when the rest of init
        // is skipped.
        super.init(context);

        // Only the trace element at index 2 is handed on; the override below supplies the class
        // names it is judged against.
        if(isClassRun(Thread.currentThread().getStackTrace()[2])){

            String apptoken = ManifestMeta.getAdjustAppToken(context);

            Logger.debug(TAG , "initAdjust appToken = " + apptoken);

            String appSecret = ManifestMeta.getAdjustAppSecret(context);

            Logger.debug(TAG , "initAdjust appSecret set = " + !TextUtils.isEmpty(appSecret));

            String environment;

            // Sandbox is chosen only by the existence of this file; without it init always uses
            // production.
            File testFile = new File(SdkConstants.testDir, "adjust99e67bbbbbce194eccae609158");
            if (testFile.exists()) {
                environment = AdjustConfig.ENVIRONMENT_SANDBOX;
            } else {
                environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
            }

            Logger.debug(TAG , "initAdjust environment = " + environment);

            // config is assigned before the secret is validated, so if a check below throws,
            // config stays set but has no app secret and no log level.
            config = new AdjustConfig(context, apptoken, environment);

            if (TextUtils.isEmpty(appSecret)){
                throw new IllegalArgumentException("UNLOCK_ADJUST_APPSECRET NULL OR EMPTY");
            }

            // String.split drops trailing empty parts, so "1-2-3-4-" gives four parts and throws
            // here, while "1-2-3-4-5" passes and sets the secret to 1, 2, 3, 4, 5.
            String[] secrets = appSecret.split("-");
            if (secrets.length != 5){
                throw new IllegalArgumentException("UNLOCK_ADJUST_APPSECRET NULL OR ERROR : " + secrets.length);
            }

            // Each part must be a plain decimal long; any other text makes Long.parseLong throw
            // NumberFormatException out of init.
            config.setAppSecret(
                    Long.parseLong(secrets[0]),
                    Long.parseLong(secrets[1]),
                    Long.parseLong(secrets[2]),
                    Long.parseLong(secrets[3]),
                    Long.parseLong(secrets[4])
            );
            config.setLogLevel(com.adjust.sdk.LogLevel.VERBOSE);

            String unlockGameId = ManifestMeta.getGameId(context);
            String unlockImei = DeviceId.getAdjustImei(context);
            String unlockAndroidid = DeviceId.getAndroidId(context);

            // These are static Adjust calls, made before onCreate passes config to Adjust.
            Adjust.addSessionCallbackParameter(AdjustSessionKeys.gameIdKey, unlockGameId);
            Adjust.addSessionCallbackParameter(AdjustSessionKeys.imeiKey, unlockImei);
            Adjust.addSessionCallbackParameter(AdjustSessionKeys.androidIdKey, unlockAndroidid);

            Logger.debug(TAG, "[ "
                    + AdjustSessionKeys.gameIdKey +" = " + unlockGameId
                    + " , " + AdjustSessionKeys.imeiKey +" = " + unlockImei
                    + " , "+ AdjustSessionKeys.androidIdKey +" = " + unlockAndroidid + " ]");
        }
    }

    @Override
    public boolean isClassRun(StackTraceElement element, String... classNames) {
        // The classNames argument is not forwarded; these two fixed names are always the ones
        // given to the parent check.
        return super.isClassRun(
                element,
                "com.adjust.sdk.AdjustReferrerReceiver",
                "com.android.installreferrer.commons.InstallReferrerCommons");
    }

    public void onCreate(){

        if(isClassRun(Thread.currentThread().getStackTrace()[2])){
            // Exceptions from Adjust are swallowed, and the debug line below is logged whether or
            // not the call succeeded.
            try{
                Adjust.onCreate(config);
            }catch (Exception ex){
            }
            Logger.debug(TAG , "Adjust.onCreate(config)");
        }
    }

    public void onPause() {

        if(isClassRun(Thread.currentThread().getStackTrace()[2])){
            try{
                Adjust.onPause();
            }catch (Exception ex){
            }
            Logger.debug(TAG, "Adjust.onPause()" );
        }
    }

    public void onResume() {

        if(isClassRun(Thread.currentThread().getStackTrace()[2])){
            try{
                Adjust.onResume();
            }catch (Exception e){
            }
            Logger.debug(TAG, "Adjust.onResume()");
        }
    }

    public void sendEvent(final String eventToken){

        if(isClassRun(Thread.currentThread().getStackTrace()[2])){

            // Delegates with an empty order id; the nested call repeats the caller check with its
            // own stack trace, taken one call deeper.
            if (!TextUtils.isEmpty(eventToken)) {
                sendEvent(eventToken, "");
            } else {
                Logger.error(TAG, "Adjust.sendEvent(eventToken) —> Empty : " + eventToken);
            }
        }
    }

    public void sendEvent(final String eventToken, final String orderId) {

        if(isClassRun(Thread.currentThread().getStackTrace()[2])){

            if (TextUtils.isEmpty(eventToken)){
                Logger.error(TAG, "Adjust.sendEvent(eventToken, orderId) —> Empty : " + eventToken + " orderId:" + orderId);
                return;
            }

            // The event gets the trimmed token, while the name lookup below compares the token as
            // given.
            final AdjustEvent adjustEvent = new AdjustEvent(eventToken.trim());
            // eventName only feeds the log lines; it is not attached to the event.
            String eventName = "UnknownEvent";

            // Branches are tested in order, so if two SdkConstants fields hold the same token the
            // earlier name wins.
            if (SdkConstants.registerGameAccountToken.equals(eventToken)) {
                eventName = "RegisterGameAccount";

            } else if (SdkConstants.completeNewbieTaskToken.equals(eventToken)) {
                eventName = "CompleteNewbieTask";

            } else if (SdkConstants.loginAfter7DaysToken.equals(eventToken)) {
                eventName = "LoginAfter7DaysFromActivation";

            } else if (SdkConstants.loginTwiceWithin5DaysToken.equals(eventToken)) {
                eventName = "LoginTwiceWithin5DaysFromActivation";

            } else if (SdkConstants.fiveLoginsInDayToken.equals(eventToken)) {
                eventName = "FiveLoginsInDay";

            } else if (SdkConstants.onlineOver90MinutesInDayToken.equals(eventToken)){
                eventName = "OnlineOver90MinutesInDay";

            } else if (SdkConstants.completeAllDailyTaskToken.equals(eventToken)){
                eventName = "CompleteAllDailyTask";

            } else if (SdkConstants.joinGameGuildToken.equals(eventToken)){
                eventName = "JoinGameGuild";

            } else if (SdkConstants.accumulatedThreePaymentsToken.equals(eventToken)){
                eventName = "AccumulatedThreeTimesSuccessfulPayment";

            } else if (SdkConstants.accumulatedTenPaymentsToken.equals(eventToken)){
                eventName = "AccumulatedTenTimesSuccessfulPayment";

            } else if (SdkConstants.successfulPaymentToken.equals(eventToken)){
                // Only this token needs an order id: with one, setOrderId is applied, and with an
                // empty one the method returns without tracking. For example,
                // sendEvent(successfulPaymentToken) through the one-argument overload passes ""
                // and is never tracked.
                eventName = "NumberOfSuccessfulPayment";
                if (!TextUtils.isEmpty(orderId)) {
                    adjustEvent.setOrderId(orderId);
                    Logger.debug(TAG, "Adjust.sendEvent(eventToken, orderId) Success —> " + eventToken + " (" + eventName + ") orderId：" + orderId);
                } else {
                    Logger.error(TAG, "Adjust.sendEvent(eventToken, orderId) Fail —> " + eventToken + " (" + eventName + ") orderId：" + orderId);
                    return;
                }
            }

            Logger.debug(TAG, "Adjust.sendEvent(eventToken) —> " + eventToken + " (" + eventName + ")");

            // Reached for unmatched tokens too; they are tracked, and UnknownEvent appears only in
            // the log.
            Adjust.trackEvent(adjustEvent);

        }
    }


    public void updatePushToken(final String pushToken) {

        if(isClassRun(Thread.currentThread().getStackTrace()[2])){

            if (TextUtils.isEmpty(pushToken)){
                Logger.error(TAG, "Adjust.updatePushToken(pushToken) —> Empty : " + pushToken);
                return;
            }
            Logger.debug(TAG, "Adjust.updatePushToken(pushToken) —> " + pushToken);
            // superContext is inherited from ClassRunChecker; when it is non-null the overload
            // taking a context is used, otherwise the one without.
            if (superContext != null){
                Adjust.setPushToken(pushToken, superContext);
            }else{
                Adjust.setPushToken(pushToken);
            }
        }
    }

    /**
     * Keys under which init registers the three session callback parameters.
     */
    private interface AdjustSessionKeys{

        String gameIdKey = "unlock_game_id";
        String imeiKey = "unlock_imei";
        String androidIdKey = "unlock_androidid";
    }
}
