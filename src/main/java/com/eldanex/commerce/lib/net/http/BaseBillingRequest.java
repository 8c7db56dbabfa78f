package com.eldanex.commerce.lib.net.http;

/**
 * Base of the billing clients (orders, VIP, withdrawals). Their replies use the same envelope and
 * reach the caller the same way as every other request (see {@link BaseRequest}).
 */
public class BaseBillingRequest extends BaseRequest {
}
