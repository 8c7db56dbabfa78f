package com.eldanex.commerce.bean;

import com.eldanex.commerce.lib.bean.BaseBean;

import org.json.JSONObject;

/**
 * A recharge or VIP order placed with the payment service: the payment service's answer
 * (heepayResult "0": order made, else heepayErrorMessage), the amounts (yuan, coins) and what the
 * payment plugin needs (token id, merchant id, order number).
 */
public class RechargeOrderBean extends BaseBean {
    private static final long serialVersionUID = 1L;
    public String heepayResult;
    public String heepayErrorMessage;
    public String rmbAmount;
    public String moneyAmount;
    public String heepayToken_id;
    public String MCHID;
    public String orderNo;

    @Override
    public void parse(JSONObject contentJson) throws Exception {
        heepayResult = getString(contentJson, "heepayResult");
        heepayErrorMessage = getString(contentJson, "heepayErrorMessage");
        rmbAmount = getString(contentJson, "rmbAmount");
        moneyAmount = getString(contentJson, "moneyAmount");
        heepayToken_id = getString(contentJson, "heepayToken_id");
        MCHID = getString(contentJson, "MCHID");
        orderNo = getString(contentJson, "orderNo");
    }
}
