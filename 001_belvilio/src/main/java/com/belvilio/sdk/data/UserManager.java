/*
 * Keeps the logged-in user's id, session token, login type and account id in one lazily created
 * shared instance. Requests such as SendCodeRequest read the id and token from it when they build
 * their parameters, and clear resets all four to null.
 */
package com.belvilio.sdk.data;

/**
 * 当前登录的用户
 */
public class UserManager {

    private static UserManager instance;

    private String userId;
    private String token;
    private String loginType;
    private String accountId;

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * @return the token of the current login
     */
    public String getSessionToken() {
        return token;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * @return the account name shown to the player
     */
    public String getNickname() {
        // Returns the account id; there is no separate nickname field.
        return accountId;
    }

    public void clear() {
        userId = null;
        token = null;
        loginType = null;
        accountId = null;
    }
}
