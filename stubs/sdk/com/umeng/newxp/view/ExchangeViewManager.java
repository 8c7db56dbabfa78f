/*
 * Stand-in for Umeng's app-recommendation wall (ExchangeViewManager). With no ad account there are no
 * apps to recommend, so the wall's list is shown empty.
 */
package com.umeng.newxp.view;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.umeng.newxp.controller.ExchangeDataService;

import java.util.ArrayList;

public class ExchangeViewManager {
	private final Context mContext;
	private final ExchangeDataService mService;

	public ExchangeViewManager(Context context, ExchangeDataService service) {
		mContext = context;
		mService = service;
	}

	public void addView(ViewGroup container, ListView list) {
		Log.d("ExchangeViewManager", "slot " + mService.getSlotId() + ": no apps to recommend");
		list.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, new ArrayList<String>()));
	}
}
