/*
 * Payment-success screen. It builds a summary line from the chargeMoney and coin extras, and when
 * pay_type is "1" it also shows the Error_Msg extra text. Continue, the right title button and
 * Back all return to WXPayEntryActivity with CLEAR_TOP and SINGLE_TOP, then finish this screen.
 */
package com.eldanex.commerce.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.ui.LiveBaseFragmentActivity;
import com.eldanex.commerce.wxapi.WXPayEntryActivity;

/**
 * 支付成功页面
 *
 */
public class RechargeOKActivity extends LiveBaseFragmentActivity implements View.OnClickListener {

    public static String Root_From = "isRoom_orOther";
    public static final String Error_Msg = "fail_msg";
    public static final String coin="coin";
    public static final String chargeMoney="chargeMoney";

    private TextView tx_alipay_fail_msg;
    private TextView charge_message;

    private ViewGroup layout_recharge_countinue;
    private ViewGroup layout_enter_consulting_room;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_ok);
        setTitle(getString(R.string.tips_recharge_activity_success));
        setRightBtnDrawable(R.drawable.btn_exit_recharge_selector);
        hideLeftButton();
        initViews();
    }

    private void initViews() {
        layout_recharge_countinue = (ViewGroup) findViewById(R.id.layout_recharge_countinue);
        tx_alipay_fail_msg = (TextView) findViewById(R.id.tx_alipay_fail_msg);
        charge_message=(TextView) findViewById(R.id.charge_message);


        String payType = getIntent().getStringExtra("pay_type");

        // 阿里支付 pay_type 为 1
       if(payType != null && payType.equals("1")){
           tx_alipay_fail_msg.setVisibility(View.VISIBLE);
           tx_alipay_fail_msg.setText(getIntent().getStringExtra(Error_Msg));
       }
        // Both extras are read as longs with a default of 0, so a missing extra, or one stored
        // under a different type, shows 0. For example, chargeMoney 6 and coin 60 give
        // tips_dear_user_recharge + "6" + tips_recharge_success_value + "60" + coin_name.
        charge_message.setText(getString(R.string.tips_dear_user_recharge)+getIntent().getLongExtra(chargeMoney,0)+getString(R.string.tips_recharge_success_value)+getIntent().getLongExtra(coin,0)+getString(R.string.coin_name));
        layout_recharge_countinue.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_recharge_countinue) {
            // Reuses the existing WXPayEntryActivity if it is in the task, clearing the screens
            // above it.
            final Intent intent = new Intent(getApplicationContext(), WXPayEntryActivity.class);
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
        // Back behaves like the right button, so leaving this screen always goes through
        // WXPayEntryActivity.
        onRightBtnClick(null);
    }


}
