/*
 * Parses a home-page anchor response. Each object in the "list" array becomes a HomeAnchor, and
 * the "page" object supplies the current and total page. From the "banner" array, only entries
 * whose isShow is true go into liveActList. The nested subclasses add nothing and serve as
 * distinct types for the new, hot, home and follow lists.
 */
package com.eldanex.commerce.http;

import com.eldanex.commerce.bean.LiveAct;
import com.eldanex.commerce.lib.bean.BaseBean;
import com.eldanex.commerce.lib.utils.ProtocolParser;
import com.eldanex.commerce.sdk.bean.HomeAnchor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页主播解析类
 *
 */
public class HomeAnchorResolve extends BaseBean {
	public int page;
	public int totalPage;
	public int type = 0;
	/**
	 * Items are appended on each parse call, so parsing twice into the same instance keeps the
	 * earlier items.
	 */
	public List<HomeAnchor> list = new ArrayList<HomeAnchor>();

	public List<LiveAct> liveActList = new ArrayList<LiveAct>();// 轮播图列表

	public static class New extends HomeAnchorResolve {
	}

	public static class Hot extends HomeAnchorResolve {
	}
	
	public static class Home extends HomeAnchorResolve {
	}
	
	public static class Follow extends HomeAnchorResolve {
	}

	@Override
	public void parse(JSONObject json) throws Exception {
		JSONArray array = ProtocolParser.getArray(json, "list");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				HomeAnchor bean = new HomeAnchor(obj);
				list.add(bean);
			}
		}
		JSONObject obj = getJSONObject(json, "page");
		if (obj != null) {
			// curpage defaults to 1 when absent; page and totalPage stay 0 when the response has
			// no page object.
			page = getInt(obj, "curpage", 1);
			totalPage = getInt(obj, "totalpage");
		}
		
		JSONArray liveActArr = getArray(json, "banner");
		if (liveActArr != null) {
			for (int i = 0; i < liveActArr.length(); i++) {
				JSONObject dataObj = liveActArr.getJSONObject(i);
				LiveAct liveAct = new LiveAct(dataObj);
				if (liveAct.isShow) {
					liveActList.add(liveAct);
				}
			}
		}
	}
}
