/*
 * Reads the WeChat head, account and amount from the Intent extras, shows them and parses the
 * amount once into mRmb. Confirming checks that amount, shows a spinner and sends it through
 * BillingRequest with the current user id. The WithdrawConfirmResolve event then clears the
 * spinner and either closes the screen or shows the server's message.
 */
package com.eldanex.commerce.ui.personal;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.bean.WithdrawConfirmResolve;
import com.eldanex.commerce.http.BillingRequest;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.logic.UserManager;
import com.eldanex.commerce.ui.LiveBaseFragmentActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 提现确认: the WeChat account the money goes to (its head and name) and the amount in yuan, as
 * PersonalDiamondActivity hands them over; confirming sends the withdrawal
 * (BillingRequest.reqTiXianConfirm) and closes the screen once it is taken in.
 */
public class PersonalWithdrawConfirmActivity extends LiveBaseFragmentActivity implements View.OnClickListener {

    /**
     * The amount as parsed in onCreate; the figure on screen and the request both use this number,
     * not the raw extra.
     */
    private int mRmb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.li_activity_withdraw_confirm);
        setTitle(R.string.withdraw_confirm_title);
        setLeftBtnDrawable(R.drawable.li_icon_arrow_left);
        String head = getIntent().getStringExtra("extra_wchat_head");
        String account = getIntent().getStringExtra("extra_wchat_account");
        String rmb = getIntent().getStringExtra("extra_rmb_amt");
        mRmb = Utils.parseStr2Int(rmb);
        // Without a head URL the image view keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(head)) {
            ((SimpleDraweeView) findViewById(R.id.sdv_withdraw_wchat_head)).setImageURI(Uri.parse(head));
        }
        ((TextView) findViewById(R.id.tv_withdraw_wchat_account)).setText(account);
        ((TextView) findViewById(R.id.tv_withdraw_rmb)).setText(mRmb + getString(R.string.tips_rmb_yuan));
        findViewById(R.id.btn_withdraw_confirm).setOnClickListener(this);
        EventBusManager.getInstance().register(this);
    }

    @Override
    public void onClick(View v) {
        // Amounts of 0 or less are refused here, before any spinner or request.
        if (mRmb <= 0) {
            toast(R.string.my_wealth_tixian_invalid);
            return;
        }
        showAnimLoading();
        new BillingRequest().reqTiXianConfirm(UserManager.getUserID(), mRmb);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventWithdrawConfirm(WithdrawConfirmResolve result) {
        dismissAnimLoading();
        if (result.isSuccess()) {
            toast(R.string.tips_order_conform_success);
            // Only success closes the screen; on failure it stays open so the user can try again.
            finish();
        } else {
            toast(result.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the register in onCreate, so results stop arriving once the screen is gone.
        EventBusManager.getInstance().unregister(this);
        super.onDestroy();
    }
}
