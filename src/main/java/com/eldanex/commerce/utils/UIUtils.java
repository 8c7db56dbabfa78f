/*
 * Static helpers for screen metrics, loading and alert dialogs, parsing live-stream connection
 * strings, and launching the app's room, web, chat and recharge screens. Screen width and height
 * are read once from the default display and cached in static fields, with zero meaning not yet
 * read. Density lookups are not cached and query the display on each call. Room entry is funnelled
 * through RoomParams built from the caller's arguments plus the current user's id and meck from
 * UserManager, either handed to LiveSDKManager or packed into an Intent.
 */
package com.eldanex.commerce.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.eldanex.commerce.LiveApplication;
import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.lib.widget.ui.AnimLoadingDialog;
import com.eldanex.commerce.lib.widget.ui.GAlertDialog;
import com.eldanex.commerce.lib.widget.utils.ToastUtils;
import com.eldanex.commerce.logic.UserManager;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.RoomParams;
import com.eldanex.commerce.sdk.bean.HomeAnchor;
import com.eldanex.commerce.sdk.bean.RoomDetailInfo;
import com.eldanex.commerce.sdk.cmdHandler.bean.LiveData;
import com.eldanex.commerce.sdk.ui.RoomActivity;
import com.eldanex.commerce.sdk.ui.web.WebViewActivity;
import com.eldanex.commerce.ui.home.ChatActivity;
import com.eldanex.commerce.ui.home.ChatSelectActivity;
import com.eldanex.commerce.ui.home.LivePageActivity;
import com.eldanex.commerce.ui.personal.RechargeFailActivity;
import com.eldanex.commerce.ui.personal.RechargeOKActivity;

import java.util.ArrayList;

public class UIUtils {
	public static final String TAG = "UIUtils";
	public static final String ANCHOR_ID = "anchor_id";
	public static final String ROOM_ID = "room_id";

	public static boolean openSweepstake = false;
	public static String broadcastUrl = null;

	/**
	 * Zero is the unread sentinel, so the first getter call triggers readScreenSize and later
	 * calls reuse the cached pair.
	 */
	private static int SCREEN_WIDTH = 0;
	private static int SCREEN_HEIGHT = 0;
	private static final int DENSITY_LOW = 120;
	private static final int DENSITY_MEDIUM = 160;
	private static final int DENSITY_HIGH = 240;
	private static final int DENSITY_XHIGH = 320;
	private static final int DENSITY_XXHIGH = 480;
	private static final int DENSITY_XXXHIGH = 640;

	/**
	 * Width is the short edge on non-tablet devices, because readScreenSize swaps landscape
	 * values.
	 */
	public static int getScreenWidth() {
		if (SCREEN_WIDTH == 0)
			readScreenSize();
		return SCREEN_WIDTH;
	}

	public static int getScreenHeight() {
		if (SCREEN_HEIGHT == 0)
			readScreenSize();
		return SCREEN_HEIGHT;
	}

	/**
	 * 取得屏幕像素密度
	 */
	public static int getDensityDpi() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager manager = (WindowManager) LiveApplication.getInstance()
				.getSystemService(Context.WINDOW_SERVICE);

		manager.getDefaultDisplay().getMetrics(dm);
		return dm.densityDpi;
	}

	public static String getDensityDpiToString() {
		String dpiStr;
		int dip = getDensityDpi();
		// Only the six exact bucket values are named; any other dpi, for example 420, falls to the
		// default branch and reports DENSITY_XHIGH.
		switch (dip) {
		case DENSITY_LOW:
			dpiStr = "DENSITY_LOW"; // ldpi
			break;
		case DENSITY_MEDIUM:
			dpiStr = "DENSITY_MEDIUM"; // mdpi
			break;
		case DENSITY_HIGH:
			dpiStr = "DENSITY_HIGH";// hdpi
			break;
		case DENSITY_XHIGH:
			dpiStr = "DENSITY_XHIGH"; // xhdpi
			break;
		case DENSITY_XXHIGH:
			dpiStr = "DENSITY_XXHIGH"; // xxhdpi
			break;
		case DENSITY_XXXHIGH:
			dpiStr = "DENSITY_XXXHIGH"; // xxxhdpi
			break;
		default:
			dpiStr = "DENSITY_XHIGH"; // 默认xhdpi
			break;
		}
		return dpiStr;
	}

	/**
	 * 获取合适的可用的像素密度类型
	 */
	public static String getAvailableDpi() {
		String dpiStr = getDensityDpiToString();
		if (TextUtils.equals("DENSITY_LOW", dpiStr)) {
			dpiStr = "DENSITY_MEDIUM";
		} else if (TextUtils.equals("DENSITY_XXXHIGH", dpiStr)) {
			dpiStr = "DENSITY_XXHIGH";
		}
		return dpiStr;
	}

	private static void readScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager manager = (WindowManager) LiveApplication.getInstance()
				.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(dm);
		SCREEN_WIDTH = dm.widthPixels;
		SCREEN_HEIGHT = dm.heightPixels;
		// A screenLayout size class of LARGE or above counts as a tablet, which keeps its
		// landscape orientation unswapped.
		boolean isPad = (LiveApplication.getInstance().getResources()
				.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		LogUtils.d(TAG, "screen width " + SCREEN_WIDTH + " height "
				+ SCREEN_HEIGHT + " " + isPad);
		if (SCREEN_HEIGHT < SCREEN_WIDTH && !isPad) {
			// 非平板横屏时交换宽高，保证宽为短边
			SCREEN_WIDTH ^= SCREEN_HEIGHT;
			SCREEN_HEIGHT ^= SCREEN_WIDTH;
			SCREEN_WIDTH ^= SCREEN_HEIGHT;
		}
	}

	public static int getVideoAreaHeight() {
		// A 4:3 area across the screen width, for example width 1080 gives height 810, with
		// integer division truncating any remainder.
		return getScreenWidth() * 3 / 4;
	}

	public static Dialog showAnimLoading(Context context, String text,
			boolean outsideCanceledTouch, boolean dimBehindEnabled) {
		// Builds the dialog, shows it, then sets its content layout, and returns it so the caller
		// can later pass it to dismissAnimLoading.
		Dialog loadingDialog = new AnimLoadingDialog(context)
				.setWatchOutsideTouch(outsideCanceledTouch)
				.setDimBehindEnabled(dimBehindEnabled).setCentered(true);
		loadingDialog.show();
		loadingDialog.setContentView(R.layout.loading_dlg_layout);
		LogUtils.i(TAG, "loadingDialog show context = " + context + ", dialog = " + loadingDialog);
		return loadingDialog;
	}

	public static void dismissAnimLoading(Dialog loadingDialog) {
		LogUtils.i(TAG, "loadingDialog dismiss dialog = " + loadingDialog);
		// Accepts null and an already hidden dialog, so callers may dismiss unconditionally.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	
	public static GAlertDialog showDialog(Context context, CharSequence title,
			CharSequence message, CharSequence positiveBtnText,
			CharSequence nagetiveBtnText,
			android.content.DialogInterface.OnClickListener onClickListener,
			GAlertDialog.OnDialogDismissCallBack dismissCallBack,
			boolean isTouchOutsideCancelable) {
		
		// Stays null if building or showing throws, since the exception is only logged, so callers
		// must handle a null return.
		GAlertDialog dialog = null;
		try {
			GAlertDialog.Builder builder = new GAlertDialog.Builder(context);
			// The title is skipped when null, while message and both button texts are passed
			// through as given.
			if (!(title == null)) {
				builder.setTitle(title);
			}
			
			builder.setMessage(message);
			builder.setPositiveButton(positiveBtnText);
			builder.setNegativeButton(nagetiveBtnText);
			builder.setOnClickListener(onClickListener);
			builder.setDissmissCallBack(dismissCallBack);
			builder.setCanceledOnTouchOutside(isTouchOutsideCancelable);
			// Button text colour is applied after show() on the shown dialog returned by the
			// builder.
			dialog = builder.show().setButtonTextColor(
					context.getResources().getColor(
							R.color.theme_color_text_and_bg));
			
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}
		
		return dialog;
	}


	/**
	 * Parses an ampersand-separated key=value string into LiveData; live_data must be non-null
	 * because split is called on it directly.
	 */
	public static LiveData getLiveData(String live_data) {
		LiveData liveData = new LiveData();
		String temp = live_data;
		String[] array = temp.split("&");
		for (int i = 0; i < array.length; i++) {
			// Keys are matched with contains rather than equality, and the first matching branch
			// wins, so a segment holding two key names fills only the earlier field.
			if (array[i].contains("MicType=")) {
				// The value is everything after the first '=', for example
				// "MicType=1&CmsPort=8080" gives micType "1" and cmsPort "8080"; unknown segments
				// are ignored and absent keys leave their fields at LiveData defaults.
				liveData.micType = array[i].substring(
						array[i].indexOf("=") + 1, array[i].length());
			} else if (array[i].contains("CmsAddr=")) {
				liveData.cmsAddr = array[i].substring(
						array[i].indexOf("=") + 1, array[i].length());
			} else if (array[i].contains("CmsPort=")) {
				liveData.cmsPort = array[i].substring(
						array[i].indexOf("=") + 1, array[i].length());
			} else if (array[i].contains("MicIndex=")) {
				liveData.micIndex = array[i].substring(
						array[i].indexOf("=") + 1, array[i].length());
			} else if (array[i].contains("AudioChannelID=")) {
				liveData.audioChannelID = array[i].substring(
						array[i].indexOf("=") + 1, array[i].length());
			} else if (array[i].contains("VideoChannelID=")) {
				liveData.videoChannelID = array[i].substring(
						array[i].indexOf("=") + 1, array[i].length());
			}
		}
		return liveData;
	}

	/**
	 * 进入直播间
	 */

	public static void enterRoom(Context context, int roomid, long anchorId,
			String anchorName, String anchorHead, boolean isFollowed,
			String referKey, LiveData liveData) {
		// Without a network the room is not entered and only a toast is shown.
		if (Utils.isNetworkAvailable(context)) {
			RoomParams roomParams = new RoomParams();
			roomParams.liveData = liveData;
			roomParams.roomId = roomid;
			roomParams.referKey = referKey;
			// The user id and meck come from the current UserManager session, not from the caller.
			roomParams.uid = UserManager.getUserID();
			roomParams.meck = UserManager.getMeck();
			roomParams.anchorId = anchorId;
			roomParams.anchorName = anchorName;
			roomParams.anchorHead = anchorHead;
			roomParams.isFollowed = isFollowed;
			startRoomActivity(context, roomParams);
		} else {
			ToastUtils.showToast(context, R.string.network_unreachable, true);
		}

	}

	public static void startRoomActivity(Context context, RoomParams roomParams) {
		// Room launch is delegated entirely to LiveSDKManager.
		LiveSDKManager.enterRoom(context, roomParams);
	}


	/**
	 * 进入直播间
	 * 
	 * @param anchor
	 *            主播
	 */
	public static void enterLiveRoom(Activity activity, HomeAnchor anchor) {
		Intent intent = new Intent(activity, LivePageActivity.class);
		// The anchor is sent under "main", the same key the list and type variants use for
		// LivePageActivity.
		intent.putExtra("main", anchor);
		activity.startActivity(intent);
	}

	/**
	 * 进入直播间
	 * 
	 * @param listAnchor
	 *            主播列表
	 * @param anchor
	 *            主播
	 */
	public static void enterLiveList(Activity activity, String pageUUID,
			ArrayList<HomeAnchor> listAnchor, HomeAnchor anchor) {
		Intent intent = new Intent(activity, LivePageActivity.class);
		// The list goes in as a parcelable ArrayList, so HomeAnchor must be Parcelable.
		intent.putParcelableArrayListExtra("list", listAnchor);
		intent.putExtra("uuid", pageUUID);
		intent.putExtra("main", anchor);
		activity.startActivity(intent);
	}

	private static void startListRoomActivity(Context context,
			HomeAnchor homeAnchor, String type) {
		Intent intent = new Intent(context, LivePageActivity.class);
		intent.putExtra("main", homeAnchor);
		intent.putExtra("type", type);
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, or
		// Android throws at startActivity.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 获取直播间Intent
	 */
	public static Intent getLiveRoomIntent(Context context, int roomid,
			long anchorId, String anchorName, String anchorHead,
			boolean isFollowed, String referKey, LiveData liveData) {
		// Fills RoomParams exactly as enterRoom does but skips the network check and returns an
		// Intent for RoomActivity instead of starting anything.
		RoomParams roomParams = new RoomParams();
		roomParams.liveData = liveData;
		roomParams.roomId = roomid;
		roomParams.referKey = referKey;
		roomParams.uid = UserManager.getUserID();
		roomParams.meck = UserManager.getMeck();
		roomParams.anchorId = anchorId;
		roomParams.anchorName = anchorName;
		roomParams.anchorHead = anchorHead;
		roomParams.isFollowed = isFollowed;
		Intent intent = new Intent(context, RoomActivity.class);
		// RoomParams travels under the "room_params" extra key, which the receiving activity must
		// read with the same name.
		intent.putExtra("room_params", roomParams);
		return intent;
	}

	/**
	 * 启动浏览器
	 * 
	 * @param url
	 *            浏览器url
	 * @param hasTitle
	 *            是否显示标题
	 */
	public static void startWebViewActivity(Context context, String url,
			boolean hasTitle) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("show_title", hasTitle);
		context.startActivity(intent);
	}

	public static void startChatSelectActivity(Context context) {
		Intent intent = new Intent(context, ChatSelectActivity.class);
		context.startActivity(intent);
	}

	public static void startChatActivity(Context context, String uid) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("user_info_uid", uid);
		context.startActivity(intent);
	}

	/**
	 * Writes the url under WebViewActivity.URL and returns the same intent for chaining.
	 */
	public static Intent putEenterActionWebParams(Intent intent, String url) {
		intent.putExtra(WebViewActivity.URL, url);
		return intent;
	}

	public static Intent putEnterRoomParams(Intent intent, String roomId,
			String roomName, String roomFace, String ownerId, String refferKey) {
		RoomDetailInfo roomDetailInfo = new RoomDetailInfo();
		// The string room id is converted with Utils.parseStr2Int before being stored as room_id.
		roomDetailInfo.room_id = Utils.parseStr2Int(roomId);
		roomDetailInfo.room_name = roomName;
		roomDetailInfo.room_face = roomFace;
		return putEnterRoomParams(intent, roomDetailInfo, ownerId, refferKey);
	}

	public static Intent putEnterRoomParams(Intent intent,
			RoomDetailInfo roomDetailInfo, String ownerId, String refferKey) {
		intent.putExtra("roomDetail", roomDetailInfo);
		intent.putExtra("referKey", refferKey);
		// AnchorId is written only when ownerId is non-null.
		if (ownerId != null)
			intent.putExtra("AnchorId", ownerId);
		// setFlags replaces any existing flags before SINGLE_TOP is added; together CLEAR_TOP and
		// SINGLE_TOP reuse an existing instance of the target and deliver the intent to it rather
		// than recreating it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		return intent;
	}

	public static void goToSourceActivity(Activity context) {
		context.getIntent().getStringExtra("FromWhichActivity");
		Intent intent = new Intent();
		intent.setClass(context,
				com.eldanex.commerce.sdk.ui.room.RoomActivity.class);
		// With CLEAR_TOP and SINGLE_TOP the room screen already on the stack is brought forward,
		// and the current activity is then finished.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 过滤掉之前界面
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // 过滤掉重复的
		context.startActivity(intent);
		context.finish();
		
	}

	public static void startRechargeFailActivity(Activity context) {
		// Reuses the current activity's own intent with only its target class changed, so extras
		// it already carries reach the result screen.
		Intent intent = context.getIntent();
		intent.setClass(context, RechargeFailActivity.class);
		context.startActivity(intent);
	}

	public static void startRechargeOKActivity(Activity context,
			long chargeMoney, long coin) {
		Intent intent = context.getIntent();
		intent.setClass(context, RechargeOKActivity.class);
		// Amount and coin count are added under "chargeMoney" and "coin" on top of the extras
		// already present in the reused intent.
		intent.putExtra("chargeMoney", chargeMoney);
		intent.putExtra("coin", coin);
		context.startActivity(intent);
	}
}
