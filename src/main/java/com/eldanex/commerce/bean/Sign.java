/*
 * Holds one day of the sign-in as read from its JSON object. The constructor fills every field
 * once and the getters read them. The draw state is the only field that can change later.
 * SignListResolve builds one per element of its list.
 */
package com.eldanex.commerce.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import org.json.JSONObject;

/**
 * One day of the seven-day sign-in: the gift of the day (goods ids, image, number) and its state
 * (drawState 0: can be drawn now, 1/2: drawn, 3: not yet).
 */
public class Sign extends BaseBean {
    private static final long serialVersionUID = 1L;
    private String mId;
    private String mGoodsId;
    private String mBaseGoodsId;
    private String mImgUrl;
    private int mDrawNum;
    private int mDrawState;
    private boolean mSigned;

    /**
     * SignListResolve calls this for each list element, not BaseBean.parseResult, so this object's
     * own envelope state is never set.
     */
    public Sign(JSONObject json) {
        mId = getString(json, "id");
        mGoodsId = getString(json, "goods_id");
        mBaseGoodsId = getString(json, "base_goods_id");
        mImgUrl = getString(json, "imgurl");
        mDrawNum = getInt(json, "num");
        mDrawState = getInt(json, "draw_state");
        mSigned = getBoolean(json, "is_signed");
    }

    public String getId() {
        return mId;
    }

    public String getGoodsId() {
        return mGoodsId;
    }

    public String getBaseGoodsId() {
        return mBaseGoodsId;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public int getDrawNum() {
        return mDrawNum;
    }

    public int getDrawState() {
        return mDrawState;
    }

    /**
     * Lets the shown state change without reparsing, e.g. from 0 to 1 once the day has been drawn.
     */
    public void setDrawState(int drawState) {
        mDrawState = drawState;
    }

    public boolean isSigned() {
        return mSigned;
    }
}
