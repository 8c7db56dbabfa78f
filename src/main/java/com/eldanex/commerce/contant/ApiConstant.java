package com.eldanex.commerce.contant;

/**
 * Constants of the account API.
 */
public interface ApiConstant {

	/**
	 * Added to a typed numeric account in [0, 8000000) or [9000000, 1000000000] before login: such
	 * ids belong to the partner platform and are known here as this number plus the id
	 * (10001 -> 10000010001).
	 */
	long JUHE_UID_PREFIX = 10000000000L;
}
