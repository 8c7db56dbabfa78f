package com.eldanex.commerce.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

/**
 * The answer to a profile change; type tells what was changed (1: nickname or signature,
 * 2: gender).
 */
public class ModifyUserInfo extends BaseBean {
    private static final long serialVersionUID = 1L;
    public int type;

    public ModifyUserInfo(int type) {
        this.type = type;
    }
}
