package com.eldanex.commerce.bean;

/**
 * 当前活动: one page of the running activities.
 */
public class ActCurrent extends ActPage {
    private static final long serialVersionUID = 1L;
}
