package com.eldanex.commerce.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

/**
 * The answer to reporting the push token of this device.
 */
public class ReportDeviceToken extends BaseBean {
    private static final long serialVersionUID = 1L;
}
