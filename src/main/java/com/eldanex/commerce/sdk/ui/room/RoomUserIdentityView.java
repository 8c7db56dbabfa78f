/*
 * Shows up to two badges side by side, both created in code by init. display decodes the nobility
 * grade and the compere grade from equipState through UserGradeUtils. Each badge is shown only
 * when its grade maps to an icon or is positive, and is hidden otherwise, so a reused view drops
 * old badges.
 */
package com.eldanex.commerce.sdk.ui.room;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eldanex.commerce.R;
import com.eldanex.commerce.sdk.cmdHandler.utils.UserGradeUtils;
import com.eldanex.commerce.sdk.utils.PublicUtils;

/**
 * The identity badges of a room user, read from the equip state of the room packets: the
 * nobility (VIP) badge and, for an anchor, the star level. A user without either shows nothing.
 */
public class RoomUserIdentityView extends LinearLayout {
	private ImageView nobilityView;
	private ImageView compereView;

	public RoomUserIdentityView(Context context) {
		super(context);
		init();
	}

	public RoomUserIdentityView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		nobilityView = new ImageView(getContext());
		compereView = new ImageView(getContext());
		addView(nobilityView);
		addView(compereView);
	}

	public void display(long equipState2, long equipState, long uid) {
		int nobility = getNobilityIcon((int) UserGradeUtils.getNobilityGrade(equipState));
		// GONE rather than INVISIBLE, so a missing nobility badge takes no room and the star badge
		// moves to the start.
		nobilityView.setVisibility(nobility == 0 ? View.GONE : View.VISIBLE);
		if (nobility != 0) {
			nobilityView.setImageResource(nobility);
		}
		int compereGrade = (int) UserGradeUtils.getCompereGrade(equipState);
		// Only a positive compere grade shows a star badge; its icon comes from
		// PublicUtils.getAuthorLevel.
		compereView.setVisibility(compereGrade > 0 ? View.VISIBLE : View.GONE);
		if (compereGrade > 0) {
			compereView.setImageResource(PublicUtils.getAuthorLevel(compereGrade));
		}
	}

	/**
	 * Maps a nobility grade to its icon, with 0 meaning none; grades not listed, such as 3 to 5,
	 * get no badge.
	 */
	private static int getNobilityIcon(int nobilityGrade) {
		switch (nobilityGrade) {
		case 1:
			return R.drawable.icon_yellow_vip;
		case 2:
			return R.drawable.icon_vip;
		case 6:
			return R.drawable.icon_fushang;
		case 7:
			return R.drawable.icon_daheng;
		case 8:
			return R.drawable.icon_super_daheng;
		case 9:
			return R.drawable.icon_caizhu;
		case 10:
			return R.drawable.icon_super_caizhu;
		case 11:
			return R.drawable.icon_super_fuwen;
		case 12:
			return R.drawable.icon_shoufu;
		case 13:
			return R.drawable.icon_zhizun;
		default:
			return 0;
		}
	}
}
