/*
 * Shows a live room's anchor strip: the anchor's avatar, name, level icon and audience count, a
 * horizontal list of the other room users, and follow, unfollow and contribution-rank buttons. The
 * constructor inflates the layout, registers on the event bus and requests the anchor's profile.
 * The @Subscribe handlers run on the main thread: they cache that profile in mAncherInfo, switch
 * the follow buttons and open a user card after a click. While attached, the Handler runs
 * refreshUsers every 10 seconds, pulling the user list from LiveRoomManager. Detaching unregisters
 * from the bus and stops that loop, and attaching starts both again.
 */
package com.eldanex.commerce.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.lib.widget.ui.GImageButton;
import com.eldanex.commerce.lib.widget.ui.MyLinearLayoutManager;
import com.eldanex.commerce.lib.widget.utils.ToastUtils;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.adapter.RoomUserAdapter;
import com.eldanex.commerce.sdk.bean.Follow;
import com.eldanex.commerce.sdk.bean.FollowState;
import com.eldanex.commerce.sdk.bean.RoomUserInfo;
import com.eldanex.commerce.sdk.cmdHandler.LiveRoomManager;
import com.eldanex.commerce.sdk.cmdHandler.bean.RoomUser;
import com.eldanex.commerce.sdk.cmdHandler.utils.UserGradeUtils;
import com.eldanex.commerce.sdk.http.RoomRequest;
import com.eldanex.commerce.sdk.utils.PublicUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoomUsersView extends FrameLayout  implements Handler.Callback,View.OnClickListener {
    private TextView mUserNameTxt;
    private TextView mUserNumTxt;
    private TextView tv_coin;
    private RecyclerView recyclerview;
    private GImageButton mFollowBtn;
    private GImageButton mCancelFollow;
    /**
     * Room owner's uid; a follow, follow-state or user-info event acts on this view only when its
     * id matches this value.
     */
    private long mAnchorId;
    private String mAnchorName;
    private String mAnchorHead;
    private SimpleDraweeView mAnchorHeadImg;
    private SimpleDraweeView mAnchorLeavel;
    private List<RoomUser> userlist;
    private RoomUserAdapter mRoomUserAdapter;
    private Handler mHandler;
    private RoomRequest mRoomRequest;
    /**
     * Cached anchor profile. Only a successful RoomUserInfo event whose guagua_id equals mAnchorId
     * sets it; refreshUsers keeps re-requesting it while it is null.
     */
    private RoomUserInfo mAncherInfo;

    private Context mCtx;
    private static final int WHAT_REFRESH_USERS = 1;
    private static final int WHAT_REFRESH_FOLLOW= 2;
    /**
     * 10 * 1000 = 10000 ms between periodic refreshes.
     */
    private static final int DURATION_REFRESH_USERS = 10 * 1000;

    private boolean mIsFollowed;
    /**
     * Longest nickname passed through Utils.subStr before it is shown.
     */
    private final int nameSize = 8;

    public RoomUsersView(Context context, long anchorId, String anchorName, String anchor_head, boolean isFollowed, List<RoomUser> userlist) {
        super(context);
        mAnchorId = anchorId;
        mAnchorName = anchorName;
        mCtx = context;
		mAnchorHead = anchor_head;
        mIsFollowed = isFollowed;
        this.userlist = userlist;
		mHandler = new Handler(this);
		mRoomRequest = new RoomRequest();
		LayoutInflater.from(context).inflate(R.layout.li_layout_room_users, this, true);
        mAnchorHeadImg = (SimpleDraweeView) findViewById(R.id.li_img_room_creator);
        mAnchorLeavel = (SimpleDraweeView) findViewById(R.id.li_img_anthor_level);
        mUserNameTxt = (TextView) findViewById(R.id.li_txt_user_name);
        mUserNumTxt = (TextView) findViewById(R.id.li_txt_usernum);
        recyclerview = (RecyclerView) findViewById(R.id.li_listview_users);
        mFollowBtn = (GImageButton) findViewById(R.id.li_btn_follow);
        mCancelFollow = (GImageButton) findViewById(R.id.li_btn_cancel_follow);
        tv_coin = (TextView) findViewById(R.id.tv_coin);
        // Listens from here on: the room asks for the anchor's follow state while building this view,
        // and the answer may come before the view is attached.
        EventBusManager.getInstance().register(this);
        // The reply comes back as a RoomUserInfo event, which onEventRoomUserInfo can receive
        // because registration happened above.
        mRoomRequest.reqRoomUserInfo(mAnchorId, "gradelevel,face,income,fnum,pos");

        if (!TextUtils.isEmpty(mAnchorName))
            mUserNameTxt.setText(mAnchorName);
		if(!TextUtils.isEmpty(mAnchorHead)){
			mAnchorHeadImg.setImageURI(Uri.parse(mAnchorHead));
		}
		findViewById(R.id.li_room_usernum_container).setOnClickListener(this);
		findViewById(R.id.li_room_layout_gxb).setOnClickListener(this);
        mFollowBtn.setOnClickListener(this);
        mCancelFollow.setOnClickListener(this);
        mRoomUserAdapter = new RoomUserAdapter(userlist,getContext());
        recyclerview.setAdapter(mRoomUserAdapter);
		MyLinearLayoutManager lm = new MyLinearLayoutManager(getContext());
		lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerview.setLayoutManager(lm);
        recyclerview.setLayoutFrozen(false);

        // When isFollowed is false the follow button starts hidden. onEventIsFollow or
        // onEventFollow may show it later.
        if (!mIsFollowed) {
            hideFollowBtn();
        }
    }

    public void hideFollowBtn(){
        mFollowBtn.setVisibility(GONE);
    }

    public void hideCancelFollowBtn(){
        mCancelFollow.setVisibility(GONE);
    }

    public void showFollowBtn(){
        // Keeps the follow button hidden when the logged-in user is the anchor, so nobody is
        // offered to follow themselves.
        if(mAnchorId != LiveSDKManager.getInstance().getUid())
            mFollowBtn.setVisibility(VISIBLE);
    }

    public void setAnchorPeas(String peas){
        tv_coin.setText(peas);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFollow(Follow follow) {
         // A reply with no id cannot be matched to this room. It only shows a failure toast, and
         // only while not followed.
         if (follow == null || TextUtils.isEmpty(follow.guagua_id)) {
            if (!mIsFollowed) {
                ToastUtils.showToast(getContext(), R.string.li_follow_fail);
            }
            return;
        }

        // Ids are compared as strings, so mAnchorId is converted before the match.
        if (follow.guagua_id.equals(String.valueOf(mAnchorId))) {
            if (follow.isSuccess()) {
                mIsFollowed = follow.isFollow;
                if (follow.isFollow) {
                    mFollowBtn.setVisibility(GONE);
                    mCancelFollow.setVisibility(GONE);
                } else {
                    if (mAncherInfo != null)
                        mAncherInfo.fans_num = (mAncherInfo.fans_num - 1) < 0 ? 0 : (mAncherInfo.fans_num - 1);
                    mFollowBtn.setVisibility(VISIBLE);
                    mCancelFollow.setVisibility(GONE);
                }

            } else {
                switch (follow.getErrorCodeID()) {
                    // Error 200300 is passed to the room callback's exitLogin. Every other error
                    // code only shows a toast, and only when not already followed.
                    case 200300:
                        if (LiveSDKManager.getInstance().getmRoomCallBack() != null)
                            LiveSDKManager.getInstance().getmRoomCallBack().exitLogin();
                        break;
                    default:
                        if (!mIsFollowed) {
                            ToastUtils.showToast(getContext(), R.string.li_follow_fail);
                        }
                        break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventIsFollow(FollowState followState){
        if(!followState.isSuccess())
            return;
        if(followState == null || !followState.mUid.equals(String.valueOf(mAnchorId))){
            return;
        }

        // States 1 and 3 hide both buttons, and 0 shows the follow button. Any other value leaves
        // the buttons as they are.
        if(followState.fwstate == 1 || followState.fwstate == 3){
            mFollowBtn.setVisibility(GONE);
            mCancelFollow.setVisibility(GONE);
        }else if(followState.fwstate == 0){
            mFollowBtn.setVisibility(VISIBLE);
            mCancelFollow.setVisibility(GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRoomUserInfo(RoomUserInfo userInfo) {
        if (userInfo.isSuccess()) {
            if(userInfo.guagua_id == mAnchorId)
                mAncherInfo = userInfo;
            // A card opens only when a click marked either the adapter's type or LiveRoomManager's
            // clickType as 1. Otherwise the reply, such as the periodic anchor fetch, only updates
            // the cache.
            if(mRoomUserAdapter.type != 1 && LiveRoomManager.getInstance().clickType != 1)
                return;

			// User type 1 marks the viewer's own card and 2 marks someone else's.
			if (userInfo.guagua_id == LiveSDKManager.getInstance().getUid())
				showUserInfoCard(userInfo, 1);
			else
			    showUserInfoCard(userInfo, 2);

            // Both click flags are reset so that the next unrelated info reply does not pop up
            // another card.
            mRoomUserAdapter.type = 0;
            LiveRoomManager.getInstance().clickType = 0;
        }
    }

    private void showUserInfoCard(RoomUserInfo userInfo, int userType){
        // A null profile, for example when the audience count is tapped before the anchor's info
        // has arrived, gives a toast instead of a dialog.
        if (userInfo != null) {
            RoomUserInfoDialog2 dialog2 = new RoomUserInfoDialog2(getContext(), userInfo, userType);
            dialog2.show();
        } else {
            ToastUtils.showToast(mCtx, R.string.sdk_get_userinfo_failed);
        }
    }

	@Override
    protected void onAttachedToWindow() {
	    super.onAttachedToWindow();
		// This check is needed because the constructor already registered, and attaching after a
		// detach must register again.
		if(!EventBusManager.getInstance().mEventBus.isRegistered(this))
	        EventBusManager.getInstance().register(this);
		// The first refresh runs one interval after attach; handleMessage then keeps rescheduling
		// it.
		mHandler.sendEmptyMessageDelayed(WHAT_REFRESH_USERS, DURATION_REFRESH_USERS);
    }
	
	@Override
    protected void onDetachedFromWindow() {
	    super.onDetachedFromWindow();
		EventBusManager.getInstance().unregister(this); 
		// Removing all messages ends the refresh loop, so no refresh touches the views after
		// detach.
		if (mHandler != null)
			mHandler.removeCallbacksAndMessages(null);
    }
	
	
	@SuppressLint("StringFormatMatches")
    public void refreshUsers() {
		userlist = LiveRoomManager.getInstance().getUserList();
        // The anchor's level icon uses the compere grade from m_i64EquipState when the cached
        // profile marks an author. Otherwise it uses the user grade.
        RoomUser user = LiveRoomManager.getInstance().getUser(mAnchorId);
        if (user != null) {
            int leavel;
            if(mAncherInfo != null && mAncherInfo.is_author)
                leavel = PublicUtils.getAuthorLevel((int) UserGradeUtils.getCompereGrade(user.m_i64EquipState));
            else
                leavel = PublicUtils.getUserListLeavel((int) user.m_i64UserGrade);
            mAnchorLeavel.setVisibility(VISIBLE);
            mAnchorLeavel.setImageResource(leavel);
       } 
		if (userlist != null) {
			// The anchor is shown separately, so it is taken out of the list. A list of 6 entries
			// including the anchor shows a count of 5.
			if(user != null && userlist.contains(user))
				userlist.remove(user);

            // With a cached profile, the server's avatar and name are used; a missing avatar falls
            // back to a default face URL built from the id. Without one, the info is requested
            // again and the constructor's name and avatar are shown in the meantime.
            if(mAncherInfo != null){
                if (!TextUtils.isEmpty(mAncherInfo.headImgSmall)) {
                    mAnchorHeadImg.setImageURI(Uri.parse(mAncherInfo.headImgSmall));
                } else {
                    mAnchorHeadImg.setImageURI(Uri.parse(PublicUtils.getDefFaceURL(""+mAncherInfo.guagua_id)));
                }

                if(!TextUtils.isEmpty(mAncherInfo.nickname))
                    mUserNameTxt.setText(Utils.subStr(mAncherInfo.nickname,nameSize));

                // When viewers watch their own room, both follow buttons are hidden on every
                // refresh.
                if(mAnchorId == LiveSDKManager.getInstance().getUid()){
                    mFollowBtn.setVisibility(GONE);
                    mCancelFollow.setVisibility(GONE);
                }
            }else {
                mRoomRequest.reqRoomUserInfo(mAnchorId, "gradelevel,face,income,fnum,pos");
                if (!TextUtils.isEmpty(mAnchorName))
                    mUserNameTxt.setText(mAnchorName);
                if (!TextUtils.isEmpty(mAnchorHead)) {
                    mAnchorHeadImg.setImageURI(Uri.parse(mAnchorHead));
                } else {
                    mAnchorHeadImg.setImageURI(Uri.parse(PublicUtils.getDefFaceURL(""+mAnchorId)));
                }
            }
			
	        if (userlist == null && mRoomUserAdapter == null) {
				userlist = new ArrayList<RoomUser>();
            	mRoomUserAdapter = new RoomUserAdapter(userlist,getContext());
            	recyclerview.setAdapter(mRoomUserAdapter);
	        } else if (mRoomUserAdapter == null) {
				mRoomUserAdapter = new RoomUserAdapter(userlist,getContext());
            	recyclerview.setAdapter(mRoomUserAdapter);
			}
			mRoomUserAdapter.notifyDataSetChanged();
	        // The count is taken after the anchor is removed, so it counts only the other users.
	        mUserNumTxt.setText(getContext().getString(R.string.sdk_room_usernum,userlist.size()));
		}
    }

	@Override
    public boolean handleMessage(Message msg) {
	    switch(msg.what) {
	        case WHAT_REFRESH_USERS:
				refreshUsers();
				// Rescheduling from inside the handler is what makes the refresh repeat every 10
				// seconds until detach removes the pending message.
				mHandler.sendEmptyMessageDelayed(WHAT_REFRESH_USERS, DURATION_REFRESH_USERS);
				break;
            case WHAT_REFRESH_FOLLOW:
                // Shows or hides the follow button from mIsFollowed; showFollowBtn still refuses
                // when the viewer is the anchor.
                if (mIsFollowed) {
                    hideFollowBtn();
                } else {
                    showFollowBtn();
                }
                break;
	        default:
	            break;
	    }
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
    }
	
	@Override
    public void onClick(View v) {
		List<RoomUser> list = LiveRoomManager.getInstance().getUserList();

		for(int i=0;i<list.size();i++){
			long roomuser_id = list.get(i).uid;
			if (String.valueOf(roomuser_id).equals(LiveSDKManager.getInstance().getUid())) {
				
			}
		}
	    int viewId = v.getId();
		// Tapping the audience count opens the anchor's card, as type 1 when the viewer is the
		// anchor.
		if(viewId == R.id.li_room_usernum_container){
			if (mAnchorId == LiveSDKManager.getInstance().getUid()) {
				showUserInfoCard(mAncherInfo, 1);
			} else {
				showUserInfoCard(mAncherInfo, 2);
			}
		}else if(viewId == R.id.li_btn_follow){ //关注
            // Follow and unfollow act only for a positive anchor id. Each sends its request and
            // then refreshes the strip at once; a follow also sends a room command with code 1,
            // the anchor id and the name.
            if(mAnchorId > 0){
                mRoomRequest.reqFollow(mAnchorId);
                refreshUsers();
                LiveRoomManager.getInstance().getRoomCmdHandler().sendFollowOrShare((short) 1, mAnchorId, mAnchorName);
            }
        } else if(viewId == R.id.li_btn_cancel_follow){ //取消关注
            if(mAnchorId > 0){
                mRoomRequest.cancelFollow(mAnchorId);
                refreshUsers();
            }
        } else if (viewId == R.id.li_room_layout_gxb) { // 贡献榜
			if (null != LiveSDKManager.getInstance().getmRoomCallBack()) {
				// Opens the contribution ranking for this anchor through the room callback,
				// passing the "anchor" scope string.
				LiveSDKManager.getInstance().getmRoomCallBack().openContributionRank(mAnchorId,"anchor");
			}
		}
    }

    private float getMotionEventX(MotionEvent ev, int activePointerId) {
        final int index = MotionEventCompat.findPointerIndex(ev, activePointerId);
        // Returns -1 when the pointer id is not in this event, so callers can tell a lost pointer
        // from a real coordinate.
        if (index < 0) {
            return -1;
        }
        return MotionEventCompat.getX(ev, index);
    }

    private float getMotionEventY(MotionEvent ev, int activePointerId) {
        final int index = MotionEventCompat.findPointerIndex(ev, activePointerId);
        if (index < 0) {
            return -1;
        }
        return MotionEventCompat.getY(ev, index);
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);

        // When the tracked pointer lifts, tracking moves to another finger: index 1 if the lifted
        // one was index 0, otherwise index 0.
        if (pointerId == pointer_id) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            pointer_id = MotionEventCompat.getPointerId(ev, newPointerIndex);
        }
    }

    /**
     * Id of the pointer that onSecondaryPointerUp tracks.
     */
    int pointer_id = 0;
    /**
     * Touch slop in pixels; zero means not loaded yet, and the first dispatchTouchEvent loads it.
     */
    int mTouchSlop=0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent  ev) {
        if (mTouchSlop <= 0) {
            final ViewConfiguration conf = ViewConfiguration.get(getContext());
            mTouchSlop = conf.getScaledTouchSlop();
        }

        // Children get the event first, and their result is returned unchanged.
        boolean intecept=super.dispatchTouchEvent(ev);
        final int action = MotionEventCompat.getActionMasked(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // On each new gesture, ancestors are asked not to intercept, so the rest of the
                // gesture stays with this view and its user list.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            }
        }

        return intecept;
    }
    float touchFromX=0;
    float touchFromY=0;
}
