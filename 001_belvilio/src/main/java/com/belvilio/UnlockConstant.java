/*
 * Constants the game passes into the SDK. Three enums each pair a login type or share scene with
 * the code that value() returns: login types use strings and share scenes use ints.
 */
package com.belvilio;

/**
 * SDK对外常量
 */
public class UnlockConstant {

    /**
     * 登录类型：1 账号，2 Facebook，3 Google，4 游客，5 Twitter，6 微信，7 Amazon
     */
    public enum LoginType {
        UNLOCK("1"), FACEBOOK("2"), GOOGLE("3"), GUEST("4"), TWITTER("5"), WECHAT("6"), AMAZON("7");

        /**
         * Login codes run from "1" to "7" in declaration order. Read them through value(), since
         * ordinal() starts at 0 and would be one lower for every constant.
         */
        private final String value;

        LoginType(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    /**
     * Facebook分享场景
     */
    public enum FBShareSceneType {
        FACEBOOK_POSTS(1), MESSENGER_FRIENDS(2);

        private final int value;

        FBShareSceneType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /**
     * 微信分享场景：会话、朋友圈、收藏
     */
    public enum WXShareSceneType {
        SESSION(0), TIMELINE(1), FAVORITE(2);

        private final int value;

        WXShareSceneType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }
}
