/*
 * Shows an app recommendation wall. The layout's container and its android.R.id.list ListView are
 * handed to an ExchangeViewManager backed by an ExchangeDataService created for a slot id, and the
 * title is set afterwards.
 */
package com.eldanex.pingguocommerce.ui.personal;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;

import com.eldanex.pingguocommerce.R;
import com.eldanex.pingguocommerce.ui.BaseActivity;
import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.view.ExchangeViewManager;

public class RecommendAppActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend);
		android.view.ViewGroup ad_app_wall_container = (android.view.ViewGroup) findViewById(R.id.ad_app_wall_container);
		ListView ad_app_wall_list = (ListView) this.findViewById(android.R.id.list);
		ExchangeDataService exchangeService = new ExchangeDataService("YOUR_SLOT_ID");
		ExchangeViewManager exchangeViewManager = new ExchangeViewManager(RecommendAppActivity.this,
				exchangeService);
		exchangeViewManager.addView(ad_app_wall_container,
				ad_app_wall_list);
		setTitle(R.string.recommend_apps);
	}

}
