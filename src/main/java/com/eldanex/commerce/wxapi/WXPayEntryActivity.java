/*
 * Runs a recharge screen that shows the user's ID, balance, avatar and gender, lets the user pick
 * one of six preset amounts or type one, and previews the bean amount at 2000 beans per unit. Both
 * paths call beginToPay, which copies the coin balance into preCoin and asks BillingRequest for an
 * order. An order bean delivered on the event bus is checked against the chosen amount and passed
 * to HeepayPlugin, and the result comes back through onActivityResult. A separate WeChat SDK
 * callback, onResp, schedules a delayed order check and balance refresh on success. The fields
 * money, chargeMoney and addCoin carry values from the order to the result, and bus events reach
 * the subscribers only while the window is attached.
 */
package com.eldanex.commerce.wxapi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldanex.commerce.R;
import com.eldanex.commerce.adapter.RechargeGradientAdapter;
import com.eldanex.commerce.bean.RechargeGradient;
import com.eldanex.commerce.bean.RechargeOrderBean;
import com.eldanex.commerce.bean.WChatOrderVerify;
import com.eldanex.commerce.http.BillingRequest;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.lib.widget.ui.MyGridLayoutManager;
import com.eldanex.commerce.lib.widget.utils.ToastUtils;
import com.eldanex.commerce.logic.UserManager;
import com.eldanex.commerce.sdk.bean.UserBalance;
import com.eldanex.commerce.sdk.http.RoomRequest;
import com.eldanex.commerce.ui.LiveBaseFragmentActivity;
import com.eldanex.commerce.utils.UIUtils;
import com.heepay.plugin.api.HeepayPlugin;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the WeChat SDK event handler, the preset-amount listener and the pay-button listener,
 * and routes all three into the same order flow.
 */
public class WXPayEntryActivity extends LiveBaseFragmentActivity implements
        IWXAPIEventHandler, RechargeGradientAdapter.OnRechargeItemListener,
        View.OnClickListener {
    private static final String TAG = "WXPayEntryActivity";

    public static final String coin = "coin";
    private IWXAPI mApi;
    private EditText mPayET;
    private TextView mBalanceTV, mBeanTV;
    private Button mPayBtn;
    private String coinText;
    /**
     * Set before each order request, compared with the order's rmbAmount, and reported after a
     * successful payment.
     */
    private int money;// 充值

    private BillingRequest mBillingRequest;
    private RoomRequest mRoomRequest;

    private int roomid;
    /**
     * Created once by GenPayReq and reused, with every field overwritten on each call.
     */
    private PayReq req;

	private TextView txt_property_account;//局号
	private SimpleDraweeView sdv_personal_user_head;//头像
	private ImageView img_property_level,	iv_sex;

    /**
     * Delay in milliseconds before a WeChat payment is verified and the balance refreshed.
     */
    private final int MOB_STATE_DELAY = 2000;
    /**
     * Created while the activity is constructed on the main thread, so the delayed task posted to
     * it runs there.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.li_activity_recharge);

        setTitle(R.string.li_recharge);
        // Defaults to 0 when the launching intent has no room ID, and is sent with every order.
        roomid = getIntent().getIntExtra("roomId", 0);

        setLeftBtnDrawable(R.drawable.li_icon_arrow_left);

        mPayET = (EditText) findViewById(R.id.et_recharge_pay);
        mPayBtn = (Button) findViewById(R.id.btn_recharge_pay);
        mBeanTV = (TextView) findViewById(R.id.tv_recharge_bean);
        mPayBtn.setOnClickListener(this);

        mBalanceTV = (TextView) findViewById(R.id.txt_balance);

        img_property_level=(ImageView)findViewById(R.id.img_property_level);
        iv_sex= (ImageView)findViewById(R.id.iv_sex);

        txt_property_account = (TextView)findViewById(R.id.txt_property_account);
        sdv_personal_user_head = (SimpleDraweeView)findViewById(R.id.sdv_personal_user_head);

        txt_property_account.setText(getString(R.string.personal_center_uid_prefix)+UserManager.getUserID());

        // Drops the last two characters of the stored coin string, so "123456" shows as "1234". A
        // string of two characters or fewer leaves the balance view untouched.
        String coin = UserManager.getUser().coin;
        if(!TextUtils.isEmpty(coin)&&coin.length()>2){
            String coinStr = coin.substring(0,coin.length()-2);
            mBalanceTV.setText(coinStr+getString(R.string.li_ju_bean));
        }
        mBillingRequest = new BillingRequest();
        mRoomRequest = new RoomRequest();
        // This first balance request also asks for the info field, which later refreshes leave
        // out.
        mRoomRequest.reqUserBalance(UserManager.getUserID(), "ide,grade,face,money,info");

        /**
         * 过滤大于5和0开头的数据
         */
        InputFilter inputFilter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // dest.length() - (dend - dstart) is the length left once the edit replaces its
                // range, so when five characters remain any insertion is dropped. With "12345",
                // typing "6" gives 5 - 0 = 5 and is rejected, which caps input at five characters.
                // A lone "0" typed into an empty field is also dropped.
                if (dest.length() - (dend - dstart) >= 5) {
                    source = "";
                } else if (dest.length() == 0) {
                    if (source.toString().equals("0")) {
                        source = "";
                    }
                }
                return source;
            }
        };
        mPayET.setFilters(new InputFilter[]{inputFilter});
        mPayET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than s. A one-character amount previews as 0 beans,
                // in line with the two-character minimum in onPayClick.
                String payMoney = mPayET.getText().toString();
                if (!payMoney.equals("") && payMoney.length() >= 2) {
                    // insert thousands separators into the bean amount
                    StringBuffer beanSB = new StringBuffer("" + (Long.parseLong(payMoney) * 2000));
                    beanSB = beanSB.reverse();
                    String str = beanSB.toString().replaceAll("\\w{3}", "$0,");
                    beanSB = new StringBuffer(str).reverse();
                    str = beanSB.toString();
                    // A leading comma appears only when the digit count is a multiple of three.
                    // 36000 becomes "36,000" with no comma to strip.
                    if (str.startsWith(",")) {
                        str = str.substring(1);
                    }
                    coinText = str + getString(R.string.li_ju_bean);
                } else {
                    coinText = "0" + getString(R.string.li_ju_bean);
                }
                mBeanTV.setText(coinText);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // Each preset uses the same 2000-per-unit rate as the typed preview, for example 6 gives
        // 12000. The grid shows two per row and cannot scroll.
        ArrayList<RechargeGradient> themeList = new ArrayList<RechargeGradient>();
        themeList.add(new RechargeGradient(6, 12000));
        themeList.add(new RechargeGradient(18, 36000));
        themeList.add(new RechargeGradient(58, 116000));
        themeList.add(new RechargeGradient(128, 256000));
        themeList.add(new RechargeGradient(298, 596000));
        themeList.add(new RechargeGradient(598, 1196000));

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.listview_recharge_gradient);
        MyGridLayoutManager myGridLayoutManager = new MyGridLayoutManager(this, 2);
        myGridLayoutManager.setScrollEnabled(false);
        mRecyclerView.setLayoutManager(myGridLayoutManager);
        RechargeGradientAdapter adapter = new RechargeGradientAdapter(this, themeList);
        adapter.setOnRechargeItemListener(this);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void itemClick(RechargeGradient gradient) {
        LogUtils.d(TAG, "CLASS WXPayEntryActivity,FUNC itemClick(),RUN...");
        // Stored so the order response can be compared with the chosen preset amount.
        money = gradient.money;
        beginToPay(gradient.money + "");
    }

    private String orderId = "";
    private String url_params ="";
    private String agentId = "30091";
    private long chargeMoney = 0l;
    private long addCoin = 0l;

    /**
     * Fills the shared PayReq and then sends it. Nothing is sent unless both mApi and req are set.
     */
    public void executeWeiXinPay(String prepay_id, String nonceex, String timestamp, String signpay, String packagevalue) {
        GenPayReq(prepay_id, nonceex, timestamp, signpay, packagevalue);
        sendPayReq();
    }

    private void GenPayReq(String prepay_id, String nonceex, String timestamp, String signpay, String packagevalue) {
        if (req == null) {
            req = new PayReq();
        }
        req.appId = "YOUR_WECHAT_APP_ID";
        req.partnerId = "YOUR_WECHAT_PARTNER_ID";
        req.prepayId = prepay_id;
        req.packageValue = packagevalue;
        req.nonceStr = nonceex;
        req.timeStamp = timestamp;
        req.sign = signpay;
    }
    private void sendPayReq() {
        if (mApi != null && req != null) {
            mApi.sendReq(req);
        }
    }

    public void onReq(BaseReq req) {

    }

    /**
     * Only responses of pay type are handled. Error codes not listed in the switch cause no
     * action.
     */
    public void onResp(BaseResp resp) {
        LogUtils.d("WXPayEntryActivity", "CLASS WXPayEntryActivity,FUNC onResp(),resp:" + resp.getType());
        // 5: WeChat pay command
        if (resp.getType() == 5) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    LogUtils.d("WXPayEntryActivity", "CLASS WXPayEntryActivity,FUNC onResp(),case BaseResp.ErrCode.ERR_OK");
                    // Marks the user as paid, then after MOB_STATE_DELAY verifies the order and
                    // refreshes the balance.
                    UserManager.getUser().isPay = true;
                	sendPayState();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ToastUtils.showToast(this, R.string.li_wchat_err_user_cancel,true);
                    // Replaces the snapshot that beginToPay copied from the coin balance.
                    UserManager.getUser().preCoin ="-1";//用户取消支付后将标预支付金额置空
                    break;
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    ToastUtils.showToast(this, R.string.li_wchat_err_sent_failed,true);
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    ToastUtils.showToast(this, R.string.li_wchat_err_auth_denied,true);
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    ToastUtils.showToast(this, R.string.li_wchat_err_unsupport,true);
                    break;
            }
        }
    }
    
    /**
     * Asks the server to check orderId and fetches a fresh balance without the info field.
     */
    private Runnable requestMobPayTask = new Runnable() {
        public void run() {
            mBillingRequest.reqWChatVerify(orderId);
            mRoomRequest.reqUserBalance(UserManager.getUserID(), "ide,grade,face,money");
        }
    };
    /**
     * Empty input and one-character input are rejected with different messages. Otherwise the text
     * is parsed with Integer.valueOf and stored in money before ordering.
     */
    private void onPayClick() {

        Utils.hideSoftInput(mPayET, WXPayEntryActivity.this);

        final String payMoney = mPayET.getText().toString();
        if ("".equals(payMoney)) {
            ToastUtils.showToast(this, R.string.li_recharge_choice_money,true);
        } else if (payMoney.length() < 2) {
            ToastUtils.showToast(this, R.string.li_recharge_choice_ten_money,true);
        } else {
            money = Integer.valueOf(payMoney);
            beginToPay(payMoney);
        }
    }

    /**
     * preCoin is overwritten before any check, so it changes even when the network is down or the
     * user ID is -1. The loading animation is shown only when an order request is actually sent.
     */
    private void beginToPay(String money) {
        LogUtils.d(TAG, "CLASS WXPayEntryActivity,FUNC beginToPay(),RUN...");
        UserManager.getUser().preCoin = UserManager.getUser().coin;
        final long userID = UserManager.getUserID();
        if (Utils.isNetworkAvailable(this)) {
            if (userID == -1) {
                ToastUtils.showToast(this, R.string.tips_order_get_fail,true);
            } else {
                showAnimLoading();
                mBillingRequest.reqWChatOrder(String.valueOf(UserManager.getUserID()), String.valueOf("51"), money,agentId,"" + roomid);
            }
        } else {
            ToastUtils.showToast(this, R.string.network_unreachable,true);
        }
    }
    
    private void sendPayState() {
        mHandler.postDelayed(requestMobPayTask, MOB_STATE_DELAY);
    }

    /**
     * Dismisses the loading shown by beginToPay. It goes ahead only when the order succeeded,
     * heepayResult is "0", the server's rmbAmount equals money, and the token, merchant ID and
     * order number are all non-empty. chargeMoney and addCoin are stored before the amount check
     * so onActivityResult can pass them on. Non-numeric amounts make Long.valueOf or
     * Integer.valueOf throw NumberFormatException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventWXPayOrder(RechargeOrderBean order) {
        dismissAnimLoading();
        if (order.isSuccess()) {
            if (!order.heepayResult.equals("0")) {// 交易失败
                toast(order.heepayErrorMessage);
            } else {// 交易成功
                chargeMoney = Long.valueOf(order.rmbAmount);
                addCoin = Long.valueOf(order.moneyAmount);

                if(money != Integer.valueOf(order.rmbAmount)){
                    toast("服务器金额有误");
                }else if(TextUtils.isEmpty(order.heepayToken_id)||
                        TextUtils.isEmpty(order.MCHID)||
                        TextUtils.isEmpty(order.orderNo)){
                    toast("服务器订单有误");
                }else{
                    // The plugin gets token, merchant ID, order number and a fixed trailing field,
                    // joined with commas.
                    String heepayJsonString = order.heepayToken_id + "," + order.MCHID + ","
                            + order.orderNo+",30";
                    HeepayPlugin.pay(this, heepayJsonString);
                }
            }

        } else {
            ToastUtils.showToast(this, order.getMessage());
        }
    }

    /**
     * Handles only non-null data with result code 4128. respCode "01" shows success, opens the
     * recharge-OK screen with the last order's chargeMoney and addCoin, and reports orderId and
     * money. "00" and "-1" both open the fail screen with different toasts. Any other code does
     * nothing beyond super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (data == null) {
            return;
        }
        if (resultCode == 4128) {// 汇付宝客户端返回的结果

            String payResult = data.getExtras().getString("respCode");
            if ("01".equals(payResult)) {
                Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
				// 完成跳转
				UIUtils.startRechargeOKActivity(this, chargeMoney, addCoin);
				TalkingDataAppCpa.onPay(String.valueOf(UserManager.getUserID()),
						orderId, money, "rmb", String.valueOf("51"));
            }
            if ("00".equals(payResult)) {

                Toast.makeText(getApplicationContext(), "处理中...", Toast.LENGTH_SHORT).show();
				// 完成跳转
				UIUtils.startRechargeFailActivity(this);
            }
            if ("-1".equals(payResult)) {
                Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
                // 完成跳转
				UIUtils.startRechargeFailActivity(this);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only shows a toast for the outcome. On failure the server message appears first, followed by
     * a generic failure toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventWChatOrderVerify(WChatOrderVerify result) {
        if (result.isSuccess()) {
            LogUtils.d(TAG, "CLASS WXPayEntryActivity,FUNC onEventWChatOrderVerify(),SUCCESS!");
            ToastUtils.showToast(WXPayEntryActivity.this, "支付成功！");

        } else {//另外的问题
            ToastUtils.showToast(WXPayEntryActivity.this, result.getMessage());
            LogUtils.d(TAG, "CLASS WXPayEntryActivity,FUNC onEventWChatOrderVerify(),ERR,errcode:" + result.getErrorCodeID());
            ToastUtils.showToast(WXPayEntryActivity.this, "支付失败！");
        }
    }

    /**
     * Balance fields are applied only when the result succeeds, but the avatar and gender are set
     * from every event. Gender 0 picks the first drawable and any other value the second. The
     * shown balance drops the last two characters as in onCreate but has no bean suffix, while the
     * full string is stored as the user's coin.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBalance(UserBalance result) {
        if (result.isSuccess()) {
            LogUtils.d(TAG, "CLASS WXPayEntryActivity,FUNC onEventBalance(),SUCCESS!");
            if(result.money.length()>2){
                String coin = result.money.substring(0,result.money.length()-2);
                mBalanceTV.setText(coin);
            }
            /**
             *  用户余额
             */
            UserManager.getUser().coin = result.money;
            UserManager.getUser().nobleLevel = result.user_level;
            boolean isanchor = result.isanchor;
        }

        //用户图像信息
        if (!TextUtils.isEmpty(result.imgurl_mid)){
            sdv_personal_user_head.setImageURI(Uri.parse(result.imgurl_mid));
        }
        //用户性别信息
        iv_sex.setBackgroundResource(result.gender == 0 ? R.drawable.li_global_malezhifu
                : R.drawable.li_global_femalezhifu );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        onPayClick();
    }

    /**
     * Each registration here is paired with the unregister in onDetachedFromWindow, so the
     * subscribers are live only between attach and detach.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBusManager.getInstance().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusManager.getInstance().unregister(this);
    }
    /**
     * Coming back to the existing activity refreshes the balance, and mRoomRequest is recreated
     * first if it is null.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mRoomRequest == null) {
            mRoomRequest = new RoomRequest();
        }
        mRoomRequest.reqUserBalance(UserManager.getUserID(), "ide,grade,face,money");
    }

}
