package com.eldanex.commerce.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.eldanex.commerce.R;
import com.eldanex.commerce.ui.LiveBaseFragmentActivity;
import com.eldanex.commerce.wxapi.OpenVipActivity;

/**
 * 开通VIP成功页面: the VIP is open; every way out goes back to the VIP screen.
 */
public class RechargeVipOkActivity extends LiveBaseFragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.li_activity_recharge_vip_ok);
        setTitle(R.string.recharge_vip_ok_title);
        hideLeftButton();
        findViewById(R.id.layout_vip_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        backToOpenVip(this);
    }

    @Override
    public void onBackPressed() {
        backToOpenVip(this);
    }

    /** Returns to the OpenVipActivity already in the task and closes the result screen. */
    static void backToOpenVip(LiveBaseFragmentActivity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), OpenVipActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
