package com.eldanex.commerce.sdk.ui.sgift;

/**
 * What a gift toast shows: who sent how many (with their unit) to whom.
 */
public class GiftAnim {
    public String sender;
    public String receiver;
    public int num;
    public String unit;
}
