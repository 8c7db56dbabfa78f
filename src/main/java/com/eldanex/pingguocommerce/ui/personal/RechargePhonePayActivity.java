/*
 * Chooses a phone-card recharge option. onCreate shows one amount button per application channel:
 * 216 shows mobile_five, 214 mobile_ten and 215 mobile_fifty, each hiding the others, while any
 * other channel keeps the layout's own visibilities. onClick reads roomid and broadid from the
 * incoming intent and starts the phone payment through PayNavigator with the phone type chosen by
 * the clicked view.
 */
package com.eldanex.pingguocommerce.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.eldanex.pingguocommerce.GuaGuaApplication;
import com.eldanex.pingguocommerce.R;
import com.eldanex.pingguocommerce.util.PayNavigator;

public class RechargePhonePayActivity extends PersonBaseActivity implements
		View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_phone);
		setTitle(R.string.guagua_phone);
		
		//判断渠道进行隐藏
		String channelId = GuaGuaApplication.channelId;
		// GuaGuaApplication.channelId must be non-null here, because equals is called on it.
		if(channelId.equals("216")){
			findViewById(R.id.mobile_five).setVisibility(View.VISIBLE);
			findViewById(R.id.mobile_ten).setVisibility(View.GONE);
			findViewById(R.id.mobile_fifty).setVisibility(View.GONE);
			findViewById(R.id.mobile_hundred).setVisibility(View.GONE);
			findViewById(R.id.mobile_thousand).setVisibility(View.GONE);
		}else if(channelId.equals("214")){
			findViewById(R.id.mobile_five).setVisibility(View.GONE);
			findViewById(R.id.mobile_ten).setVisibility(View.VISIBLE);
			findViewById(R.id.mobile_fifty).setVisibility(View.GONE);
			findViewById(R.id.mobile_hundred).setVisibility(View.GONE);
			findViewById(R.id.mobile_thousand).setVisibility(View.GONE);
		}else if(channelId.equals("215")){
			findViewById(R.id.mobile_five).setVisibility(View.GONE);
			findViewById(R.id.mobile_ten).setVisibility(View.GONE);
			findViewById(R.id.mobile_fifty).setVisibility(View.VISIBLE);
			findViewById(R.id.mobile_hundred).setVisibility(View.GONE);
			findViewById(R.id.mobile_thousand).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// The incoming intent is used only for its extras. Any view other than the three buttons
		// falls to the default case and keeps the initial phone type.
		Intent	payIntent=getIntent();
		String phoneType = "";
		switch (v.getId()) {

		case R.id.mobile_five:
			phoneType = "";
			break;
		case R.id.mobile_ten:
			phoneType = "";
			break;
		case R.id.mobile_fifty:
			phoneType = "";
			break;
		default:
			break;
		}
		// The room and broadid extras are passed through unchanged, and are null when absent.
		String roomId = payIntent.getStringExtra("roomid");

		String broadId = payIntent.getStringExtra("broadid");

		PayNavigator.startPhonePay(this, "", phoneType, 0, roomId, broadId);
	}

}
