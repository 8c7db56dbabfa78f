/*
 * Shows a recharge screen where the user picks one of the preset amounts or types a custom one,
 * previews the coins it buys, and starts an order-and-pay flow. The shared fields selectedMoney
 * and guaguaCoin are written by the preset buttons (through MoneyObserver), the input's focus
 * listener and MyTextWatcher. The recharge button checks the network and a positive selectedMoney
 * before sending an order request. The reply comes back over the event bus to
 * onWXPayOrderRequestFinish, which checks the charged amount against selectedMoney and then hands
 * the order to HeepayPlugin.pay. The plugin's outcome returns through onActivityResult. onCreate
 * must run initView before getPaymentType and initPayGradsView, because both use the views it
 * looks up.
 */
package com.eldanex.commerce.sdk.ui.room;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.lib.widget.app.BaseFragmentActivity;
import com.eldanex.commerce.lib.widget.ui.GEditText;
import com.eldanex.commerce.lib.widget.utils.ToastUtils;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.bean.RoomUserInfo;
import com.eldanex.commerce.sdk.bean.UserBalance;
import com.eldanex.commerce.sdk.bean.WXPayOrder;
import com.eldanex.commerce.sdk.http.RoomRequest;
import com.eldanex.commerce.sdk.utils.RoomUtils;
import com.heepay.plugin.api.HeepayPlugin;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RechargeOrderActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = "RechargeOrderActivity";

    private TextView tvNickName;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    private RechargeIdentityView rechargeIdentityView;
    private SimpleDraweeView userPhotoIv;
    /**
     * View ids of the amount buttons, indexed the same way as moneys and btnMoney.
     * initPayGradsView walks the full length of this array when it sets visibility.
     */
    private int[] moneyId = {R.id.tv_money0, R.id.tv_money1, R.id.tv_money2, R.id.tv_money3, R.id.tv_money4, R.id.tv_money5, R.id.tv_money6, R.id.tv_money7, R.id.tv_money8};
    /**
     * Amounts parsed from wxpay_payGrads in initPayGradsView. onClick indexes it by button
     * position, so it must be filled before any amount button can be clicked.
     */
    private Integer[] moneys;
    /**
     * Count of amount buttons in use. It starts at 9, and initPayGradsView resets it to
     * moneys.length when the list is non-empty. btnMoney is sized from this starting value when
     * the object is constructed.
     */
    private int SELECTNUMBER = 9;//rmb money number
    /**
     * Preset amounts, in list order. Each entry must parse with Integer.parseInt, or
     * parseArrayToInteger throws.
     */
    static public ArrayList<String> wxpay_payGrads = new ArrayList<String>() {{
        add("50");
        add("100");
        add("300");
        add("500");
        add("1000");
        add("1500");
        add("2500");
        add("5000");
        add("10000");
    }};

    private String agentId;
    private String payType;
    private String phoneType;
    private TextView btnMoney[] = new TextView[SELECTNUMBER];

    private TextView tvCoin, coinTv;
    private LinearLayout llRechargeMore;
    private TextView recharge_notice_coinrate;
    private View rechargeMore;
    /**
     * Amount currently chosen. 0 means nothing is chosen, and the recharge button then refuses.
     * This value is sent as the order amount and must equal the server's charge.
     */
    private long selectedMoney = 0;
    /**
     * chargeMoney and addCoin hold the charge and coin count confirmed by the order reply. They
     * are passed to the success screen in onActivityResult.
     */
    private long chargeMoney = 0;
    private long addCoin = 0;
    /**
     * Coin preview for selectedMoney: the amount times 1500 when roomid is empty, and times 2000
     * otherwise.
     */
    private long guaguaCoin = 0;
    private EditDaiLiNumFL daiLiNumFL;
    private TextView tvRechargeId;
    private GEditText rechargeInput;
    private ViewGroup layout_pcd_recharge_tip;

    private String roomid, anchorId;
    /**
     * Read from the "coin" extra. When it is positive, initPayGradsView prefills the custom input
     * with it instead of selecting the first preset.
     */
    private long needMoney = 0;
    /**
     * Created on the thread that constructs the activity, which is the main thread, so posted
     * runnables may touch views.
     */
    private Handler handler = new Handler();
    private RoomRequest moneyRequest;

    public static int enter_ali_webpay = 200;
    private int enter_phone_card_pay = 100;
    /** The request code the recharge chooser (pingguocommerce RechargeActivityV2) opens this screen with. */
    public static final int REQUEST_CODE = 300;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The event bus is registered before any request is sent, so that replies such as
        // onUserInfoFinish are not missed.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_order);
        EventBusManager.getInstance().register(this);
        initView();
        getPaymentType();
        moneyRequest = new RoomRequest();
        initPayGradsView();
        moneyRequest.reqRoomUserInfo(LiveSDKManager.getInstance().getUid(), "");
        // The balance text is only filled when a cached coin value exists. Otherwise it waits for
        // onMyMoneyFinish.
        if (LiveSDKManager.getInstance().getCoin() != null && !LiveSDKManager.getInstance().getCoin().equals("")) {
            coinTv.setText(genGuaGuaCoinStr());
        }
    }

    private String genGuaGuaCoinStr() {
        // Formats user_coin_desc with the coin string cached in LiveSDKManager.
        String coinStr = String.format(getString(R.string.user_coin_desc), LiveSDKManager.getInstance().getCoin());
        return coinStr;
    }

    private void getPaymentType() {
        Intent intent = getIntent();
        payType = intent.getStringExtra("pay_type");// 请求微信支付的时候用到
        phoneType = intent.getStringExtra("phone_type");
        // A missing "coin" extra gives 0, which leads initPayGradsView to select the first preset.
        needMoney = intent.getIntExtra("coin", 0);
        roomid = intent.getStringExtra("roomid");
        anchorId = intent.getStringExtra("broadid");
        setTitle(R.string.wx_pay);// 微信支付
        // An empty roomid shows the tip block and the 1500 ratio text. A room id hides the tip and
        // shows the 2000 ratio text. These must agree with the multipliers used when coins are
        // computed.
        if (TextUtils.isEmpty(roomid)) {
            layout_pcd_recharge_tip.setVisibility(View.VISIBLE);
            tv2.setText(R.string.recharge_tips_roomid_null);// 充值提示
            tv3.setVisibility(View.GONE);
            tv4.setVisibility(View.GONE);
        } else {
            layout_pcd_recharge_tip.setVisibility(View.GONE);
        }
        recharge_notice_coinrate.setText(TextUtils.isEmpty(roomid) ? R.string.recharge_ratio_1500 : R.string.recharge_ratio_2000);// 充值提示
    }

    private void initView() {
        SoftInputRl inputRl = (SoftInputRl) findViewById(R.id.rl_root);
        daiLiNumFL = (EditDaiLiNumFL) findViewById(R.id.fl_et_num);
        // The root layout reports soft-input changes to the amount input frame.
        inputRl.setListener(daiLiNumFL);
        layout_pcd_recharge_tip = (ViewGroup) findViewById(R.id.layout_pcd_recharge_tip);
        recharge_notice_coinrate = (TextView) findViewById(R.id.recharge_notice_coinrate);
        tvCoin = (TextView) findViewById(R.id.tv_guaguacoin_number);
        rechargeMore = findViewById(R.id.recharge_more);
        tvNickName = (TextView) findViewById(R.id.tv_nickname);
        tvNickName.setText(LiveSDKManager.getInstance().getUserName());
        rechargeMore.setOnClickListener(this);
        rechargeInput = (GEditText) findViewById(R.id.et_enter_recharge);
        rechargeInput.addTextChangedListener(new MyTextWatcher());
        coinTv = (TextView) findViewById(R.id.tv_guaguacoin);// 账户余额
        rechargeIdentityView = (RechargeIdentityView) findViewById(R.id.rv_identityView);
        userPhotoIv = (SimpleDraweeView) findViewById(R.id.iv_photo_login);
        tvRechargeId = (TextView) findViewById(R.id.tv_recharge_id);
        tvRechargeId.setText("ID: " + LiveSDKManager.getInstance().getUid());
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        tv4 = (TextView) findViewById(R.id.tv4);
        // 监听edittext获得焦点，按输入金额重新计算爪币并切换背景
        rechargeInput.setGOnFocusChangeListener(new GEditText.GOnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On gaining focus, the preset highlight is cleared. If the input already holds a
                // positive number, the coins are recomputed from it. For example, "50" gives 75000
                // coins without a room id and 100000 with one. Losing focus changes nothing.
                long money = Utils.parseStr2Long(rechargeInput.getText().toString());
                if (hasFocus) {
                    // resetSelected sets selectedMoney to 0. An empty input therefore leaves
                    // nothing chosen until the user types.
                    resetSelected();
                    if (money > 0) {
                        guaguaCoin = TextUtils.isEmpty(roomid) ? money * 1500 : money * 2000;
                        tvCoin.setText(guaguaCoin + getString(R.string.tips_enumerator));// RMB，换算成爪币
                        selectedMoney = money;
                        rechargeInput.setBackgroundResource(R.drawable.bg_edit_pressed);
                    }
                }

            }
        });

        findViewById(R.id.btn_recharge).setOnClickListener(this);
        llRechargeMore = (LinearLayout) findViewById(R.id.ll_recharge_more);
    }

    /**
     * 清除焦点
     */
    public void clearFocus() {
        // Makes the input's parent focusable and gives it focus, which takes focus away from the
        // input.
        ViewGroup parent = ((ViewGroup) rechargeInput.getParent());
        parent.setFocusable(true);
        parent.setFocusableInTouchMode(true);
        parent.requestFocus();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only reached for touches that no view consumed. Each one shows the current selectedMoney
        // before default handling.
        ToastUtils.showToast(RechargeOrderActivity.this, getString(R.string.tips_current_recharge_amount_is) + selectedMoney);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate. After this, no further replies are delivered
        // to the activity.
        EventBusManager.getInstance().unregister(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Swaps the "more" entry for the custom input and opens the keyboard. The selection is
        // reset first, so no preset stays highlighted or counted.
        if (i == R.id.recharge_more) {
            resetSelected();
            rechargeMore.setVisibility(View.GONE);
            rechargeInput.setVisibility(View.VISIBLE);
            rechargeInput.requestFocus();
            // 显示键盘
            Utils.showSoftInput(RechargeOrderActivity.this);

        } else if (i == R.id.btn_recharge) {//确认充值

            if (Utils.isNetworkAvailable(this)) {
                // A positive amount goes on to createOrder, and 0 shows the zero-amount toast.
                if (selectedMoney > 0) {
                    createOrder();
                } else if (selectedMoney == 0) {
                    ToastUtils.showToast(RechargeOrderActivity.this, getString(R.string.tips_input_money_cant_be_zero));
                } else {
                    ToastUtils.showToast(RechargeOrderActivity.this, getString(R.string.tips_select_or_enter_the_recharge_amount));
                }
            } else {
                ToastUtils.showToast(RechargeOrderActivity.this, R.string.text_network_unavailable);
            }
        } else if(i== R.id.tv_money0){
            // Each amount button passes its position and the matching moneys entry. For example,
            // tv_money2 passes 2 and 300.
            MoneyObserver(0, moneys[0]);
        }else if(i== R.id.tv_money1){
            MoneyObserver(1, moneys[1]);
        }else if(i== R.id.tv_money2){
            MoneyObserver(2, moneys[2]);
        }else if(i== R.id.tv_money3){
            MoneyObserver(3, moneys[3]);
        }else if(i== R.id.tv_money4){
            MoneyObserver(4, moneys[4]);
        }else if(i== R.id.tv_money5){
            MoneyObserver(5, moneys[5]);
        }else if(i== R.id.tv_money6){
            MoneyObserver(6, moneys[6]);
        }else if(i== R.id.tv_money7){
            MoneyObserver(7, moneys[7]);
        }else if(i== R.id.tv_money8){
            MoneyObserver(8, moneys[8]);
        }
    }

    private void createOrder() {
        // Only pay type "51" sends an order. Any other payType makes the button do nothing.
        if ("51".equals(payType)) {// 51微信支付
            if (Utils.isNetworkAvailable(RechargeOrderActivity.this)) {
                // The user id is sent as a string, and the amount as selectedMoney in decimal,
                // e.g. "300".
                String guaguaId = "" + LiveSDKManager.getInstance().getUid();
                String amount = String.valueOf(selectedMoney);
                moneyRequest.sendWXPayOrderRequest(guaguaId, agentId, payType, amount, "");
                // The loading dialog stays up until onWXPayOrderRequestFinish. Every branch
                // there dismisses it, including the one that launches the plugin.
                showAnimLoading(getString(R.string.tips_creating_order), false, false);
            } else {
                ToastUtils.showToast(RechargeOrderActivity.this, R.string.text_network_unavailable);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a non-null result is handled. Result code 4128 is read for a respCode: "01" opens
        // the success screen with the confirmed charge and coins, while "00" and "-1" both open
        // the failure screen with different toasts. Other codes open no screen.
        if (data != null) {
            if (resultCode == 4128) {
                String respCode = data.getExtras().getString("respCode");
                if ("01".equals(respCode)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.tips_pay_success_room), Toast.LENGTH_SHORT).show();
                    RoomUtils.startRechargeOKActivity(RechargeOrderActivity.this, chargeMoney, addCoin);
                }
                if ("00".equals(respCode)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.tips_pay_in_process_room), Toast.LENGTH_SHORT).show();
                    RoomUtils.startRechargeFailActivity(RechargeOrderActivity.this);
                }
                if ("-1".equals(respCode)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.tips_pay_fail_room), Toast.LENGTH_SHORT).show();
                    RoomUtils.startRechargeFailActivity(RechargeOrderActivity.this);
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void MoneyObserver(int positinon, long money) {
        // All buttons are reset before the chosen one is highlighted.
        changeSelectorItem();
        // Clearing the input runs MyTextWatcher, which zeroes selectedMoney and the coin text. For
        // that reason the new coin text and amount are written after this call, not before it.
        rechargeInput.setText("");
        btnMoney[positinon].setBackgroundResource(R.drawable.payment_selected_pressed);
        // Text color for the highlighted button.
        btnMoney[positinon].setTextColor(0xff1dc271);
        // Example: position 2 (300) gives 450000 coins without a room id and 600000 with one.
        guaguaCoin = TextUtils.isEmpty(roomid) ? money * 1500 : money * 2000;
        tvCoin.setText(guaguaCoin + getString(R.string.tips_enumerator));// RMB，换算成爪币
        Utils.hideSoftInput(rechargeInput, RechargeOrderActivity.this);
        // Both the system keyboard and the input frame's own keyboard state are hidden.
        daiLiNumFL.hideSoftInput();
        selectedMoney = money;
        // The "more" entry comes back and the custom input is hidden, so only the preset counts.
        rechargeMore.setVisibility(View.VISIBLE);
        rechargeInput.setVisibility(View.GONE);
    }

    private void resetSelected() {
        // Leaves the input text as it is. Only the highlight, the coin text and the amount fields
        // are cleared.
        changeSelectorItem();
        tvCoin.setText(0 + getString(R.string.tips_enumerator));
        selectedMoney = 0;
        guaguaCoin = 0;
    }

    private void changeSelectorItem() {
        // Loops over SELECTNUMBER buttons. It relies on btnMoney having been filled by
        // initPayGradsView.
        for (int i = 0; i < SELECTNUMBER; i++) {
            btnMoney[i].setBackgroundResource(R.drawable.payment_selected_normal);
            btnMoney[i].setTextColor(getResources().getColor(R.color.recharge_money_text));
        }
    }

    /**
     * 微信支付订单号成功后台请求
     *
     * @param wxPayOrder
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWXPayOrderRequestFinish(WXPayOrder wxPayOrder) {
        // Unsuccessful replies show the fetch-failed toast. Result "1" shows the server's error
        // text. Any other result must carry a charge, a coin count and an order number.
        if (wxPayOrder.isSuccess()) {
            if (wxPayOrder.result.equals("1")) {
                dismissAnimLoading();
                ToastUtils.showToast(RechargeOrderActivity.this, wxPayOrder.error);
            } else {
                if (!TextUtils.isEmpty(wxPayOrder.charge) && !TextUtils.isEmpty(wxPayOrder.coin) && !TextUtils.isEmpty(wxPayOrder.orderNo)) {
                    try {
                        chargeMoney = Long.valueOf(wxPayOrder.charge);
                        // The confirmed charge must be non-zero and equal the selected amount. For
                        // example, selectedMoney 100 with charge "100" passes, while charge "50"
                        // aborts. A charge or coin count that fails to parse aborts the same way.
                        if (chargeMoney == 0 || chargeMoney != selectedMoney) {
                            ToastUtils.showToast(RechargeOrderActivity.this, getString(R.string.tips_service_incorrect_amount_fail));
                            dismissAnimLoading();
                            return;
                        }
                        addCoin = Long.valueOf(wxPayOrder.coin);
                    } catch (Exception e) {
                        ToastUtils.showToast(RechargeOrderActivity.this, getString(R.string.tips_service_incorrect_amount_fail));
                        dismissAnimLoading();
                        return;
                    }
                    if (!TextUtils.isEmpty(wxPayOrder.tokenId) && !TextUtils.isEmpty(wxPayOrder.tradeId)) {
                        // The plugin gets tokenId, tradeId and orderNo joined by commas, followed
                        // by ",30". The loading dialog is dismissed right after the plugin is
                        // launched.
                        String params = wxPayOrder.tokenId + "," + wxPayOrder.tradeId + "," + wxPayOrder.orderNo + ",30";
                        HeepayPlugin.pay(this, params);
                        dismissAnimLoading();
                    } else {
                        ToastUtils.showToast(RechargeOrderActivity.this, getString(R.string.tips_service_incorrect_amount_null));
                        dismissAnimLoading();
                    }

                } else {
                    ToastUtils.showToast(RechargeOrderActivity.this, getString(R.string.tips_service_incorrect_amount_null));
                    dismissAnimLoading();
                }
            }
        } else {
            dismissAnimLoading();
            ToastUtils.showToast(RechargeOrderActivity.this, getString(R.string.tips_order_get_fail));
        }
    }

    /**
     * 请求用户爪币
     *
     * @param userBalance
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMyMoneyFinish(UserBalance userBalance) {
        if (userBalance.isSuccess()) {
            // The reported balance is cached in LiveSDKManager first, so genGuaGuaCoinStr reads
            // the new value.
            LiveSDKManager.getInstance().setCoin(userBalance.money);
            coinTv.setText(genGuaGuaCoinStr());
        }
    }

    /**
     * 请求用户信息， 显示头像信息
     *
     * @param userInfo
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoFinish(RoomUserInfo userInfo) {
        if (userInfo.isSuccess()) {
            rechargeIdentityView.displayIdentity(getString(R.string.tips_add_identity_field));
            // The avatar loads from the reply's small head-image address.
            userPhotoIv.setImageURI(Uri.parse(userInfo.headImgSmall));
        }
    }

    public void clearFocus(View view) {
        // Same as clearFocus() but for any view. A null view is ignored.
        if (view != null) {
            ViewGroup parent = ((ViewGroup) view.getParent());
            parent.setFocusable(true);
            parent.setFocusableInTouchMode(true);
            parent.requestFocus();
        }
    }

    public void initPayGradsView() {
        // The amount strings are parsed into moneys in list order.
        moneys = new Integer[wxpay_payGrads.size()];
        parseArrayToInteger(wxpay_payGrads, moneys);

        if (moneys.length > 0) {
            SELECTNUMBER = moneys.length;
        }
        for (int i = 0; i < SELECTNUMBER; i++) {
            btnMoney[i] = (TextView) findViewById(moneyId[i]);
            btnMoney[i].setOnClickListener(RechargeOrderActivity.this);
            btnMoney[i].setText(moneys[i] + getString(R.string.tips_rmb_yuan_room));
            LogUtils.i("RechargeOrderActivity", moneys[i] + getString(R.string.tips_rmb_yuan_room));
        }
        // With up to three amounts, only those buttons are made visible and the rest keep their
        // layout state. With four to six, unused slots below index 6 become INVISIBLE and later
        // ones GONE. For example, five amounts leave slot 5 invisible and slots 6 to 8 gone. With
        // more than six, every unused slot is INVISIBLE.
        if (SELECTNUMBER <= 3) {
            for (int i = 0; i < SELECTNUMBER; i++) {
                btnMoney[i].setVisibility(View.VISIBLE);
            }
        } else if (SELECTNUMBER > 3 && SELECTNUMBER <= 6) {
            for (int i = 0; i < moneyId.length; i++) {
                if (i < SELECTNUMBER) {
                    btnMoney[i].setVisibility(View.VISIBLE);
                } else if (i < 6) {
                    findViewById(moneyId[i]).setVisibility(View.INVISIBLE);
                } else {
                    findViewById(moneyId[i]).setVisibility(View.GONE);
                }

            }

        } else {
            for (int i = 0; i < moneyId.length; i++) {
                if (i < SELECTNUMBER) {
                    btnMoney[i].setVisibility(View.VISIBLE);
                } else {
                    findViewById(moneyId[i]).setVisibility(View.INVISIBLE);
                }
            }
        }
        // Clears every highlight before the initial choice is made.
        changeSelectorItem();
        if (needMoney > 0) {
            // After 300 ms, the custom input is shown, focused and filled with needMoney. Setting
            // the text runs MyTextWatcher, which computes the coins and selectedMoney, and the
            // cursor is then moved to the end.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    rechargeMore.setVisibility(View.GONE);
                    rechargeInput.setVisibility(View.VISIBLE);
                    rechargeInput.requestFocus();
                    rechargeInput.setText("" + needMoney);
                    rechargeInput.setSelection(rechargeInput.length());
                }
            }, 300);
        } else {
            // Without a requested amount, the first preset is selected (50 with the current list).
            MoneyObserver(0, moneys[0]);
        }
    }

    private void parseArrayToInteger(ArrayList<String> array, Integer intarr[]) {
        // The number of entries parsed comes from intarr.length, so the list must hold at least
        // that many entries.
        for (int i = 0; i < intarr.length; i++) {
            intarr[i] = Integer.parseInt(array.get(i));
            LogUtils.i("RechargeOrderActivity", "parseArrayToInteger:: " + array.get(i));
        }
    }

    @Override
    protected void onPause() {
        // The keyboard is hidden while the input still belongs to a visible window.
        Utils.hideSoftInput(rechargeInput, this);
        super.onPause();
    }

    // 返回时直接退出
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN, the touch point is compared with the input's global visible rectangle.
        // The event always continues to super, so taps still reach their views.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 点击输入框以外的区域时隐藏键盘并清除焦点
            float x = ev.getX();
            float y = ev.getY();
            Rect r = new Rect();
            rechargeInput.getGlobalVisibleRect(r);
            if (!r.contains((int) x, (int) y)) {
                Utils.hideSoftInput(rechargeInput, this);
                rechargeInput.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Keeps the amount in step with typed text. Before each change the preset selection is
     * cleared, and after it the text is parsed again.
     */
    private class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            resetSelected();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            long money = Utils.parseStr2Long(s.toString());
            // A positive value sets the coins and the amount. For example, "20" with a room id
            // gives 40000. Anything else zeroes both the coins and the amount.
            if (money > 0) {
                guaguaCoin = TextUtils.isEmpty(roomid) ? money * 1500 : money * 2000;
                tvCoin.setText(guaguaCoin + getString(R.string.tips_enumerator));// RMB，换算成爪币
                selectedMoney = money;
            } else {
                tvCoin.setText(0 + getString(R.string.tips_enumerator));
                selectedMoney = 0;
                guaguaCoin = 0;
            }
        }
    }
}
