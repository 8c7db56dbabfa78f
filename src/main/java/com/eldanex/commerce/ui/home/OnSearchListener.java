package com.eldanex.commerce.ui.home;

/**
 * Asks the search screen to search for a key. saveHistory is false when the key comes from the
 * history itself.
 */
public interface OnSearchListener {

    void onSearch(String key, boolean saveHistory);
}
