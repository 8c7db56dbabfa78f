/*
 * Shows the signed-in user's bean balance and lets them convert beans to coins or, for anchors,
 * request a cash withdrawal. onResume requests the balance, and onEventUserBalance, delivered on
 * the main thread through the event bus registered in initView, fills the labels, derives the
 * exchangeable and withdrawable amounts and picks which panels to show. The button handler sends
 * an exchange or withdrawal request built from those derived fields. The exchange path sets
 * isClickInter so the next UserBalance event is treated as the exchange result, while the
 * withdrawal reply arrives in onEventWithdrawConfirm. Both result paths request the balance again
 * so the labels refresh.
 */
package com.eldanex.commerce.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldanex.commerce.R;
import com.eldanex.commerce.bean.WithdrawConfirmResolve;
import com.eldanex.commerce.http.BillingRequest;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.widget.ui.GAlertDialog;
import com.eldanex.commerce.lib.widget.utils.ToastUtils;
import com.eldanex.commerce.logic.UserManager;
import com.eldanex.commerce.sdk.bean.UserBalance;
import com.eldanex.commerce.sdk.http.RoomRequest;
import com.eldanex.commerce.ui.LiveBaseFragmentActivity;
import com.eldanex.commerce.utils.UIUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @description: 我的钻石
 */
public class PersonalDiamondActivity extends LiveBaseFragmentActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private static final String TITLE = "我的财富";

    private TextView tixian_account;
    private TextView tixian_user;
    private TextView tixian_dou;
    private TextView tixian_bi;
    private TextView tixian_rmb_edu;

    private SimpleDraweeView sdvPersonalUserHeader;

    /**
     * User ID sent with every exchange and withdrawal request; set in onCreate.
     */
    private Long guagua_id;

    private RadioGroup rgTixianExchange;
    private RelativeLayout rlTixianRmbEdu;
    private RelativeLayout rlConvertibleGold;

    private Button btnImmediateExchange;

    private BillingRequest mBillingRequest;
    RoomRequest mRoomRequest;
    /**
     * Copied from the latest balance reply; when the radio group is hidden it decides whether the
     * button withdraws or exchanges.
     */
    private boolean isanchor;


    /**
     * Bean count rounded down to a multiple of 10 by onEventUserBalance; stays 0 until a balance
     * arrives, so the button only toasts before then.
     */
    private int canExchageDou;
    /**
     * Withdrawable amount, 100 for each full 200000 beans; 0 blocks the withdrawal request.
     */
    private int rmb;

    private boolean isCheckExchange;
    private View view1;
    private ImageView ivSexy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.li_activity_personal_diamond);
        initView();
        initData();
        guagua_id = UserManager.getUserID();
        // Requests are built here; onResume always runs after onCreate, so mRoomRequest is set
        // before its first use.
        mBillingRequest = new BillingRequest();
        mRoomRequest = new RoomRequest();

    }

    private void initView() {
        setTitle(R.string.my_wealth_title);
        setRightBtnDrawable(R.drawable.li_btn_personal_withdraw_record);
        // Kept hidden until a balance reply marks the user as an anchor, which restores the record
        // button set just above.
        hideRightButton();
        // Paired with the unregister in onDestroy; between them this activity receives balance and
        // withdrawal events.
        EventBusManager.getInstance().register(this);
        tixian_account = (TextView) findViewById(R.id.tixian_account);
        tixian_user = (TextView) findViewById(R.id.tixian_user);
        tixian_dou = (TextView) findViewById(R.id.tixian_dou);
        tixian_bi = (TextView) findViewById(R.id.tixian_bi);
        tixian_rmb_edu = (TextView) findViewById(R.id.tixian_rmb_edu);

        sdvPersonalUserHeader = (SimpleDraweeView) findViewById(R.id.sdv_personal_user_header);
        rgTixianExchange = (RadioGroup) findViewById(R.id.rg_tixian_exchange);

        rlTixianRmbEdu = (RelativeLayout) findViewById(R.id.rl_tixian_rmb_edu);
        rlConvertibleGold = (RelativeLayout) findViewById(R.id.rl_convertible_gold);

        btnImmediateExchange = (Button) findViewById(R.id.btn_immediate_exchange);
        view1 = findViewById(R.id.view1);
        ivSexy = (ImageView) findViewById(R.id.iv_sexy);
        rgTixianExchange.setOnCheckedChangeListener(this);
        btnImmediateExchange.setOnClickListener(this);


    }

    private void initData() {
        tixian_account.setText(getString(R.string.personal_center_uid_prefix) + UserManager.getUserID());
        tixian_user.setText(UserManager.getUserName());
        sdvPersonalUserHeader.setImageURI(UserManager.getUserFace());
        // Gender 0 selects the male icon; any other value selects the female one.
        ivSexy.setBackgroundResource(UserManager.getUser().gender == 0 ? R.drawable.li_global_malezhifu : R.drawable.li_global_femalezhifu);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including returning from the record screen, so the balance is
        // always refetched; the loader is dismissed by onEventUserBalance.
        mRoomRequest.reqUserBalance(UserManager.getUserID(), "ide,money");
        showAnimLoading();

    }

    @Override

    protected void onDestroy() {
        // Unregistered before super.onDestroy so no event reaches views of a destroyed activity.
        EventBusManager.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRightBtnClick(View v) {
        startActivity(new Intent(this, PersonalWithdrawRecordActivity.class));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_immediate_exchange) {
            checkAndResponInterface();

        }
    }

    /**
     * While the radio group is visible, the checked button picks withdrawal or exchange; otherwise
     * isanchor does. Every balance reply sets the group to GONE, so after the first reply the
     * second branch is the one taken.
     */
    private void checkAndResponInterface() {
        if (rgTixianExchange.getVisibility() == View.VISIBLE) {
            int checkedRadioButtonId = rgTixianExchange.getCheckedRadioButtonId();
            if (checkedRadioButtonId == R.id.rb_tixian) {
                //请求接口
                if (rmb == 0) {
                    toast(R.string.my_wealth_tixian_invalid);
                } else {
                    mBillingRequest.reqTiXianConfirm(guagua_id, rmb);
                    showAnimLoading();
                }
            } else if (checkedRadioButtonId == R.id.rb_exchange) {
                // canExchageDou is always a multiple of 10, so this check rejects exactly the zero
                // case.
                if (canExchageDou < 10) {
                    toast(R.string.my_wealth_exchange_been);
                } else {
                    mRoomRequest.sendExchangeGold(guagua_id, canExchageDou + "");
                    // Marks the next UserBalance event as the exchange result rather than a plain
                    // refresh.
                    isClickInter = true;
                    showAnimLoading();
                }
            }
        } else {
            if (isanchor) {
                if (rmb == 0) {
                    toast(R.string.my_wealth_tixian_invalid);
                    return;
                }
                mBillingRequest.reqTiXianConfirm(guagua_id, rmb);

            } else {
                if (canExchageDou < 10) {
                    toast(R.string.my_wealth_exchange_been);
                    return;
                }
                mRoomRequest.sendExchangeGold(guagua_id, canExchageDou + "");
                isClickInter = true;
            }
            // The loader is only shown once a request was sent; the early returns above skip it.
            showAnimLoading();
        }


    }

    private void gotoConfirm(String wchatHead, String wchatAccount, String rmbAmount) {
        Intent intent = new Intent(this, PersonalWithdrawConfirmActivity.class);
        intent.putExtra("extra_wchat_head", wchatHead);
        intent.putExtra("extra_wchat_account", wchatAccount);
        intent.putExtra("extra_rmb_amt", rmbAmount);
        startActivity(intent);
    }


    private boolean isClickInter;

    /**
     * Handles both plain refreshes and exchange results; isClickInter chooses between them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUserBalance(UserBalance userBalance) {
        dismissAnimLoading();
        if (userBalance.isSuccess()) {
            if (isClickInter) {
                if (userBalance.isSuccess()) {
                    // The success dialog closes itself 3000 ms later through a Handler on the main
                    // thread.
                    final GAlertDialog gAlertDialog = UIUtils.showDialog(this, null, getString(R.string.tips_exchange_success), null, null, null, null, false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gAlertDialog.dismiss();

                        }
                    }, 3000);

                } else {
                    ToastUtils.showToast(this, userBalance.getMessage());
                }
                // Refetches the balance; that reply arrives with isClickInter already false and so
                // takes the display branch.
                mRoomRequest.reqUserBalance(UserManager.getUserID(), "ide,money");

                isClickInter = false;
                isCheckExchange = false;

            } else {
                String keLeDou = userBalance.keLeDou;
                if (!TextUtils.isEmpty(keLeDou)) {
                    // The last two characters are dropped before parsing, e.g. "78123" gives 781
                    // beans; values of two characters or fewer leave the labels unchanged, and
                    // parseInt throws if the rest isn't digits.
                    if (keLeDou.length() > 2) {
                        String coinStr = keLeDou.substring(0, keLeDou.length() - 2);
                        int dou = Integer.parseInt(coinStr);
                        tixian_dou.setText(coinStr + getString(R.string.li_ju_beans));
//                        78-->70  46-->40
                        canExchageDou = dou / 10 * 10;
                        // Coins are 9 per 10 beans, e.g. 78 beans gives 7 * 9 = 63.
                        int canExchageBi = dou / 10 * 9;
                        tixian_bi.setText(canExchageBi + getString(R.string.li_ju_bean));
                        // Integer division keeps only whole blocks: 450000 beans gives 2 * 100 =
                        // 200, 199999 gives 0.
                        rmb = (dou / 200000) * 100;
                        tixian_rmb_edu.setText(rmb + getString(R.string.tips_rmb_yuan));

                    }
                }
                String user_level = userBalance.user_level;
                // Stores the level on the shared cached user so other screens see it.
                UserManager.getUser().nobleLevel = user_level;
                isanchor = userBalance.isanchor;
                if (isanchor) {
                    rgTixianExchange.setVisibility(View.GONE);
                    if (isCheckExchange) {
                        // The group is already GONE, so check() reaches onCheckedChanged but is
                        // ignored there; that is why the panels are switched directly below.
                        rgTixianExchange.check(R.id.rb_exchange);
                        isCheckExchange = false;
                        rlConvertibleGold.setVisibility(View.VISIBLE);
                        rlTixianRmbEdu.setVisibility(View.GONE);
                    } else {
                        rgTixianExchange.check(R.id.rb_tixian);
                        rlConvertibleGold.setVisibility(View.GONE);
                        rlTixianRmbEdu.setVisibility(View.VISIBLE);
                        btnImmediateExchange.setText(getString(R.string.tips_immediate_tixian));
                    }
                    setRightBtnDrawable(R.drawable.li_btn_personal_withdraw_record);
                    view1.setVisibility(View.VISIBLE);
                } else {
                    // Non-anchors lose the record button, the radio group and the withdrawal
                    // panel.
                    hideRightButton();
                    rgTixianExchange.setVisibility(View.GONE);
                    rlTixianRmbEdu.setVisibility(View.GONE);
                    view1.setVisibility(View.GONE);

                }
            }

        } else {
            // Clearing the flag on failure keeps the next balance reply on the display path.
            isClickInter = false;
            toast(userBalance.getMessage());
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventWChatReq(BaseReq baseReq) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventWChatResp(BaseResp baseResp) {
        if (baseResp instanceof SendAuth.Resp) {
            SendAuth.Resp loginResp = (SendAuth.Resp) baseResp;
            String code = loginResp.code;
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ignores changes while the group is hidden, including check() calls made from
        // onEventUserBalance.
        if (group.getVisibility() == View.VISIBLE) {
            if (checkedId == R.id.rb_tixian) {
                rlTixianRmbEdu.setVisibility(View.VISIBLE);
                rlConvertibleGold.setVisibility(View.GONE);
                btnImmediateExchange.setText(getString(R.string.tips_immediate_tixian));
            } else if (checkedId == R.id.rb_exchange) {
                rlTixianRmbEdu.setVisibility(View.GONE);
                rlConvertibleGold.setVisibility(View.VISIBLE);
                btnImmediateExchange.setText(getString(R.string.tips_immediate_exchange));

            }
        }

    }
//===========我的珠宝接口回调开始

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventWithdrawConfirm(WithdrawConfirmResolve confirmResolve) {
        // Result of reqTiXianConfirm; the success dialog closes itself after 3000 ms like the
        // exchange one.
        dismissAnimLoading();
        if (confirmResolve.isSuccess()) {
            final GAlertDialog gAlertDialog = UIUtils.showDialog(this, null, getString(R.string.tips_order_conform_success), null, null, null, null, false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    gAlertDialog.dismiss();
                }
            }, 3000);

        } else {
            ToastUtils.showToast(this, confirmResolve.getMessage());
        }
        // The balance is refetched whether or not the withdrawal succeeded.
        mRoomRequest.reqUserBalance(UserManager.getUserID(), "ide,money");

    }

//===========我的珠宝接口回调结束
}
