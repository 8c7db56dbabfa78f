/*
 * Panel for the speaker on the selected mic, showing their id, name and identity badges and a
 * follow button whose look and enabled state follow the anchor's relation value. setMicIndex picks
 * the mic type and slot and pulls either the public mic list or the private mic state from
 * LiveRoomManager. getCurrentMic resolves the selected entry, and every text or button update
 * reads through it. Private-mic lookups read the RoomActivity, so setActivity must come before
 * them. show and hide slide the panel in and out.
 */
package com.eldanex.commerce.sdk.ui.room;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.cmdHandler.LiveRoomManager;
import com.eldanex.commerce.sdk.cmdHandler.bean.Anchor;
import com.eldanex.commerce.sdk.cmdHandler.bean.RoomUser;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_MIC_STATE_INFO;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_MIC_STATE_INFO_V2;
import com.eldanex.commerce.sdk.cmdHandler.utils.UserGradeUtils;
import com.eldanex.commerce.sdk.http.RoomRequest;
import com.eldanex.player.PlayerManager;

import java.util.ArrayList;

public class AnchorView extends LinearLayout implements View.OnClickListener {

	public static final String TAG = "AnchorView";
	public static final String TEXT_ID = "ID:";
	public static final String DOT = ",";

	private TextView txtAnchorName, txtAnchorId;
	private RoomUserIdentityView identityView;

	private Button btnAttentionAnchor;
	private ImageButton btnAttentionAnchorAnim;
	private ImageLoader loader;
	private ArrayList<STRU_MIC_STATE_INFO> micList;
	private ArrayList<STRU_MIC_STATE_INFO_V2> privateMicList;
	private RoomRequest attentRequest;
	/**
	 * 0 selects micList and 2 selects privateMicList; with any other value getCurrentMic returns
	 * null.
	 */
	private byte micType;

	private RoomActivity roomActivity;

	/**
	 * For type 0 this is a position in micList; for type 2 it is matched against each entry's
	 * m_sMicIndex.
	 */
	private int micIndex = 0;
	private boolean isShowAnchorView = false;

	private Context context;

	public AnchorView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public AnchorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.anchor_view, this);
		
		txtAnchorName = (TextView) findViewById(R.id.txtAnchorName);
		txtAnchorId = (TextView) findViewById(R.id.txtAnchorId);
		
		btnAttentionAnchor = (Button) findViewById(R.id.btnAttentionAnchor);
		btnAttentionAnchorAnim = (ImageButton) findViewById(R.id.btnAttentionAnchorAnim);
		
		btnAttentionAnchor.setOnClickListener(this);
		btnAttentionAnchorAnim.setOnClickListener(this);
		
		identityView = (RoomUserIdentityView) findViewById(R.id.identityView);
		
		// The follow button stays disabled until updateStateData sees a relation of 0 or 1.
		btnAttenionAnchorEnable(false);

	}

	public void onResume() {
	}
	
	public void onPause(){
		
	}

	private void btnAttenionAnchorEnable(boolean isEnable) {
		btnAttentionAnchor.setEnabled(isEnable);
	}

	public STRU_MIC_STATE_INFO getCurrentMic() {

		STRU_MIC_STATE_INFO micInfo = null;
		if (micType == 0) {
			if (micList != null) {
				// micIndex must be within micList's bounds, or get throws.
				micInfo = micList.get(micIndex);
			}
		} else if (micType == 2) {
			if (privateMicList == null) {
				return null;
			}
			STRU_MIC_STATE_INFO_V2 currentInfo = null;
			// The loop does not break, so when several entries match, the last one is used.
			for (int i = 0; i < privateMicList.size(); i++) {
				if (roomActivity.lastPrivateMicUID == privateMicList.get(i).m_i64SpeakUserID
						&& micIndex == privateMicList.get(i).m_sMicIndex) {
					currentInfo = privateMicList.get(i);
				}
			}
			if (currentInfo != null) {
				// A new object is built, so anchor changes made through it do not reach
				// privateMicList; the anchor is filled only when the speaker is found among room
				// users.
				micInfo = new STRU_MIC_STATE_INFO();
				micInfo.m_sMicIndex = currentInfo.m_sMicIndex;
				micInfo.m_i64SpeakUserID = currentInfo.m_i64SpeakUserID;
				RoomUser roomuser = LiveRoomManager.getInstance().getRoomUser(
						micInfo.m_i64SpeakUserID);
				if (roomuser != null) {
					Anchor anchor = new Anchor();
					anchor.guagua_id = roomuser.uid;
					anchor.guaguaName = roomuser.name;
					anchor.face = roomuser.m_szFaceUrl;
					anchor.province = roomuser.m_szCity;
					micInfo.anchor = anchor;
				}
			}
		}
		return micInfo;

	}

	public void setMicList(ArrayList<STRU_MIC_STATE_INFO> macList) {
		this.micList = macList;

		String ids = getIds();
		if (ids != null && ids.length() > 0) {
			LogUtils.i(TAG, "AnchorView setMicList ids:" + ids);

		}
	}

	/**
	 * Joins the positive speaker ids with commas, or returns null for a null or empty list and ""
	 * when no id is positive.
	 */
	public String getIds() {

		String ids = null;
		StringBuilder builder = null;
		if (micList == null || micList.size() == 0) {
			ids = null;
		} else {
			builder = new StringBuilder();
			for (int i = 0; i < micList.size(); i++) {
				STRU_MIC_STATE_INFO micInfo = micList.get(i);
				if (micInfo != null && micInfo.m_i64SpeakUserID > 0) {
					builder.append(DOT).append(micInfo.m_i64SpeakUserID);
				}
			}

			if (builder.length() > 0) {
				// Each id is prefixed with DOT, so the leading comma is cut: ids 0, 15, 27 give
				// ",15,27" and then "15,27".
				ids = builder.substring(1);
			} else {
				ids = builder.toString();
			}
		}

		return ids;
	}
	
	public void setMicIndex(byte micTyre, int index) {
		LogUtils.i(TAG, "setMacIndex index:" + index);
		// The lists are reloaded from LiveRoomManager on every call, replacing any list set
		// through setMicList.
		micType = micTyre;
		this.micIndex = index;

		if (micType == 0) {
			this.micList = LiveRoomManager.getInstance().getMicUser();
		} else if (micType == 2) {
			LiveRoomManager.getInstance();
			this.privateMicList = LiveRoomManager.roomPrivateMicState.mic;
		}
	}

	/**
	 * Resets the button to its not-followed background and disables it.
	 */
	private void anchorUnclickable() {
		btnAttentionAnchor
				.setBackgroundResource(R.drawable.room_anchorview_callattention_selector);
		btnAttenionAnchorEnable(false);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnAttentionAnchor) {
			attentionOrCancleAnchor();
		} else if (v.getId() == R.id.btnAttentionAnchorAnim) {

			attentionOrCancleAnchor();

		}
	}

	private void attentionOrCancleAnchor() {
		STRU_MIC_STATE_INFO state_info = getCurrentMic();
		if (state_info != null && state_info.anchor != null) {
			if (state_info.anchor.relation == 1) {

			}
			// Any current speaker with an anchor record disables the button, whatever its
			// relation.
			btnAttentionAnchor.setEnabled(false);
		}
	}

	/**
	 * Shows the current speaker's id and name; returns whether a speaker was shown.
	 */
	public boolean reSetView() {
		boolean isSetData = false;
		STRU_MIC_STATE_INFO state_info = getCurrentMic();
		if (state_info != null && state_info.m_i64SpeakUserID > 0) {	

			// Stores the shown speaker id under key "speakUid"; commit writes it before returning.
			SharedPreferences sp = context.getSharedPreferences("speakUserIdInfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putLong("speakUid", state_info.m_i64SpeakUserID);
			edit.commit();
			txtAnchorId.setText(TEXT_ID + state_info.m_i64SpeakUserID);
			if ( PlayerManager.getInstance().getMicCount() > 1) {
			}
			// With an anchor record the button state comes from updateStateData; without one the
			// button is reset and disabled.
			if (state_info.anchor != null) {
				RoomUser roomuser = LiveRoomManager.getInstance().getRoomUser(state_info.m_i64SpeakUserID);
				if (roomuser != null) {
					txtAnchorName.setText(roomuser.name);
					long leave = UserGradeUtils.getNobilityGrade(roomuser.m_i64EquipState);
					getNobilityIcon((int)leave);
					identityView.display(roomuser.m_i64EquipState2, roomuser.m_i64EquipState, roomuser.uid);

				} else {
					// Falls back to the numeric id when the speaker is not among the room's users.
					txtAnchorName.setText(String.valueOf(state_info.m_i64SpeakUserID));
				}
				
				updateStateData(state_info.anchor);
			} else {
				anchorUnclickable();
				RoomUser roomuser = LiveRoomManager.getInstance().getRoomUser(state_info.m_i64SpeakUserID);
				if (roomuser != null) {
					txtAnchorName.setText(roomuser.name);
					long leave = UserGradeUtils.getNobilityGrade(roomuser.m_i64EquipState);
					getNobilityIcon((int)leave);
					identityView.display(roomuser.m_i64EquipState2, roomuser.m_i64EquipState, roomuser.uid);

				} else {
					txtAnchorName.setText(String.valueOf(state_info.m_i64SpeakUserID));
				}
			}
			isSetData = true;
		} else {
			// Blank spaces keep the "ID:" label visible while no speaker is on the mic.
			txtAnchorId.setText(TEXT_ID + "      ");
			txtAnchorName.setText("");
		}
		return isSetData;
	}

	/**
	 * Maps a nobility grade to an icon drawable id, returning 0 for grades 3 to 5 and for any
	 * grade outside 1 to 13.
	 */
	private int getNobilityIcon(int nobilityGrade) {
		int res = 0;
		switch (nobilityGrade) {
		case 1:
			res = R.drawable.icon_yellow_vip;
			break;
		case 2:
			res = R.drawable.icon_vip;
			break;
		case 6:
			res = R.drawable.icon_fushang;
			break;
		case 7:
			res = R.drawable.icon_daheng;
			break;
		case 8:
			res = R.drawable.icon_super_daheng;
			break;
		case 9:
			res = R.drawable.icon_caizhu;
			break;
		case 10:
			res = R.drawable.icon_super_caizhu;
			break;
		case 11:
			res = R.drawable.icon_super_fuwen;
			break;
		case 12:
			res = R.drawable.icon_shoufu;
			break;
		case 13:
			res = R.drawable.icon_zhizun;
			break;

		default:
			break;
		}
		return res;
	}

	/**
	 * Copies the relation to every mic whose anchor has the same guagua_id and passes that mic
	 * back to LiveRoomManager through addMicUser.
	 */
	public void updateSingleAttentState(Anchor anchor) {
		if (micList != null && micList.size() > 0) {
			for (int i = 0; i < micList.size(); i++) {
				STRU_MIC_STATE_INFO mic = micList.get(i);
				if (mic.anchor != null && mic.anchor.guagua_id == anchor.guagua_id) {
					mic.anchor.relation = anchor.relation;
					LiveRoomManager.getInstance().addMicUser(mic);
				}

			}

		}
	}

	/**
	 * Each mic gets the first anchor whose guagua_id equals its speaker id, and that mic is passed
	 * to LiveRoomManager through addMicUser.
	 */
	public void updateAnchor(ArrayList<Anchor> anchors) {
		if (micList != null && micList.size() > 0) {
			for (int i = 0; i < micList.size(); i++) {
				STRU_MIC_STATE_INFO mic = micList.get(i);
				for (int j = 0; j < anchors.size(); j++) {
					Anchor anchor = anchors.get(j);
					if (mic.m_i64SpeakUserID == anchor.guagua_id) {
						mic.anchor = anchor;
						LiveRoomManager.getInstance().addMicUser(mic);
						break;
					}
				}
			}
		}
	}


	private void updateStateData(Anchor anchor) {
		STRU_MIC_STATE_INFO state_info = getCurrentMic();
		// The button is disabled when there is no speaker record, or when the speaker is the
		// signed-in user, who cannot follow themselves.
		if (state_info == null || state_info.anchor == null
				|| state_info.anchor.guagua_id == LiveSDKManager.getInstance()
						.getUid()) {

			anchorUnclickable();
			return;
		}
		// Acts only when the given anchor is the current speaker; relation 0 shows follow, 1 shows
		// followed, and other values disable the button.
		if (state_info.anchor.guagua_id == anchor.guagua_id) {
			switch (anchor.relation) {
			case 0:
				btnAttentionAnchor
						.setBackgroundResource(R.drawable.room_anchorview_callattention_selector);
				btnAttenionAnchorEnable(true);
				break;
			case 1:
				btnAttenionAnchorEnable(true);
				btnAttentionAnchor
						.setBackgroundResource(R.drawable.room_anchorview_hasattention_selector);
				break;
			default:
				
				anchorUnclickable();
				break;
			}
		}
	}

	public void show() {
		STRU_MIC_STATE_INFO state_info = getCurrentMic();

		// The panel slides in only when the mic has a speaker id or anchor data; the checks below
		// run either way.
		if (state_info != null
				&& (state_info.anchor != null || (state_info.m_i64SpeakUserID > 0))) {

			Animation slide_up_in = AnimationUtils.loadAnimation(context,
					R.anim.bg_slide_up_in);
			slide_up_in.setDuration(500);
			this.setVisibility(View.VISIBLE);
			this.startAnimation(slide_up_in);
		}

		boolean isReceiveAnchorInfo = false;
		if (micList != null && micList.size() >= 0) {

			// Looks for any mic that already has anchor data; if none has, the ids are logged.
			for (int i = 0; i < micList.size(); i++) {
				if (micList.get(i).anchor != null) {
					isReceiveAnchorInfo = true;
					break;
				}
			}
		}

		if (!isReceiveAnchorInfo) {
			String ids = getIds();
			if (ids != null && ids.length() > 0) {
				LogUtils.i(TAG, "AnchorView show setMicList ids:" + ids);

			}
		}

		// Asks the user list view to send the room detail when the activity has not received it
		// yet.
		if (roomActivity != null && roomActivity.roomDetail == null
				&& roomActivity.user_list_view != null) {
			roomActivity.user_list_view.sendRoomDetail();
		}

	}

	public void hide() {
		Animation slide_down_out = AnimationUtils.loadAnimation(context,
				R.anim.bg_slide_down_out);
		slide_down_out.setDuration(500);
		// Visibility is set to GONE before the slide-out animation is started on the view.
		this.setVisibility(View.GONE);
		this.startAnimation(slide_down_out);
	}

	public void setActivity(Activity context) {
		// The cast throws if the activity is not a RoomActivity.
		this.roomActivity = (RoomActivity) context;
	}

}
