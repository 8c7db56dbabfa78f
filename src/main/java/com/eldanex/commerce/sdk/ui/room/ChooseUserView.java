/*
 * Shows a popup list of users to send to, rebuilt on every show. refreshUsers fills users with the
 * everyone entry when the type is the message type, then the speakers on the current mics from
 * LiveRoomManager, then the history, skipping nulls and uids already listed. A tap stores the user
 * as selected and calls the listener's onSetUserText and onItemClick, then dismisses the popup,
 * which reaches the listener's onDismiss. History grows only through addOrUpdateHistoryUser.
 */
package com.eldanex.commerce.sdk.ui.room;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.eldanex.commerce.R;
import com.eldanex.commerce.sdk.adapter.ChooseUserAdapter;
import com.eldanex.commerce.sdk.cmdHandler.LiveRoomManager;
import com.eldanex.commerce.sdk.cmdHandler.bean.RoomUser;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_MIC_STATE_INFO;

import java.util.ArrayList;

/**
 * The picker of the user a message or a gift goes to: a drop-down list of the users on the mics,
 * then the users picked before (history), newest first. The message picker (TYPE_MESSAGE) also
 * offers "大家" (uid 0), everyone in the room.
 */
public class ChooseUserView extends PopupWindow implements AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
	private static final int TYPE_MESSAGE = 1;

	private int type;
	private ChooseUserAdapter adapter;
	/**
	 * Shared by reference with the adapter. It is cleared and refilled, never replaced, so the
	 * adapter keeps seeing the current entries.
	 */
	private ArrayList<RoomUser> users = new ArrayList<RoomUser>();
	/**
	 * Most recently chosen first, one entry per uid.
	 */
	private ArrayList<RoomUser> historyUsers = new ArrayList<RoomUser>();
	private RoomUser selectedUser;
	private int micIndex;
	private ChooseUserListener chooseUserListener;

	public interface ChooseUserListener {
		void onItemClick(RoomUser user);

		void onSetUserText(String userName);

		void onDismiss();
	}

	public ChooseUserView(Context context, int type) {
		super(context);
		this.type = type;
		ListView listView = new ListView(context);
		adapter = new ChooseUserAdapter(context);
		adapter.setList(users);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		setContentView(listView);
		setWidth(context.getResources().getDimensionPixelSize(R.dimen.choose_user_width));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.choose_user_bg)));
		setOnDismissListener(this);
	}

	public void setChooseUserListener(ChooseUserListener chooseUserListener) {
		this.chooseUserListener = chooseUserListener;
	}

	/**
	 * Opens the list under the anchor view (above it when above is true); matchAnchorWidth makes
	 * the list as wide as the anchor.
	 */
	public void show(View anchor, boolean above, boolean matchAnchorWidth) {
		refreshUsers();
		if (matchAnchorWidth) {
			setWidth(anchor.getWidth());
		}
		if (above) {
			getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			// Shifts the drop-down up by the anchor's height plus the list's height, so the list's
			// bottom meets the anchor's top. The list is measured first because it has not been
			// laid out yet.
			showAsDropDown(anchor, 0, -anchor.getHeight() - getContentView().getMeasuredHeight());
		} else {
			showAsDropDown(anchor);
		}
	}

	private void refreshUsers() {
		users.clear();
		if (type == TYPE_MESSAGE) {
			users.add(new RoomUser(0L, "大家"));
		}
		ArrayList<STRU_MIC_STATE_INFO> mics = LiveRoomManager.getInstance().getMicUser();
		if (mics != null) {
			for (STRU_MIC_STATE_INFO mic : mics) {
				// Mics whose speaker uid is 0 or less are skipped; a null from getRoomUser is
				// dropped by addUser.
				if (mic != null && mic.m_i64SpeakUserID > 0) {
					addUser(LiveRoomManager.getInstance().getRoomUser(mic.m_i64SpeakUserID));
				}
			}
		}
		for (RoomUser user : historyUsers) {
			addUser(user);
		}
		adapter.notifyDataSetChanged();
	}

	private void addUser(RoomUser user) {
		if (user == null) {
			return;
		}
		// A linear scan by uid keeps the first occurrence, so a mic user who is also in the
		// history appears once, in the mic position.
		for (RoomUser u : users) {
			if (u.uid == user.uid) {
				return;
			}
		}
		users.add(user);
	}

	public void addOrUpdateHistoryUser(RoomUser user) {
		if (user == null) {
			return;
		}
		// Removes an earlier entry with the same uid before inserting at the front, so a repeat
		// pick moves to the top; history [B, A] plus A becomes [A, B].
		for (int i = 0; i < historyUsers.size(); i++) {
			if (historyUsers.get(i).uid == user.uid) {
				historyUsers.remove(i);
				break;
			}
		}
		historyUsers.add(0, user);
	}

	public RoomUser getSelectedUser() {
		return selectedUser;
	}

	public void setSelectedUser(RoomUser user) {
		selectedUser = user;
		if (user != null && chooseUserListener != null) {
			chooseUserListener.onSetUserText(user.name);
		}
	}

	public int getMicIndex() {
		return micIndex;
	}

	public void setMicIndex(int micIndex) {
		this.micIndex = micIndex;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		RoomUser user = users.get(position);
		setSelectedUser(user);
		if (chooseUserListener != null) {
			chooseUserListener.onItemClick(user);
		}
		dismiss();
	}

	@Override
	public void onDismiss() {
		if (chooseUserListener != null) {
			chooseUserListener.onDismiss();
		}
	}
}
