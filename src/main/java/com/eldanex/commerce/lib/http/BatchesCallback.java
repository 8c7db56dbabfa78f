/*
 * Receives a list of results from a refresh or from loading more, or a failure notice.
 */
package com.eldanex.commerce.lib.http;

import java.util.ArrayList;

public interface BatchesCallback<T> {

    void refreshResult(ArrayList<T> results);

    void getMoreResult(ArrayList<T> results);

    void requestFailed();
}
