package com.eldanex.commerce.bean;

/**
 * 往期回顾: one page of the past activities.
 */
public class ActHistory extends ActPage {
    private static final long serialVersionUID = 1L;
}
