/*
 * Decides when gameplay and payment milestones go to Adjust and sends them through AdjustApi. init
 * opens a local store of login and online-time records. It also fetches settings on a background
 * thread, and a valid response overwrites the event token fields in SdkConstants; reports made
 * before that finishes use whatever tokens those fields already held. Some reports send
 * unconditionally, while others first check counts or durations from the store, or an activation
 * time kept in preferences. Store-based checks are skipped until init sets the store;
 * reportRegisterGameAccount still sends then but records no login.
 */
package com.belvilio.sdk.thirdparty.adjust;

import android.content.Context;

import com.belvilio.sdk.config.SdkConstants;
import com.belvilio.sdk.data.UserManager;
import com.belvilio.sdk.data.request.ConfigRequests.AchievementResponse;
import com.belvilio.sdk.data.request.ConfigRequests.SettingsRequest;
import com.belvilio.sdk.storage.UserInfoDbHelper;
import com.belvilio.sdk.util.HttpUtils;
import com.belvilio.sdk.util.PrefsUtils;
import com.belvilio.sdk.ui2.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AdjustEventHelper{

    public static final String TAG = "AdjustEventHelper";

    /**
     * Null until init, which replaces it on every call.
     */
    private static UserInfoDbHelper eventStore;

    public static void reportAccumulatedTenTimesSuccessfulPayment(){

        Logger.debug(TAG, "AdjustEventHelper.AccumulatedTenTimesSuccessfulPayment() ");
        AdjustApi.getInstance().sendEvent(SdkConstants.accumulatedTenPaymentsToken);
    }

    public static void init(final Context context){

        // Set before the thread starts, so store-based reports work even if the settings request
        // fails.
        eventStore = new UserInfoDbHelper(context);

        Logger.debug(TAG, "AdjustEventHelper.getEventToken() start do");
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The request and the token updates run on this new thread, not the caller's.
                String data = HttpUtils.request(new SettingsRequest(context));

                AchievementResponse achievementResponse = new AchievementResponse(data);

                // On an invalid response the tokens keep their current values and are only logged.
                if (achievementResponse.isValid()){
                    // All eleven token fields are replaced from the same response;
                    // AdjustApi.sendEvent matches tokens against these same fields.
                    SdkConstants.registerGameAccountToken        = achievementResponse.getRegisterGameAccount();
                    SdkConstants.completeNewbieTaskToken         = achievementResponse.getCompleteNewbieTask();
                    SdkConstants.loginAfter7DaysToken            = achievementResponse.getLoginAfter7Days();
                    SdkConstants.loginTwiceWithin5DaysToken      = achievementResponse.getLoginTwiceWithin5Days();
                    SdkConstants.fiveLoginsInDayToken            = achievementResponse.getFiveLoginsInDay();
                    SdkConstants.onlineOver90MinutesInDayToken   = achievementResponse.getOnlineOver90MinutesInDay();
                    SdkConstants.successfulPaymentToken          = achievementResponse.getSuccessfulPaymentCount();
                    SdkConstants.completeAllDailyTaskToken       = achievementResponse.getCompleteAllDailyTask();
                    SdkConstants.joinGameGuildToken              = achievementResponse.getJoinGameGuild();
                    SdkConstants.accumulatedThreePaymentsToken   = achievementResponse.getAccumulatedThreePayments();
                    SdkConstants.accumulatedTenPaymentsToken     = achievementResponse.getAccumulatedTenPayments();
                }else{
                    Logger.info(TAG, "AdjustEventToken -> "
                            + "RegisterGameAccount:" + SdkConstants.registerGameAccountToken
                            + " CompleteNewbieTask:" + SdkConstants.completeNewbieTaskToken
                            + " LoginAfter7DaysFromActivation:" + SdkConstants.loginAfter7DaysToken
                            + " LoginTwiceWithin5DaysFromActivation:" + SdkConstants.loginTwiceWithin5DaysToken
                            + " FiveLoginsInDay:" + SdkConstants.fiveLoginsInDayToken
                            + " OnlineOver90MinutesInDay:" + SdkConstants.onlineOver90MinutesInDayToken
                            + " NumberOfSuccessfulPayment:" + SdkConstants.successfulPaymentToken
                            + " CompleteAllDailyTask:" + SdkConstants.completeAllDailyTaskToken
                            + " JoinGameGuild:" + SdkConstants.joinGameGuildToken
                            + " AccumulatedThreeTimesSuccessfulPayment:" + SdkConstants.accumulatedThreePaymentsToken
                            + " AccumulatedTenTimesSuccessfulPayment:" + SdkConstants.accumulatedTenPaymentsToken);
                }
            }
        }).start();
    }

    public static void reportNumberOfSuccessfulPayment(String orderId) {

        Logger.debug(TAG, "AdjustEventHelper.reportNumberOfSuccessfulPayment() ");
        AdjustApi.getInstance().sendEvent(SdkConstants.successfulPaymentToken, orderId);
    }

    public static void reportOnlineOver90MinutesInDay(boolean isStart) {

        Logger.debug(TAG, "AdjustEventHelper.reportOnlineOver90MinutesInDay() isStart = " + isStart);

        if (eventStore != null){

            String userId = UserManager.getInstance().getUserId();

            // A start inserts a row stamped now with a 0 second value; any other call only
            // refreshes the stored time for this user.
            if (isStart){
                eventStore.insertUpdateTime(userId, new Date().getTime(), 0L);

            }else {
                eventStore.refreshUpdateTime(userId, new Date().getTime());
            }

            // The window runs from local midnight today up to now.
            long onlineTime = eventStore.getOnlineTimeDuringPeriod(userId, getTodayStartMillis(), new Date().getTime());

            Logger.debug(TAG, "AdjustEventHelpersqlOnlineTimeWithOneDay : " + onlineTime);

            // 90 * 60 * 1000 = 5,400,000 ms. Nothing here records that the event was sent, so
            // every call made at or past that total sends it again.
            if (onlineTime >= 90 * 60 * 1000L){

                AdjustApi.getInstance().sendEvent(SdkConstants.onlineOver90MinutesInDayToken);
            }
        }

    }

    public static void reportAccumulatedThreeTimesSuccessfulPayment(){

        Logger.debug(TAG, "AdjustEventHelper.AccumulatedThreeTimesSuccessfulPayment() ");
        AdjustApi.getInstance().sendEvent(SdkConstants.accumulatedThreePaymentsToken);

    }

    public static void reportRegisterGameAccount(){

        Logger.debug(TAG, "AdjustEventHelper.reportRegisterGameAccount() ");

        if (eventStore != null){
            // In this class login rows are inserted only here, and they are what the five-logins
            // and twice-within-5-days checks count. The insert is skipped before init, but the
            // event is still sent.
            eventStore.insertUserLogin(UserManager.getInstance().getUserId(), new Date().getTime());
        }

        AdjustApi.getInstance().sendEvent(SdkConstants.registerGameAccountToken);
    }

    public static void reportCompleteNewbieTask(){

        Logger.debug(TAG, "AdjustEventHelper.reportCompleteNewbieTask() ");
        AdjustApi.getInstance().sendEvent(SdkConstants.completeNewbieTaskToken);
    }

    public static void reportCompleteAllDailyTask(){

        Logger.debug(TAG, "AdjustEventHelper.reportCompleteAllDailyTask() ");
        AdjustApi.getInstance().sendEvent(SdkConstants.completeAllDailyTaskToken);
    }

    public static void reportJoinGameGuild(){

        Logger.debug(TAG, "AdjustEventHelper.reportJoinGameGuild() ");
        AdjustApi.getInstance().sendEvent(SdkConstants.joinGameGuildToken);
    }

    public static void reportLoginAfter7DaysFromActivation(){

        Logger.debug(TAG, "AdjustEventHelper.reportLoginAfter7DaysFromActivation() ");

        // 1000*60*60*24*7 = 604,800,000 ms, which fits in int before being added to the long. The
        // first call to getActiveDayTime stores the current time, so the check is false until
        // seven days after that.
        if (new Date().getTime() >= getActiveDayTime() + (1000 * 60 * 60 * 24 * 7)){

            AdjustApi.getInstance().sendEvent(SdkConstants.loginAfter7DaysToken);
        }
    }

    public static void reportLoginTwiceWithin5DaysFromActivation(){

        Logger.debug(TAG, "AdjustEventHelper.reportLoginTwiceWithin5DaysFromActivation() ");

        if (eventStore != null){

            // The window is activation time to activation + 432,000,000 ms (five days); the
            // trailing L makes that product long. getActiveDayTime is called twice and may write
            // the preference on the first call.
            int sqlLoginNumberWithin5DaysFromActivation = eventStore.getLoginNumberDuringPeriod(UserManager.getInstance().getUserId(), getActiveDayTime(), getActiveDayTime() + 1000 * 60 * 60 * 24 * 5L);

            Logger.debug(TAG, "sqlLoginNumberWithin5DaysFromActivation : "+ sqlLoginNumberWithin5DaysFromActivation);

            if (sqlLoginNumberWithin5DaysFromActivation >= 2){

                AdjustApi.getInstance().sendEvent(SdkConstants.loginTwiceWithin5DaysToken);
            }
        }
    }

    public static void reportFiveLoginsInDay(){

        Logger.debug(TAG, "AdjustEventHelper.reportFiveLoginsInDay() ");

        if (eventStore != null){

            // Counts login rows from local midnight today up to now.
            int sqlLoginNumberWithOneDay = eventStore.getLoginNumberDuringPeriod(UserManager.getInstance().getUserId(), getTodayStartMillis(), new Date().getTime());
            Logger.debug(TAG, "sqlLoginNumberWithOneDay : "+ sqlLoginNumberWithOneDay);
            if (sqlLoginNumberWithOneDay >= 5){

                AdjustApi.getInstance().sendEvent(SdkConstants.fiveLoginsInDayToken);
            }
        }
    }

    public static long getTodayStartMillis(){

        // Formatting as yyyy-MM-dd and parsing back drops the time of day, giving local midnight
        // in the default time zone; e.g. 15:42:10 on a day becomes 00:00:00.000 of that day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String todayString = format.format(new Date());
        long todayMillis = 0;
        try {
            Date date = format.parse(todayString);
            todayMillis = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // 0 marks a failed parse; the Calendar path then zeroes hour, minute, second and
        // millisecond of the current time instead.
        if (todayMillis == 0){

            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.MILLISECOND, 0);
            todayMillis = cal.getTime().getTime();
        }

        return todayMillis;
    }

    private static long getActiveDayTime(){

        // ActiveTime holds the activation time in epoch milliseconds.
        boolean hasKey = PrefsUtils.hasKey(null, "ActiveTime");

        long activeDayTime = PrefsUtils.getLong(null, "ActiveTime",0L);

        Logger.debug(TAG, "contains :"+hasKey + " activeDayTime -> "+activeDayTime);

        // A missing key or a stored 0 both count as unset, so the current time is stored and
        // returned, and later calls read it back instead of using now.
        if (!hasKey || activeDayTime == 0){
            activeDayTime = new Date().getTime();

            PrefsUtils.putLong(null, "ActiveTime", activeDayTime);
        }

        Logger.debug(TAG, "getActiveDayTime -> "+activeDayTime);

        return activeDayTime;
    }
}
