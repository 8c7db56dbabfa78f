/*
 * Reads a server-list JSON payload into one flat list of Cqs entries, each tagged with the
 * app-type key it came from. parse lets BaseBean handle the payload first and stores isp_type
 * twice, as an int and as a byte. It then checks three fixed app-type keys under "server" in a set
 * order and passes each one's "cqs" array to parseList, which appends to the shared list.
 */
package com.eldanex.commerce.sdk.bean;

import com.eldanex.commerce.lib.bean.BaseBean;
import com.eldanex.commerce.sdk.cmdHandler.bean.Cqs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CqsService extends BaseBean {
	public ArrayList<Cqs> list;
	public int serverId;
	public String address;
	public String port;
	public int ispType;
	public byte m_byIspType;
	public CqsService() {
		super();
		list=new ArrayList<Cqs>();
	}

	@Override
	public void parse(JSONObject contentJson) throws Exception {
		super.parse(contentJson);
		int isp_type=contentJson.getInt("isp_type");
		// byteValue keeps only the low 8 bits, so an isp_type of 300 becomes 44 here, while
		// ispType keeps 300.
		m_byIspType=Integer.valueOf(isp_type).byteValue();
		ispType=isp_type;
		JSONObject server=contentJson.getJSONObject("server");
		String apptype="kele55";
		// A missing app-type key is skipped, but a present key without a "cqs" array makes
		// getJSONArray throw and ends the parse.
		if(server.has(apptype)){
			JSONArray array=server.getJSONObject(apptype).getJSONArray("cqs");
			parseList(array, apptype);
		}
		apptype="pingguo55";
		if(server.has(apptype)){
			JSONArray array=server.getJSONObject(apptype).getJSONArray("cqs");
			parseList(array, apptype);
		}
		apptype="qixi55";
		if(server.has(apptype)){
			JSONArray array=server.getJSONObject(apptype).getJSONArray("cqs");
			parseList(array, apptype);
		}
	}

	/**
	 * Entries are appended and the list is never cleared, so they pile up if parse runs more than
	 * once on the same object.
	 */
	public void parseList(JSONArray array,String apptype) throws Exception{
		int size=array.length();
		for(int i=0;i<size;i++){
			JSONObject json=array.getJSONObject(i);
			Cqs cqs=new Cqs(apptype,json);
			list.add(cqs);
		}
	}
}
