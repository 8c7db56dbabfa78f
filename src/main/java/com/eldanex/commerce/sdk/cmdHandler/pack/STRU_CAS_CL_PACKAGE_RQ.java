package com.eldanex.commerce.sdk.cmdHandler.pack;

import java.io.Serializable;

public class STRU_CAS_CL_PACKAGE_RQ implements Serializable {
	/** true: the room is locked and cannot be entered. */
	public boolean isFlag;
}
