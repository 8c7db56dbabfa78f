package com.eldanex.commerce.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 贡献榜: the users who gave an anchor most, best first. The statistics server answers as JSONP,
 * callbackName({...the usual reply...}), so the wrapper is taken off before the reply is read.
 */
public class ContributionRank extends BaseBean {
    private static final long serialVersionUID = 1L;
    public ArrayList<RankBean> list = new ArrayList<RankBean>();

    public static class RankBean {
        public String headImgSmall;
    }

    @Override
    public void parseResult(String result) {
        int start = result == null ? -1 : result.indexOf('(');
        int end = result == null ? -1 : result.lastIndexOf(')');
        super.parseResult(start >= 0 && end > start ? result.substring(start + 1, end) : result);
    }

    @Override
    public void parse(JSONObject contentJson) throws Exception {
        JSONArray array = getArray(contentJson, "list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                RankBean bean = new RankBean();
                bean.headImgSmall = getString(item, "imgurl_min");
                list.add(bean);
            }
        }
    }
}
