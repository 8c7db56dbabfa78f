/*
 * Each method builds a fresh HashMap of string parameters and hands it, a fixed URL and a new
 * reply bean to BaseRequest's get or post. The answer comes later as that bean type, so callers
 * subscribe to the type and get no return value. Some methods only forward to another, such as
 * reqUserInfo and reqUserIsFollow. Several pairs use one URL with different bean types, and the
 * bean type is what sets their replies apart.
 */
package com.eldanex.commerce.sdk.http;

import com.eldanex.commerce.lib.net.http.BaseRequest;
import com.eldanex.commerce.sdk.bean.CanLiveResolve;
import com.eldanex.commerce.sdk.bean.CancelFollowRoom;
import com.eldanex.commerce.sdk.bean.CqsService;
import com.eldanex.commerce.sdk.bean.Follow;
import com.eldanex.commerce.sdk.bean.FollowList;
import com.eldanex.commerce.sdk.bean.FollowRoom;
import com.eldanex.commerce.sdk.bean.FollowState;
import com.eldanex.commerce.sdk.bean.FollowerList;
import com.eldanex.commerce.sdk.bean.GiftList;
import com.eldanex.commerce.sdk.bean.ISFollowRoom;
import com.eldanex.commerce.sdk.bean.LastLiveInfo;
import com.eldanex.commerce.sdk.bean.LimitUserBean;
import com.eldanex.commerce.sdk.bean.LiveNameUpload;
import com.eldanex.commerce.sdk.bean.OtherFollowList;
import com.eldanex.commerce.sdk.bean.OtherFollowerList;
import com.eldanex.commerce.sdk.bean.RecommendAttentionList;
import com.eldanex.commerce.sdk.bean.RoomBaseBean;
import com.eldanex.commerce.sdk.bean.RoomDetailInfo;
import com.eldanex.commerce.sdk.bean.RoomUserInfo;
import com.eldanex.commerce.sdk.bean.UserBalance;
import com.eldanex.commerce.sdk.bean.UserListFace;
import com.eldanex.commerce.sdk.bean.UserTotalCoin;
import com.eldanex.commerce.sdk.bean.WXPayOrder;
import com.eldanex.commerce.sdk.cmdHandler.bean.Anchor;
import com.eldanex.commerce.sdk.ui.room.RoomGiftListInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The requests of the rooms and the user pages: balances, user cards, follows, gift lists, going
 * live and room management. The logged-in user travels in the headers every request carries
 * (LiveHttpConfig); each reply is posted on the EventBus as the bean given here.
 */
public class RoomRequest extends BaseRequest {

	/**
	 * 用户余额、等级、主播标识、头像和性别
	 */
	public void reqUserBalance(long uid, String fields) {
		// uid + "" sends the id in decimal, e.g. 10001 as "10001"; fields goes through unchanged.
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("guagua_id", uid + "");
		requestParams.put("fields", fields);
		get("http://portal.example/user/getbalance.do", requestParams, null, new UserBalance());
	}

	/**
	 * 房间内的用户信息卡
	 */
	public void reqRoomUserInfo(long uid, String fields) {
		// Same parameters as reqUserBalance, sent to the room user card URL with a RoomUserInfo
		// bean.
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("guagua_id", uid + "");
		requestParams.put("fields", fields);
		get("http://portal.example/user/roomuserinfo.do", requestParams, null, new RoomUserInfo());
	}

	/**
	 * 个人主页的用户信息
	 */
	public void reqUserInfo(long uid, String fields) {
		// The profile page and the room card share one request and one bean type, so a
		// RoomUserInfo subscriber receives the replies for both.
		reqRoomUserInfo(uid, fields);
	}

	public void reqFollow(long uid) {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("guagua_id", uid + "");
		// The Follow bean is built with uid and true; cancelFollow uses the same type with false,
		// so one subscriber can handle both.
		post("http://portal.example/user/follow.do", requestParams, null, new Follow(uid, true));
	}

	public void cancelFollow(long uid) {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("guagua_id", uid + "");
		// Same bean type as reqFollow, with the flag false.
		post("http://portal.example/user/unfollow.do", requestParams, null, new Follow(uid, false));
	}

	/**
	 * 是否关注了主播
	 */
	public void reqIsFollow(long anchorId) {
		Map<String, String> requestParams = new HashMap<String, String>();
		// FollowState is constructed with anchorId before any reply arrives.
		requestParams.put("guagua_id", anchorId + "");
		get("http://portal.example/user/isfollow.do", requestParams, null, new FollowState(anchorId));
	}

	/**
	 * 是否关注了用户
	 */
	public void reqUserIsFollow(long uid) {
		// Users and anchors share isfollow.do and the FollowState bean.
		reqIsFollow(uid);
	}

	/**
	 * 用户关注的人，一页；pageSize 为空时取服务器的页大小，type 随回包带回（见 FollowList.TYPE_*）
	 */
	public void reqUserFollowList(String uid, String page, String pageSize, String type) {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("guagua_id", uid);
		requestParams.put("page", page);
		// The type argument goes only to the FollowList bean, never to the server.
		requestParams.put("pagesize", pageSize);
		get("http://portal.example/user/followlist.do", requestParams, null, new FollowList(type));
	}

	/**
	 * 用户的粉丝，一页
	 */
	public void reqUserFollowerList(String uid, String page) {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("guagua_id", uid);
		// No pagesize is sent here, unlike the follow-list requests.
		requestParams.put("page", page);
		get("http://portal.example/user/fanslist.do", requestParams, null, new FollowerList());
	}

	/**
	 * 他人关注的人，从第 start 个起 size 个
	 */
	public void reqOtherUserFollowList(long uid, int start, int size) {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("guagua_id", uid + "");
		// Turns an item offset into a one-based page by integer division: start 40, size 20 give
		// page 3, and start 25, size 20 give page 2, so an offset inside a page returns that whole
		// page. A size of 0 throws ArithmeticException.
		requestParams.put("page", start / size + 1 + "");
		// The OtherFollowList bean is built with uid, unlike the FollowList used for one's own
		// list.
		requestParams.put("pagesize", size + "");
		get("http://portal.example/user/followlist.do", requestParams, null, new OtherFollowList(uid));
	}

	/**
	 * 他人的粉丝，从第 start 个起 size 个
	 */
	public void reqOtherUserFollowerList(long uid, int start, int size) {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("guagua_id", uid + "");
		// Same paging as reqOtherUserFollowList: start 0, size 20 give page 1.
		requestParams.put("page", start / size + 1 + "");
		requestParams.put("pagesize", size + "");
		get("http://portal.example/user/fanslist.do", requestParams, null, new OtherFollowerList(uid));
	}

	/**
	 * 推荐关注的主播
	 */
	public void getRecommendAttentionList(String userId) {
		Map<String, String> requestParams = new HashMap<String, String>();
		// The id goes under "userid" here, not "guagua_id" as in most other requests.
		requestParams.put("userid", userId);
		get("http://portal.example/user/recommendlist.do", requestParams, null, new RecommendAttentionList());
	}

	/**
	 * 限制用户：type 1 限制 IP，2 限制设备
	 */
	public void reqLimitUser(int type, String reason, long uid, long roomId, long anchorId) {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("type", type + "");
		requestParams.put("reason", reason);
		requestParams.put("guagua_id", uid + "");
		requestParams.put("roomid", roomId + "");
		requestParams.put("anchorid", anchorId + "");
		// All five values are sent as strings, the numeric ones in decimal form.
		post("http://portal.example/room/limituser.do", requestParams, null, new LimitUserBean());
	}

	/**
	 * 举报用户
	 */
	public void reqReport(long uid, int type) {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("guagua_id", uid + "");
		requestParams.put("type", type + "");
		// The reply is a plain RoomBaseBean, the type that sendRoomReport and shareLog also use,
		// so a subscriber to it receives all three replies.
		post("http://portal.example/user/report.do", requestParams, null, new RoomBaseBean());
	}

	/**
	 * 能否开播：主播得到自己的直播间
	 */
	public void reqCanLive() {
		get("http://portal.example/room/canlive.do", null, null, new CanLiveResolve());
	}

	public void upLoadLiveRoomTitle(int roomId, String title) {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("roomid", roomId + "");
		// The title is sent as given, with roomId in decimal.
		requestParams.put("title", title);
		post("http://portal.example/room/uploadtitle.do", requestParams, null, new LiveNameUpload());
	}

	/**
	 * 主播上一场直播的收入和观众
	 */
	public void reqRoomLastLive(long anchorId) {
		Map<String, String> requestParams = new HashMap<String, String>();
		// guagua_id here carries the anchor's id.
		requestParams.put("guagua_id", anchorId + "");
		get("http://portal.example/room/lastlive.do", requestParams, null, new LastLiveInfo());
	}

	/**
	 * 主播收到的总数
	 */
	public void reqUserTotalCoins(long uid) {
		Map<String, String> requestParams = new HashMap<String, String>();
		// Uses the same guagua_id parameter as the balance request.
		requestParams.put("guagua_id", uid + "");
		get("http://portal.example/user/totalcoins.do", requestParams, null, new UserTotalCoin());
	}

	/**
	 * 一组用户（逗号分隔的 id）的头像
	 */
	public void sendUserList(String guaguaIds, String type) {
		Map<String, String> requestParams = new HashMap<String, String>();
		// guaguaIds is sent whole as one comma-separated string, and type is sent unchanged.
		requestParams.put("guagua_ids", guaguaIds);
		requestParams.put("type", type);
		get("http://portal.example/user/facelist.do", requestParams, null, new UserListFace());
	}

	/**
	 * 一组主播（逗号分隔的 id）的资料
	 */
	public void sendAnchorList(String guaguaIds, String type) {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("guagua_ids", guaguaIds);
		// Same parameters as sendUserList, but the reply bean is the cmdHandler Anchor, the type
		// that STRU_MIC_STATE_INFO holds.
		requestParams.put("type", type);
		get("http://portal.example/user/anchorlist.do", requestParams, null, new Anchor());
	}

	/**
	 * 服务器列表
	 */
	public void getServerList(String serverType) {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("servertype", serverType);
		// Posted rather than fetched with GET, to the v2 path; the reply is a CqsService.
		post("http://portal.example/system/v2/getserver.do", requestParams, null, new CqsService());
	}

	/**
	 * 房间礼物列表
	 */
	public void reqGiftList(String type, String timestamp) {
		Map<String, String> requestParams = new HashMap<String, String>();
		// Same URL and parameters as reqLiveGiftList, but the reply bean is RoomGiftListInfo
		// rather than GiftList.
		requestParams.put("type", type);
		requestParams.put("timestamp", timestamp);
		get("http://portal.example/gift/giftlist.do", requestParams, null, new RoomGiftListInfo());
	}

	/**
	 * 直播间礼物列表
	 */
	public void reqLiveGiftList(String type, String timestamp) {
		Map<String, String> requestParams = new HashMap<String, String>();
		// LiveGiftSDK calls this with type "live" and the current time in seconds; the GiftList
		// reply reaches LiveGiftSDK and ResourceTask, which both subscribe to it.
		requestParams.put("type", type);
		requestParams.put("timestamp", timestamp);
		get("http://portal.example/gift/giftlist.do", requestParams, null, new GiftList());
	}

	public void followRoom(String roomId) {
		Map<String, String> requestParams = new HashMap<String, String>();
		// sendFavorite posts to this same URL, with a different bean type.
		requestParams.put("roomid", roomId);
		post("http://portal.example/room/followroom.do", requestParams, null, new FollowRoom());
	}

	public void cencelFwRoom(String roomId) {
		Map<String, String> requestParams = new HashMap<String, String>();
		// Same URL as sendCancleFavorite, with CancelFollowRoom as the reply bean.
		requestParams.put("roomid", roomId);
		post("http://portal.example/room/cancelfollowroom.do", requestParams, null, new CancelFollowRoom());
	}

	public void isFollowRoom(String roomId) {
		Map<String, String> requestParams = new HashMap<String, String>();
		// roomId arrives as a string and is sent unchanged.
		requestParams.put("roomid", roomId);
		get("http://portal.example/room/isfollowroom.do", requestParams, null, new ISFollowRoom());
	}

	/**
	 * 收藏房间
	 */
	public void sendFavorite(int roomId) {
		Map<String, String> requestParams = new HashMap<String, String>();
		// Same URL and parameter as followRoom; only the RoomBaseBean.Favorite reply type differs.
		requestParams.put("roomid", roomId + "");
		post("http://portal.example/room/followroom.do", requestParams, null, new RoomBaseBean.Favorite());
	}

	/**
	 * 取消收藏房间
	 */
	public void sendCancleFavorite(int roomId) {
		Map<String, String> requestParams = new HashMap<String, String>();
		// Same URL as cencelFwRoom; the reply comes as RoomBaseBean.CancleFavorite.
		requestParams.put("roomid", roomId + "");
		post("http://portal.example/room/cancelfollowroom.do", requestParams, null, new RoomBaseBean.CancleFavorite());
	}

	/**
	 * 豆兑换金币，回包是兑换后的余额
	 */
	public void sendExchangeGold(long uid, String beans) {
		Map<String, String> requestParams = new HashMap<String, String>();
		// The reply reuses UserBalance, the bean of reqUserBalance, so a balance subscriber also
		// receives the exchange result.
		requestParams.put("guagua_id", uid + "");
		requestParams.put("beans", beans);
		post("http://portal.example/user/exchangegold.do", requestParams, null, new UserBalance());
	}

	/**
	 * 充值下单
	 */
	public void sendWXPayOrderRequest(String uid, String agentId, String payType, String amount, String extra) {
		Map<String, String> requestParams = new HashMap<String, String>();
		// All five values go through as given strings, and the request posts to createorder.do,
		// not to the ChangeURLConstant pay URLs.
		requestParams.put("guagua_id", uid);
		requestParams.put("agentid", agentId);
		requestParams.put("paytype", payType);
		requestParams.put("amount", amount);
		requestParams.put("extra", extra);
		post("http://portal.example/pay/createorder.do", requestParams, null, new WXPayOrder());
	}

	public void sendRoomDetail(int roomId) {
		Map<String, String> requestParams = new HashMap<String, String>();
		// roomId is sent in decimal, and RoomDetailInfo carries the reply.
		requestParams.put("roomid", roomId + "");
		get("http://portal.example/room/roomdetail.do", requestParams, null, new RoomDetailInfo());
	}

	/**
	 * 举报房间
	 */
	public void sendRoomReport(int roomId, int type) {
		Map<String, String> requestParams = new HashMap<String, String>();
		// Same type parameter as reqReport, but keyed by roomid instead of guagua_id.
		requestParams.put("roomid", roomId + "");
		requestParams.put("type", type + "");
		post("http://portal.example/room/report.do", requestParams, null, new RoomBaseBean());
	}

	/**
	 * 分享成功的记录；platCode 为分享平台
	 */
	public void shareLog(String anchorId, String roomId, String platCode) {
		Map<String, String> requestParams = new HashMap<String, String>();
		// The two ids and the platform code go as given strings; the reply is a plain
		// RoomBaseBean.
		requestParams.put("anchorid", anchorId);
		requestParams.put("roomid", roomId);
		requestParams.put("platcode", platCode);
		post("http://portal.example/room/sharelog.do", requestParams, null, new RoomBaseBean());
	}
}
