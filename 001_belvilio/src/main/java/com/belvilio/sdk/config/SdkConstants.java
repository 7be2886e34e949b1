/*
 * Gathers SDK-wide settings as static fields: separators, file names, timeouts, login switches,
 * event tokens and storage paths. Most fields are not final, so other code can change them at run
 * time, while the final ones stay fixed. Paths, the key and the version are computed once when the
 * class is first loaded, each from fields declared above it. Changing a base value later therefore
 * does not update the values derived from it.
 */
package com.belvilio.sdk.config;

import android.os.Environment;

import com.belvilio.UnlockSDK;
import com.belvilio.sdk.util.DigestUtils;

import java.io.File;

public class SdkConstants {
    public static String applicationClassName = "com.belvilio.UnlockApplication";

    public static String extraDir;

    /**
     * The regex form escapes each pipe, because an unescaped | means alternation and splitting on
     * "||" as a pattern would break between every character.
     */
    public static final String delimiter = "||";

    public static final String delimiterRegex = "\\|\\|";

    public static final String exitDialogImageName = "exitgamedialog_image.jpg";

    public static final String errorPageZhName = "error_zh.html";

    public static final String errorPageEnName = "error_en.html";

    public static final String androidPlatform = "android";

    /**
     * 30000 ms, that is 30 seconds.
     */
    public static final int timeoutMillis = 30000;

    // milliseconds
    public static final long sessionTimeoutMillis = 15 * 60 * 1000;

    // 4 weeks, in seconds
    public static final long monthSeconds = 28 * 24 * 60 * 60;

    /**
     * Copied once when this class initializes; overwriting sdkVersion later leaves the source
     * constant unchanged.
     */
    public static int sdkVersion = UnlockSDK.SDK_VERSION_PACKAGE;

    public static boolean debugMode = false;

    public static final String debugModeMessage = "当前为调测模式，请在正式上线前进行调整~";

    /**
     * Read from the platform at class load. With external storage at /storage/emulated/0 this
     * gives /storage/emulated/0/Android/, and testDir and gameDir rely on that trailing separator
     * when appending names.
     */
    public static String externalRootDir = Environment.getExternalStorageDirectory().getAbsolutePath() +
            File.separator + "Android" + File.separator;

    public static String testDir = externalRootDir + "test" + File.separator;

    /**
     * Computed once at class load by DigestUtils.md5String from a fixed text; reassigning it later
     * changes only this field.
     */
    public static String aesKey = DigestUtils.md5String("sneek_game_sdk");

    public static String gameDir = externalRootDir + "SneekGame" +
            File.separator;

    public static String gamePackage = "com.sneekgame.sdk";

    /**
     * Root, then the game folder, then gamePackage used as a folder name; changing gamePackage
     * after load leaves this path as it was.
     */
    public static String sdkDir = gameDir + gamePackage + File.separator;

    public static String guestOpenIdKey = "sdk_guest_openid";

    public static String accountInfoKey = "sdk_accountinfo";

    public static String googleOrderKey = "sdk_googleorder";

    public static String logKey = "sdk_log";

    public static String developerStoreUrl = "https://play.google.com/store/apps/dev?id=0000000000000000000";

    public static String assetBrowserActivity = "com.android.vending.AssetBrowserActivity";

    /**
     * Per-provider login switches: three start enabled and three disabled, and since none are
     * final they can be flipped at run time.
     */
    public static boolean facebookLoginEnabled = true;

    public static boolean googleLoginEnabled = true;

    public static boolean twitterLoginEnabled = false;

    public static boolean guestLoginEnabled = true;

    public static boolean wechatLoginEnabled = false;

    public static boolean amazonLoginEnabled = false;

    public static String registerGameAccountToken = "";

    public static String completeNewbieTaskToken = "";

    public static String loginAfter7DaysToken = "";

    public static String loginTwiceWithin5DaysToken = "";

    public static String fiveLoginsInDayToken = "";

    public static String onlineOver90MinutesInDayToken = "";

    public static String successfulPaymentToken = "";

    public static String completeAllDailyTaskToken = "";

    public static String joinGameGuildToken = "";

    public static String accumulatedThreePaymentsToken = "";

    public static String accumulatedTenPaymentsToken = "";

    public static String TRANSLATE_API_URL = "";

    public static String TRANSLATE_SUBSCRIPTION_KEY = "";

    public static String jumpLink = "";

}
