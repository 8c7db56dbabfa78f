/*
 * Implements WebCmdHandler by starting screens from the activity given at construction: web pages
 * in WebViewActivity, outside links in the system viewer, rooms through RoomUtils.enterRoom and
 * users in PersonalMainActivity. Commands it has no screen for only log. Recharge asks a
 * logged-out user to log in first, and the back command finishes the activity itself.
 */
package com.eldanex.commerce.sdk.webcmd;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.logic.UserManager;
import com.eldanex.commerce.sdk.ui.PersonalMainActivity;
import com.eldanex.commerce.sdk.ui.web.WebViewActivity;
import com.eldanex.commerce.sdk.utils.RoomUtils;
import com.eldanex.commerce.ui.page.TabActivity;

/**
 * 默认的网页命令处理: opens what each command names from the given activity. The room-only
 * commands (request song, gift panel) and the sweepstake have nothing to open outside a room and
 * are left to the room's handlers.
 */
public class DefaultWebCmdHandler implements WebCmdHandler {
	private static final String TAG = "DefaultWebCmdHandler";

	protected Activity mActivity;

	public DefaultWebCmdHandler(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void enterWeb(String url, String activityid) {
		enterWeb(url);
	}

	@Override
	public void enterWeb(String url) {
		Intent intent = new Intent(mActivity, WebViewActivity.class);
		intent.putExtra(WebViewActivity.URL, url);
		mActivity.startActivity(intent);
	}

	@Override
	public void enterRoom(String roomId, String roomName, String roomFace, String activityid) {
		enterRoom(roomId);
	}

	@Override
	public void enterRoom(String roomId) {
		// Only the room id is passed on: the name, face and refer key are empty and the anchor id
		// is "0".
		RoomUtils.enterRoom(mActivity, roomId, "", "", "0", "");
	}

	@Override
	public void enterOutWeb(String url, String activityid) {
		// Hands the url to whichever app views it; if no app handles it, startActivity throws
		// ActivityNotFoundException.
		mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	@Override
	public void enterRecharge(String agentId, String rechargeType, String rechargeHmac, String activityid,
			String orderfee) {
		if (UserManager.isLogin()) {
			// All the page's parameters (agent, type, hmac, order fee) are ignored, and the
			// chooser opens without a room, anchor or amount.
			RoomUtils.enterSelectRechargeType(mActivity, null, null, false);
		} else {
			onEnterLogin();
		}
	}

	@Override
	public void changeTab(int tabIndex, String url) {
		// Outside a TabActivity the tab command does nothing, and url is unused either way.
		if (mActivity instanceof TabActivity) {
			((TabActivity) mActivity).switchCurrent(tabIndex);
		}
	}

	@Override
	public void enterSweepStake() {
		LogUtils.d(TAG, "enterSweepStake: no sweepstake here");
	}

	@Override
	public void onEnterLogin() {
		RoomUtils.showLoginDialog(mActivity, "网页");
	}

	@Override
	public void onClickUser(String cuid, String nickname, String plat, String identity) {
		openPersonalMainPage(cuid);
	}

	@Override
	public void showRequestSongDialog() {
		LogUtils.d(TAG, "showRequestSongDialog: only in a room");
	}

	@Override
	public void popGiftDialog() {
		LogUtils.d(TAG, "popGiftDialog: only in a room");
	}

	@Override
	public void goBackWebView() {
		mActivity.finish();
	}

	@Override
	public void enterLiveRoom(String userId, String activityid) {
		// Like onClickUser, this opens the user's page, not a room.
		openPersonalMainPage(userId);
	}

	private void openPersonalMainPage(String uid) {
		Intent intent = new Intent(mActivity, PersonalMainActivity.class);
		intent.putExtra(PersonalMainActivity.USER_ID, Utils.parseStr2Long(uid));
		mActivity.startActivity(intent);
	}
}
