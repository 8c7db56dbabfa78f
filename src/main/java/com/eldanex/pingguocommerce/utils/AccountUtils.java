package com.eldanex.pingguocommerce.utils;

import com.eldanex.commerce.logic.UserManager;

/**
 * The signed-in account.
 */
public class AccountUtils {

	/** The signed-in user's id ("-1" when nobody is signed in). */
	public static String getUserId() {
		return String.valueOf(UserManager.getUserID());
	}
}
