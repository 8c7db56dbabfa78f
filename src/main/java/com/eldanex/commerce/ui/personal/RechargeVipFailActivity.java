/*
 * Offers two rows, retry and call service. Retry and the back key go to
 * RechargeVipOkActivity.backToOpenVip, which brings the existing OpenVipActivity back to the top
 * and finishes this screen.
 */
package com.eldanex.commerce.ui.personal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.eldanex.commerce.R;
import com.eldanex.commerce.ui.LiveBaseFragmentActivity;

/**
 * 开通VIP失败页面: the payment did not go through (or is still being processed); try again on the
 * VIP screen or call the service line.
 */
public class RechargeVipFailActivity extends LiveBaseFragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.li_activity_recharge_vip_fail);
        setTitle(R.string.recharge_vip_fail_title);
        // With no back arrow, the two rows and the back key are the only ways out.
        hideLeftButton();
        findViewById(R.id.layout_vip_retry).setOnClickListener(this);
        findViewById(R.id.layout_call_service).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_call_service) {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.service_phone_num))));
        } else {
            RechargeVipOkActivity.backToOpenVip(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Overridden so back also clears the task down to the VIP screen instead of only closing
        // this one.
        RechargeVipOkActivity.backToOpenVip(this);
    }
}
