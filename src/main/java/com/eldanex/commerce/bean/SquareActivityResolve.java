package com.eldanex.commerce.bean;

/**
 * 活动广场: the activities shown on the discover tab.
 */
public class SquareActivityResolve extends ActPage {
    private static final long serialVersionUID = 1L;
}
