/*
 * Shows the room's "more" actions as a grid inside this RelativeLayout and carries out what a
 * tapped cell asks for. The grid adapter is built from the static nameList and picList, and each
 * item click passes the item id, not its position, to onClick. onClick matches that id against
 * drawable resource ids to open the recharge flow or a web page built from a stored URL.
 * confirmToServiceRoom asks for confirmation and then changeToServiceRoom tears down the current
 * room, rewrites RoomActivity's room fields, enters the new room and resets the room panels.
 */
package com.eldanex.commerce.sdk.ui.room;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.IdRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.statistics.UmengAgent;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.PreferencesUtils;
import com.eldanex.commerce.lib.widget.utils.ToastUtils;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.adapter.RoomMoreGridViewAdapter;
import com.eldanex.commerce.sdk.bean.RoomDetailInfo;
import com.eldanex.commerce.sdk.cmdHandler.LiveRoomManager;
import com.eldanex.commerce.sdk.ui.web.WebViewActivity;
import com.eldanex.commerce.sdk.utils.RoomUtils;
import com.eldanex.player.PlayerManager;
import com.eldanex.commerce.ui.personal.RechargeFailActivity;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class MoreView extends RelativeLayout {
	public static final String TAG = "MoreView";
	/**
	 * Fixed view id set in the constructor, so a parent can find this panel by id; it must not
	 * collide with another id in the same hierarchy.
	 */
	@IdRes
    public static final int ID = 1000;
    /**
     * toRecharge treats 1 as the selectable recharge-type flow and any other value as red-diamond
     * recharge.
     */
    public static final int ENTER_RECHARGE = 1;
    public static final int ENTER_RED_DIAMOND_RECHARGE = 2;

    public GridView gridview;
    RoomActivity roomActivity;
    private View moreView;
    private Animation fadeOut_anim;
    /**
     * Static, so every MoreView shares these two lists, and each new instance hands them to its
     * adapter at construction.
     */
    public static ArrayList<Integer> nameList = new ArrayList<Integer>();
    public static ArrayList<Integer> picList = new ArrayList<Integer>();
    
    public RoomMoreGridViewAdapter roomMoreGridViewAdapter;

    public MoreView(Context context) {
        super(context);
        LogUtils.i(TAG, "MoreView init");
        // The cast fails with ClassCastException unless the view is created from a RoomActivity.
        roomActivity = (RoomActivity) context;

        setId(ID);
        // Inflating with this as the root attaches the layout's children here and returns this, so
        // moreView is the panel itself.
        moreView = LayoutInflater.from(getContext()).inflate(R.layout.room_more_view_gridview, this);
        gridview = (GridView) moreView.findViewById(R.id.gridview);
        roomMoreGridViewAdapter = new RoomMoreGridViewAdapter(roomActivity,nameList, picList);
        gridview.setAdapter(roomMoreGridViewAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The id, not the position, goes to onClick, so the adapter's item ids must equal
				// the drawable ids onClick compares against.
				onClick(id,view);
				
			}
        });
       
    }

    private void initFansView() {
    	
    }

	public void onClick(long index, View v) {
        // Repeated taps caught by the multi-click guard do nothing.
        if (RoomUtils.isMultiClick()) {
            return;
        }

        // Item ids that match neither drawable do nothing.
        if(index == R.drawable.room_more_recharge_selector) {
            toRecharge(ENTER_RECHARGE);
        } else if(index == R.drawable.car_drift_selector) {
            String url = PreferencesUtils.getSharePrefStr(roomActivity, "commerce", "car_drift_url");
            // With no stored URL, or an empty one, the tap is ignored.
            if (url != null && !url.isEmpty()) {
            	String uri = url;
            	// Placeholders are replaced only when both tokens are present, and each replace
            	// hits every occurrence; a URL with only "guagua_id" is opened unchanged.
            	if (url.contains("guagua_id")&&url.contains("meck")){
            		 uri = url.replace("guagua_id", ""+LiveSDKManager.getInstance().getUid());
            		 uri = uri.replace("meck", LiveSDKManager.getInstance().getMeck());
            	}
            	String activityId = PreferencesUtils.getSharePrefStr(roomActivity, "commerce", "activity_id");
                Intent intent = new Intent(roomActivity, WebViewActivity.class);
                intent.putExtra(WebViewActivity.URL, uri);
                intent.putExtra(WebViewActivity.ACTIVITYID, activityId);
                roomActivity.startActivity(intent);
                RoomUtils.activityStatistics(roomActivity,"bannerClick","\u6d3b\u52a8web\u9875",activityId);
            }
        }
    }
    /**
     * Tapping the room the user is already in shows a toast instead of the dialog.
     */
    void confirmToServiceRoom(final RoomDetailInfo room){
    	if (roomActivity.roomId == room.room_id) {
    		ToastUtils.showToast(roomActivity, getContext().getString(R.string.tips_this_is_custom_service_room));
    	} else {
    		RoomUtils.showDialog(roomActivity, new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				// Only the positive button switches rooms; any other button just closes the
    				// dialog.
    				switch (which) {
    				case DialogInterface.BUTTON_POSITIVE:
    					changeToServiceRoom(room);
    					break;
    				default:
    					break;
    				}
    			}
    		}, R.string.enter_to_service_room, R.string.sure, R.string.cancle);
    	}
    }
    
    void changeToServiceRoom(RoomDetailInfo room){
    	// Closing, recording statistics and stopping players run while roomActivity still holds
    	// the old room's fields.
    	LiveRoomManager.getInstance().close(true, true);
    	RoomLoader.getInstance().recordStatistics();
        PlayerManager.getInstance().stopAllPlayer(false, LiveSDKManager.getInstance().getApplication());
        roomActivity.roomId = room.room_id;
        // The anchor is reset to 0, and enterRoom also gets 0, so no particular anchor is chosen
        // in the new room.
        roomActivity.anchorId = 0;
        roomActivity.roomDetail = room;
        RoomLoader.getInstance().enterRoom(roomActivity, room, 0);
        // Refreshes the grid after the room change.
        roomMoreGridViewAdapter.notifyDataSetChanged();
        
        // Once the new room is entered, room details and favorite state are requested again, both
        // chat panels are cleared and the pager returns to its first page.
        roomActivity.user_list_view.sendRoomDetail();
        roomActivity.user_list_view.sendFavoriteStateRequest();
        roomActivity.public_panel_view.clearChat();
        roomActivity.private_panel_view.clearChat();
        roomActivity.contentViewPager.setCurrentItem(0);
    }

    class FadeInAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Hides the grid once the animation this listener is attached to finishes.
            gridview.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    private void toRecharge(int type) {
        UmengAgent.onEvent(roomActivity, "enterEncharge", getContext().getString(R.string.title_more_page));

        // Anchor ids of the current mic holders are passed to the recharge screens.
        String anchorId = RoomLoader.getInstance().getMicAnchorIds();
        // These extras go onto RoomActivity's own launch intent, not onto the recharge screen's
        // intent.
        roomActivity.getIntent().putExtra("FromWhichActivity", roomActivity.getClass().getName());
        roomActivity.getIntent().putExtra(RechargeFailActivity.Root_From, "RoomActivity:" + roomActivity.roomId);
        if (type == ENTER_RECHARGE) {
            RoomUtils.enterSelectRechargeType(roomActivity, String.valueOf(roomActivity.roomId), anchorId, false);
        } else {
            RoomUtils.enterRedDiamondRecharge(roomActivity, String.valueOf(roomActivity.roomId), anchorId);
        }
    }
}
