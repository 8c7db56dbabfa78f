/*
 * Parses the startup configuration, which includes login state, URLs, anchor and device-ban flags,
 * an optional start-page image and an optional list of live categories. It does not call
 * super.parse.
 */
package com.eldanex.commerce.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InitBean extends BaseBean {

    public boolean is_login;
    public String share_url;
    public String default_face_url;
    public  boolean is_anchor;
    public String pay_url;
    public boolean isDeviceforbidden;
    public String activity_url;
    public String activity_skip_url;
    public List<LiveCategory> liveCategoryList;

    @Override
    public void parse(JSONObject contentJson) throws Exception {
        // is_login is true only when the value is exactly 1.
        is_login = getInt(contentJson, "is_login") == 1;
        share_url = getString(contentJson, "share_url");
        default_face_url = getString(contentJson, "default_face_url");
        pay_url = getString(contentJson,"pay_url");
        is_anchor=getBoolean(contentJson, "isanchor");
        isDeviceforbidden=getBoolean(contentJson,"isforb");
        JSONObject startpage= getJSONObject(contentJson,"startpage");
        // When startpage is absent, both activity URLs stay null.
        if(startpage != null){
            activity_url =  getString(startpage,"imgurl");
            activity_skip_url =  getString(startpage,"gourl");

        }
        // When live_catelist is absent, liveCategoryList stays null rather than empty, so readers
        // must check for null.
        if(contentJson.has("live_catelist")){
            JSONArray jsonArray=contentJson.getJSONArray("live_catelist");
            liveCategoryList=new ArrayList<LiveCategory>();
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jobj=jsonArray.getJSONObject(i);
                LiveCategory category=new LiveCategory();
                category.setName(getString(jobj,"cate_name"));
                category.setType(getString(jobj,"cate_type"));
                liveCategoryList.add(category);
            }
        }
    }

}
