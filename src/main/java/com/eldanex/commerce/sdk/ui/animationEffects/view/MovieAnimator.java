package com.eldanex.commerce.sdk.ui.animationEffects.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.eldanex.commerce.R;

/**
 * 高等级用户进场条：the "坐骑" banner of a user of grade 20 or more entering the room, played by
 * MovieDisplayer. Higher grades get the stronger colour.
 */
public class MovieAnimator extends TextView {

	public MovieAnimator(Context context, int grade, String name) {
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);
		setSingleLine(true);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		setPadding(pad, pad / 2, pad, pad / 2);
		setBackgroundResource(grade >= 30 ? R.drawable.li_movie_banner_high_bg : R.drawable.li_movie_banner_bg);
		setText(context.getString(R.string.li_movie_user_enter, grade, name));
	}
}
