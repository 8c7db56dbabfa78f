package com.eldanex.commerce.sdk.ui.room;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldanex.commerce.R;

/**
 * The menu that opens where a user's name was tapped in the chat: the name, then "私聊" (send a
 * message to that user) and "送礼" (send a gift to that user).
 */
public class UserMenuView extends PopupWindow implements View.OnClickListener {
	private TextView txtName;
	private String nickname;
	private UserMenuListener userMenuListener;

	public interface UserMenuListener {
		void onSendMsgSelected(String name);

		void onSendGiftSelected(String name);
	}

	public UserMenuView(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.user_menu_view, null), ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		txtName = (TextView) view.findViewById(R.id.txtMenuName);
		view.findViewById(R.id.txtMenuSendMsg).setOnClickListener(this);
		view.findViewById(R.id.txtMenuSendGift).setOnClickListener(this);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.choose_user_bg)));
	}

	/**
	 * Opens the menu of the user cuid at the screen point (x, y) of parent's window.
	 */
	public void show(View parent, String cuid, String nickname, int x, int y, UserMenuListener listener) {
		this.nickname = nickname;
		this.userMenuListener = listener;
		txtName.setText(nickname + "(" + cuid + ")");
		showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (userMenuListener == null) {
			return;
		}
		if (v.getId() == R.id.txtMenuSendMsg) {
			userMenuListener.onSendMsgSelected(nickname);
		} else if (v.getId() == R.id.txtMenuSendGift) {
			userMenuListener.onSendGiftSelected(nickname);
		}
	}
}
