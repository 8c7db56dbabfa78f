package com.eldanex.commerce.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of search results for the keyword query; pages count from 0: {"list":[user...],"curpage":n,"totalpage":m}.
 */
public class SearchResultResole extends BaseBean {
    private static final long serialVersionUID = 1L;
    /** getCode() of a search that got no answer at all. */
    public static final int CODE_NET_ERROR = 2;
    public String query;
    public int curPage;
    public int totalPage;
    public ArrayList<SearchResult> searchResults = new ArrayList<SearchResult>();

    public SearchResultResole(String query) {
        this.query = query;
    }

    /** Why the search failed: {@link #CODE_NET_ERROR} when the server could not be reached, else the server's state. */
    public int getCode() {
        return getErrorCodeID() == ERROR_NETWORK ? CODE_NET_ERROR : getErrorCodeID();
    }

    @Override
    public void parse(JSONObject contentJson) throws Exception {
        curPage = getInt(contentJson, "curpage");
        totalPage = getInt(contentJson, "totalpage");
        JSONArray array = getArray(contentJson, "list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                searchResults.add(new SearchResult(array.getJSONObject(i)));
            }
        }
    }
}
