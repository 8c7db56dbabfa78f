/*
 * Binds the room user list, where each row shows a user's id, name and identity badges and can
 * expand a panel with gift, message, kick and text-ban buttons. getView reuses rows through a
 * Holder and reopens the panel only for the row whose id text matches opened_userId, which
 * itemClick sets and clears while collapsing the panel it last opened through lastMoreView and
 * lastMoreTip. One click listener per row handles every press and first checks that the bound user
 * is still in the room. Kick and ban presses must pass isAdminPower and then a rule-and-grade
 * check before a manage command is sent with LiveRoomManager.roomUser as operator. Gift and
 * message presses store the target uid in preferences and hand off to RoomActivity.
 */
package com.eldanex.commerce.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.statistics.UmengAgent;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.widget.ui.ArrayListAdapter;
import com.eldanex.commerce.lib.widget.ui.GButton;
import com.eldanex.commerce.lib.widget.utils.ToastUtils;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.cmdHandler.LiveRoomManager;
import com.eldanex.commerce.sdk.cmdHandler.bean.RoomUser;
import com.eldanex.commerce.sdk.cmdHandler.bean.UserInfo;
import com.eldanex.commerce.sdk.cmdHandler.utils.UserGradeUtils;
import com.eldanex.commerce.sdk.ui.room.RoomActivity;
import com.eldanex.commerce.sdk.ui.room.RoomLoader;
import com.eldanex.commerce.sdk.ui.room.RoomUserIdentityView;
import com.eldanex.commerce.sdk.utils.RoomUtils;

public class UserListAdapter extends ArrayListAdapter<RoomUser> {

	public static final String TAG = "UserListAdapter";
	/**
	 * Holds the txtId text ("ID:" plus uid) of the row whose panel is open, or null when none is.
	 * getView compares each row's id text against it, so the open state is rebuilt on recycled
	 * views rather than carried by them.
	 */
	private String opened_userId = null;
	/**
	 * Sent as the value argument of a kick command. For the text-ban option the same argument
	 * carries actType instead.
	 */
	public static final int KICK_TIME = 30;
	/**
	 * Holds the panel and arrow icon that itemClick last toggled, so that opening another row can
	 * collapse them.
	 */
	private View lastMoreView;
	private ImageView lastMoreTip;
	private Context context;
	/**
	 * Captured once in the constructor. When it is null, the checks that stop a user gifting or
	 * messaging themselves are skipped.
	 */
	private UserInfo loginUser;

	private ListView listView;
	public static final short MANAGE_OPTION_KICK_DEFAULT = -1;
	public static final short MANAGE_OPTION_KICK = 0;
	public static final short MANAGE_OPTION_FORBIDTEXT = 3;
	/**
	 * These are the actType values for the text-ban command: OK (0) requests a ban and CANCLE (1)
	 * lifts one. They also choose which refusal message is shown.
	 */
	public static final int MANAGE_FORBIDTEXT_OK = 0;
	public static final int MANAGE_FORBIDTEXT_CANCLE = 1;

	/**
	 * Each of these messages is shown in a RoomUtils dialog when a permission check refuses an
	 * action.
	 */
	final String NO_POWER_KICK = "无权限将此用户踢出房间";
	final String NO_POWER_FORBIDTEXT = "无权限对此用户禁言";
	final String NO_POWER_FORBIDTEXT_CANCLE = "无权限对此用户解除禁言";
	final String NO_ALLOW_FORBIDTEXT_GUEST = "无法将游客禁言";
	final String KICK_GUEST_ERROR = "无法将游客踢出房间";
	final String NO_ADMIN_POWER = "您无此房间管理权限";

	public UserListAdapter(Activity context, ListView listView) {
		super(context);
		this.context = context;
		this.listView = listView;
		LiveSDKManager.getInstance();
		loginUser=LiveSDKManager.userInfo;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogUtils.i(TAG, "UserListAdapter getView position:" + position);
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			// A new row wires its listeners once. Recycled rows keep them, and only the data and
			// the listener's target are rebound further down.
			convertView = View.inflate(mContext, R.layout.userlist_item, null);
			holder.userPowerImage = (ImageView) convertView.findViewById(R.id.userPowerImage);
			holder.room_user_more_tip = (ImageView) convertView.findViewById(R.id.room_user_more_tip);
			holder.txtUserName = (TextView) convertView.findViewById(R.id.txtUserName);
			holder.txtId = (TextView) convertView.findViewById(R.id.txtId);
			holder.moreLayout = (LinearLayout) convertView.findViewById(R.id.moreLayout);
			holder.up_layout = (RelativeLayout) convertView.findViewById(R.id.up_layout);
			holder.sendGiftImage = (GButton) convertView.findViewById(R.id.sendGiftImage);
			holder.sendMsgImage = (GButton) convertView.findViewById(R.id.sendMsgImage);
			holder.throwOutImage = (GButton) convertView.findViewById(R.id.throwOutImage);
			holder.disableSpeakImage = (GButton) convertView.findViewById(R.id.disableSpeakImage);
			holder.myOnclickListener = new MyOnClickListener();
			holder.myOnTouchListener = new MyOnTouchListener();
			holder.sendGiftImage.setOnClickListener(holder.myOnclickListener);
			holder.sendMsgImage.setOnClickListener(holder.myOnclickListener);
			holder.throwOutImage.setOnClickListener(holder.myOnclickListener);
			holder.disableSpeakImage.setOnClickListener(holder.myOnclickListener);
			// The up_layout click reads the Holder from up_layout's parent, so up_layout must be a
			// direct child of the row root that carries the tag.
			holder.up_layout.setOnClickListener(holder.myOnclickListener);
			// Returning true consumes touches that reach the panel background. Its buttons still
			// get their own taps first because children are dispatched before the parent.
			holder.moreLayout.setOnTouchListener(holder.myOnTouchListener);
			holder.identityView = (RoomUserIdentityView) convertView.findViewById(R.id.identityView);
			// Rows on screens narrower than 720, as RoomUtils reports the width, use text size 14
			// for name and id.
			if (RoomUtils.getScreenWidth(context) < 720) {
				holder.txtUserName.setTextSize(14);
				holder.txtId.setTextSize(14);
			}
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The position is refreshed on every bind because the header click reads it back to fetch
		// the current item.
		holder.position = position;
		RoomUser user = mList.get(position);

		if (user != null) {
			holder.identityView.setVisibility(View.VISIBLE);

			// 2.设置用户id和帐号,用户权限
			holder.txtId.setText("ID:" + String.valueOf(user.uid));
			holder.txtUserName.setText(user.name);

			if (user.m_byUserRule > 0) {
				holder.userPowerImage.setVisibility(View.GONE);
				holder.userPowerImage.setImageResource(getUserPower(user.m_byUserRule));
			} else {
				holder.userPowerImage.setVisibility(View.GONE);
			}

			holder.identityView.display(user.m_i64EquipState2, user.m_i64EquipState, user.uid);
			// 3.显示或隐藏管理员操作
			if (holder.txtId.getText().equals(opened_userId)) {
				holder.moreLayout.setVisibility(View.VISIBLE);
				holder.room_user_more_tip.setImageResource(R.drawable.room_more_up);
				setManagerValue(holder.moreLayout, user);
			} else {
				holder.room_user_more_tip.setImageResource(R.drawable.room_more_down);
				holder.moreLayout.setVisibility(View.GONE);
			}

		} else {
			holder.identityView.setVisibility(View.VISIBLE);// 显示游客身份

			// 2.设置用户帐号
			holder.txtUserName.setText(mContext.getString(R.string.tips_name) + position);
			holder.identityView.display(0, 0, 0);
			if (holder.txtId.getText().equals(opened_userId)) {
				holder.moreLayout.setVisibility(View.VISIBLE);
				holder.room_user_more_tip.setImageResource(R.drawable.room_more_up);
				setManagerValue(holder.moreLayout, user);
			} else {
				holder.room_user_more_tip.setImageResource(R.drawable.room_more_down);
				holder.moreLayout.setVisibility(View.GONE);
			}
		}

		// The row's single listener is pointed at the user currently shown, so button presses act
		// on this row's user and not on an earlier one.
		holder.myOnclickListener.user = user;
		return convertView;
	}

	public int getUserPower(int m_byUserRule) {
		return 0;
	}

	/**
	 * Cached on the row view's tag, so each recycled row reuses the same child lookups and
	 * listeners.
	 */
	class Holder {
		ImageView userPowerImage;
		ImageView room_user_more_tip;
		TextView txtUserName;
		TextView txtId;
		LinearLayout moreLayout;
		RelativeLayout up_layout;
		GButton sendGiftImage;
		GButton sendMsgImage;
		GButton throwOutImage;
		GButton disableSpeakImage;
		TextView txtDisableSpeak;
		MyOnTouchListener myOnTouchListener;
		MyOnClickListener myOnclickListener;
		RoomUserIdentityView identityView;
		int position;

	}

	/**
	 * Reports every touch as handled without acting on it.
	 */
	class MyOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	}

	/**
	 * One instance serves all four buttons and the header of a row. Its user field is reassigned
	 * by getView.
	 */
	class MyOnClickListener implements View.OnClickListener {
		public static final String FORBIDTEXT_OK = "禁言";
		public static final String FORBIDTEXT_CANCLE = "取消禁言";
		public static final String NO_ENOUGH_POWER = "没有足够的权限";
		private RoomUser user;

		@Override
		public void onClick(View v) {
			// This check runs before every branch, including the header toggle. A user who has
			// left only gets a toast.
			if(!LiveRoomManager.getInstance().getUserList().contains(user)){
				ToastUtils.showToast(mContext,mContext.getString(R.string.tips_user_been_leaved_room));
				return;
			}
			int id = v.getId();
			if (id == R.id.sendGiftImage) {// 点击赠送礼物
				// The check compares guagua_id with the target uid as a decimal string, e.g. uid
				// 12345 becomes "12345".
				if(loginUser!=null && loginUser.guagua_id.equals(String.valueOf(user.uid))){
					ToastUtils.showToast(mContext, mContext.getString(R.string.tips_cant_give_yourself_a_gif));
				}else{
					popSendGift(user);
				}
			} else if (id == R.id.sendMsgImage) {// 点击发消息
				if (loginUser != null && loginUser.guagua_id.equals(String.valueOf(user.uid))) {
					ToastUtils.showToast(mContext, mContext.getString(R.string.tips_cant_send_yourself_message));
				} else {
					popSendMsg(user);
				}
			} else if (id == R.id.throwOutImage) {// 点击踢出房间
				// Because && short-circuits, the rule check and its dialog run only after
				// isAdminPower passes, so one press never shows two refusal dialogs. The value 50
				// is the minimum operator rule for a kick. Send failures are printed and
				// swallowed.
				if (isAdminPower(user.uid, MANAGE_OPTION_KICK, -1) && adminPowerIsEnoughKick(user.uid, 50)) {
					try {
						LiveRoomManager.getInstance().getRoomCmdHandler().sendManageOnUser(LiveRoomManager.getInstance().roomUser.uid, user.uid, MANAGE_OPTION_KICK, KICK_TIME, "扰乱秩序");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// This event is logged on every kick press, whether or not a command was sent.
				UmengAgent.onEvent(mContext,"clickKickOutButton", mContext.getString(R.string.tips_kick_out_the_room));
			} else if (id == R.id.disableSpeakImage) {// 点击禁言
				int actType = MANAGE_FORBIDTEXT_OK;
				// The same button toggles: a user who is already banned gets CANCLE, so the
				// command lifts the ban.
				if (user.isForbidText()) {
					actType = MANAGE_FORBIDTEXT_CANCLE;
				}
				// A ban needs a minimum operator rule of 30, and actType is passed on so the
				// refusal text matches the action.
				if (isAdminPower(user.uid, MANAGE_OPTION_FORBIDTEXT, actType) && adminPowerIsEnoughForbidText(user.uid, 30, actType)) {
					try {
						LiveRoomManager.getInstance().getRoomCmdHandler().sendManageOnUser(LiveRoomManager.getInstance().roomUser.uid, user.uid, MANAGE_OPTION_FORBIDTEXT, actType, "扰乱秩序");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				UmengAgent.onEvent(mContext,"clickForbidTextButton", mContext.getString(R.string.liveroom_usermanag_forbidentalk));
			} else if (id == R.id.up_layout) {
				ViewGroup parent=(ViewGroup) v.getParent();
				final Holder holder=(Holder) parent.getTag();
				// The item is fetched by the holder's position instead of using the listener's
				// user field.
				RoomUser user=(RoomUser) getItem(holder.position);
				itemClick(parent, user);
				// When the toggled row is one or two before the last visible position, the list
				// scrolls to the next item. For example, position 7 with last visible 8 or 9
				// scrolls to 8. Posting defers the scroll until after the current click and
				// layout.
				if(holder.position+1==UserListAdapter.this.listView.getLastVisiblePosition()||holder.position+1==UserListAdapter.this.listView.getLastVisiblePosition()-1){
					parent.post(new Runnable() {
						
						@Override
						public void run() {
							UserListAdapter.this.listView.smoothScrollToPosition(holder.position+1);
						}
					});
				}
			}
		}
	}
	/**
	 * Toggles a row's panel and records or clears opened_userId. When opening, it collapses the
	 * previously opened panel, comparing by reference so that reopening the same row does not hide
	 * it.
	 */
	public void itemClick(View convertView,RoomUser user){
		if (convertView != null) {
			ImageView room_user_more_tip = (ImageView) convertView.findViewById(R.id.room_user_more_tip);
			View moreLayout = convertView.findViewById(R.id.moreLayout);
			if (moreLayout.getVisibility() == View.VISIBLE) {
				moreLayout.setVisibility(View.GONE);
				room_user_more_tip.setImageResource(R.drawable.room_more_down);
				opened_userId = null;
			} else {
				moreLayout.setVisibility(View.VISIBLE);
				room_user_more_tip.setImageResource(R.drawable.room_more_up);
				TextView txtId = (TextView) convertView.findViewById(R.id.txtId);
				opened_userId = txtId.getText().toString();
				if (lastMoreView != null && lastMoreView != moreLayout) {
					lastMoreView.setVisibility(View.GONE);// 上次点击的view
															// 如果已点开，赶紧隐藏
					lastMoreTip.setImageResource(R.drawable.room_more_down);
				}
				setManagerValue(moreLayout, user);
			}
			// These are recorded after both opening and closing, so the next open collapses
			// whatever was touched last.
			lastMoreView = moreLayout;
			lastMoreTip = room_user_more_tip;

		}
	}
	/** item上面的+号设置值，主要是禁言和解禁切换 */
	private void setManagerValue(View moreLayout, RoomUser user) {
		// A null user gets the ban background, the same as a user who is not banned.
		Button image = (Button) moreLayout.findViewById(R.id.disableSpeakImage);
		if (user != null && user.isForbidText()) {
			image.setBackgroundResource(R.drawable.room_more_forbidtext_cancle_selector);
		} else {
			image.setBackgroundResource(R.drawable.room_more_forbidtext_selector);
		}
	}

	/** 禁言管理员权限 是否足够 */
	private boolean adminPowerIsEnoughForbidText(long desUserId, int requireRule, int adminState) {// adminState
																									// 1为解除禁言并给出不同提示
		boolean isEnoughPower = false;
		// The operator is LiveRoomManager.roomUser, looked up in the room list. If either user is
		// missing, or the target's grade is 13, power stays false.
		RoomUser adminUser = LiveRoomManager.getInstance().getUser(LiveRoomManager.getInstance().roomUser.uid);
		RoomUser desUser = LiveRoomManager.getInstance().getUser(desUserId);
		if (adminUser != null && desUser != null) {
			int desNoblelevel = (int) UserGradeUtils.getNobilityGrade(desUser.m_i64EquipState);
			if (desNoblelevel != 13) {
				int adminRule = adminUser.m_byUserRule;
				// After the minimum rule is met, operators with rule 95, 30 or 50 also need the
				// target's grade below 6, 1 or 2. Every rule needs to be strictly above the
				// target's. For example, an operator with rule 50 may ban a target with grade 1
				// and rule 0, but not one with grade 2.
				if (adminRule >= requireRule) {
					switch (adminRule) {
						case 95:
							if (desNoblelevel < 6) {
								if (adminRule > desUser.m_byUserRule) {
									isEnoughPower = true;
								}
							}
							break;
						case 30:
							if (desNoblelevel < 1) {
								if (adminRule > desUser.m_byUserRule) {
									isEnoughPower = true;
								}
							}
							break;
						case 50:
							if (desNoblelevel < 2) {
								if (adminRule > desUser.m_byUserRule) {
									isEnoughPower = true;
								}
							}
							break;
						default:
							if (adminRule > desUser.m_byUserRule) {
								isEnoughPower = true;
							}
							break;
					}
				}
			}

		}
		// The message follows adminState: 0 gives the ban message and 1 the lift-ban message. Any
		// other value shows no dialog.
		if (!isEnoughPower) {
			if (adminState == 0) {
				RoomLoader.getInstance().dialog = RoomUtils.showDialog(mContext, null, NO_POWER_FORBIDTEXT, R.string.btn_ok);
			} else if (adminState == 1) {
				RoomLoader.getInstance().dialog = RoomUtils.showDialog(mContext, null, NO_POWER_FORBIDTEXT_CANCLE, R.string.btn_ok);
			}

		}
		return isEnoughPower;
	}

	/** 踢人管理员权限 是否足够 */
	private boolean adminPowerIsEnoughKick(long desUserId, int requireRule) {
		boolean isEnoughPower = false;
		// Unlike a ban, an operator with grade 13 passes the first gate at any rule, even below
		// requireRule.
		RoomUser adminUser = LiveRoomManager.getInstance().getUser(LiveRoomManager.getInstance().roomUser.uid);
		RoomUser desUser = LiveRoomManager.getInstance().getUser(desUserId);
		if (adminUser != null && desUser != null) {
			int desNoblelevel = (int) UserGradeUtils.getNobilityGrade(desUser.m_i64EquipState);
			int adminNobleLevel = (int) UserGradeUtils.getNobilityGrade(adminUser.m_i64EquipState);
			int adminRule = adminUser.m_byUserRule;
			if (adminRule >= requireRule || adminNobleLevel == 13) {
				// Rules 120, 100, 95 and 50 allow targets with grade below 12, 11, 2 and 1
				// respectively. Rule 255 has no grade cap, and rule 50 also accepts a target with
				// an equal rule. Other rules fall to the default case.
				switch (adminRule) {
					case 120:
						if (desNoblelevel < 12) {
							if (adminRule > desUser.m_byUserRule) {
								isEnoughPower = true;
							}
						}
						break;
					case 100:
						if (desNoblelevel < 11) {
							if (adminRule > desUser.m_byUserRule) {
								isEnoughPower = true;
							}
						}
						break;
					case 95:
						if (desNoblelevel < 2) {
							if (adminRule > desUser.m_byUserRule) {
								isEnoughPower = true;
							}
						}
						break;
					case 255:
						if (adminRule > desUser.m_byUserRule) {
							isEnoughPower = true;
						}
						break;
					case 50:
						if (desNoblelevel < 1) {
							if (adminRule >= desUser.m_byUserRule) {
								isEnoughPower = true;
							}
						}
						break;
					default:
						// For example, an operator with rule 0 and grade 13 can kick a target with
						// grade 5 and rule 30. A target with rule 60 refuses.
						if (adminNobleLevel == 13) {
							if (desNoblelevel < 12 && desUser.m_byUserRule <= 50) {
								isEnoughPower = true;
							}
						} else {
							if (adminRule > desUser.m_byUserRule) {
								isEnoughPower = true;
							}
						}
						break;
				}
			}

		}
		if (!isEnoughPower) {
			RoomLoader.getInstance().dialog = RoomUtils.showDialog(mContext, null, NO_POWER_KICK, R.string.btn_ok);
		}
		return isEnoughPower;
	}

	/**
	 * Checks run in order: acting on oneself, an operator with rule 0 who is not grade 13, then a
	 * guest id. Each failure shows its own dialog and returns false. If the operator is not found
	 * in the room list, the rule check is skipped.
	 */
	private boolean isAdminPower(long desUserId, int adminType, int adminState) {
		boolean isAdmin = false;
		if (LiveRoomManager.getInstance().roomUser.uid == desUserId) {// 如果我操作的是自己
			if (adminType == MANAGE_OPTION_KICK) {
				RoomLoader.getInstance().dialog = RoomUtils.showDialog(mContext, null, NO_POWER_KICK, R.string.btn_ok);
			} else if (adminType == MANAGE_OPTION_FORBIDTEXT) {
				if (adminState == MANAGE_FORBIDTEXT_OK) {
					RoomLoader.getInstance().dialog = RoomUtils.showDialog(mContext, null, NO_POWER_FORBIDTEXT, R.string.btn_ok);
				} else if (adminState == MANAGE_FORBIDTEXT_CANCLE) {
					RoomLoader.getInstance().dialog = RoomUtils.showDialog(mContext, null, NO_POWER_FORBIDTEXT_CANCLE, R.string.btn_ok);
				}
			}

		} else {
			RoomUser adminUser = LiveRoomManager.getInstance().getUser(LiveRoomManager.getInstance().roomUser.uid);
			if (adminUser != null) {
				int noblelevel = (int) UserGradeUtils.getNobilityGrade(adminUser.m_i64EquipState);
				// For example, an operator with rule 0 and grade 13 continues, while one with rule
				// 0 and grade 5 gets NO_ADMIN_POWER.
				if (adminUser.m_byUserRule == 0 && noblelevel != 13) {
					RoomLoader.getInstance().dialog = RoomUtils.showDialog(mContext, null, NO_ADMIN_POWER, R.string.btn_ok);
					return isAdmin;
				}
			}
			// Only ids strictly above the bound take this path, so 10000000000 itself counts as a
			// normal user.
			if (desUserId > 10000000000L) {// 操作的是游客
				if (adminType == MANAGE_OPTION_KICK) {
					RoomLoader.getInstance().dialog = RoomUtils.showDialog(mContext, null, KICK_GUEST_ERROR, R.string.btn_ok);
				} else if (adminType == MANAGE_OPTION_FORBIDTEXT) {
					RoomLoader.getInstance().dialog = RoomUtils.showDialog(mContext, null, NO_ALLOW_FORBIDTEXT_GUEST, R.string.btn_ok);
				}
			} else {
				isAdmin = true;
			}
		}

		return isAdmin;
	}

	/** 赠送礼物 */
	private void popSendGift(RoomUser user) {
		// Only a RoomActivity context opens the popup, otherwise the press does nothing. commit
		// writes the "speakUid" entry synchronously, so it is stored before RoomActivity is
		// called.
		if (mContext instanceof RoomActivity) {
			SharedPreferences sp = context.getSharedPreferences("speakUserIdInfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong("speakUid", user.uid);
			editor.commit();
			RoomActivity roomActivity=(RoomActivity) mContext;
			roomActivity.popSendGift(user, true,mContext.getString(R.string.tips_user_list));
		}
	}

	/** 发送消息 */
	private void popSendMsg(RoomUser user) {
		// This mirrors popSendGift: it stores the target uid the same way and opens the message
		// popup tagged with the user-list source string.
		if (mContext instanceof RoomActivity) {
			SharedPreferences sp = context.getSharedPreferences("speakUserIdInfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong("speakUid", user.uid);
			editor.commit();
			RoomActivity roomActivity=(RoomActivity) mContext;
			roomActivity.popSendMsg(user,mContext.getString(R.string.tips_user_list));
		}
	}



}
