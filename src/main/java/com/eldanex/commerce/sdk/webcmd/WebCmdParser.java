package com.eldanex.commerce.sdk.webcmd;

import android.text.TextUtils;

import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.Utils;

/**
 * 网页命令解析: a command is "guagua::TYPE::ARG1::ARG2..." (missing arguments are ""):
 * <pre>
 * guagua::1::url[::activityid]                                     enterWeb
 * guagua::2::roomId[::roomName::roomFace::activityid]              enterRoom
 * guagua::3::url[::activityid]                                     enterOutWeb
 * guagua::4::agentId::rechargeType::rechargeHmac::activityid::orderfee  enterRecharge
 * guagua::5::tabIndex[::url]                                       changeTab
 * guagua::6                                                        enterSweepStake
 * guagua::7                                                        onEnterLogin
 * guagua::8::uid::nickname::plat::identity                         onClickUser
 * guagua::9                                                        showRequestSongDialog
 * guagua::10                                                       popGiftDialog
 * guagua::11                                                       goBackWebView
 * guagua::13::userId[::activityid]                                 enterLiveRoom
 * </pre>
 * A plain http(s) address opens as a web page.
 */
public class WebCmdParser {
	private static final String TAG = "WebCmdParser";
	public static final String CMD_PREFIX = "guagua::";

	private WebCmdHandler mWebCmdHandler;

	public void setWebCmdHandler(WebCmdHandler handler) {
		mWebCmdHandler = handler;
	}

	public static boolean isCmd(String text) {
		return text != null && text.startsWith(CMD_PREFIX);
	}

	/** Runs the command on the handler; false when there is no handler or the text is no command. */
	public boolean handle(String text) {
		LogUtils.d(TAG, "handle " + text);
		if (mWebCmdHandler == null || TextUtils.isEmpty(text)) {
			return false;
		}
		if (!isCmd(text)) {
			if (text.startsWith("http://") || text.startsWith("https://")) {
				mWebCmdHandler.enterWeb(text, "");
				return true;
			}
			return false;
		}
		String[] parts = text.substring(CMD_PREFIX.length()).split("::", -1);
		String[] a = new String[6];
		for (int i = 0; i < a.length; i++) {
			a[i] = i + 1 < parts.length ? parts[i + 1] : "";
		}
		switch (Utils.parseStr2Int(parts[0])) {
		case 1:
			mWebCmdHandler.enterWeb(a[0], a[1]);
			break;
		case 2:
			mWebCmdHandler.enterRoom(a[0], a[1], a[2], a[3]);
			break;
		case 3:
			mWebCmdHandler.enterOutWeb(a[0], a[1]);
			break;
		case 4:
			mWebCmdHandler.enterRecharge(a[0], a[1], a[2], a[3], a[4]);
			break;
		case 5:
			mWebCmdHandler.changeTab(Utils.parseStr2Int(a[0]), a[1]);
			break;
		case 6:
			mWebCmdHandler.enterSweepStake();
			break;
		case 7:
			mWebCmdHandler.onEnterLogin();
			break;
		case 8:
			mWebCmdHandler.onClickUser(a[0], a[1], a[2], a[3]);
			break;
		case 9:
			mWebCmdHandler.showRequestSongDialog();
			break;
		case 10:
			mWebCmdHandler.popGiftDialog();
			break;
		case 11:
			mWebCmdHandler.goBackWebView();
			break;
		case 13:
			mWebCmdHandler.enterLiveRoom(a[0], a[1]);
			break;
		default:
			LogUtils.w(TAG, "unknown command " + text);
			return false;
		}
		return true;
	}
}
