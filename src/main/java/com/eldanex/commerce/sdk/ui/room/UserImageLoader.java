package com.eldanex.commerce.sdk.ui.room;

import android.text.TextUtils;
import android.widget.ListView;

import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.sdk.adapter.UserListAdapter;
import com.eldanex.commerce.sdk.bean.UserListFace;
import com.eldanex.commerce.sdk.cmdHandler.bean.RoomUser;
import com.eldanex.commerce.sdk.http.RoomRequest;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Loads the faces of the users in the room's audience list: onResume asks the server for the face
 * of every listed user that has none yet (RoomRequest.sendUserList), and the reply sets each
 * user's face URL (RoomUser.m_szFaceUrl) and redraws the list.
 */
public class UserImageLoader {
	private UserListAdapter adapter;
	private RoomRequest roomRequest = new RoomRequest();

	public UserImageLoader(RoomActivity roomActivity, ListView listView, UserListAdapter adapter) {
		this.adapter = adapter;
		EventBusManager.getInstance().register(this);
	}

	public void onResume() {
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			RoomUser user = (RoomUser) adapter.getItem(i);
			if (user != null && TextUtils.isEmpty(user.m_szFaceUrl)) {
				if (ids.length() > 0) {
					ids.append(",");
				}
				ids.append(user.uid);
			}
		}
		if (ids.length() > 0) {
			roomRequest.sendUserList(ids.toString(), "room");
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventUserFace(UserListFace userListFace) {
		if (!userListFace.isSuccess()) {
			return;
		}
		for (UserListFace.UserFace face : userListFace.list) {
			for (int i = 0; i < adapter.getCount(); i++) {
				RoomUser user = (RoomUser) adapter.getItem(i);
				if (user != null && String.valueOf(user.uid).equals(face.guagua_id)) {
					user.m_szFaceUrl = face.face;
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	public void onDestroy() {
		EventBusManager.getInstance().unregister(this);
	}
}
