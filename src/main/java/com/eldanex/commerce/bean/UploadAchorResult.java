package com.eldanex.commerce.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

/**
 * The answer to sending the anchor application data.
 */
public class UploadAchorResult extends BaseBean {
    private static final long serialVersionUID = 1L;
}
