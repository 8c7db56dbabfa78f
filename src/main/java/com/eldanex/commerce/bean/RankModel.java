package com.eldanex.commerce.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The head images at the top of a weekly rank, best first; type "anchor" (beans received) or
 * "user" (coins spent) says which rank was asked for.
 */
public class RankModel extends BaseBean {
    private static final long serialVersionUID = 1L;
    private String mType;
    private List<String> mIconList = new ArrayList<String>();

    public RankModel(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }

    public List<String> getIconList() {
        return mIconList;
    }

    @Override
    public void parse(JSONObject contentJson) throws Exception {
        JSONArray array = getArray(contentJson, "list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                mIconList.add(getString(array.getJSONObject(i), "imgurl"));
            }
        }
    }
}
