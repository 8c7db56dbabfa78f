/*
 * Turns the withdrawal-list reply into Withdraw records, one per array element, appended to list
 * in reply order so the server's newest-first order is kept.
 */
package com.eldanex.commerce.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提现记录: the user's withdrawals, newest first, {"list":[{"time","rmbAmount","beans","state"}...]}.
 */
public class WithdrawDetailListResolve extends BaseBean {
    private static final long serialVersionUID = 1L;
    /**
     * Starts empty and stays empty when the reply has no list array; a second parse() adds to it.
     */
    public List<Withdraw> list = new ArrayList<Withdraw>();

    /** One withdrawal: when (yyyy-MM-dd HH:mm), how many yuan, for how many beans, and its state text. */
    public static class Withdraw {
        public String time;
        public int rmbAmount;
        public long beans;
        public String state;
    }

    @Override
    public void parse(JSONObject contentJson) throws Exception {
        JSONArray array = getArray(contentJson, "list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws when an element is not an object. parse() lets that
                // through, so parseResult marks the whole reply ERROR_PARSE even though earlier
                // records were already added.
                JSONObject item = array.getJSONObject(i);
                Withdraw withdraw = new Withdraw();
                withdraw.time = getString(item, "time");
                withdraw.rmbAmount = getInt(item, "rmbAmount");
                withdraw.beans = getLong(item, "beans");
                withdraw.state = getString(item, "state");
                list.add(withdraw);
            }
        }
    }
}
