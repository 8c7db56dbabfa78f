package com.eldanex.commerce.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

/**
 * The answer to checking a WeChat pay order: success means the order is paid.
 */
public class WChatOrderVerify extends BaseBean {
    private static final long serialVersionUID = 1L;
}
