/*
 * Collects the names used to store SDK settings and progress: one config file name plus keys for
 * first-run and login flags, guest data, last-login details, activation time, counters and task
 * state. The two entries named as prefixes end in a colon or underscore, ready for a suffix to be
 * joined on to form per-item keys.
 */
package com.belvilio.sdk.config;

/**
 * Interface fields are implicitly public, static and final, so any class can read these constants
 * without implementing the interface.
 */
public interface PrefKeys {

    String configFileName = "UnlockConfig";

    // 是否首次执行游戏
    String firstGameKey = "FirstGame";

    // 是否首次登陆
    String firstLoginKey = "FirstLogin";

    // 登录是否已经成功
    String loginSuccessFlagKey = "LoginSuccessFlag";

    // 自动登录是否已经完成
    String autoLoginCompleteKey = "AutoLoginComplete";

    // 游客ID
    String guestUserIdKey = "GuestUserId";

    // 游客API接口地址
    String guestApiUrlKey = "GuestApiUrl";

    // 上次登录的账号
    String lastLoginAccountKey = "LastLoginAccount";

    // 上次登录的密码
    String lastLoginPasswordKey = "LastLoginPassword";

    // 上次登录的时间
    String lastLoginTimeKey = "LastLoginTime";

    // 上次登录的昵称
    String lastLoginNicknameKey = "LastLoginNickname";

    // 订单号前缀
    String tradeSnKeyPrefix = "Unlock_Trade_Sn:";

    // 激活时间
    String activeTimeKey = "ActiveTime";

    // 激活五天内登录两次的数量
    String loginCountKeyPrefix = "LoginNum_LoginTwiceWithin5DaysFromActivation_";

    // 支付成功的数量
    String successfulPaymentCountKey = "Successful_Payment_Number";

    // 转移任务是否已完成
    String shiftTaskCompleteKey = "Shift_Task_Complete";

    // 反馈问题的时间
    String feedbackProblemTimeKey = "Feedback_Problem_Time";

    String lastLoginUserIdKey = "LastLoginUserId";
}
