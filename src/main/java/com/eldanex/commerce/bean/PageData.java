package com.eldanex.commerce.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

/**
 * A reply that is one page of a list. It carries the page it was asked for and the tag of the
 * request that asked, so a screen can tell its own replies from those of another screen.
 */
public class PageData extends BaseBean {
    private static final long serialVersionUID = 1L;
    public int pageIndex;
    public String requestTag;

    public PageData(int pageIndex, String requestTag) {
        this.pageIndex = pageIndex;
        this.requestTag = requestTag;
    }
}
