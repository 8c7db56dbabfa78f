/*
 * Runs the live room screen for watching one anchor. onCreate builds the bottom bar, requests the
 * viewer's balance and the anchor's info, shows a loading overlay and arms a timeout message.
 * Room-server replies arrive as EventBus events on the main thread: a login result sets isEnter, a
 * mic-state list finds the anchor's mic index and sends a one-time private mic CMS request, and
 * the matching CMS address starts the player and turns audio and video on. Player events remove
 * the overlay or end the session, and stalls drive a WHAT_REQ_MIC_STATE retry loop on the shared
 * handler. The inherited fields micIndex, isFirstEnter1171 and isshowFinishedView link these
 * callbacks, and finish() and onDestroy() reset the first two.
 */
package com.eldanex.commerce.sdk.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;

import com.eldanex.commerce.LiveApplication;
import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.lib.widget.app.ActivityStack;
import com.eldanex.commerce.lib.widget.utils.ToastUtils;
import com.eldanex.commerce.logic.UserManager;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.bean.FinishBean;
import com.eldanex.commerce.sdk.cmdHandler.LiveRoomManager;
import com.eldanex.commerce.sdk.cmdHandler.bean.CMSAddress;
import com.eldanex.commerce.sdk.cmdHandler.bean.RoomUser;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CHECK_CAS_KEEP_LIVE_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_ASK_ACTION_RQ;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_LOGIN_ROOM_RS;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MANAGER_ON_USER_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MANAGER_ON_USER_ID_V4;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MEDIA_CONFIG_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MOBILE_MIC_STATE_ID;
import com.eldanex.commerce.sdk.cmdHandler.utils.UserGradeUtils;
import com.eldanex.commerce.sdk.event.PlayerEvent;
import com.eldanex.commerce.sdk.event.RoomEvent;
import com.eldanex.commerce.sdk.logic.AVParams;
import com.eldanex.commerce.sdk.logic.PlayerManager;
import com.eldanex.commerce.ui.home.LoginActivity;
import com.tencent.tauth.Tencent;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoomActivity extends RoomBaseActivity implements View.OnClickListener {

    private static final String TAG = "RoomActivity";

    
    /**
     * Delay passed to Utils.sendEmptyMsgDelayed each time WHAT_REQ_MIC_STATE is posted again, both
     * after a stall and on each retry tick in handleMessage.
     */
    private static final int RELOGIN_ROOM_DELAY = 1000;

    private RoomFinishedView mRoomFinishedView;

    private RoomForbidView mRoomForbidView;

    /**
     * Stall reports since the last reset. It goes back to 0 on the third stall or on player event
     * 10, and while it is above 0 the WHAT_REQ_MIC_STATE loop keeps posting itself again.
     */
    private int mJunkCount = 0;

    /**
     * Follow state handed to RoomFinishedView.bindData by both finished-view paths.
     */
    private boolean mIsFollowed;

    /**
     * Created only when PlayerManager.isHavePlay is false, so it can be null. It is removed on
     * player event 10, on event 8001, when the anchor is not on a mic, or once a CMS address
     * arrives while playback already exists.
     */
    private RoomLoadingView mRoomLoadingView;

    /**
     * Incremented on each retry tick while stalled. It is zeroed by every new stall and by player
     * event 10.
     */
    private int mReqMicStateCount = 0;

    /**
     * Last video frame captured in onEventSurfaceDestroy and shown through mFreezeView. It is
     * recycled and dropped when player event 10 arrives.
     */
    Bitmap bmp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mRoomParams comes from the base class. When it is null the method returns right after
        // super.onCreate, so there is no bottom bar, no requests and no timeout.
        if (mRoomParams == null) {
            return;
        }
        setupRoomView();

        initRoomManagerCallbacks();
        // Asks for the listed fields of the current user's balance record. The field names go to
        // the server as one comma-separated string.
        mRoomRequest.reqUserBalance(LiveSDKManager.getInstance().getUid(), "ide,grade,face,money");
        mRoomFinishedView = new RoomFinishedView(this);

        // PlayerManager.isHavePlay is a static flag. When playback is already running, the overlay
        // is skipped so the existing picture stays visible.
        if (!PlayerManager.isHavePlay) {
            mRoomLoadingView = new RoomLoadingView(this, mRoomParams.anchorHead);
            mRootView.addView(mRoomLoadingView);

        }

        // Anchor info and follow state are requested only for a positive anchorId. Zero or
        // negative ids skip both requests.
        if (mRoomParams.anchorId > 0) {
            // 获取主播的信息
            mRoomRequest.reqRoomUserInfo(mRoomParams.anchorId, "gradelevel,face,income,fnum");
            mRoomRequest.reqIsFollow(mRoomParams.anchorId);
        }
        if (mHandler != null) {
            // This timeout is cancelled by player event 10. If it fires first, handleMessage only
            // logs it.
            mHandler.sendEmptyMessageDelayed(WHAT_CHECK_TIMEOUT, TIMEOUT_DELAY);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {

        LogUtils.d(TAG, "CLASS RoomActivity,FUNC onPause(),RUN...");

        super.onPause();

    }

    private void initRoomManagerCallbacks() {

    }

    @Override
    public void finish() {
        super.finish();
        // Resetting these inherited fields makes the next room entry search for the anchor's mic
        // again and send the private mic CMS request once more.
        isFirstEnter1171 = true;
        micIndex = -1;
    }

    private void setupRoomView() {
        initBottomBar();
    }

    private void showFinishedView() {
        // Returns early only when the flag is set and the view is still attached. If the flag is
        // set but the view was detached, the whole teardown runs again.
        if (isshowFinishedView && mRoomFinishedView.getParent() != null) {
            return;
        }
        isshowFinishedView = true;
        LiveRoomManager.getInstance().getRoomCmdHandler().reqLogout();

        mRootView.removeView(mRoomLoadingView);
        mMessagePanel.hideInputAndFace();
        if (mGiftDialog.isShowing()) {
            mGiftDialog.dismiss();
        }

        RoomUser userInfo = LiveRoomManager.getInstance().getRoomUser(mRoomParams.anchorId);

        long level = 0;
        long grade = 0;

        if (userInfo != null) {
            level = userInfo.level;
            grade = userInfo.m_i64UserGrade;
        }
        // One entry is taken off the user-list size before display, with a floor of zero. For
        // example, 5 users shows 4 and 0 users shows 0.
        int users = LiveRoomManager.getInstance().getUserList().size();
        if (users > 0) {
            users = users - 1;
        } else {
            users = 0;
        }
        // Level comes from RoomUser.level here and the live time is passed as 0. The kick path in
        // onManagerActionCallBack uses the equip-state grade and the server's live time instead.
        mRoomFinishedView.bindData(mRoomParams, mIsFollowed, users, 0, level, "" + LiveRoomManager.getInstance().anchorId, grade);
        if (mRoomFinishedView.getParent() == null) {
            mRootView.addView(mRoomFinishedView);
        }

        if (mVideoView != null) {
            mVideoView.stopPlayAV();
        }

        // Called after the server logout and stopPlayAV, so playback has stopped before the room
        // manager closes.
        LiveRoomManager.getInstance().close(false, true);
    }

    private void initBottomBar() {

        // Room上“分享”按钮分享列表
        ArrayList<RoomBottomBar.Item> sharelist = new ArrayList<RoomBottomBar.Item>();
        sharelist.add(new RoomBottomBar.Item(202, R.drawable.li_room_endshare_wechatx));
        sharelist.add(new RoomBottomBar.Item(203, R.drawable.li_room_endshare_timeline));
        sharelist.add(new RoomBottomBar.Item(201, R.drawable.li_room_endshare_weibo));
        sharelist.add(new RoomBottomBar.Item(204, R.drawable.li_room_endshare_qq));
        sharelist.add(new RoomBottomBar.Item(205, R.drawable.li_room_endshare_qqzone));

        // Room初始底部按钮按钮列表
        ArrayList<RoomBottomBar.Item> itemList = new ArrayList<RoomBottomBar.Item>();
        // 消息按钮
        itemList.add(new RoomBottomBar.Item(4,
                R.drawable.li_btn_room_bottom_bar_message_selector));
        // 私聊按钮
        itemList.add(new RoomBottomBar.Item(3,
                R.drawable.li_btn_room_bottom_bar_privatechat_selector));
        // 退出按钮
        itemList.add(new RoomBottomBar.Item(8,
                R.drawable.li_btn_room_bottom_bar_close_selector));
        // 分享按钮
        itemList.add(new RoomBottomBar.Item(2,
                R.drawable.li_btn_room_bottom_bar_share_selector));
        // 充值按钮
        itemList.add(new RoomBottomBar.Item(7,
                R.drawable.li_btn_room_bottom_bar_chagre_selector));
        // 礼品按钮
        itemList.add(new RoomBottomBar.Item(1,
                R.drawable.li_btn_room_bottom_bar_gift_selector));

        // Each item's first argument is the `what` value later passed to onBottomBarItemClick.
        // This class handles 1 (gift) and 2 (share), and 4, 3, 8 and 7 go to the base class.
        mRoomBottomBar.init(itemList);

    }

    @Override
    protected boolean onBottomBarItemClick(int what, long receiverId) {
        boolean ret = true;
        // Gift and share return true. Any other id returns whatever the base class returns.
        switch (what) {
            case 1:
                LogUtils.d(TAG, "CLASS RoomActivity,FUNC onGiftBtnClick(),Run...");
                mGiftDialog.show();
                break;
            case 2:
                LogUtils.d(TAG, "CLASS RoomActivity,FUNC onShareBtnClick(),Run...");
                mShareDialog.show();
                break;
            default:
                ret = super.onBottomBarItemClick(what, receiverId);
        }
        return ret;
    }

    @Override
    public void onClick(View view) {
        // 判断是否进入房间，进入房间再调用方法
        if (isEnter) {
            // The try block covers only the send calls, so a failed send still plays the heart
            // animation below.
            try {
                // isFirstSend is inherited. The first tap after entering sends bid 3 and then 4,
                // and later taps send only 4.
                if (isFirstSend) {
                    isFirstSend = false;
                    /* 进入房间bid固定传3 */
                    LiveRoomManager.getInstance().getRoomCmdHandler()
                            .sendGaretId((short) 3, mRoomParams.anchorId, mRoomParams.anchorName);
                    /* 进入房间bid固定传4 */
                    LiveRoomManager.getInstance().getRoomCmdHandler()
                            .sendGaretId((short) 4, mRoomParams.anchorId, mRoomParams.anchorName);

                } else {

                    /* 点击屏幕bid固定传4 */
                    LiveRoomManager.getInstance().getRoomCmdHandler()
                            .sendGaretId((short) 4, mRoomParams.anchorId, mRoomParams.anchorName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs on every tap once isEnter is set, whether or not the sends succeeded. Taps
            // before the login result do nothing at all.
            mPraiseView.start();
            mPraiseView.addHeart();
        }
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return super.onCreatePanelMenu(featureId, menu);
    }

    private void switchVideoModel(boolean bAudioModel) {
        if (!Utils.isNetworkConnected(this)) {}
    }

    @Override
    public void onPlayerJunk() {
        // Stall count 1 and 2 schedule a retry, and count 3 resets to 0 without scheduling. The
        // next stall then starts again from 1.
        mJunkCount++;
        // Removing before posting keeps at most one WHAT_REQ_MIC_STATE pending. It also restarts
        // the retry count for this stall.
        mHandler.removeMessages(WHAT_REQ_MIC_STATE);
        mReqMicStateCount = 0;


        if (mJunkCount >= 3) {
            mJunkCount = 0;
        } else {

            Utils.sendEmptyMsgDelayed(mHandler, WHAT_REQ_MIC_STATE, RELOGIN_ROOM_DELAY);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPlayerEvent(PlayerEvent event) {
        // Event -1 clears readiness. Event 10 marks the video ready and clears loading, timeout,
        // frozen frame and stall state. Event 8001 clears readiness and shows the finished view.
        // Other values are ignored.
        switch (event.event) {
            case -1:
                mIsVideoReady = false;

                break;
            case 4:
                if (mIsVideoReady && mMessagePanel != null) {
                }
                break;
            case 10:
                // Also cancels the WHAT_CHECK_TIMEOUT armed in onCreate, so that message only
                // fires when this event does not arrive in time.
                mIsVideoReady = true;

                if (mHandler != null) {
                    mHandler.removeMessages(WHAT_CHECK_TIMEOUT);
                }

                if (mRoomLoadingView != null) {
                    mRootView.removeView(mRoomLoadingView);
                }
                // The frame captured when the surface was destroyed is no longer needed once live
                // video is back. Recycling it frees the bitmap's pixel memory.
                if (bmp != null) {
                    bmp.recycle();
                    bmp = null;
                }

                // 清除画面最后一帧
                mFreezeView.setVisibility(View.GONE);

                // Zeroing the stall count and removing the pending message ends the retry loop.
                // The check in handleMessage would also stop it on the next tick.
                mJunkCount = 0;
                mReqMicStateCount = 0;
                mHandler.removeMessages(WHAT_REQ_MIC_STATE);
                break;

            case 8001:
                // 结束播放
                mIsVideoReady = false;
                if (mRoomLoadingView != null) {
                    mRootView.removeView(mRoomLoadingView);
                }
                // showFinishedView removes the overlay as well. The guarded removal here happens
                // first.
                showFinishedView();
                break;
            default:
                break;
        }
    }

    /**
     * Gives other code access to the handler that carries the timeout, retry and logout messages.
     */
    public Handler getHandler() {
        return mHandler;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSurfaceDestroy(RoomEvent.SurfaceDestroy event) {
        // AVParams.videoConfig is static, so the first entry of the view's config list is cached
        // there. Later surface losses reuse that cached entry.
        if (AVParams.videoConfig == null) {
            AVParams.videoConfig = mVideoView.m_szVideoConfig.get(0);
        }

        // Without a frame size or a player, no snapshot is taken and the freeze view keeps its
        // current state.
        if (AVParams.videoConfig == null || mVideoView.playerManager == null) {
            return;
        }

        long vWidth = AVParams.videoConfig.m_sFrameWidth;
        long vHeight = AVParams.videoConfig.m_sFrameHeight;
        LogUtils.i(TAG, "onEventSurfaceDestroy vWidth:" + vWidth + " vHeight:" + vHeight);
        // One int per pixel, computed in long before the cast. For example, 640 × 360 gives 230400
        // ints.
        int[] buffer = new int[(int) (vWidth * vHeight)];
        // Copies the frame for the current micIndex into the buffer. A return of 0 or less leaves
        // bmp and the freeze view unchanged.
        int iRet = mVideoView.playerManager.getPNGdata((byte) 2, micIndex, buffer, buffer.length);
        if (iRet <= 0) {
            LogUtils.i(TAG, "onEventSurfaceDestroy getPNGdata failed iRet: " + iRet);
            return;
        }

        // Builds an ARGB_8888 bitmap from the int pixels with the same width and height. It is
        // kept in bmp so player event 10 can recycle it.
        bmp = Bitmap.createBitmap(buffer, (int) AVParams.videoConfig.m_sFrameWidth, (int) AVParams.videoConfig.m_sFrameHeight, Bitmap.Config.ARGB_8888);
        if (bmp != null) {
            mFreezeView.setBackgroundDrawable(new BitmapDrawable(bmp));
            mFreezeView.setVisibility(View.VISIBLE);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventNetWorkError(RoomEvent.NetWorkError event) {
        // Only shows a toast. Room state and playback are left alone.
        ToastUtils.showToast(getApplicationContext(), R.string.live_net_error);

    }

    /**
     * Set once onCMSChangeCallBack initializes the player.
     */
    private boolean mIsRlspReady;

    @Override
    protected void onStart() {
        super.onStart();


        // Analytics page start and room-enter event. They pair with the page end and room-exit
        // event sent in onDestroy.
        TCAgent.onPageStart(this, "直播间");
        TCAgent.onEvent(this, "直播间", "进入房间");

    }

    @Override
    protected void onDestroy() {
        LogUtils.d(TAG, "CLASS RoomActivity,FUNC onBackPressed(),Run...");
        // Same reset as finish(), for the case where the activity is destroyed without passing
        // through it. closeAllRes runs before super.onDestroy.
        isFirstEnter1171 = true;
        micIndex = -1;

        closeAllRes();
        super.onDestroy();


        TCAgent.onPageEnd(this, "直播间");
        TCAgent.onEvent(this, "直播间", "退出房间");
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The base class gets each message first, and this switch runs only when the base class
        // returns false. The method always returns true, so the message counts as handled.
        if (!super.handleMessage(msg)) {
            switch (msg.what) {
                // In all three dialog cases the fragment's dismiss-to-finish flag is set false
                // before dismissDialog(). Only LOGOUT_ROOM and LOGOUT_APP then call finish() here.
                case LOGOUT_ROOM:
                    if (mRoomDialogFragment != null) {
                        mRoomDialogFragment.setOnDismiss2Finish(false);
                    }
                    dismissDialog();
                    finish();
                    break;
                case LOGOUT_APP:
                    if (mRoomDialogFragment != null) {
                        mRoomDialogFragment.setOnDismiss2Finish(false);
                    }
                    dismissDialog();
                    // Clears the stored user, reports the device token, logs out the QQ session,
                    // and opens LoginActivity before finishing this screen and calling
                    // ActivityStack.finishProgram.
                    UserManager.clearUser();
                    LiveApplication application = (LiveApplication) getApplicationContext();
                    application.reportDeviceToken();
                    Tencent.createInstance("YOUR_QQ_APP_ID", this).logout(this);
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    ActivityStack.finishProgram();
                    break;
                case ONLY_DISMISS:
                    if (mRoomDialogFragment != null) {
                        mRoomDialogFragment.setOnDismiss2Finish(false);
                    }
                    dismissDialog();
                    break;
                case WHAT_CHECK_TIMEOUT:
                    // Only logged. Reaching this case means player event 10 did not cancel the
                    // timeout.
                    LogUtils.i(TAG, "WHAT_CHECK_TIMEOUT ");
                    break;
                case WHAT_REQ_MIC_STATE:
                    LogUtils.i(TAG, "WHAT_CHECK_TIMEOUT mIsVideoReady" + mIsVideoReady + ",mJunkCount :" + mJunkCount);


                    // The loop stops when video is ready and no stall is pending. It also stops
                    // when the player is not ready, no stall is counted and the network is up,
                    // because neither branch below posts again.
                    if (mIsVideoReady && mJunkCount == 0) {
                        mHandler.removeMessages(WHAT_REQ_MIC_STATE);
                        break;
                    }
                    // While offline the message posts itself again after RELOGIN_ROOM_DELAY, so
                    // polling goes on until the network returns.
                    if (!Utils.isNetworkConnected(getApplicationContext())) {
                        LogUtils.i(TAG, "WHAT_CHECK_TIMEOUT no network");
                        mHandler.removeMessages(WHAT_REQ_MIC_STATE);
                        Utils.sendEmptyMsgDelayed(mHandler, WHAT_REQ_MIC_STATE, RELOGIN_ROOM_DELAY);
                    } else if (mJunkCount > 0) {
                        LogUtils.i(TAG, "WHAT_REQ_MIC_STATE reqGetMicState");

                        mReqMicStateCount++;

                        mHandler.removeMessages(WHAT_REQ_MIC_STATE);
                        Utils.sendEmptyMsgDelayed(mHandler, WHAT_REQ_MIC_STATE, RELOGIN_ROOM_DELAY);
                    }

                    break;
                default:
                    break;
            }
        }
        return true;
    }

    // 登陆房间结果通知
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginFinished(STRU_CL_CAS_LOGIN_ROOM_RS obj) {

        // Result 1 marks the room as entered and clears the mic index. Results 0, 2 and 11 show
        // dialog type 4 with the server's error text, and any other value is ignored.
        if (obj.m_byLoginResult == 1) {
            micIndex = -1;
            isEnter = true;// 判断是否进入房间，进入房间再调用方法
        } else if (obj.m_byLoginResult == 0) {
            showFragmentDialog(4, obj.m_szErrInfo);
        } else if (obj.m_byLoginResult == 2) {
            showFragmentDialog(4, obj.m_szErrInfo);
        } else if (obj.m_byLoginResult == 11) {
            showFragmentDialog(4, obj.m_szErrInfo);
        }
    }

    // 接受mediaConfig回调,得到音视频数据信息给底层传过去
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveMeidaConfigCallBack(STRU_CL_CAS_MEDIA_CONFIG_ID obj) {

        // Only mic type 2 stores the audio and video configs on mVideoView and in micType.
        // onCMSChangeCallBack passes them to setPrivateMediaConfigInfo, and type 0 changes
        // nothing.
        if (obj != null && obj.m_byMicType == 0) {
            // 公麦
        } else if (obj.m_byMicType == 2) {
            // 私麦
            mVideoView.m_oAudioConfig = obj.m_oAudioConfig;
            mVideoView.m_szVideoConfig = obj.m_szVideoConfig;
            micType = obj.m_byMicType;
        }
    }

    // 接受mic开麦,闭麦回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivePrivateAndLiveMicCallBack(STRU_CL_CAS_MOBILE_MIC_STATE_ID obj) {

        // The first entry whose speaker is the anchor sets micIndex and copies the index and
        // channel ids into LiveRoomManager. With no match, micIndex keeps its previous value.
        for (int i = 0; i < obj.mic.size(); i++) {
            if (obj.mic.get(i).m_i64SpeakUserID == mRoomParams.anchorId) {
                micIndex = obj.mic.get(i).m_sMicIndex;
                LiveRoomManager.getInstance().micIndex = (short) micIndex;
                LiveRoomManager.getInstance().alAudioChannelID = obj.mic.get(i).m_lAudioChannelID;
                LiveRoomManager.getInstance().alVideoChannelID = obj.mic.get(i).m_lVideoChannelID;

                break;
            }
        }
        // 解析 obj,得到主播所在的麦
        if (micIndex != -1) {

            // The flag lets the private mic CMS request go out once per entry. finish() and
            // onDestroy() set it back to true.
            if (isFirstEnter1171) {

                isFirstEnter1171 = false;

                LiveRoomManager.getInstance().getRoomCmdHandler().reqPrivateMicCMS(mRoomParams.anchorId, micIndex);

            }
        } else {// 主播不在麦上,显示结束界面

            // This branch runs only while no earlier list has located the anchor, because micIndex
            // stays -1 until it is found.
            if (mRoomLoadingView != null) {
                mRootView.removeView(mRoomLoadingView);
            }
            showFinishedView();
        }

        if (obj.m_byMicType == 2) {
            // The adapter is refreshed only for a mic-type-2 list with a mic count of exactly 1.
            if (obj.m_sMicCount == 1 && xiaoWoListViewAdapter != null) {
                xiaoWoListViewAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActionCallBack(STRU_CL_CAS_ASK_ACTION_RQ obj) {
        LogUtils.e(TAG, "=========>_1030_ handle");
        // Option type 15 with other param 1 and result 0 ends the room. Option type, other param
        // and result all 0 show dialog type 1 with the description, and other combinations are
        // only logged.
        if (obj.m_byOptType == 15 && obj.m_lOtherParam == 1 && obj.m_lResult == 0) {
            if (mRoomLoadingView != null) {
                mRootView.removeView(mRoomLoadingView);
            }
            showFinishedView();
        } else if (obj.m_byOptType == 0 && obj.m_lOtherParam == 0 && obj.m_lResult == 0) {
            showFragmentDialog(1, obj.m_szDescribe);
        }
    }

    // 得到底层传来的音视频信息,开启音视频
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCMSChangeCallBack(CMSAddress obj) {
        // Addresses are ignored until the mic-state callback has located the anchor. After that,
        // only the address for the anchor's mic index is stored.
        if (LiveRoomManager.getInstance().micIndex == -1) {
            return;
        }
        if (LiveRoomManager.getInstance().micIndex == obj.m_sMicIndex) {
            LiveRoomManager.getInstance().cmsAddress = obj;
            LiveRoomManager.getInstance().micIndex = obj.m_sMicIndex;
            // isSendCMS is inherited. When it is false the player is started in this order:
            // initPlayer, setCmsAddress with the room key, the media config saved by
            // receiveMeidaConfigCallBack, then micOnOff.
            if (!isSendCMS) {
                // 初始化 player
                mVideoView.initPlayer(obj.roomId, mRoomParams.uid);
                mIsRlspReady = true;

                mVideoView.setCmsAddress(obj.m_sMicIndex, obj, LiveRoomManager.getInstance().key);

                // 底层默认关闭音视频,开启音视频方法
                mVideoView.setPrivateMediaConfigInfo(obj.m_sMicIndex, mVideoView.m_oAudioConfig, mVideoView.m_szVideoConfig, micType);

                mVideoView.micOnOff(obj.m_sMicIndex);// 开启音视频
            }

            // 已有画面时移除加载界面
            if(mRoomLoadingView != null) {
                // Without existing playback the overlay stays until player event 10 removes it.
                if(PlayerManager.isHavePlay){
                    mRootView.removeView(mRoomLoadingView);
                }
            }
        }

    }

    // 踢出信令回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onManagerActionCallBack(STRU_CL_CAS_MANAGER_ON_USER_ID obj) {
        // Only option type 5 with result 1 is handled, and only when it names no target user
        // (m_i64DstUserId is 0).
        if (obj.m_byOptType == 5 && obj.m_byResult == 1) {
            if (obj.m_i64DstUserId != 0) {
                return;
            }

            // m_lOtherParam packs the mic type in the high 16 bits and the mic index in the low
            // 16. For example, 0x00020003 gives type 2 and index 3.
            int micType = obj.m_lOtherParam >> 16;
            int micIndex = obj.m_lOtherParam & (0xFFFF);

            // The local micType and micIndex hide the fields, so this.micIndex is used for the
            // anchor's mic.
            if (micType == 2 && micIndex == this.micIndex) {

                // Follows the steps of showFinishedView, but returns whenever the flag is set. It
                // uses the server's live time, takes the grade from getCompereGrade of the equip
                // state, and closes with close(true, true).
                if (isshowFinishedView) {
                    return;
                }
                isshowFinishedView = true;
                LiveRoomManager.getInstance().getRoomCmdHandler().reqLogout();
                mRootView.removeView(mRoomLoadingView);
                mMessagePanel.hideInputAndFace();
                if (mGiftDialog.isShowing()) {
                    mGiftDialog.dismiss();
                }
                long level = 0;
                long grade = 0;
                RoomUser userInfo = LiveRoomManager.getInstance().getRoomUser(LiveRoomManager.getInstance().anchorId);
                if (userInfo != null) {
                    level = UserGradeUtils.getCompereGrade(userInfo.m_i64EquipState);
                    grade = userInfo.m_i64UserGrade;
                }
                // Same count rule as showFinishedView: one entry is taken off, with a floor of
                // zero.
                int users = LiveRoomManager.getInstance().getUserList().size();
                if (users > 0) {
                    users = users - 1;
                } else {
                    users = 0;
                }
                mRoomFinishedView.bindData(mRoomParams, mIsFollowed, users, obj.m_i64SpeakerLiveTime, level, "" + LiveRoomManager.getInstance().anchorId, grade);
                if (mRoomFinishedView.getParent() == null) {
                    mRootView.addView(mRoomFinishedView);
                }

                if (mVideoView != null) {
                    mVideoView.stopPlayAV();
                }

                LiveRoomManager.getInstance().close(true, true);
            }

        }

    }

    // 管理操作回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onManagerActionCallBackV4(STRU_CL_CAS_MANAGER_ON_USER_ID_V4 obj) {

        // The manager is looked up by id. Every action below is skipped when the manager is not in
        // the room list.
        RoomUser managerUserInfo = LiveRoomManager.getInstance().getRoomUser(obj.m_i64ManagerId);
        LiveRoomManager.getInstance().getRoomUser(obj.m_i64DstUserId);

        // A nonzero result shows the server description in dialog type 1. Option types other than
        // 22 to 25 are ignored.
        if (obj.m_byResult == 0) {
            switch (obj.m_byOptType) {
                case 22:// 禁言
                    if (managerUserInfo != null) {

                        msgLimit(obj.m_i64ManagerId, managerUserInfo.name, obj.m_i64DstUserId, obj.m_lOtherParam);
                    }
                    break;
                case 23:// 踢出房间
                    if (managerUserInfo != null) {
                        strikeOutRoom(managerUserInfo.uid, managerUserInfo.name, obj.m_i64DstUserId, obj.m_szDescribe);
                    }
                    break;
                case 24:// 限制ip
                    if (managerUserInfo != null) {
                        limitIp(managerUserInfo.uid, managerUserInfo.name, obj.m_i64DstUserId, obj.m_byOptType);
                    }
                    break;
                // Option types 24 and 25 both go to limitIp with the type, so limitIp can also
                // mark the device forbidden for 25.
                case 25:// 限制机器
                    LogUtils.e("ck", "========>obj.optype:" + obj.m_byOptType);
                    if (managerUserInfo != null) {
                        limitIp(managerUserInfo.uid, managerUserInfo.name, obj.m_i64DstUserId, obj.m_byOptType);
                    }
                    break;
            }
        } else {
            showFragmentDialog(1, obj.m_szDescribe);
        }

    }

    // 被踢出房间
    private void strikeOutRoom(long manageId, String managerName, long userId, String describ) {
        // If the current user is the one kicked, LOGOUT_ROOM dismisses the dialog and finishes. If
        // the current user is the manager, they see a confirmation. Everyone else sees a system
        // message.
        if (userId == LiveRoomManager.getInstance().roomUser.uid) {
            mHandler.sendEmptyMessage(LOGOUT_ROOM);
        } else if (manageId == LiveRoomManager.getInstance().roomUser.uid) {
            // The target's name is looked up among present users, then among users who have left.
            // Otherwise the numeric id is shown as text, for example 42 becomes "42".
            RoomUser dstUserInfo = LiveRoomManager.getInstance().getRoomUser(userId);
            if (dstUserInfo == null) {
                dstUserInfo = LiveRoomManager.getInstance().getLeaveUser(userId);
            }
            showFragmentDialog(1, getString(R.string.tips_your_logout_room_msg));
            mMessagePanel.showSystemMsg(String.format(getString(R.string.tips_your_in_logout_room_success), dstUserInfo != null ? dstUserInfo.name : userId + ""));
        } else {

            RoomUser dstUserInfo = LiveRoomManager.getInstance().getRoomUser(userId);
            if (dstUserInfo == null) {
                dstUserInfo = LiveRoomManager.getInstance().getLeaveUser(userId);
            }
            mMessagePanel.showSystemMsg(String.format(getString(R.string.tips_your_in_logout_room_msg), dstUserInfo != null ? dstUserInfo.name : userId + "", managerName));
        }

    }

    // 限制发言
    private void msgLimit(long manageId, String managerName, long userId, int msgtime) {
        // The muted user gets both a dialog and a system message. The manager gets a success
        // dialog and message naming the target, and everyone else gets a system message naming
        // both. msgtime is not used in the text.
        if (userId == LiveRoomManager.getInstance().roomUser.uid) {
            showFragmentDialog(1, getString(R.string.tips_your_in_limit_msg));
            mMessagePanel.showSystemMsg(getString(R.string.tips_your_in_limit_msg));
        } else if (manageId == LiveRoomManager.getInstance().roomUser.uid) {

            RoomUser dstUserInfo = LiveRoomManager.getInstance().getRoomUser(userId);
            if (dstUserInfo == null) {
                dstUserInfo = LiveRoomManager.getInstance().getLeaveUser(userId);
            }
            showFragmentDialog(1, String.format(getString(R.string.tips_your_in_limit_msg_success), dstUserInfo != null ? dstUserInfo.name : userId + ""));
            mMessagePanel.showSystemMsg(String.format(getString(R.string.tips_your_in_limit_msg_success), dstUserInfo != null ? dstUserInfo.name : userId + ""));
        } else {

            RoomUser dstUserInfo = LiveRoomManager.getInstance().getRoomUser(userId);
            if (dstUserInfo == null) {
                dstUserInfo = LiveRoomManager.getInstance().getLeaveUser(userId);
            }
            mMessagePanel.showSystemMsg(String.format(getString(R.string.tips_your_in_limit_msg_msg), dstUserInfo != null ? dstUserInfo.name : userId + "", managerName));
        }

    }

    // 限制设备或ip
    private void limitIp(long manageId, String managerName, long userId, byte type) {
        if (userId == LiveRoomManager.getInstance().roomUser.uid) {
            // When the current user is restricted, type 25 also marks the device forbidden before
            // LOGOUT_APP logs out and opens login.
            if (type == 25) { // 限制设备
                LiveSDKManager.getInstance().setDeviceForbidden(true);
            }
            mHandler.sendEmptyMessage(LOGOUT_APP);
        } else if (manageId == LiveRoomManager.getInstance().roomUser.uid) {
            LogUtils.e(TAG, "=======>333333");
            RoomUser dstUserInfo = LiveRoomManager.getInstance().getRoomUser(userId);
            if (dstUserInfo == null) {
                dstUserInfo = LiveRoomManager.getInstance().getLeaveUser(userId);
            }

            // Both branches show the same dialog. They differ only in putting the target's name or
            // their id into the system message.
            if (dstUserInfo != null) {
                showFragmentDialog(1, getString(R.string.tips_your_logout_room_msg));
                mMessagePanel.showSystemMsg(String.format(getString(R.string.tips_your_in_limit_ip_success), dstUserInfo.name));
            } else {
                showFragmentDialog(1, getString(R.string.tips_your_logout_room_msg));
                mMessagePanel.showSystemMsg(String.format(getString(R.string.tips_your_in_limit_ip_success), userId + ""));
            }
        } else {
            // Other viewers see a message with the manager's name first, then the target's name or
            // id.
            RoomUser dstUserInfo = LiveRoomManager.getInstance().getRoomUser(userId);
            LogUtils.e(TAG, "=======>444444");
            if (dstUserInfo == null) {
                dstUserInfo = LiveRoomManager.getInstance().getLeaveUser(userId);
            }
            if (dstUserInfo != null) {
                mMessagePanel.showSystemMsg(String.format(getString(R.string.tips_your_in_limit_ip_msg), managerName, dstUserInfo.name));
            } else {
                mMessagePanel.showSystemMsg(String.format(getString(R.string.tips_your_in_limit_ip_msg), managerName, userId + ""));
            }
        }

    }

    // cqs服务器异常退出时 ,做自动登陆操作
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveUserLogout(STRU_CHECK_CAS_KEEP_LIVE_ID obj) {
        // A keep-alive that reports "alreadyLogout" with overTime of exactly 120000 shows a toast
        // and ends the room. With no network the room ends without a toast.
        if  (obj.m_describ.equals("alreadyLogout") && obj.overTime == 120000) {
            ToastUtils.showToast(this, getString(R.string.live_net_error_and_out_room));

            showFinishedView();
        } else if (!Utils.isNetworkConnected(this)) {
            showFinishedView();
        } else {
            // With the network up, reLogin runs only when the CQS socket is missing or not
            // connected. A connected socket leaves everything as it is.
            if (LiveRoomManager.getInstance().getCqsCmdHandler().socketClient == null || !LiveRoomManager.getInstance().getCqsCmdHandler().socketClient.isConnected) {
                reLogin();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishBeanCallBack(FinishBean obj) {
        // Only nextPos 20000 closes this screen. Other values are ignored.
        if (obj.nextPos == 20000) {
            this.finish();
        }
    }
}
