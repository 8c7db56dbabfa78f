/*
 * Adds three extended parameters to a V2 ask action; the constructor shares the V2 object's action
 * and user references rather than copying them.
 */
package com.eldanex.commerce.sdk.cmdHandler.pack;

public class STRU_CL_CAS_ASK_ACTION_RQ_V3 extends STRU_CL_CAS_ASK_ACTION_RQ_V2 {
	public long m_i64ExtendPara1;
	public int m_i64ExtendPara2;
	public int m_i64ExtendPara3;

	public STRU_CL_CAS_ASK_ACTION_RQ_V3(STRU_CL_CAS_ASK_ACTION_RQ_V2 rqV2) {
		actionRQ = rqV2.actionRQ;
		srcUser = rqV2.srcUser;
		desUser = rqV2.desUser;
	}
}
