package com.eldanex.commerce.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Banners of one place ("index" or "room"), {"list":[activity...]}; each place answers as its own
 * event class.
 */
public class BannerResolve extends BaseBean {
    private static final long serialVersionUID = 1L;
    public List<LiveAct> list = new ArrayList<LiveAct>();

    public static class HotBanner extends BannerResolve {
    }

    public static class RoomBanner extends BannerResolve {
    }

    @Override
    public void parse(JSONObject contentJson) throws Exception {
        ActPage.parseActs(getArray(contentJson, "list"), list);
    }
}
