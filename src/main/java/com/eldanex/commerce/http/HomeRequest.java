/*
 * Builds the HTTP calls behind the app's login, home lists, search, profile, ranking, room square,
 * activity and gift-package screens. Most public methods fill a string-to-string parameter map,
 * choose an endpoint, and pass both, with a new result object of a type matched to the call, to
 * the inherited get or post. Several methods read the signed-in user's id, open id or access token
 * from UserManager at call time, so login state should be set before they run. Related calls, such
 * as the hot, new and follow lists or the two room-square list methods, share one endpoint and
 * differ only in a parameter or in the result object they pass.
 */
package com.eldanex.commerce.http;

import android.text.TextUtils;

import com.eldanex.commerce.LiveApplication;
import com.eldanex.commerce.bean.ActCurrent;
import com.eldanex.commerce.bean.ActHistory;
import com.eldanex.commerce.bean.AnchorRankList;
import com.eldanex.commerce.bean.AnchorStatusInfo;
import com.eldanex.commerce.bean.AppLiveUserInfo;
import com.eldanex.commerce.bean.BannerData;
import com.eldanex.commerce.bean.BannerResolve;
import com.eldanex.commerce.bean.BlackList;
import com.eldanex.commerce.bean.ChannelBean;
import com.eldanex.commerce.bean.ContributionRank;
import com.eldanex.commerce.bean.InitBean;
import com.eldanex.commerce.bean.LiveAnchorResolve;
import com.eldanex.commerce.bean.LoginResolve;
import com.eldanex.commerce.bean.ModifyUserInfo;
import com.eldanex.commerce.bean.OrderRoom;
import com.eldanex.commerce.bean.ParcelGiftShow;
import com.eldanex.commerce.bean.ParcelRecvGift;
import com.eldanex.commerce.bean.ParcelUserGift;
import com.eldanex.commerce.bean.PublicBeanModel;
import com.eldanex.commerce.bean.PushState;
import com.eldanex.commerce.bean.RankModel;
import com.eldanex.commerce.bean.RoomModel;
import com.eldanex.commerce.bean.RoomModel2;
import com.eldanex.commerce.bean.SearchPromptResolve;
import com.eldanex.commerce.bean.SearchResultResole;
import com.eldanex.commerce.bean.SensitiveLibResolve;
import com.eldanex.commerce.bean.SignInResolve;
import com.eldanex.commerce.bean.SignListResolve;
import com.eldanex.commerce.bean.SquareActivityResolve;
import com.eldanex.commerce.bean.TypeRoom;
import com.eldanex.commerce.bean.UpdateDataInfo;
import com.eldanex.commerce.bean.UploadAchorResult;
import com.eldanex.commerce.bean.UserRankList;
import com.eldanex.commerce.contant.ApiConstant;
import com.eldanex.commerce.lib.net.http.BaseRequest;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.logic.UserManager;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.bean.CqsService;
import com.eldanex.commerce.sdk.bean.SystemMessage;
import com.eldanex.commerce.sdk.cmdHandler.LiveRoomManager;

import java.util.HashMap;
import java.util.Map;

public class HomeRequest extends BaseRequest implements ApiConstant {

	private static final String TAG = "HomeRequest";
	
	/**
	 * 账号登录
	 */
	public void accountLogin(String accountNumber,String password) {// 单次登录
		// The account number is sent under the key guagua_id and is also written to the debug log;
		// the password goes only into the posted map.
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("guagua_id", accountNumber);
		requestParams.put("password", password);
		LogUtils.d("LOGINCANSHUACCOUNT", accountNumber);
		post("https://account.example/user/login.do", requestParams, null, new LoginResolve());
	}
	/**
	 * 第三方登录
	 * @param accessToken
	 * @param tokenExpires
	 * @param openID
	 * @param partitay
	 * @param union_id
	 */
	public void sendThridBindLogin(String accessToken,
			long tokenExpires, String openID, int partitay,String union_id) {
		// The expiry and party id are turned into decimal strings because the map holds only
		// strings; oemid is the fixed value 76, sent as it stands.
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("accessToken", accessToken);
		requestParams.put("tokenExpir", String.valueOf(tokenExpires));
		requestParams.put("openId", openID);
		requestParams.put("partyid", String.valueOf(partitay));
		requestParams.put("oemid", String.valueOf(76));
		requestParams.put("unionid",union_id);
		post("https://account.example/user/bindinfo.do", requestParams, null, new LoginResolve());
	}	
	/**
	 * 请求初始化
	 */
	public void requestInitialize() {
		// The map stays empty, so the init request carries no parameters of its own.
		Map<String, String> requestParams = new HashMap<String, String>();
		get("http://portal.example/system/init.do", requestParams, null, new InitBean());
	}	
	/**
	 * 循环登录
	 */
	public void loginPeriod(String meck) {
		// The caller's value is sent under the key mcheck.
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("mcheck", meck);
		get("https://account.example/user/loginperiod.do", requestParams, null, new LoginResolve());
	}	
	/**
	 * 获取签到列表
	 */
	public void getSignList() {
		get("http://portal.example/activity/showsignin.do", null, null, new SignListResolve());
	}	
	/**
	 * 签到抽奖请求
	 */
	public void SignIn(String goods_id, String base_goods_id, String id) {
		// The third argument is sent under the key singin_id.
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("goods_id", goods_id);
		requestParams.put("base_goods_id", base_goods_id);
		requestParams.put("singin_id", id);
		get("http://portal.example/activity/drawsignin.do", requestParams, null, new SignInResolve());
	}
	/**
	 * 1.（首页）热门、最新、关注接口
	 */
	private void reqAnchorList(final String type, final int page, HomeAnchorResolve anchorResolve) {
		// Shared by the hot, new and automatic follow lists: type names the list and page is sent
		// as given, so callers must normalise it first (reqAnchorListHot clamps to 1, the others
		// do not); the resolver is passed in so each list gets its own result type.
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("type", type);
		requestParams.put("page", String.valueOf(page));
		requestParams.put("userid", "" + UserManager.getUserID());
		get("http://portal.example/index/halllist.do", requestParams, null, anchorResolve);
	}
	
	/**
	 * 1.（关注）关注列表接口
	 */
	public void reqAttentionList(final String pagesize) {
		// Unlike reqAnchorListFollow, this hits the room follow endpoint with a caller-chosen page
		// size, yet it reuses the same Follow result type.
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("guagua_id", UserManager.getUserID() +"");
		requestParams.put("pagesize", pagesize);
		get("http://portal.example/room/getfwroomlist.do", requestParams, null, new HomeAnchorResolve.Follow());
	}
	
	/**
	 * 2.（首页）热门banner接口
	 * 
	 * @param type
	 *            index, room
	 */
	public void reqBanner(String type) {
		// type must not be null because equals is called on it; only index and room send a
		// request, each with its own banner result type, and any other value sends nothing.
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("type", type);
		if (type.equals("index")) {
			get("http://portal.example/activity/v2/getbanner.do", requestParams, null, new BannerResolve.HotBanner());
		} else if(type.equals("room")){
			get("http://portal.example/activity/v2/getbanner.do", requestParams, null, new BannerResolve.RoomBanner());
		}

	}
	
	/**
	 * 当前活动
	 * @param pageIndex
	 */
	public void reqCurrentActivity(final int pageIndex) {
		// pageIndex is sent unchanged; the current and history calls share this endpoint.
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("page", String.valueOf(pageIndex));
		requestParams.put("history", "0");//	是否查询历史 1为历史	否	0
		get("http://portal.example/activity/v2/getactivity.do", requestParams, null, new ActCurrent());
	}

	/**
	 * 往期回顾
	 * @param pageIndex
	 */
	public void reqHistroyActivity(final int pageIndex) {
		// Same endpoint as reqCurrentActivity; history set to 1 and the ActHistory result type are
		// the only differences.
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("page", String.valueOf(pageIndex));
		requestParams.put("history", "1");//	是否查询历史 1为历史	否	0
		get("http://portal.example/activity/v2/getactivity.do", requestParams, null, new ActHistory());
	}
	
	/**
	 * 活动广场
	 * @param pageIndex
	 */
	public void reqSquareActivity(final int pageIndex) {
		// The v3 endpoint is given only a page number, with no history flag.
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("page", String.valueOf(pageIndex));
		get("http://portal.example/activity/v3/getactivity.do", requestParams, null, new SquareActivityResolve());
	}
	

	/**
	 * Same request as reqAnchorList plus flush=true; reqAnchorListFollow uses it when the refresh
	 * is not automatic.
	 */
	private void reqForceAnchorList(final String type, final int page, HomeAnchorResolve anchorResolve) {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("type", type);
		requestParams.put("page", String.valueOf(page));
		requestParams.put("userid", "" + UserManager.getUserID());
		requestParams.put("flush", "true");
		get("http://portal.example/index/halllist.do", requestParams, null, anchorResolve);
	}	
	
	/**
	 * 2.（首页）热门应答
	 */
	public void reqAnchorListHot(int page) {
		// Pages of zero or below become 1, so reqAnchorListHot(0) and reqAnchorListHot(-3) both
		// send page=1, while positive pages pass through.
		reqAnchorList("hot", page <= 0 ? 1 : page, new HomeAnchorResolve.Hot());
	}

	/**
	 * 2.（首页）最新应答
	 */
	public void reqAnchorListNew(int page) {
		// Unlike the hot list, the page is forwarded without clamping.
		reqAnchorList("new", page, new HomeAnchorResolve.New());
	}	
	
	/**
	 * 房间列表接口
	 */
	public void reqAnchorListRoom() {
		Map<String, String> requestParams = new HashMap<String, String>();
		// The page size is fixed at 10 and no page number is sent.
		requestParams.put("pagesize", "10");
		get("http://portal.example/index/roomlist.do", requestParams, null, new RoomModel());
	}

	/**
	 * 2.（关注）关注列表接口
	 * 非自动刷新时使用flush模式
	 */
	public void reqAnchorListFollow(int page, boolean isAuto) {
		// Example: reqAnchorListFollow(2, true) sends type=follow and page=2; the same call with
		// false also sends flush=true.
		if (isAuto) {
			reqAnchorList("follow", page, new HomeAnchorResolve.Follow());
		}else {
			reqForceAnchorList("follow", page, new HomeAnchorResolve.Follow());
		}
	}
	
	/**
	 * 4.（首页）搜索自动补全
	 */
	public void reqSearchAutoPrompt(String query) {
		Map<String, String> requestParams = new HashMap<String, String>();
		// User id, open id and access token are read from UserManager when the call is made; the
		// query goes both into key and into the SearchPromptResolve constructor.
		requestParams.put("userid", String.valueOf(UserManager.getUserID()));
		requestParams.put("openid", UserManager.getOpenId());
		requestParams.put("accesstoken", UserManager.getAccessToken());
		requestParams.put("key", query);
		post("https://portal.example/index/v2/autopop.do", requestParams, null, new SearchPromptResolve(query));
	}

	/**
	 * 3.（首页）搜索结果页列表接口
	 */
	public void reqSearch(String query, final int page) {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("userid", String.valueOf(UserManager.getUserID()));
		requestParams.put("openid", UserManager.getOpenId());
		requestParams.put("accesstoken", UserManager.getAccessToken());
		// Same credentials as the autocomplete call plus the page number; the query is likewise
		// handed to the result object.
		requestParams.put("page", String.valueOf(page));
		requestParams.put("key", query);
		post("https://portal.example/index/v2/resultlist.do", requestParams, null, new SearchResultResole(query));
	}
	
	/**
	 * 个人信息----》查询
	 * @param userId
	 */
	public void reqUserInfo(long userId,String fields) {
		Map<String, String> requestParams = new HashMap<String, String>();
		// The id is turned into a string by concatenation; fields is left out entirely when null
		// or empty instead of being sent blank.
		requestParams.put("guagua_id", userId+"");//用户id
		if(!TextUtils.isEmpty(fields)){
			requestParams.put("fields", fields);//	需要返回的字段	 	否	由逗号连接
		}
		get("http://portal.example/user/v2/getuserinfo.do", requestParams, null, new AppLiveUserInfo());
	}

	/**
	 * 修改个人资料
	 * @param nickName
	 * @param sign
	 * @param userSex
	 */
	public void reqSaveUserInfo(String nickName,String sign,String userSex) {
		LogUtils.d("HomeRequest", "CLASS HomeRequest,FUNC reqSaveUserInfo(),RUN...");
		// req_type tells ModifyUserInfo which kind of field changed; each non-empty argument
		// overwrites it, so the last one checked wins: nickName "a" with userSex "1" gives 2,
		// while nickName and sign alone give 1.
		int req_type = 1;//1 昵称 2性别  （性别等非string类型）
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("r", System.currentTimeMillis()+"");//防缓存参数
		// Open id and web token come from LiveSDKManager here, unlike the search calls, which read
		// them from UserManager.
		requestParams.put("openid", LiveSDKManager.getInstance().getOpenId());
		requestParams.put("webToken", LiveSDKManager.getInstance().getWebToken());
		// Null or empty fields are left out of the map, so only the values the caller supplied are
		// sent.
		if(!TextUtils.isEmpty(nickName)){
		   requestParams.put("guagua_name_new", nickName);
		   req_type = 1;
		}
		if(!TextUtils.isEmpty(sign)){ 
			requestParams.put("guagua_signature_new", sign);
			req_type = 1;
		}
		if(!TextUtils.isEmpty(userSex)){
			requestParams.put("guagua_gender_new", userSex);
			req_type = 2;
		}
		post("https://portal.example/user/modifyuserinfo.do", requestParams, null, new ModifyUserInfo(req_type));
	}
	/**
	 * 请求黑名单
	 */
	public void reqBlackList(int pages,int sizes) {
		LogUtils.d("HomeRequest", "CLASS HomeRequest,FUNC reqBlackList(),RUN...");
		Map<String, String> requestParams = new HashMap<String, String>();
		// The user id comes from UserManager; page and size are sent exactly as passed.
		requestParams.put("userid", ""+UserManager.getUserID());//	用户id	是	int
		requestParams.put("page", ""+pages);//分页码	否	int
		requestParams.put("size", ""+sizes);//每页数量	否	int
		get("http://portal.example/user/getMyBlackList", requestParams, null, new BlackList());
	}
	/**
	 * 获取敏感词库
	 * @param timestamp
	 */
	public void reqGetSensitiveLib(long timestamp) {
		Map<String, String> requestParams = new HashMap<String, String>();
		// The caller's long timestamp is sent as a decimal string.
		requestParams.put("timestamp", String.valueOf(timestamp));
		get("http://portal.example/setting/badWords", requestParams, null, new SensitiveLibResolve());
	}
	/**
	 * 修改数据库和服务器推送状态
	 */
	public void reqUpdatePushStatus() {
		get("http://portal.example/message/updatePushStatus", null, null, new PushState.SET());
	}
	/**
	 * 获取服务器数据库推送状态
	 */
	public void reqGetPushStatus() {
		get("http://portal.example/message/getUserPushStatus", null, null, new PushState.GET());
	}
	
	/**
	 * Sends the platform id and version name unchanged to the version-check endpoint.
	 */
	public void doUpdate(String platformID, String VersionName) {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("platform", platformID);
		requestParams.put("ver", VersionName);
		get("http://portal.example/system/checkversion.do", requestParams, null, new UpdateDataInfo());
	}
	
	/**
	 * 推流服务器列表
	 */
	public void getServerList(String serverType) {
		Map<String, String> requestParams = new HashMap<String, String>();
		// The server type is the only parameter, and the request is posted rather than fetched.
		requestParams.put("servertype", serverType);
		post("http://portal.example/system/v2/getserver.do", requestParams, null, new CqsService());
	}
	
	public void getChannelID(long guagua_id) {
		Map<String,String> requestParams = new HashMap<String,String>();
		// IMEI and channel come from static fields on LiveApplication; oemid and product are fixed
		// at 76, and the ChannelBean argument 2 tells this result apart from the setup call's 1.
		requestParams.put("userid",guagua_id+"");
		requestParams.put("pcid",LiveApplication.IMEI);
		requestParams.put("oemid", "76");
		requestParams.put("product", "76");
		requestParams.put("channel",LiveApplication.channel);
		post("http://portal.example/index/getchannel.do", requestParams,null, new ChannelBean(2));
	}
	
	public void getSetUpChannelID(int isuninstall) {
		Map<String, String> requestParams = new HashMap<String, String>();
		// isuninstall is sent as a decimal string; the rest of the map matches getChannelID except
		// that no user id is sent.
		requestParams.put("isuninstall", isuninstall+"");
		requestParams.put("pcid", LiveApplication.IMEI);
		requestParams.put("oemid", "76");
		requestParams.put("product", "76");
		requestParams.put("channel", LiveApplication.channel);
		post("http://portal.example/index/getsetupchannel.do", requestParams,null, new ChannelBean(1));
	}
	

	/**
	 * 7.获得用户奢侈榜
	 */
	public void getUserLuxuryRankList(int begin, int end) {
		Map<String, String> requestParams = new HashMap<String, String>();
		// begin and end are sent unchanged as start and end.
		requestParams.put("start", begin + "");
		requestParams.put("end", end + "");
		get("http://rank.example/mobile_rank/user/day.do", requestParams, null, new UserRankList());
	}

	/**
	 * 8.获得主播榜单数据
	 */
	public void getAnchorRankList(int begin, int end) {
		Map<String, String> requestParams = new HashMap<String, String>();
		// Same start and end range handling as the user luxury list, against the anchor endpoint.
		requestParams.put("start", begin+"");
		requestParams.put("end", end+"");
		get("http://rank.example/mobile_rank/anchor/day.do", requestParams, null, new AnchorRankList());
	}
	
	/**
	 * 9.系统通知
	 * 
	 * @param pageIndex
	 */
	public void getSystemMessage(final int pageIndex) {
		Map<String, String> requestParams = new HashMap<String, String>();
		// pageIndex is sent as given.
		requestParams.put("page", "" + pageIndex);
		get("http://portal.example/notice/getsysnoticelist.do", requestParams, null, new SystemMessage());
	}
	
	
	/**
	 * 2.首页banner接口
	 * 
	 */
	public void getHomeBanner() {
		get("http://portal.example/activity/v2/getbanner.do", null, null, new BannerData());
	}
	


	/**
	 * 房间广场--------》主播房间列表接口
	 * @param roomid  推荐为1   热门是2 最新是3
	 */
	public void reqSquareRoomList(int roomid,int page) {
		Map<String, String> requestParams = new HashMap<String, String>();
		// The roomid is stored in the result object's type field, next to the request itself.
		RoomModel roomModel = new RoomModel();
		roomModel.type = roomid;
		String url;
		// Case 1 calls the recommended endpoint with no page; case 2 and every other value,
		// including 3, call roomlist with the page, so reqSquareRoomList(1, 5) never sends the 5.
		switch(roomid){
		case 1:
			url = "http://portal.example/room/recroomlist.do";
			break;
		case 2:
			requestParams.put("page", String.valueOf(page));
			url = "http://portal.example/room/roomlist.do";
			break;
		default:
			requestParams.put("page", String.valueOf(page));
			url = "http://portal.example/room/roomlist.do";
			break;
		}
		get(url, requestParams, null, roomModel);
	}

    /**
     * 房间广场--------》主播房间列表接口2
     * @param roomid  推荐为1   热门是2 最新是3
     */
    public void reqSquareRoomList2(int roomid, int page, String requestTag) {
        Map<String, String> requestParams = new HashMap<String, String>();
        // Same routing as reqSquareRoomList, but the page and request tag are also handed to
        // RoomModel2.
        RoomModel2 roomModel = new RoomModel2(page, requestTag);
        roomModel.type = roomid;
        String url;
        switch(roomid){
            case 1:
                url = "http://portal.example/room/recroomlist.do";
                break;
            case 2:
                requestParams.put("page", String.valueOf(page));
                url = "http://portal.example/room/roomlist.do";
                break;
            default:
                requestParams.put("page", String.valueOf(page));
                url = "http://portal.example/room/roomlist.do";
                break;
        }
        get(url, requestParams, null, roomModel);
    }
	
	
	/**
	 * 
	 * 1.（首页）热门、最新、关注接口
	 */
	public void reqSquareLiveList(int livelist, int page) {
		Map<String, String> requestParams = new HashMap<String, String>();
		// livelist is stored in the resolver's type field.
		HomeAnchorResolve anchorResolve = new HomeAnchorResolve();
		anchorResolve.type = livelist;
		String url;
		// Value 1 requests nplist with no page; any other value requests hotlist with the page, so
		// (2, 4) and (3, 4) send the same request.
		switch(livelist){
		case 1:
			url = "http://portal.example/index/nplist.do";
			break;
		case 2:
			requestParams.put("page", String.valueOf(page));
			url = "http://portal.example/index/hotlist.do";
			break;
		default:
			requestParams.put("page", String.valueOf(page));
			url = "http://portal.example/index/hotlist.do";
			break;
		}
		get(url, requestParams, null, anchorResolve);
	}

	/**
	 * 全部直播
	 * @param catetype 分类
	 */
    public void getSquareLiveList(int page, String catetype, String requestTag) {
        Map<String, String> requestParams = new HashMap<String, String>();
        // page is both sent to the server and passed to LiveAnchorResolve along with the request
        // tag.
        requestParams.put("page", "" + page);
        requestParams.put("catetype", catetype);
        get("http://portal.example/index/livelist.do", requestParams, null, new LiveAnchorResolve(page, requestTag));
    }

	/**
	 * 房间广场--------》预约房间列表接口
	 */
	public void getSquareRoomRecposList() {
		Map<String, String> requestParams = new HashMap<String, String>();
		get("http://portal.example/activity/roomRecposList.do", requestParams, null, new OrderRoom());
	}


	/**
	 * 获取排行榜图标
	 * 
	 * @param type
	 *            "anchor" or "user"
	 */
	public void getRankList(String type) {
		// The literal's equals is used, so a null type is allowed and, like any value other than
		// anchor or user, sends no request.
		if ("anchor".equals(type)) {
			get("http://stats.example/acsReader_rank/listAnchorIcon.do", null, null, new RankModel(type));
		} else if ("user".equals(type)) {
			get("http://stats.example/acsReader_rank/listUserIcon.do", null, null, new RankModel(type));
		}
	}
	
	
	/**
	 * 预约状态返回&预约管理
	 * @param recposId 推荐id
	 */
	public void getReserve(int recposId) {
		Map<String, String> requestParams = new HashMap<String, String>();
		// The result object is tagged with the string TabRoomList.
		requestParams.put("recposId", "" + recposId);
		get("http://portal.example/activity/reserve.do", requestParams, null, new PublicBeanModel("TabRoomList"));
	}

    /**
     * 查询所有房间列表
     */
    public void getSquareRoomAllList(int page, String requestTag) {
        // page is not sent to the server; it only reaches RoomModel2 together with the tag.
        Map<String, String> requestParams = new HashMap<String, String>();
        get("http://portal.example/room/v2/recroomlist.do", requestParams, null, new RoomModel2(page, requestTag));
    }
    /**
     * 获取房间分类列表
     */
	public void getSquareRoomTypeList() {
		Map<String, String> requestParams = new HashMap<String, String>();
		get("http://portal.example/room/cateroomlist.do", requestParams, null, new TypeRoom());
	}
	
	/**
     * 获取房间分类列表
	 * cateid 分类id
     */
	public void getRoomCateList(String cateid,int pageIndex,String requestTag) {
		Map<String, String> requestParams = new HashMap<String, String>();
		// Only cateid is sent; pageIndex goes to RoomModel2 and not into the request.
		requestParams.put("cateid", cateid);
		get("http://portal.example/room/mcateroomlist.do", requestParams, null, new RoomModel2(pageIndex, requestTag));
	}
	
	/**
	 * 主播资料
	 */
	public void uploadAchorResource(String jsonData) {
		Map<String, String> requestParams = new HashMap<String, String>();
		// The caller's JSON text is posted as a single field named anchordata.
		requestParams.put("anchordata", jsonData);
		post("http://portal.example/user/uploadanchordata.do", requestParams, null, new UploadAchorResult());
	}
	

	/**
	 * 88活动
	 */
	public void reqShowParcelGift() {
		Map<String, String> requestParams = new HashMap<String, String>();
		get("http://portal.example/activity/showpackage.do", requestParams, null, new ParcelGiftShow());
	}
	
	/**
	 * 包裹查询
	 */
	public void reqUserParcelGift() {
		Map<String, String> requestParams = new HashMap<String, String>();
		get("http://portal.example/user/getuserpackage.do", requestParams, null, new ParcelUserGift());
	}

	/**
	 * 领取礼物
	 */
	public void reqRecvParcelGift(String guid) {
		Map<String, String> requestParams = new HashMap<String, String>();
		// guid is sent under the key packageid.
		requestParams.put("packageid", guid);
		get("http://portal.example/activity/drawpackage.do", requestParams, null, new ParcelRecvGift());
	}
	
	/**
	 * 主播认证信息查询接口
	 */
	public void reqAnchorStatus() {
		Map<String, String> requestParams = new HashMap<String, String>();
		get("http://portal.example/user/getanchorstatus.do", requestParams, null, new AnchorStatusInfo());
	}
	

	/**
	 * 用户送礼礼物排行接口
	 */
	public void reqContributionRank(long anchorId) {
		// The map stays empty because both ids travel inside the URL itself.
		Map<String, String> requestParams = new HashMap<String, String>();
		// The template holds the placeholder words guagua_id and roomid, which are swapped out by
		// plain text replacement.
		String url_nd = "http://stats.example/statistics/listContributionIcon?recv_uid=guagua_id&oemid=roomid&jsonpCallback=jsonp2";
		String url = null;
		// 用实际的用户id和oemid替换占位符
		if(url_nd.contains("guagua_id") && url_nd.contains("roomid")){
			// Example: anchorId 1001 and m_lOemID 5 yield
			// ...recv_uid=1001&oemid=5&jsonpCallback=jsonp2; the user id is put in before the room
			// placeholder is replaced.
			url = url_nd.replace("guagua_id", anchorId+"");
			LiveRoomManager.getInstance();
			url = url.replace("roomid", LiveRoomManager.m_lOemID+"");
		}
		get(url, requestParams, null, new ContributionRank());
	}

}
