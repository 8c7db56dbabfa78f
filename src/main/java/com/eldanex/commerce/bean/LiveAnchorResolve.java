package com.eldanex.commerce.bean;

import com.eldanex.commerce.http.HomeAnchorTest;

/**
 * 全部直播: one page of the live anchors of a category. It is the page-tagged anchor list that
 * HomeAnchorTest parses ({"list":[anchor...],"page":{"curpage","totalpage"}}), answered as its own
 * event class.
 */
public class LiveAnchorResolve extends HomeAnchorTest {
    private static final long serialVersionUID = 1L;

    public LiveAnchorResolve(int pageIndex, String requestTag) {
        super(pageIndex, requestTag);
    }
}
