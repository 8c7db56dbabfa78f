package com.eldanex.commerce.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 敏感词库: the sensitive words changed since the time asked about, and the time of this list
 * (to ask with next time): {"timestamp":n,"words":["word"...]}.
 */
public class SensitiveLibResolve extends BaseBean {
    private static final long serialVersionUID = 1L;
    public long timestamp;
    public List<String> words = new ArrayList<String>();

    @Override
    public void parse(JSONObject contentJson) throws Exception {
        timestamp = getLong(contentJson, "timestamp");
        JSONArray array = getArray(contentJson, "words");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                words.add(array.getString(i));
            }
        }
    }
}
