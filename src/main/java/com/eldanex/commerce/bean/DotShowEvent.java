package com.eldanex.commerce.bean;

/**
 * Asks the "mine" tab to show its red dots: a coin dot and a gift (package) dot, after coins or
 * gifts were received.
 */
public class DotShowEvent {
    public boolean showCoinDot;
    public boolean showGiftDot;

    public DotShowEvent(boolean showCoinDot, boolean showGiftDot) {
        this.showCoinDot = showCoinDot;
        this.showGiftDot = showGiftDot;
    }

    @Override
    public String toString() {
        return "DotShowEvent{showCoinDot=" + showCoinDot + ", showGiftDot=" + showGiftDot + "}";
    }
}
