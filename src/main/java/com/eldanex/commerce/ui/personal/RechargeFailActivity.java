/*
 * Payment-failure screen. If the Error_Msg extra is present it is shown as a long toast, and the
 * user can call customer service or continue recharging. Continue, the right title button and Back
 * all return to WXPayEntryActivity and finish this screen.
 */
package com.eldanex.commerce.ui.personal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.eldanex.commerce.R;
import com.eldanex.commerce.ui.LiveBaseFragmentActivity;
import com.eldanex.commerce.wxapi.WXPayEntryActivity;

/**
 * 支付失败页面.
 *
 */
public class RechargeFailActivity extends LiveBaseFragmentActivity implements View.OnClickListener {

    public static String Root_From = "isRoom_orOther";
    public static final String Error_Msg = "fail_msg";

    private TextView tx_alipay_fail_msg;

    private ViewGroup layout_recharge_countinue;
    private ViewGroup layout_enter_consulting_room;
    private ViewGroup       layout_call_service;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_fail_v2);
        setTitle(R.string.recharge_fail);
        setRightBtnDrawable(R.drawable.btn_exit_recharge_selector);
        hideLeftButton();
        initViews();

        // The toast appears only when the extra is present and non-empty.
        String error = getIntent().getStringExtra(Error_Msg);
        if (!TextUtils.isEmpty(error)) {
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
    }

    private void initViews() {
        layout_call_service = (ViewGroup) findViewById(R.id.layout_call_service);
        layout_recharge_countinue = (ViewGroup) findViewById(R.id.layout_recharge_countinue);
        tx_alipay_fail_msg = (TextView) findViewById(R.id.tx_alipay_fail_msg);

        getIntent().getStringExtra("pay_type");

        layout_call_service.setOnClickListener(this);
        layout_recharge_countinue.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.layout_call_service){
            Intent it = new Intent();
            // ACTION_CALL dials without a confirmation step. Android requires the CALL_PHONE
            // permission for it, and without that permission startActivity throws a
            // SecurityException.
            it.setAction(Intent.ACTION_CALL);
            it.setData(Uri.parse("tel:"+getResources().getString(R.string.service_phone_num)));
            startActivity(it);

        }else if(v.getId() == R.id.layout_recharge_countinue){
            final Intent intent = new Intent(getApplicationContext(), WXPayEntryActivity.class);
            // With CLEAR_TOP plus SINGLE_TOP, an existing WXPayEntryActivity in the task has the
            // activities above it removed and receives the intent in onNewIntent instead of being
            // recreated.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }

    }

    @Override
    public void onRightBtnClick(View v) {
        final Intent intent = new Intent(getApplicationContext(), WXPayEntryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back takes the same path as the right button. The null view is fine because
        // onRightBtnClick never reads it.
        onRightBtnClick(null);
    }

}
