package com.eldanex.commerce.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldanex.commerce.R;

/**
 * 空空如也: what an empty list shows in its place, a centred line of text.
 */
public class ListEmptyView extends LinearLayout {

	public ListEmptyView(Context context) {
		this(context, null);
	}

	public ListEmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		TextView text = new TextView(context);
		text.setText(R.string.list_empty);
		addView(text);
	}
}
