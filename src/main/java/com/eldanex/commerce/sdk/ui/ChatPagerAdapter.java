package com.eldanex.commerce.sdk.ui;

import android.view.ViewGroup;

import com.eldanex.commerce.adapter.HomePagerAdapter;

import java.util.List;

/**
 * Pages of the private-chat list (followed users, others): one ready-made view per page.
 */
public class ChatPagerAdapter extends HomePagerAdapter {

    public ChatPagerAdapter(List<? extends ViewGroup> pages) {
        super(pages);
    }
}
