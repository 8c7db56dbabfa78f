package com.eldanex.commerce.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import org.json.JSONObject;

/**
 * 签到抽奖: the result of drawing a sign-in day. status 200 means nothing was given (the reason
 * says why); otherwise iscoin/isgoods tell whether coins or package gifts were given.
 */
public class SignInResolve extends BaseBean {
    private static final long serialVersionUID = 1L;
    private int mStatus;
    private String mReason;
    private boolean mIsCoin;
    private boolean mIsGoods;

    public int getStatus() {
        return mStatus;
    }

    public String getReason() {
        return mReason;
    }

    public boolean iscoin() {
        return mIsCoin;
    }

    public boolean isgoods() {
        return mIsGoods;
    }

    @Override
    public void parse(JSONObject contentJson) throws Exception {
        mStatus = getInt(contentJson, "status");
        mReason = getString(contentJson, "reason");
        mIsCoin = getBoolean(contentJson, "iscoin");
        mIsGoods = getBoolean(contentJson, "isgoods");
    }
}
