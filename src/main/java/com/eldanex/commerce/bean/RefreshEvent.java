package com.eldanex.commerce.bean;

import com.eldanex.commerce.sdk.bean.HomeAnchor;

import java.util.List;

/**
 * A list page's anchors after a refresh, named by the page's id, so an open live pager started
 * from that page can follow the list.
 */
public class RefreshEvent {
    private String mPageName;
    private List<HomeAnchor> mDatalist;

    public RefreshEvent(String pageName, List<HomeAnchor> datalist) {
        mPageName = pageName;
        mDatalist = datalist;
    }

    public String getPageName() {
        return mPageName;
    }

    public List<HomeAnchor> getDatalist() {
        return mDatalist;
    }
}
