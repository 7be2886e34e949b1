/*
 * Carries one order from the game to the SDK server as plain public fields. OrderRequest sends
 * each non-empty string, and PaymentController fills orderId after pay.order succeeds.
 */
package com.belvilio.sdk.data;

/**
 * 游戏下单信息：游戏填写商品、角色与区服，orderId由SDK服务器下单后填入
 */
public class OrderInfo {
    /**
     * SDK服务器的订单号（cno），下单成功后填入，即Google购买的developer payload
     */
    public String orderId;

    public String userId;
    public String money;
    public String moneyType;
    public String gameName;

    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;
    public String roleLevel;

    public String goodsId;
    public String goodsName;
    public String goodsDesc;
    /**
     * 应用商店（Google Play / Amazon）中的商品id
     */
    public String thirdGoodsId;
    public String thirdGoodsName;

    /**
     * 游戏自己的交易号
     */
    public String cpTradeSn;
    public String extData;
    /**
     * Always sent, as "1" when true and "0" when false.
     */
    public boolean isGameCurrency;
}
