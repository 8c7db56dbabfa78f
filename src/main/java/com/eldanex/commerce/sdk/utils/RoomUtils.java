package com.eldanex.commerce.sdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.statistics.UmengAgent;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.PreferencesUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.lib.widget.ui.GAlertDialog;
import com.eldanex.commerce.lib.widget.utils.ToastUtils;
import com.eldanex.commerce.sdk.cmdHandler.LiveRoomManager;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_MIC_STATE_INFO;
import com.eldanex.commerce.sdk.ui.room.RechargeOrderActivity;
import com.eldanex.commerce.sdk.ui.room.RoomActivity;
import com.eldanex.commerce.sdk.ui.room.RoomLoader;
import com.eldanex.commerce.ui.home.LoginActivity;
import com.eldanex.commerce.utils.UIUtils;
import com.eldanex.commerce.wxapi.OpenVipActivity;
import com.eldanex.pingguocommerce.ui.personal.RechargeActivityV2;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Calendar;

/**
 * Helpers of the PC multi-mic room (sdk.ui.room): entering a room, the recharge and VIP entries
 * the room offers, its dialogs and loading indicator, and screen sizes.
 */
public class RoomUtils {
	private static final String TAG = "RoomUtils";
	/** Coins a yuan buys when recharging from a room (the order screen's rate with a room). */
	private static final int ROOM_COINS_PER_YUAN = 2000;
	private static final long MULTI_CLICK_INTERVAL = 500;
	/** The pay type of the order screen's WeChat payment, the only one it orders. */
	private static final String PAY_TYPE_WEIXIN = "51";

	private static Dialog loadingDialog;
	private static long lastClickTime;

	/**
	 * Opens the room with the extras RoomActivity reads (UIUtils.putEnterRoomParams: roomDetail,
	 * AnchorId, referKey).
	 */
	public static void enterRoom(Context context, String roomId, String roomName, String roomFace, String anchorId,
			String referKey) {
		Intent intent = UIUtils.putEnterRoomParams(new Intent(context, RoomActivity.class), roomId, roomName, roomFace,
				anchorId, referKey);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		RoomLoader.getInstance().startRoomActivityTime = System.currentTimeMillis();
		context.startActivity(intent);
	}

	/**
	 * The recharge screen where the user picks how to pay (RechargeActivityV2), for this room and
	 * anchor. directOrder lets it order without asking the amount; these callers know none.
	 */
	public static void enterSelectRechargeType(Activity activity, String roomId, String anchorId, boolean directOrder) {
		enterSelectRechargeType(activity, null, null, 0, roomId, anchorId, directOrder, null);
	}

	/**
	 * As above, for a recharge of orderFee yuan asked by a web page (rechargeType and agentId of its
	 * command) for the user uid; with directOrder the chooser orders that amount at once.
	 */
	public static void enterSelectRechargeType(Activity activity, String rechargeType, String agentId, int orderFee,
			String roomId, String anchorId, boolean directOrder, String uid) {
		Intent intent = new Intent(activity, RechargeActivityV2.class);
		intent.putExtra("type", rechargeType);
		intent.putExtra("coin", orderFee);
		intent.putExtra("roomid", roomId);
		intent.putExtra("broadid", anchorId);
		intent.putExtra("hasMoney", directOrder);
		intent.putExtra("payedUserId", uid);
		activity.startActivity(intent);
	}

	private static void enterRecharge(Activity activity, String roomId, String anchorId, int yuan) {
		Intent intent = new Intent(activity, RechargeOrderActivity.class);
		intent.putExtra("pay_type", PAY_TYPE_WEIXIN);
		intent.putExtra("coin", yuan);
		intent.putExtra("roomid", roomId);
		intent.putExtra("broadid", anchorId);
		activity.startActivity(intent);
	}

	/**
	 * The order screen of the room, filled with what the user lacks: coins is the shortfall in
	 * coins (0 when unknown), turned into yuan at the room rate.
	 */
	public static void enterRechargeDiffercoin(Activity activity, float coins, String roomId, String anchorId) {
		enterRecharge(activity, roomId, anchorId, (int) Math.ceil(coins / ROOM_COINS_PER_YUAN));
	}

	/** The red diamond (VIP) membership, bought on the VIP screen. */
	public static void enterRedDiamondRecharge(Activity activity, String roomId, String anchorId) {
		enterAristocraticPrivilege(activity, roomId, anchorId);
	}

	/** The nobility privileges: the VIP screen, for this room. */
	public static void enterAristocraticPrivilege(Context context, String roomId, String anchorId) {
		Intent intent = new Intent(context, OpenVipActivity.class);
		intent.putExtra("roomId", Utils.parseStr2Int(roomId));
		context.startActivity(intent);
	}

	public static void startRechargeOKActivity(Activity activity, long chargeMoney, long coin) {
		UIUtils.startRechargeOKActivity(activity, chargeMoney, coin);
	}

	public static void startRechargeFailActivity(Activity activity) {
		UIUtils.startRechargeFailActivity(activity);
	}

	/**
	 * Asks a user who is not logged in to log in; the positive button opens the login screen.
	 * referKey tells which feature asked (statistics).
	 */
	public static void showLoginDialog(Context context, String referKey) {
		showPopupLoginDialog(context, referKey);
	}

	public static Dialog showPopupLoginDialog(final Context context, String referKey) {
		UmengAgent.onEvent(context, "showLoginDialog", referKey);
		return showDialog(context, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					Intent intent = new Intent(context, LoginActivity.class);
					if (!(context instanceof Activity)) {
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					context.startActivity(intent);
				}
			}
		}, R.string.tips_login_first, R.string.login, R.string.cancle);
	}

	/** Counts a tap on an activity banner or page (event, label and the activity id). */
	public static void activityStatistics(Context context, String eventId, String label, String activityId) {
		UmengAgent.onEvent(context, eventId, TextUtils.isEmpty(activityId) ? label : label + ":" + activityId);
	}

	/**
	 * The song request: a song is asked for by sending the anchor of the shown mic one song gift
	 * (its ids and price are kept under "song_dialog" when the gift list loads). The dialog tells
	 * the price and sends the gift on OK.
	 */
	public static void popRequestSongDialog(final RoomActivity activity) {
		final int goodId = PreferencesUtils.getSharePrefInt(activity, "song_dialog", "songGoodId", 2877);
		final int baseGoodId = PreferencesUtils.getSharePrefInt(activity, "song_dialog", "songBaseGoodId", 6542);
		int price = PreferencesUtils.getSharePrefInt(activity, "song_dialog", "songPrice", 0);
		String msg = activity.getString(R.string.request_song_confirm, price + activity.getString(R.string.coin_name));
		showDialog(activity, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which != DialogInterface.BUTTON_POSITIVE) {
					return;
				}
				STRU_MIC_STATE_INFO mic = activity.getMIC_STATE_INFO();
				if (mic == null || mic.m_i64SpeakUserID <= 0) {
					ToastUtils.showToast(activity, R.string.room_send_flower_fail_no_anchor);
					return;
				}
				try {
					LiveRoomManager.getInstance().getRoomCmdHandler().sendGoods(mic.m_i64SpeakUserID, "", goodId,
							baseGoodId, 1);
				} catch (Exception e) {
					LogUtils.printStackTrace(e);
				}
			}
		}, msg, R.string.request_song, R.string.cancle);
	}

	public static Dialog showDialog(Context context, DialogInterface.OnClickListener listener, int msgId, int okId,
			int cancelId) {
		return showDialog(context, listener, context.getText(msgId), okId, cancelId);
	}

	public static Dialog showDialog(Context context, DialogInterface.OnClickListener listener, CharSequence msg, int okId) {
		return showDialog(context, listener, msg, okId, 0);
	}

	/**
	 * A message dialog with an OK button (okId) and a cancel button (cancelId); an id of 0 leaves
	 * that button out. The listener gets BUTTON_POSITIVE or BUTTON_NEGATIVE.
	 */
	public static Dialog showDialog(Context context, DialogInterface.OnClickListener listener, CharSequence msg, int okId,
			int cancelId) {
		return show(context, listener, msg, okId, cancelId, null);
	}

	/**
	 * As showDialog, with the room's banner picture (imgUrl) above the buttons when bannerVisible.
	 */
	public static Dialog showBannerDialog(Context context, DialogInterface.OnClickListener listener, String title,
			int okId, int cancelId, String imgUrl, boolean bannerVisible) {
		View banner = null;
		if (bannerVisible && !TextUtils.isEmpty(imgUrl)) {
			SimpleDraweeView image = new SimpleDraweeView(context);
			image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					context.getResources().getDimensionPixelSize(R.dimen.room_banner_height)));
			image.setImageURI(Uri.parse(imgUrl));
			banner = image;
		}
		return show(context, listener, title, okId, cancelId, banner);
	}

	private static Dialog show(Context context, DialogInterface.OnClickListener listener, CharSequence msg, int okId,
			int cancelId, View view) {
		GAlertDialog.Builder builder = new GAlertDialog.Builder(context);
		builder.setMessage(msg);
		if (view != null) {
			builder.setView(view);
		}
		if (okId != 0) {
			builder.setPositiveButton(context.getText(okId));
		}
		if (cancelId != 0) {
			builder.setNegativeButton(context.getText(cancelId));
		}
		builder.setOnClickListener(listener);
		return builder.show();
	}

	/** The room's loading indicator; one at a time, closed by dismissAnimLoading. */
	public static void showAnimLoading(Context context, boolean outsideCanceledTouch, boolean dimBehindEnabled) {
		dismissAnimLoading();
		loadingDialog = UIUtils.showAnimLoading(context, null, outsideCanceledTouch, dimBehindEnabled);
	}

	/** The loading indicator, which the user may close with Back. */
	public static void showAnimLoadingWithClose(Context context, boolean outsideCanceledTouch, boolean dimBehindEnabled) {
		showAnimLoading(context, outsideCanceledTouch, dimBehindEnabled);
		loadingDialog.setCancelable(true);
	}

	public static void dismissAnimLoading() {
		UIUtils.dismissAnimLoading(loadingDialog);
		loadingDialog = null;
	}

	/** True for a tap that follows the previous one within half a second. */
	public static boolean isMultiClick() {
		long now = System.currentTimeMillis();
		boolean multi = now - lastClickTime < MULTI_CLICK_INTERVAL;
		lastClickTime = now;
		return multi;
	}

	public static boolean isSameDay(long time1, long time2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(time1);
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(time2);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** The video area is 4:3 against the screen width, e.g. 1080 gives 810. */
	public static int getVideoAreaHeight(Context context) {
		return getScreenWidth(context) * 3 / 4;
	}
}
