/*
 * Reads one page of system notices. Each list element is copied field by field into a Message,
 * then the page numbers are read from the nested page object.
 */
package com.eldanex.commerce.sdk.bean;

import com.eldanex.commerce.lib.bean.BaseBean;
import com.eldanex.commerce.sdk.room.im.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply to HomeRequest.getSystemMessage: one page of system notices,
 * {"list":[{"msg_id","title","content","send_time":"yyyy-MM-dd HH:mm:ss"}],"page":{"curpage","totalpage"}}.
 */
public class SystemMessage extends BaseBean {
	public List<Message> list = new ArrayList<Message>();
	public int page;
	public int totalpage;

	@Override
	public void parse(JSONObject contentJson) throws Exception {
		super.parse(contentJson);
		JSONArray array = getArray(contentJson, "list");
		// With no list array the page is empty. Messages are appended to any already held.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			Message message = new Message();
			message.setMsgId(getString(item, "msg_id"));
			message.setMsgTitle(getString(item, "title"));
			message.setMsgContent(getString(item, "content"));
			message.setSendTime(getString(item, "send_time"));
			list.add(message);
		}
		JSONObject pageJson = getJSONObject(contentJson, "page");
		// curpage is read with the extra argument 1, which the totalpage read does not pass.
		page = getInt(pageJson, "curpage", 1);
		totalpage = getInt(pageJson, "totalpage");
	}
}
