package com.eldanex.commerce.sdk.webcmd;

/**
 * 网页命令的处理者: what WebCmdParser calls for each command a page or a banner/activity act_type
 * carries (see WebCmdParser for the command strings).
 */
public interface WebCmdHandler {

	/** guagua::1 网页 (in the app), with the activity id ("" when none). */
	void enterWeb(String url, String activityid);

	void enterWeb(String url);

	/** guagua::2 进入房间 */
	void enterRoom(String roomId, String roomName, String roomFace, String activityid);

	void enterRoom(String roomId);

	/** guagua::3 外部浏览器 */
	void enterOutWeb(String url, String activityid);

	/** guagua::4 充值 */
	void enterRecharge(String agentId, String rechargeType, String rechargeHmac, String activityid, String orderfee);

	/** guagua::5 切换首页标签 */
	void changeTab(int tabIndex, String url);

	/** guagua::6 抽奖 */
	void enterSweepStake();

	/** guagua::7 登录 */
	void onEnterLogin();

	/** guagua::8 点击用户 */
	void onClickUser(String cuid, String nickname, String plat, String identity);

	/** guagua::9 点歌面板 */
	void showRequestSongDialog();

	/** guagua::10 礼物面板 */
	void popGiftDialog();

	/** guagua::11 关闭网页 */
	void goBackWebView();

	/** guagua::13 进入主播的直播 */
	void enterLiveRoom(String userId, String activityid);
}
