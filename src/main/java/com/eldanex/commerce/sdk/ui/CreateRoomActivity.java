/*
 * Runs the anchor's side of a live room: onCreate shows a setup dialog, and event-bus callbacks
 * from the room command layer then supply the mic index, media config and CMS address. Publishing
 * starts in setRoomCMSandPlay, which runs once per isSetCNS cycle and is reached from a share
 * result in handleMessage or from onResume after a share. Back press, a phone going off-hook,
 * keep-alive failures and a server close notice all end the broadcast through the finished view.
 * That view computes a user count and a live duration from a start time stored in
 * SharedPreferences, and isshowFinishedView keeps its setup from running twice. Management notices
 * (mute, kick, IP ban) become dialogs and system messages, and a kick or ban of the local user
 * goes through handler codes 100 and 101.
 */
package com.eldanex.commerce.sdk.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.eldanex.commerce.LiveApplication;
import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.lib.widget.app.ActivityStack;
import com.eldanex.commerce.lib.widget.ui.GAlertDialog;
import com.eldanex.commerce.lib.widget.utils.ToastUtils;
import com.eldanex.commerce.logic.UserManager;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.bean.FinishBean;
import com.eldanex.commerce.sdk.bean.LiveNameUpload;
import com.eldanex.commerce.sdk.cmdHandler.LiveRoomManager;
import com.eldanex.commerce.sdk.cmdHandler.bean.CMSAddress;
import com.eldanex.commerce.sdk.cmdHandler.bean.RoomUser;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_AUDIO_CONFIG_INFO;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CHECK_CAS_KEEP_LIVE_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_ASK_ACTION_RQ;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_LOGIN_ROOM_RS;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MANAGER_ON_USER_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MANAGER_ON_USER_ID_V4;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MEDIA_CONFIG_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MIC_STATE_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MOBILE_MIC_STATE_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_RES_REQUEST_RS;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_VIDEO_CONFIG_INFO;
import com.eldanex.commerce.sdk.event.LiveEvent;
import com.eldanex.commerce.sdk.event.PlayerEvent;
import com.eldanex.commerce.sdk.http.RoomRequest;
import com.eldanex.commerce.sdk.logic.Monitor;
import com.eldanex.commerce.sdk.room.ShareUtils;
import com.eldanex.commerce.sdk.room.pack.cmsp.STRU_CL_MS_SPEAKER_CHANNEL_RS;
import com.eldanex.commerce.sdk.utils.PublicUtils;
import com.eldanex.commerce.ui.home.LoginActivity;
import com.tencent.tauth.Tencent;
import com.tendcloud.tenddata.TCAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fields used here but not declared, such as mVideoView, mRootView, mHandler, mMessagePanel and
 * isFirst1057, come from RoomBaseActivity or its ancestors.
 */
public class CreateRoomActivity extends RoomBaseActivity{
	
	private static final String TAG = "CreateRoomActivity";
	
	private LiveCountdownTextView mLiveCountdownTextView;
	private RoomForbidView mRoomForbidView;
	private RoomLoadingView mRoomLoadingView;
	private RoomLiveFinishedView mRoomLiveFinishedView;
	/**
	 * Registered for call-state changes only in onEventLiveStart and unregistered with LISTEN_NONE
	 * in onDestroy, so calls before the anchor starts are ignored.
	 */
	private PhoneListener mPhoneListener = new PhoneListener();

    /**
     * Stays null until onCMSChangeCallBack stores one, which happens only while isFirst1057 is
     * true; onResume checks it before publishing.
     */
    CMSAddress cmsAddress;
    /**
     * Shown in onCreate, dismissed in onEventLiveStart, and asked to share from onActionRsCallBack
     * when isClickShare is set.
     */
    CreateRoomDialog createRoomDialog;
    /**
     * Title sent again by onReceiveUploadLiveName when the first upload reports failure.
     */
    public String liveTitle;
    /**
     * Activity copies of the media config; setRoomCMSandPlay reads the matching fields on
     * mVideoView, which receiveMeidaConfigCallBack fills at the same time.
     */
    STRU_CL_CAS_MEDIA_CONFIG_ID m_mediaConfigId;
    STRU_AUDIO_CONFIG_INFO m_oAudioConfig;
    ArrayList<STRU_VIDEO_CONFIG_INFO> m_szVideoConfig;

	/**
	 * First set from the CMS address's m_sMicIndex, then overwritten by the action response's
	 * m_lResult; mirrored into LiveRoomManager as a short and matched against the close notice's
	 * low 16 bits.
	 */
	int micIndex= 0;
	/**
	 * Limits the title re-upload to one attempt, whatever that attempt's outcome.
	 */
	boolean isScuessUploadTitle=false;
	/**
	 * Filled from m_fTotalConsume when a close notice arrives, passed to bindData in
	 * showFinishedView, and reset in onDestroy.
	 */
	float coinSum=0;//开播的时候收获爪币数量
	/**
	 * Refreshed from the anchor's RoomUser (level and m_i64UserGrade) when publishing starts and
	 * when the live ends; if the anchor is not found, the last values are kept.
	 */
	long userLeavl=0l,userLeavl2=0l;//开播的时候主播的等级
	
	/**
	 * Armed by player event 1000 and cleared by event 2000, so repeated 2000 events send
	 * sendGaretId(5) once per arming.
	 */
	boolean isRing=true;
	/**
	 * One-shot guard for setRoomCMSandPlay; finish() resets it.
	 */
	boolean isSetCNS=false;
	/**
	 * When true, the first action response triggers createRoomDialog.share() and onResume may
	 * start publishing.
	 */
	boolean isClickShare=false;
	boolean isFirstEnter1171=false;
	
	/**
	 * The finished and forbid views are only built here and are attached to mRootView later, when
	 * the live ends.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRoomLiveFinishedView=new RoomLiveFinishedView(this);
		mRoomForbidView=new RoomForbidView(this);
		initBottomBar();
		mUsersView.hideFollowBtn();
		mUsersView.hideCancelFollowBtn();
		
		// Covers the room with the anchor's head image until player event 10 removes it.
		mRoomLoadingView = new RoomLoadingView(this, mRoomParams.anchorHead);
		mRootView.addView(mRoomLoadingView);
		// Enter animation; finish() plays the matching exit animation.
		overridePendingTransition(R.anim.dialog_bottom_in, 0);
		createRoomDialog = new CreateRoomDialog(this);
		createRoomDialog.show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-applies the current camera type once camera info exists, so the preview uses the same
		// lens after the activity resumes.
		if (mVideoView.s_lCameraInfoList != null) {
            mVideoView.switchCamera(mVideoView.curCameraType);
        }
		// Covers the return from an external share app: publishing starts only after the first
		// action response (isFirst1057 false) and a stored CMS address; the isSetCNS guard inside
		// setRoomCMSandPlay keeps a share result in handleMessage from starting it a second time.
		if(isClickShare && !isSetCNS && !isFirst1057 && cmsAddress != null){
			setRoomCMSandPlay(cmsAddress);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Page tracking started here is ended in onDestroy.
		TCAgent.onPageStart(this, "主播开播页面");
        TCAgent.onEvent(this, "主播开播页面", "主播开始直播");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Flags are cleared after super.finish() so a later setRoomCMSandPlay call in this
		// instance would run again.
		isSetCNS = false;
		isClickShare = false;
		overridePendingTransition(0, R.anim.dialog_bottom_out);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		TCAgent.onPageEnd(this, "主播开播页面");
        TCAgent.onEvent(this, "主播开播页面", "主播退出直播");
		coinSum=0;
		// Stops playback and clears pending handler messages before the phone listener is
		// unregistered.
		stopPlayAV();
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
	}
	
	public void onBackPressed() {
		LogUtils.d(TAG, "onBackPressed(),RUN..");
		// Once the finished or forbid view is attached, back just closes the screen; before that
		// it asks for confirmation.
		if (mRootView.indexOfChild(mRoomLiveFinishedView) >= 0 || mRootView.indexOfChild(mRoomForbidView) >= 0) {
			LogUtils.d(TAG, "onBackPressed(),mRootView.indexOfChild(mRoomLiveFinishedView) >= 0||mRootView.indexOfChild(mRoomForbidView) >= 0)");
			finish();
		} else {
			GAlertDialog.Builder builder = new GAlertDialog.Builder(this);
			builder.setMessage("确定要结束直播吗");
			builder.setPositiveButton("确定");
			builder.setNegativeButton("取消");
			builder.setOnClickListener(new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					LogUtils.d(TAG, "onBackPressed(),onClick()");
					// -1 equals DialogInterface.BUTTON_POSITIVE, so only the confirm button ends
					// the live; cancel leaves it running.
					if (which == -1) {
						showFinishedView();
					}
				}
			});
			builder.showCenter();
		}
	}
	
	@Override
	protected void onCloseBtnClick() {
		// The bar's close button takes the same confirmation path as the back key.
		onBackPressed();
	}
	
	public void onClick(View v) {
		
	}
	
	protected void close() {
		// Media stops before the base class closes the room.
		stopPlayAV();
		super.close();
	}
	
	/**
	 * Only itemList is handed to the bar; ids 2, 501 and 502 are handled in onBottomBarItemClick,
	 * and ids 4, 3, 8 and 10 fall through to the base class.
	 */
	private void initBottomBar() {
		ArrayList<RoomBottomBar.Item> cameraSubItems = new ArrayList<RoomBottomBar.Item>();
		cameraSubItems.add(new RoomBottomBar.Item(501, R.drawable.li_btn_room_camera_change_selector));
		cameraSubItems.add(new RoomBottomBar.Item(502, R.drawable.li_btn_room_camera_lighting_selector));
		
		ArrayList<RoomBottomBar.Item> shareSubItems = new ArrayList<RoomBottomBar.Item>();
		shareSubItems.add(new RoomBottomBar.Item(202, R.drawable.li_room_endshare_wechatx));
		shareSubItems.add(new RoomBottomBar.Item(203, R.drawable.li_room_endshare_timeline));
		shareSubItems.add(new RoomBottomBar.Item(201, R.drawable.li_room_endshare_weibo));
		shareSubItems.add(new RoomBottomBar.Item(204, R.drawable.li_room_endshare_qq));
		shareSubItems.add(new RoomBottomBar.Item(205, R.drawable.li_room_endshare_qqzone));
		
		ArrayList<RoomBottomBar.Item> itemList = new ArrayList<RoomBottomBar.Item>();
		itemList.add(new RoomBottomBar.Item(4, R.drawable.li_btn_room_bottom_bar_message_selector));
		itemList.add(new RoomBottomBar.Item(3, R.drawable.li_btn_room_bottom_bar_privatechat_selector));
		itemList.add(new RoomBottomBar.Item(8, R.drawable.li_btn_room_bottom_bar_close_selector));
		itemList.add(new RoomBottomBar.Item(2, R.drawable.li_btn_room_bottom_bar_share_selector));
		itemList.add(new RoomBottomBar.Item(10, R.drawable.li_btn_room_bottom_bar_chuan_selector));
		itemList.add(new RoomBottomBar.Item(502, R.drawable.li_btn_room_camera_lighting_selector));
		itemList.add(new RoomBottomBar.Item(501, R.drawable.li_btn_room_camera_change_selector));
		mRoomBottomBar.init(itemList);
	}
	
	/**
	 * 显示直播结束界面
	 */
	private void showFinishedView(){
		// Back press, phone off-hook and keep-alive failure can all call this; the flag makes the
		// logout request, duration calculation and bindData run only once.
		if(!isshowFinishedView){
			//发起退出房间的消息
			int count=LiveRoomManager.getInstance().getUserList().size();
			LiveRoomManager.getInstance().getRoomCmdHandler().reqLogout();
			//获取开播的时间
	        SharedPreferences sp = getSharedPreferences("STARTTIME", Activity.MODE_PRIVATE);
	        // A missing start time falls back to "0", so LiveTime becomes the whole value returned
	        // by PublicUtils.getTime; both strings must parse as int, or parseInt throws
	        // NumberFormatException.
	        String StartTime = sp.getString("STARTTIMENUM", "0");
	        SimpleDateFormat    formatter    =   new SimpleDateFormat    ("yyyy年MM月dd日    HH:mm:ss     ");       
	        Date    curDate    =   new    Date(System.currentTimeMillis());//获取当前时间       
	        String voidTime    =   formatter.format(curDate);      
	        // The current time is formatted with the same pattern and turned into an int by
	        // PublicUtils.getTime; for example, a stored 1000 and a current 4600 give LiveTime
	        // 3600 in whatever unit getTime returns.
	        int end=Integer.parseInt(PublicUtils.getTime(voidTime));
	        int start=Integer.parseInt(StartTime);
	        int LiveTime=end-start;
			isshowFinishedView=true;
			if (mRoomRequest==null) {
				mRoomRequest=new RoomRequest();
			}
			mMessagePanel.hideInputAndFace();
			if (mGiftDialog.isShowing()) {
				mGiftDialog.dismiss();
			}
			// Drops one entry from the count and floors it at zero: 5 users give 4, and 0 stays 0.
			if (count<=0) {
				count=0;
			}else{
				count=(count-1);
			}
			RoomUser user = LiveRoomManager.getInstance().getRoomUser(LiveRoomManager.getInstance().anchorId);
			if (user!=null) {
				userLeavl=user.level;
				userLeavl2=user.m_i64UserGrade;
			}
			mRoomLiveFinishedView.bindData(mRoomParams, count, LiveTime, userLeavl, LiveRoomManager.getInstance().anchorId+"", userLeavl2, coinSum);
			// addView throws if the view already has a parent, so it is attached only once.
			if (mRoomLiveFinishedView.getParent()==null) {
				mRootView.addView(mRoomLiveFinishedView);
			}
			stopPlayAV();
			// Unlike the server close notice, which calls close(true, true), the user-initiated
			// end passes false for both arguments.
			LiveRoomManager.getInstance().close(false,false);
		}
	}
	
	@Override
	protected boolean onBottomBarItemClick(int viewId, long uid) {
		switch (viewId) {
		case 1:
			LogUtils.d(TAG, "CLASS CreateRoomActivity,FUNC onGiftBtnClick(),Run...");
			mGiftDialog.show();
			break;
		case 2:
			LogUtils.d(TAG, "CLASS CreateRoomActivity,FUNC onShareBtnClick(),Run...");
			mShareDialog.show();
			break;
		case 501:
			LogUtils.d(TAG, "CLASS CreateRoomActivity,FUNC onCameraBtnClick(),Run...");
			// Toggles between 0 and 1; any value other than 1 becomes 1.
			if (mVideoView.curCameraType== 1) {
				mVideoView.curCameraType= 0;
			} else {
				mVideoView.curCameraType= 1;
			}
			mVideoView.switchCamera(mVideoView.curCameraType);
			break;
		case 502:
			// Flash control needs camera info for the current m_sCameraID: type 1 and cameras
			// without flash only show a toast, and otherwise the torch and isFlashOpening are
			// flipped together.
			if (  mVideoView.s_lCameraInfoList != null && mVideoView.s_lCameraInfoList.get(mVideoView.m_sCameraID)!= null) {
				if (mVideoView.s_lCameraInfoList.get(mVideoView.m_sCameraID).m_nType == 1) {
					ToastUtils.showToast(getApplicationContext(), "不支持前置闪光灯");
				} else if(!mVideoView.s_lCameraInfoList.get(mVideoView.m_sCameraID).m_bFlash){
					ToastUtils.showToast(getApplicationContext(), "您的手机不支持闪光灯");
				}else{
				if(!mVideoView.isFlashOpening){
					mVideoView.m_oVideoCapture.TurnFlash(true);
				}else{
					mVideoView.m_oVideoCapture.TurnFlash(false);
				}
				mVideoView.isFlashOpening=!mVideoView.isFlashOpening;
				}
			}
			break;
		default:
			return super.onBottomBarItemClick(viewId, uid);
		}
		return true;
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventCmspSpeakerChannelChange(STRU_CL_MS_SPEAKER_CHANNEL_RS speakRs) {
		LogUtils.i(TAG, "onEventCmspSpeakerChannelChange :" + speakRs);
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventPlayerEvent(PlayerEvent playerEvent){
		LogUtils.i(TAG, "onEventPlayerEvent event :" + playerEvent);
		switch (playerEvent.event) {
		case 10:
			Monitor.log("CreateRoomActivity::onEventPlayerEvent startRender");
			
			mIsVideoReady = true;
			if (mHandler != null) {
				LogUtils.i(TAG, "onEventPlayerEvent startRender remove WHAT_CHECK_TIMEOUT");
			}
			if (mRoomLoadingView != null) {
				mRootView.removeView(mRoomLoadingView);
			}
			
			mFreezeView.setVisibility(View.GONE);
			// The null check creates and starts the countdown only on the first render event;
			// later render events only hide the freeze view.
			if (mLiveCountdownTextView == null) {
				mFreezeView.setVisibility(View.GONE);
				mLiveCountdownTextView = new LiveCountdownTextView(this);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER;
				// With centered gravity in a FrameLayout, a bottom margin raises the view above
				// center by 50dp converted to pixels.
				lp.bottomMargin = Utils.dip2px(this, 50);
                mRootView.addView(mLiveCountdownTextView, lp);
				mLiveCountdownTextView.start();
			}
			break;
		case 1000:
			mVideoView.startPlayAV(playerEvent.index);
			isRing=true;
			break;
		case 2000:
			if (isRing) {
				isRing=false;
				stopPlayAV();
				LiveRoomManager.getInstance().getRoomCmdHandler().sendGaretId((short) 5, mRoomParams.anchorId, mRoomParams.anchorName);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Acts only on CALL_STATE_OFFHOOK; ringing and idle states leave the broadcast running.
	 */
	private class PhoneListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_OFFHOOK:
				stopPlayAV();
				showFinishedView();
				break;
			}
		}

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventLiveShare(LiveEvent.LiveShare share) {
	}
	/**
     * 自己点击开始直播
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLiveStart(LiveEvent.Start start){
        // The freeze view gets window-sized bounds and the create-room background but stays
        // hidden; the dialog is dismissed and call monitoring begins.
        mRoomParams.roomName = start.liveName;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mFreezeView.getLayoutParams();
        lp.width = Utils.getWinWidth(this);
        lp.height = Utils.getWinHight(this);
        mFreezeView.setLayoutParams(lp);
        mFreezeView.setBackgroundResource(R.drawable.li_create_room_bg);
        mFreezeView.setVisibility(View.GONE);
        createRoomDialog.dismiss();
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * 自己取消开始直播
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLiveCancel(LiveEvent.LiveCancel liveCancel){
        // Cancelling from the setup dialog stops the media before closing the screen.
        stopPlayAV();
        finish();
    }
	
	@Override
	public boolean handleMessage(Message msg) {
		// The base class sees every message first; this switch runs only for messages it does not
		// consume, and unknown codes return false.
		if (super.handleMessage(msg)) {
			return true;
		} else {
			boolean flag = true;
			switch (msg.what) {
			// Code 100 comes from strikeOutRoom when the local user is kicked; it dismisses the
			// fragment dialog without letting the dismissal finish the activity, then finishes.
			case 100:
				if (mRoomDialogFragment!= null) {
					mRoomDialogFragment.setOnDismiss2Finish(false);
				}
				dismissDialog();
				finish();
				break;
			// Code 101 comes from limitIp when the local user's IP is banned; it fully logs out
			// (user data, device token, QQ session), opens LoginActivity and ends the program's
			// activity stack.
			case 101:
				if (mRoomDialogFragment!= null) {
					mRoomDialogFragment.setOnDismiss2Finish(false);
				}
				dismissDialog();
				// 直播登出
				UserManager.clearUser();
				LiveApplication application = (LiveApplication) getApplicationContext();
				application.reportDeviceToken();
				Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", this).logout(this);
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
				ActivityStack.finishProgram();
				break;
			case 102:
				if (mRoomDialogFragment!= null) {
					mRoomDialogFragment.setOnDismiss2Finish(false);
				}
				dismissDialog();
				break;
			// Shows timeout dialog 10002 after media stops.
			case 999:
				stopPlayAV();
				showFragmentDialog(10002, getString(R.string.sdk_room_live_error_timeout));
				break;
			// msg.obj must be a Platform; a platform name outside the five checked sends
			// sendGaretId(2) but logs nothing.
			case ShareUtils.SHARE_SUCESS2:
				Platform mPlatform=(Platform) msg.obj;
				String name = mPlatform.getName();
				LiveRoomManager.getInstance().getRoomCmdHandler().sendGaretId((short) 2, mRoomParams.anchorId, mRoomParams.anchorName);
				if (SinaWeibo.NAME.equals(name)) {
					mRoomRequest.shareLog(String.valueOf(mRoomParams.anchorId), String.valueOf(mRoomParams.roomId), String.valueOf(2229));
				} else if (QQ.NAME.equals(name)) {
					mRoomRequest.shareLog(String.valueOf(mRoomParams.anchorId), String.valueOf(mRoomParams.roomId), String.valueOf(22301));
				}else if (QZone.NAME.equals(name)) {
					mRoomRequest.shareLog(String.valueOf(mRoomParams.anchorId), String.valueOf(mRoomParams.roomId), String.valueOf(22302));
				}else if (Wechat.NAME.equals(name)) {
					mRoomRequest.shareLog(String.valueOf(mRoomParams.anchorId), String.valueOf(mRoomParams.roomId), String.valueOf(22401));
				}else if (WechatMoments.NAME.equals(name)) {
					mRoomRequest.shareLog(String.valueOf(mRoomParams.anchorId), String.valueOf(mRoomParams.roomId), String.valueOf(22402));
				}
				// All three share results start publishing with the stored cmsAddress.
				// SHARE_SUCESS2 also logs the share with a per-platform code first.
				setRoomCMSandPlay(cmsAddress);
				break;
			case ShareUtils.SHARE_FAIL2:
				setRoomCMSandPlay(cmsAddress);
				break;
			case ShareUtils.SHARE_CANCLE2:
				setRoomCMSandPlay(cmsAddress);
				break;
			default:
				flag = false;
			}
			return flag;
		}
	}

	//暂停播放
	public void stopPlayAV()
	{
		// Removing all callbacks and messages also drops any queued handler code, such as a
		// pending 100 or 101.
		if (mHandler!=null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		if (mVideoView!=null) {
			mVideoView.stopPlayAV();
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCMSChangeCallBack(CMSAddress cmsInfo){
		// Only CMS notices received before the first action response are kept; later ones are
		// ignored.
		if (isFirst1057) {
			cmsAddress = cmsInfo;
			mVideoView.cmsAddress = cmsInfo;
			LiveRoomManager.getInstance().cmsAddress = cmsInfo;
			micIndex = cmsInfo.m_sMicIndex;
			// Narrowed to short to match LiveRoomManager's field type.
			LiveRoomManager.getInstance().micIndex = (short)micIndex;
		}
	}
	
	/**
	 * 主播是否退出
	 * @param data
	 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveLiveAncthorLeave(STRU_CL_CAS_MANAGER_ON_USER_ID data) {
        if (data != null) {
            // Opt type 5, result 1 and target user 0 mark a room close notice; anything else is
            // ignored.
            if (data.m_byOptType == 5 && data.m_byResult == 1 && data.m_i64DstUserId == 0) {// 主播关闭直播间
                int type = data.m_lOtherParam;
                // m_lOtherParam packs two 16-bit halves: 0x00020003 gives 2 in the high half and 3
                // in the low half; the shift is arithmetic, so a negative value gives a negative
                // high half.
                int anchorId = (type >> 16);
                int micindex = (data.m_lOtherParam & 0xffff);
                if(anchorId == 2 && xiaoWoListViewAdapter != null){
                	xiaoWoListViewAdapter.notifyDataSetChanged();
                	
                }
                // Only a close notice whose high half is 2 and whose low half equals this
                // activity's micIndex ends the live here.
                if(anchorId == 2 && micindex == this.micIndex&&data.m_i64DstUserId==0)
                {
					coinSum=data.m_fTotalConsume;
					RoomUser user = LiveRoomManager.getInstance().getRoomUser(LiveRoomManager.getInstance().anchorId);
					if (user!=null) {
						userLeavl=user.level;
						userLeavl2=user.m_i64UserGrade;
					}
					//获取开播的时间
			        SharedPreferences sp = getSharedPreferences("STARTTIME", Activity.MODE_PRIVATE);
			        String StartTime = sp.getString("STARTTIMENUM", "0");
			        
			        SimpleDateFormat    formatter    =   new SimpleDateFormat    ("yyyy年MM月dd日    HH:mm:ss     ");       
			        Date    curDate    =   new    Date(System.currentTimeMillis());//获取当前时间       
			        String voidTime    =   formatter.format(curDate);       
			        String endTime=PublicUtils.getTime(voidTime);
			        // Duration uses the same stored start time and getTime formatting as
			        // showFinishedView.
			        int times = Integer.parseInt(endTime) - Integer.parseInt(StartTime);
                	// If the finished view is already shown, only duration and income are updated;
                	// otherwise the full view is bound without sending reqLogout; both branches
                	// call close(true, true).
                	if (isshowFinishedView) {
    					//结束界面已显示，只更新时长和收获
    					mRoomLiveFinishedView.updateView(times, data.m_fTotalConsume);
    					LiveRoomManager.getInstance().close(true,true);
    					
    				} else {
    					isshowFinishedView=true;
    					int count=LiveRoomManager.getInstance().getUserList().size();
    					stopPlayAV();
    					if (mRoomRequest==null) {
    						mRoomRequest=new RoomRequest();
    					}
    					mMessagePanel.hideInputAndFace();
    					if (mGiftDialog.isShowing()) {
    						mGiftDialog.dismiss();
    					}
    					if (count<=0) {
    						count=0;
    					}else{
    						count=(count-1);
    					}
                    	mRoomLiveFinishedView.bindData(mRoomParams, count, times, userLeavl, LiveRoomManager.getInstance().anchorId+"", userLeavl2, data.m_fTotalConsume);
    					if (mRoomLiveFinishedView.getParent()==null) {
    						mRootView.addView(mRoomLiveFinishedView);
    					}
    					LiveRoomManager.getInstance().close(true,true);
    				}
                }
            }
        }
    }
    
    
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onManagerActionCallBackV4(STRU_CL_CAS_MANAGER_ON_USER_ID_V4 managerOnUserV4) {
    	RoomUser managerUserInfo = LiveRoomManager.getInstance().getRoomUser(managerOnUserV4.m_i64ManagerId);
        LiveRoomManager.getInstance().getRoomUser(managerOnUserV4.m_i64DstUserId);
        // Result 0 means the action took effect, and dispatch needs the manager to be found among
        // room users, or nothing is shown; any other result shows the server's description.
        if (managerOnUserV4.m_byResult == 0) {
        	 switch (managerOnUserV4.m_byOptType) {
             case 22://禁言某人
             	if (managerUserInfo!=null) {
             		msgLimit(managerOnUserV4.m_i64ManagerId, managerUserInfo.name, managerOnUserV4.m_i64DstUserId,managerOnUserV4.m_lOtherParam);
             	}
             	break;
             case 23://踢人出房间
             	if (managerUserInfo!=null) {
             		strikeOutRoom(managerUserInfo.uid,managerUserInfo.name, managerOnUserV4.m_i64DstUserId,managerOnUserV4.m_szDescribe);
             	}
                 break;
             case 24:// 禁用某IP登录
                 if (managerUserInfo != null) {
                     limitIp(managerUserInfo.uid,managerUserInfo.name, managerOnUserV4.m_i64DstUserId,managerOnUserV4.m_byOptType);
                 }
                 break;
             case 25:// 禁用当前登录IP
            	 LogUtils.e("ck", "========>obj.optype:"+managerOnUserV4.m_byOptType);
                 if (managerUserInfo != null) {
                     limitIp(managerUserInfo.uid,managerUserInfo.name, managerOnUserV4.m_i64DstUserId,managerOnUserV4.m_byOptType);
                 }
                 break;
             default:
                 break;
         }
         	
		} else {
			showFragmentDialog(1, managerOnUserV4.m_szDescribe);
		}
        
    	
    }
    
    
    
    /**
     * Splits by the local user's role: the target gets code 100 and closes, the acting manager
     * gets a dialog and a success line, and everyone else gets a notice; names fall back from room
     * users to departed users, then to the numeric id.
     */
    private void strikeOutRoom(long m_i64ManagerId, String managerName, long m_i64DstUserId, String m_szDescribe){
    	if (m_i64DstUserId == LiveRoomManager.getInstance().roomUser.uid) {//踢的人是我
             // 关闭直播间
        	mHandler.sendEmptyMessage(100);
         } else if (m_i64ManagerId == LiveRoomManager.getInstance().roomUser.uid) {// 自己是管理员
        	 //我踢人出房间
        	 RoomUser user = LiveRoomManager.getInstance().getRoomUser(m_i64DstUserId);
             if (user==null) {
				user = LiveRoomManager.getInstance().getLeaveUser(m_i64DstUserId);
			}
             showFragmentDialog(1, getString(R.string.tips_your_logout_room_msg));
             if (user!=null) {
             	mMessagePanel.showSystemMsg(String.format(getString(R.string.tips_your_in_logout_room_success), user.name));
 			}else{
 				mMessagePanel.showSystemMsg(String.format(getString(R.string.tips_your_in_logout_room_success), m_i64DstUserId+""));
 			}
         } else {//其他人效果
        	 RoomUser user = LiveRoomManager.getInstance().getRoomUser(m_i64DstUserId);
             if (user==null) {
				user = LiveRoomManager.getInstance().getLeaveUser(m_i64DstUserId);
			}
          // 踢出房间消息提示
          if (user != null) {
              mMessagePanel.showSystemMsg(String.format(getString(R.string.tips_your_in_logout_room_msg), user.name,managerName));
          }else{
        	  mMessagePanel.showSystemMsg(String.format(getString(R.string.tips_your_in_logout_room_msg), m_i64DstUserId+"",managerName));
          }
         }
    }
    
    
    
    /**
     * Same three-way split as strikeOutRoom, but a muted local user only sees a dialog and a
     * system message and stays in the room.
     */
    private void msgLimit(long m_i64ManagerId,String managerName,long m_i64DstUserId, int m_lOtherParam){
    	if (m_i64DstUserId == LiveRoomManager.getInstance().roomUser.uid) {//被禁言用户是否是本人
    		showFragmentDialog(1, getString(R.string.tips_your_in_limit_msg));
    		mMessagePanel.showSystemMsg(getString(R.string.tips_your_in_limit_msg));
        } else if (m_i64ManagerId == LiveRoomManager.getInstance().roomUser.uid) {// 操作者自己是管理员的时候
            // 对其他人有管理权限的禁言限制
        	RoomUser user = LiveRoomManager.getInstance().getRoomUser(m_i64DstUserId);
        	if (user==null) {
				user = LiveRoomManager.getInstance().getLeaveUser(m_i64DstUserId);
			}
        	String userName = user != null ? user.name : m_i64DstUserId+"";
        	showFragmentDialog(1, String.format(getString(R.string.tips_your_in_limit_msg_success), userName));
        	mMessagePanel.showSystemMsg(String.format(getString(R.string.tips_your_in_limit_msg_success), userName));
        } else {// 其他人房间禁言此人的效果
        	RoomUser user = LiveRoomManager.getInstance().getRoomUser(m_i64DstUserId);
        	if (user==null) {
				user = LiveRoomManager.getInstance().getLeaveUser(m_i64DstUserId);
			}
        	String userName = user != null ? user.name : m_i64DstUserId+"";
        	mMessagePanel.showSystemMsg(String.format(getString(R.string.tips_your_in_limit_msg_msg), userName,managerName));
        }
    }
    
    
    private void limitIp(long m_i64ManagerId, String managerName, long m_i64DstUserId,byte type){
    	if (m_i64DstUserId == LiveRoomManager.getInstance().roomUser.uid) {//禁用IP为自己的IP
            // Opt type 25 also marks the device as forbidden before code 101 logs the user out;
            // type 24 only logs out.
            if (type == 25) {
                //禁用当前登录IP
                LiveSDKManager.getInstance().setDeviceForbidden(true);
            }
            mHandler.sendEmptyMessage(101);
        } else if (m_i64ManagerId == LiveRoomManager.getInstance().roomUser.uid) {// 操作者自己是管理员的时候
            // 对其他人有管理权限的禁用IP地址限制
        	RoomUser user = LiveRoomManager.getInstance().getRoomUser(m_i64DstUserId);
        	if (user==null) {
				user = LiveRoomManager.getInstance().getLeaveUser(m_i64DstUserId);
			}
            if (user != null) {
            	showFragmentDialog(1, getString(R.string.tips_your_logout_room_msg));
                mMessagePanel.showSystemMsg(String.format(getString(R.string.tips_your_in_limit_ip_success), user.name));
            } else {
            	showFragmentDialog(1, getString(R.string.tips_your_logout_room_msg));
                mMessagePanel.showSystemMsg(String.format(getString(R.string.tips_your_in_limit_ip_success), m_i64DstUserId+""));
            }
        } else {// 其他人房间禁用此IP地址
        	RoomUser user = LiveRoomManager.getInstance().getRoomUser(m_i64DstUserId);
        	if (user==null) {
				user = LiveRoomManager.getInstance().getLeaveUser(m_i64DstUserId);
			}
            if (user != null) {
                // This format string takes the manager's name before the target's, the reverse of
                // the kick and mute notices.
                mMessagePanel.showSystemMsg(String.format(getString(R.string.tips_your_in_limit_ip_msg), managerName, user.name));
            } else {
                mMessagePanel.showSystemMsg(String.format(getString(R.string.tips_your_in_limit_ip_msg), managerName, m_i64DstUserId+""));
            }
        }
    }
	
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveMicUserChangeCallBack(STRU_CL_CAS_MIC_STATE_ID micState) {
    }
    
    @Override
  	@Subscribe(threadMode = ThreadMode.MAIN)
  	public void onActionRsCallBack(STRU_CL_CAS_RES_REQUEST_RS actionRs) {
  		Monitor.log("RoomManager::onReceiveRlspDirectRoomLiveRs");
  		isAfterEnter=true;
  		if (isFirst1057) {
  			// A result of -1 with a description is shown as error dialog 4; any other result
  			// becomes the mic index.
  			if (actionRs.m_lResult==-1 && !actionRs.m_szDescribe.equals("")) {
  				showFragmentDialog(4, actionRs.m_szDescribe);
			}else{
				micIndex = actionRs.m_lResult;
				LiveRoomManager.getInstance().micIndex = (short)micIndex;
				if (isClickShare) {
					createRoomDialog.share();
				}
			}
  			isFirst1057 = false;
		}

  	}

    public void setRoomCMSandPlay(CMSAddress address) {
    	// Order matters: the player is created if missing, the CMS address and key are set, the
    	// media config fields that receiveMeidaConfigCallBack stored on mVideoView are applied,
    	// the mic is opened, and only then is the server told and speaking begun.
    	if (!isSetCNS) {
    		isSetCNS = true;
    		if (mVideoView.playerManager == null) {
    			// guagua_id must be numeric; Long.parseLong throws outside the try block
    			// otherwise.
    			mVideoView.initPlayer(address.roomId, Long.parseLong(LiveSDKManager.userInfo.guagua_id));
    		}
    		mVideoView.setCmsAddress(address.m_sMicIndex, address, LiveRoomManager.getInstance().key);
    		mVideoView.setPrivateMediaConfigInfo(micIndex, mVideoView.m_oAudioConfig, mVideoView.m_szVideoConfig, (byte) 2);
    		mVideoView.micOnOff(micIndex);

    		// Exceptions from the mic change and speaker setup are printed and swallowed, so
    		// startPlayAV still runs.
    		try {
    			LiveRoomManager.getInstance().getRoomCmdHandler().sendMicUserChange((short)micIndex, (int)LiveRoomManager.getInstance().alAudioChannelID, (int)LiveRoomManager.getInstance().alVideoChannelID);
    			mVideoView.beginSpeak(2, (short)micIndex, (int)LiveRoomManager.getInstance().alAudioChannelID, (int)LiveRoomManager.getInstance().alVideoChannelID);
    			mVideoView.setSpeakerInfo((byte) 2, (short)micIndex, Long.parseLong(LiveSDKManager.userInfo.guagua_id),LiveRoomManager.getInstance().alAudioChannelID, LiveRoomManager.getInstance().alVideoChannelID);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		mVideoView.startPlayAV(micIndex);
    		RoomUser user = LiveRoomManager.getInstance().getRoomUser(LiveRoomManager.getInstance().anchorId);
    		if (user!=null) {
    			userLeavl=user.level;
    			userLeavl2=user.m_i64UserGrade;
    		}
    	}
    }
    
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveMeidaConfigCallBack(STRU_CL_CAS_MEDIA_CONFIG_ID mediaConfig){
		// A null config or mic type 0 is ignored; otherwise the config is stored on mVideoView and
		// here before upload channel ids are created.
		if (mediaConfig == null || mediaConfig.m_byMicType == 0) {
			return;
		} else {
			mVideoView.m_mediaConfigId = mediaConfig;
			mVideoView.m_oAudioConfig = mediaConfig.m_oAudioConfig;
			mVideoView.m_szVideoConfig = mediaConfig.m_szVideoConfig;
	    	
	    	m_mediaConfigId = mediaConfig;
            m_oAudioConfig = mediaConfig.m_oAudioConfig;
            m_szVideoConfig = mediaConfig.m_szVideoConfig;
	    	
	    	LiveRoomManager.getInstance().createUploadChannelID();
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
    public void receivePrivateMicStateCallBack(STRU_CL_CAS_MOBILE_MIC_STATE_ID micState) {
    	 // Refreshes the list only for a single type-2 mic.
    	 if(micState.m_sMicCount == 1 && micState.m_byMicType == 2 && xiaoWoListViewAdapter != null){
         	xiaoWoListViewAdapter.notifyDataSetChanged();
         	
         }
    }
	
	@Subscribe(threadMode = ThreadMode.MAIN)
    public void loginSuccessCallBack(STRU_CL_CAS_LOGIN_ROOM_RS loginRs){
    	// Results 0, 2 and 11 show error dialog 4; any other result sets isEnter, which
    	// receiveUserLogout uses to choose between ending the live and logging in again.
    	if (loginRs.m_byLoginResult == 0) {
    		showFragmentDialog(4, loginRs.m_szErrInfo);
		
    	}else if (loginRs.m_byLoginResult == 2) {
    		showFragmentDialog(4,  loginRs.m_szErrInfo);
		
    	}else if (loginRs.m_byLoginResult == 11) {
    		showFragmentDialog(4,  loginRs.m_szErrInfo);
		}else{
			isEnter=true;
		}
	}
    
	/**
	 * Runs on a background thread; a failed upload triggers one retry with liveTitle.
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onReceiveUploadLiveName(LiveNameUpload liveNameUpload){
        if (!liveNameUpload.isSuccess() && !isScuessUploadTitle) {
            mRoomRequest.upLoadLiveRoomTitle(mRoomParams.roomId, liveTitle);
            isScuessUploadTitle = true;
        }
    }
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveUserLogout(STRU_CHECK_CAS_KEEP_LIVE_ID keepLive){
		if (keepLive.m_describ.equals("alreadyLogout")) {
			// The overTime values are compared exactly: 120000 ms ends the live if not already
			// ended, 20000 ms shows a reconnect notice only to the anchor, and any other value
			// does nothing.
			if (keepLive.overTime==2*60*1000 && !isshowFinishedView) {
				ToastUtils.showToast(this, "您已退出直播间，请重新登录直播间");
				stopPlayAV();
				showFinishedView();
        	}else if (keepLive.overTime==20*1000 && mRoomParams.anchorId==LiveSDKManager.getInstance().getUid()) {
        		mMessagePanel.showSystemMsg("您的网络状况不好，正在尝试为您重新接入");
			}
		}else{
			// For other keep-alive results: no network ends the live, a connection lost after
			// entering ends it with a toast, and a failure before entering shows a notice and
			// retries through reLogin.
			if (!Utils.isNetworkConnected(this)) {
				stopPlayAV();
				showFinishedView();
			}else{
				if (isEnter) {
					ToastUtils.showToast(this, "网络连接错误...");
					stopPlayAV();
					showFinishedView();
				}else{
					mMessagePanel.showSystemMsg("您的网络状况不好，正在尝试为您重新接入");
					reLogin();
				}
			}
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onActionCallBack(STRU_CL_CAS_ASK_ACTION_RQ askAction){
    	// A dialog appears only when opt type, extra parameter and result are all zero.
    	if (askAction.m_byOptType == 0 && askAction.m_lOtherParam == 0 && askAction.m_lResult == 0) {
    		showFragmentDialog(1, askAction.m_szDescribe);
		}
    }
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void finishBeanCallBack(FinishBean finishBean) {
		// Only nextPos 20000 closes this screen.
		if (finishBean.nextPos == 20000) {
			finish();
		}
	}
 }
