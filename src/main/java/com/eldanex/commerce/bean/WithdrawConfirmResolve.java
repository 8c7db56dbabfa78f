package com.eldanex.commerce.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

/**
 * The answer to a withdrawal request: success means it was taken in.
 */
public class WithdrawConfirmResolve extends BaseBean {
    private static final long serialVersionUID = 1L;
}
