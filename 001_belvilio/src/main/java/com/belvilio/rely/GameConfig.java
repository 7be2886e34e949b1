/*
 * Holds one mutable static game type, which starts at 0.
 */
package com.belvilio.rely;

public class GameConfig {

    /**
     * 游戏类型：5 为H5游戏
     */
    public static int GAME_TYPE = 0;
}
