package com.eldanex.commerce.sdk;

/**
 * Posted on the event bus once a newer version's package has been downloaded; apkpath is the
 * downloaded file, ready for the installer.
 */
public class UpgradeMsg {

	public final String apkpath;

	public UpgradeMsg(String apkpath) {
		this.apkpath = apkpath;
	}
}
