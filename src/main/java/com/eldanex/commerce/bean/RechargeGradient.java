package com.eldanex.commerce.bean;

/**
 * A recharge tier: the price in yuan and the coins it buys; isSelected marks the tier chosen.
 */
public class RechargeGradient {
    public int money;
    public int coin;
    public boolean isSelected;

    public RechargeGradient(int money, int coin) {
        this.money = money;
        this.coin = coin;
    }
}
