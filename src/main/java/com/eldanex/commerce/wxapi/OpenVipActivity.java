/*
 * Lets the user buy a VIP membership through the Heepay payment plugin. Tapping the recharge
 * button sends an order request with fixed amount fields. The server's reply arrives on the event
 * bus in onEventVipOrder, which checks the returned amount against money and passes the token,
 * merchant id and order number to HeepayPlugin.pay. The plugin's outcome comes back through
 * onActivityResult, which picks a toast and a success or failure screen from respCode. orderId and
 * chargeMoney are written when the order is accepted and read when the payment result arrives, so
 * the order reply has to come first.
 */
package com.eldanex.commerce.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.eldanex.commerce.R;
import com.eldanex.commerce.bean.RechargeOrderBean;
import com.eldanex.commerce.http.BillingRequest;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.lib.widget.ui.GButton;
import com.eldanex.commerce.lib.widget.utils.ToastUtils;
import com.eldanex.commerce.logic.UserManager;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.http.RoomRequest;
import com.eldanex.commerce.ui.LiveBaseFragmentActivity;
import com.eldanex.commerce.ui.personal.RechargeVipFailActivity;
import com.eldanex.commerce.ui.personal.RechargeVipOkActivity;
import com.heepay.plugin.api.HeepayPlugin;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 开通VIP 页面
 */
public class OpenVipActivity extends LiveBaseFragmentActivity implements
		View.OnClickListener{

	private BillingRequest request;
	private RoomRequest mRoomRequest;
	/**
	 * Order number kept from the accepted order so the payment report in onActivityResult can name
	 * it.
	 */
	private String orderId = "";
	/**
	 * Expected price. The server's rmbAmount must equal it before payment starts, and it matches
	 * the "200" sent in the request.
	 */
	private int money = 200;
	private long chargeMoney = 0;
	private long addCoin = 0;
	
	// UI
	// 开通VIP
	private GButton btn_recharge_red;
	private TextView vip_agentId;
	private int roomId;
	
	private String agentId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_openvip);
		setTitle(R.string.open_vip_title);
		setLeftBtnDrawable(R.drawable.li_icon_arrow_left);
		EventBusManager.getInstance().register(this);
		initView();
		// Defaults to 0 when the launching intent carries no roomId extra.
		roomId = getIntent().getIntExtra("roomId", 0);
		request = new BillingRequest();
		mRoomRequest = new RoomRequest();
		mRoomRequest.reqRoomUserInfo(LiveSDKManager.getInstance().getUid(), "");
	}
	
	private void initView(){
		vip_agentId = (TextView)findViewById(R.id.vip_agentId);
		vip_agentId.setOnClickListener(this);
		
		btn_recharge_red = (GButton) findViewById(R.id.btn_recharge_red);
		btn_recharge_red.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Tapping the agent-id label only disables further taps and shows loading text.
		if (v.getId() == R.id.vip_agentId) {
			vip_agentId.setClickable(false);
			vip_agentId.setText(R.string.open_vip_loading_tips);
		} else if (v.getId() == R.id.btn_recharge_red) {
			String guaguaId = String.valueOf(UserManager.getUser().guagua_id);
			String ordertype = "10";
			String payType = "54";
			String rmbAmount = "200";
			String agentId = this.agentId;
			String goods_id = "3517";
			if (Utils.isNetworkAvailable(this)) {
				// A guagua_id of -1 is treated as having no usable user, so no order is sent.
				if(guaguaId.equals("-1")){
					ToastUtils.showToast(this,
							R.string.tips_order_get_fail,true);
				}else{
					// The loading animation is dismissed in onEventVipOrder when the order reply
					// arrives.
					showAnimLoading();
					request.reqWXVipOrder(guaguaId, ordertype, payType, rmbAmount, agentId, goods_id, roomId);
				}
			} else {
				ToastUtils.showToast(this,
						R.string.network_unreachable,true);
			}
		}
	}
	
	/**
	 * VIP 下单回掉
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventVipOrder(RechargeOrderBean vipOrder) {
		// Dismissed first so that every branch below clears the loading state.
		dismissAnimLoading();
		if (vipOrder.isSuccess()) {
			// Any heepayResult other than "0" is shown to the user as an error, and no payment
			// starts.
			if (!vipOrder.heepayResult.equals("0")) {
				toast(vipOrder.heepayErrorMessage);
			} else {
				chargeMoney = Long.valueOf(vipOrder.rmbAmount);
				addCoin = Long.valueOf(vipOrder.moneyAmount);
				// For example, a returned rmbAmount of "100" gives 100 != 200, so the
				// incorrect-amount toast appears and the plugin is not called.
				if (money != Integer.valueOf(vipOrder.rmbAmount)) {
					toast(getString(R.string.tips_service_incorrect_amount));
				} else {
					if (!TextUtils.isEmpty(vipOrder.heepayToken_id)
							&& !TextUtils.isEmpty(vipOrder.MCHID)
							&& !TextUtils.isEmpty(vipOrder.orderNo)) {
						// For example, token "t", merchant "m" and order "o" give "t,m,o,30".
						String params =vipOrder.heepayToken_id + "," + vipOrder.MCHID+ "," + vipOrder.orderNo + ",30";
						orderId = vipOrder.orderNo;
						HeepayPlugin.pay(this, params);
					} else {
						toast(getString(R.string.tips_service_incorrect_order));
					}
				}
			}
		} else {
			ToastUtils.showToast(this,
					vipOrder.getMessage());
		}
	}
	
	/**
	 * 待支付界面跳转回来之后处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resCode, Intent data) {
		// A result without a data intent is ignored entirely, including the super call.
		if (data != null) {
			// Only this result code is inspected. Other codes just fall through to super.
			if (resCode == 0x1020) {
				String str = data.getExtras().getString("respCode");
				// On "01" the success screen opens and the purchase is reported with chargeMoney
				// cast to int.
				if ("01".equals(str)) {
					Toast.makeText(getApplicationContext(), getString(R.string.tips_pay_success),
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(this,
							RechargeVipOkActivity.class);
					startActivity(intent);
					TalkingDataAppCpa.onPay(String.valueOf(UserManager.getUserID()),orderId, (int)chargeMoney,"rmb", String.valueOf("51"));
				}
				// On "00" the toast says the payment is still in process, but the failure screen
				// is opened.
				if ("00".equals(str)) {
					Toast.makeText(getApplicationContext(), getString(R.string.tips_pay_in_process),
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(this,
							RechargeVipFailActivity.class);
					startActivity(intent);
				}
				if ("-1".equals(str)) {
					Toast.makeText(getApplicationContext(), getString(R.string.tips_pay_fail),
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(this,
							RechargeVipFailActivity.class);
					startActivity(intent);
				}
			}
			super.onActivityResult(requestCode, resCode, data);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate so the bus stops delivering order replies here.
		EventBusManager.getInstance().unregister(this);
	}

}
