/*
 * Shows the audience tab's content: a header with the room's face, name, ID and favorite and
 * report buttons above a list of online users. Construction needs a RoomActivity context,
 * registers the view on the event bus and sends a room detail request. Responses for room detail,
 * favorite, cancel favorite and follow state come back as bus events on the main thread and update
 * the header, the favorite label and the isAdd flag. The user list is refilled from
 * LiveRoomManager by setUserListData and edited in place by changeRoomUserState and strikeOutRoom.
 */
package com.eldanex.commerce.sdk.ui.room;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.statistics.UmengAgent;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.lib.widget.ui.GPopupMenu;
import com.eldanex.commerce.lib.widget.utils.ToastUtils;
import com.eldanex.commerce.sdk.adapter.UserListAdapter;
import com.eldanex.commerce.sdk.bean.ISFollowRoom;
import com.eldanex.commerce.sdk.bean.RoomBaseBean;
import com.eldanex.commerce.sdk.bean.RoomDetailInfo;
import com.eldanex.commerce.sdk.cmdHandler.LiveRoomManager;
import com.eldanex.commerce.sdk.cmdHandler.bean.RoomUser;
import com.eldanex.commerce.sdk.http.RoomRequest;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserListView extends RelativeLayout implements View.OnClickListener {
    private final static String TAG = "MoreFragment";
    private static final int FAILSTATE_VIPLIMIT_NOT_NOBLE = 202;
    private static final int FAILSTATE_VIPLIMIT_NOBLE = 203;

    public UserImageLoader userImageLoader;

    private ListView onlineUserListView;

    /**
     * 观众列表最多显示的人数
     */
    public static final int MAX_DISPLAY_USER_COUNT = 300;

    /**
     * Backing list of the adapter; it holds at most MAX_DISPLAY_USER_COUNT entries copied from
     * onLineUserAllList.
     */
    private ArrayList<RoomUser> onLineUserList = new ArrayList<RoomUser>();
    /**
     * Replaced by the manager's own list on each setUserListData call, so it is that shared list
     * rather than a copy.
     */
    private List<RoomUser> onLineUserAllList = new ArrayList<RoomUser>();

    public TextView btnFavorite;
    public TextView btnReport;

    private SimpleDraweeView imageUserFace;

    private TextView textRoomID;
    private TextView txtRoomName;
    /** 是否收藏 **/
    private boolean isAdd = false;
    private View fragment_more;

    /** header 收藏 报料 **/
    private View headerView;
    private View emptyView;
    private UserListAdapter userListadapter;

    private RoomActivity roomActivity;
    private RoomRequest roomRequest;

	public UserListView(Context context) {
		super(context);
		// The cast means this view can only be built from a RoomActivity; any other context throws
		// ClassCastException.
		this.roomActivity = (RoomActivity) context;
		// Keeps the detail known at construction; onRoomDetailFinish borrows its name when a
		// response arrives without one.
		this.room = roomActivity.roomDetail;
		init();
	}
    
    RoomDetailInfo room;

    private void init() {
        fragment_more = LayoutInflater.from(getContext()).inflate(R.layout.fragment_more, this);
        onlineUserListView = (ListView) fragment_more.findViewById(R.id.onlineUserListView);

        // 头部报料收藏
        headerView = View.inflate(getContext(), R.layout.fragment_more_header, null);
        // Comes from the inflated layout, not the header, and is hidden once setUserListData sees
        // at least one user.
        emptyView = findViewById(R.id.emptyView);

        btnFavorite = (TextView) headerView.findViewById(R.id.btnFavorite);
        btnReport = (TextView) headerView.findViewById(R.id.btnReport);
        imageUserFace = (SimpleDraweeView) headerView.findViewById(R.id.imageUserFace);

        textRoomID = (TextView) headerView.findViewById(R.id.txtRoomID);
        txtRoomName = (TextView) headerView.findViewById(R.id.txtRoomName);

    	btnFavorite.setOnClickListener(this);
        btnReport.setOnClickListener(this);

        // Added as a ListView header, so it scrolls with the users without being one of the
        // adapter's items, which keeps adapter positions aligned with onLineUserList.
        onlineUserListView.addHeaderView(headerView);

        userListadapter = new UserListAdapter(roomActivity, onlineUserListView);
        userListadapter.setList(onLineUserList);
        onlineUserListView.setAdapter(userListadapter);

        // Registered before sendRoomDetail below so the detail response has a subscriber when it
        // arrives.
        EventBusManager.getInstance().register(this);

        roomRequest = new RoomRequest();
        sendRoomDetail();
        userImageLoader = new UserImageLoader(roomActivity, onlineUserListView, userListadapter);
    }

    public void sendRoomDetail() {
        // Creates the request helper if needed, so this can be called again outside init.
        if (roomRequest == null) {
            roomRequest = new RoomRequest();
        }
        roomRequest.sendRoomDetail(roomActivity.roomId);
    }

    public void sendFavoriteStateRequest() {
        roomRequest.isFollowRoom(String.valueOf(roomActivity.roomId));
    }

    /**
     * 发送报料
     * 
     * @param type 报料类型
     */
    private void sendReportRequest(int type) {
        roomRequest.sendRoomReport(roomActivity.roomId, type);
        // The thank-you toast is shown as soon as the request is sent, without waiting for any
        // response.
        ToastUtils.showToast(getContext(), getContext().getString(R.string.tips_thank_your_report));
        }

    /**
     * 初始化房间详细
     * 
     * @param roomInfo
     */
    public void initRoomDetail(RoomDetailInfo roomInfo) {
        if (roomInfo != null) {
            // An empty face URL leaves the current image unchanged.
            if (!TextUtils.isEmpty(roomInfo.room_face)) {
                imageUserFace.setImageURI(Uri.parse(roomInfo.room_face));
            }
            txtRoomName.setText(roomInfo.room_name + "");
            textRoomID.setText("ID:" + roomInfo.room_id);
        }
    }

    /**
     * 更新用户列表
     */
    public int setUserListData() {
        onLineUserList.clear();
        onLineUserAllList = LiveRoomManager.getInstance().getUserList();
        // Taken from the full list, so the caller gets the real audience size even when fewer
        // users are displayed.
        int userCount = onLineUserAllList.size();

        // Locks on the manager's list object. Example: with 450 users the first 300 are copied for
        // display and 450 is returned.
        synchronized (onLineUserAllList) {
            if (onLineUserAllList != null) {
                onLineUserList.addAll(onLineUserAllList.size() > MAX_DISPLAY_USER_COUNT ? onLineUserAllList.subList(0, MAX_DISPLAY_USER_COUNT) : onLineUserAllList);
            }
        }

        userListadapter.notifyDataSetChanged();
        // The empty view is only ever hidden here; a count of zero leaves its visibility as it
        // was.
        if (userCount > 0) {
            emptyView.setVisibility(View.GONE);
        }
        return userCount;
    }

    /**
     * 禁言或取消禁言，修改用户的行为后更新userlist
     * 
     * @param changedUser
     */
    public void changeRoomUserState(RoomUser changedUser) {
        // Scans only the displayed entries, matching by uid, so a user beyond the first 300 is not
        // updated; only the first match receives the new m_userState.
        for (int i = 0; i < userListadapter.getCount(); i++) {
            RoomUser temp = (RoomUser) userListadapter.getItem(i);
            if (temp.uid == changedUser.uid) {
                temp.m_userState = changedUser.m_userState;
                userListadapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 被踢出房间，从列表中删除用户
     * 
     * @param strikeOutUserId 用户ID
     */
    public void strikeOutRoom(long strikeOutUserId) {
        RoomUser strikeOutUser = null;
        for (int i = 0; i < userListadapter.getCount(); i++) {
            RoomUser temp = (RoomUser) userListadapter.getItem(i);
            if (temp.uid == strikeOutUserId) {
                strikeOutUser = temp;
                break;
            }
        }

        // Removing from onLineUserList drops the user from the adapter's data only; the next
        // setUserListData reloads from the manager's list.
        if (strikeOutUser != null && onLineUserList.remove(strikeOutUser)) {
            userListadapter.notifyDataSetChanged();
            LogUtils.i(TAG, "strikeOutRoom user:" + strikeOutUser.name);
        }
    }

    @Override
    public void onClick(View v) {
        LogUtils.i(TAG, "onClick " + v.getId());

        int id = v.getId();
        if (id == R.id.btnReport) {

            if (!Utils.isNetworkConnected(getContext())) {
                ToastUtils.showToast(getContext(), R.string.network_unreachable);
            } else {
            	// The shown popup is stored in RoomLoader's shared dialog field.
            	RoomLoader.getInstance().dialog=showReportDialog();
            }

        } else if (id == R.id.btnFavorite) {
            // A non-null tag marks a click from the other favorite entry point and only changes
            // the analytics label; the tag is cleared below, so the next click counts as a list
            // click.
            if(btnFavorite.getTag()!=null){
            	UmengAgent.onEvent(roomActivity,"addFavorite","主播呼出收藏按扭");
            }
            else  UmengAgent.onEvent(roomActivity,"addFavorite","房间用户列表收藏");
            // Stays disabled until a favorite or cancel-favorite result event re-enables it, so no
            // second request can be sent meanwhile.
            btnFavorite.setEnabled(false);
            // true sends a cancel, false sends an add.
            if (isAdd) {
                roomRequest.sendCancleFavorite(roomActivity.roomId);
            } else {
                roomRequest.sendFavorite(roomActivity.roomId);
            }
            btnFavorite.setTag(null);
        }
    }
	private GPopupMenu showReportDialog() {
		GPopupMenu.Builder builder = new GPopupMenu.Builder(getContext());
		// Each item passes its report type code to sendReportRequest: the first sends 1, the
		// second 2.
		builder.appendMenuItem("法律擦边", null, new GPopupMenu.GPopupMenuListener() {
			@Override
			public void onMenuSelected(GPopupMenu.MenuItem item) {
				UmengAgent.onEvent(roomActivity,"reportRoom","法律擦边");
				sendReportRequest(1);
		}
	});
		builder.appendMenuItem("色情", null, new GPopupMenu.GPopupMenuListener() {
			@Override
			public void onMenuSelected(GPopupMenu.MenuItem item) {
				sendReportRequest(2);
				UmengAgent.onEvent(roomActivity,"reportRoom","色情");
		}
	});
		builder.setTitle(getContext().getString(R.string.tips_reporting_information));
		return builder.show();
	}

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoriteFinish(RoomBaseBean.Favorite favorite) {
        // Both branches re-enable the button; only success sets isAdd to true and swaps the label
        // to the cancel text.
        if (favorite.isSuccess()) {
            btnFavorite.setEnabled(true);
            ToastUtils.showToast(getContext(), getContext().getString(R.string.li_follow_success));
                isAdd = true;
                updateViewText();
        } else {
        	btnFavorite.setEnabled(true);
            ToastUtils.showToast(getContext(), getContext().getString(R.string.li_follow_fail));
        }
    }

    /**
     * 处理取消收藏的结果
     * 
     * @param cancleFavorite 取消收藏结果
     * @see {@link RoomBaseBean.CancleFavorite}
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoriteStateFinish(RoomBaseBean.CancleFavorite cancleFavorite) {
        // On success sets isAdd to false and restores the follow label; either way the button is
        // re-enabled.
        if (cancleFavorite.isSuccess()) {
            btnFavorite.setEnabled(true);
            ToastUtils.showToast(getContext(), getContext().getString(R.string.li_follow_cancel));
            isAdd = false;
            updateViewText();
        } else {
            btnFavorite.setEnabled(true);
            ToastUtils.showToast(getContext(), getContext().getString(R.string.li_follow_cancel_fail));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowStateFinish(ISFollowRoom isFollowRoom) {
        if (isFollowRoom.isSuccess()) {
            // A fwstate of "1" means followed; any other value, null included, reads as not
            // followed. A failed response leaves isAdd unchanged.
            isAdd = "1".equals(isFollowRoom.fwstate);
            updateViewText();
        }
    }

    /** 插入历史记录，默认不做处理 **/
    protected void addHistory(RoomDetailInfo room) {
    }

    /**
     * 房间详细响应
     *@see RoomDetailInfo
     * @param newRoom
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomDetailFinish(RoomDetailInfo newRoom) {
        // Failed responses are ignored, so the header and title keep their previous values.
        if (newRoom.isSuccess()) {
            // 返回的房间信息
            RoomLoader.getInstance().roomInfo = newRoom;
            if (TextUtils.isEmpty(newRoom.room_name)) {
                if (room != null) {
                    newRoom.room_name = room.room_name;
                }
            }
            this.roomActivity.roomDetail = newRoom;
            LogUtils.i(TAG, "onRoomDetailFinish ");
            if (newRoom != null) {
                addHistory(newRoom);
                LogUtils.d("roomFace", "url " + newRoom.room_face);
            }
            roomActivity.txtTitle.setText(newRoom.room_name);
            initRoomDetail(newRoom);
        }
    }

    private void updateViewText() {
        // The label names the action the next click performs: cancel when already followed, follow
        // otherwise.
        if (isAdd) {
            btnFavorite.setText(getContext().getString(R.string.li_follow_cancel));
        } else {
            btnFavorite.setText(getContext().getString(R.string.sdk_userinfo_follows));
        }
    }

}
