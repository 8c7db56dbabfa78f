/*
 * Offers red-diamond packages and starts their payment. onCreateView builds one radio button per
 * AppConfig.P entry, a "::"-separated string whose field 0 is a goods id, field 1 an amount, and
 * fields 2 and 3 the label; it then binds the order detail and VIP views. The confirm button reads
 * the checked entry and, when the host is RedDiamondWithAristocraticPrivilegeActivity, calls
 * PayNavigator.startRedDiamondPay with the host's privilegeType. VIP info is requested on every
 * resume, and VipInfoCallback is registered in onCreateView and unregistered in onDestroy.
 */
package com.eldanex.pingguocommerce.ui.personal;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eldanex.modules.event.bus.EventManager;
import com.eldanex.modules.util.KeyboardUtils;
import com.eldanex.modules.util.LogUtils;
import com.eldanex.modules.widget.GEditText;
import com.eldanex.pingguocommerce.AppConfig;
import com.eldanex.pingguocommerce.R;
import com.eldanex.pingguocommerce.http.request.VipInfoRequester;
import com.eldanex.pingguocommerce.ui.home.HomeBaseFragment;
import com.eldanex.pingguocommerce.util.CurrentUser;
import com.eldanex.pingguocommerce.util.PayNavigator;

public class RechargeRedDiamondFragment extends HomeBaseFragment {
	private RadioGroup payOptionGroup;
	private GEditText amountEdit;
	Button confirmButton;
	View option1View, option2View, detailToggleView;
	private ImageView arrowIcon;
	private View detailPanel;
	private LinearLayout detailLayout;
	LinearLayout vipLayout, vipInfoLayout;
	TextView detailValueOne, detailValueTwo, detailValueThree, detailValueFour,
			detailValueFive, vipStatusView;

	String currentAmount;

	public static final RechargeRedDiamondFragment newInstance() {
		RechargeRedDiamondFragment f = new RechargeRedDiamondFragment();
		return f;
	}

	/**
	 * Flips detailLayout between GONE and VISIBLE, then shows or hides detailPanel and sets the
	 * arrow to match. onCreateView calls it once, so the panel starts in the opposite state to the
	 * layout file: a GONE detailLayout opens as VISIBLE.
	 */
	private void toggleDetailPanel() {
		int newVisibility = detailLayout.getVisibility() == View.GONE ? View.VISIBLE
				: View.GONE;
		detailLayout.setVisibility(newVisibility);

		if (detailLayout.getVisibility() == View.VISIBLE) {
			show(detailPanel);
			arrowIcon.setImageResource(R.drawable.expandable_arrow_up);
		} else {
			hide(detailPanel);
			arrowIcon.setImageResource(R.drawable.expandable_arrow_down);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(
				R.layout.recharge_pay_with_ari_red_diamond, null);

		payOptionGroup = (RadioGroup) root
				.findViewById(R.id.recharge_pay_option);
		for (int i = 0; i < AppConfig.P.size(); i++) {
			RadioButton button = (RadioButton) LayoutInflater
					.from(getActivity()).inflate(R.layout.pay_option_item, null);
			// Each button's id is its index in AppConfig.P, so getCheckedRadioButtonId maps
			// straight back to the entry. The first entry is checked, so one option is always
			// selected at the start.
			button.setId(i);
			if (i == 0)
				button.setChecked(true);
			payOptionGroup.addView(button);
			// Each label must contain "(" and ")", because both spans cover the range between
			// them. For the label "60(+6)" the range is characters 2 to 6, "(+6)", drawn at 0.8
			// size in gray.
			String buttonName = AppConfig.P.get(i).split("::")[2]
					+ AppConfig.P.get(i).split("::")[3];
			SpannableString ss = new SpannableString(buttonName.trim());
			ss.setSpan(new RelativeSizeSpan(0.8f),
					buttonName.indexOf("("), buttonName.indexOf(")") + 1,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			ss.setSpan(
					new ForegroundColorSpan(Color.rgb(0x9c, 0x9c, 0x9c)), buttonName.indexOf("("),
					buttonName.indexOf(")") + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			button.setText(ss);
		}

		confirmButton = (Button) root.findViewById(R.id.recharge_button);
		confirmButton.setOnClickListener(this);
		option1View = root.findViewById(R.id.pay_option_one);
		option1View.setOnClickListener(this);
		option2View = root.findViewById(R.id.pay_option_two);
		option2View.setOnClickListener(this);
		detailToggleView = root.findViewById(R.id.recharge_pay_detail);
		detailToggleView.setOnClickListener(this);

		amountEdit = (GEditText) root.findViewById(R.id.recharge_amount_edit);
		// The edit text starts with the account id and the cursor at its end, and currentAmount
		// starts as the same value. currentAmount is passed twice to startRedDiamondPay.
		String balance = CurrentUser.getAccountId();
		amountEdit.setText(balance);
		amountEdit.setSelection(balance.length());
		currentAmount = balance;
		amountEdit.addTextChangedListener(new PhoneTextWatcher(this, root));

		arrowIcon = (ImageView) root.findViewById(R.id.detail_toggle_arrow);
		detailPanel = root.findViewById(R.id.recharge_detail);
		detailLayout = (LinearLayout) root.findViewById(R.id.recharge_order_info);
		
		vipLayout = (LinearLayout) root.findViewById(R.id.recharge_vip_info_layout);
		vipInfoLayout = (LinearLayout) root.findViewById(R.id.recharge_vip_info);
		
		detailValueOne = (TextView) root.findViewById(R.id.order_info_two);
		detailValueTwo = (TextView) root.findViewById(R.id.order_info_one);
		detailValueThree = (TextView) root.findViewById(R.id.vip_lasttime);
		detailValueFour = (TextView) root.findViewById(R.id.vip_tread_total);
		detailValueFive = (TextView) root.findViewById(R.id.vip_tread);
		
		vipStatusView = (TextView) root.findViewById(R.id.vip_value);
		vipStatusView.setOnClickListener(this);
		toggleDetailPanel();

		// Registered here; onDestroy unregisters it and nulls the field, so it is not unregistered
		// twice.
		vipInfoCallback = new VipInfoCallback(this);
		EventManager.getInstance().getDispatcher().register(vipInfoCallback);
		
		return root;
	}
	
	@Override
	public void onDestroy() {
		if (vipInfoCallback != null) {
			EventManager.getInstance().getDispatcher().unregister(vipInfoCallback);
			vipInfoCallback = null;
		}
		super.onDestroy();
	}
	
	private VipInfoCallback vipInfoCallback;

	@Override
	public void onResume() {
		LogUtils.debug("RechargeRedDiamondFragment", "get vip info");
		// Created on the first resume and reused afterwards; the vip_value click relies on this
		// having run.
		if (vipInfoRequester == null)
			vipInfoRequester = new VipInfoRequester(this.toString());
		vipInfoRequester.requestVipInfo(CurrentUser.getAccountId());
		super.onResume();
	}
	
	private VipInfoRequester vipInfoRequester;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge_button:
			if (KeyboardUtils.isNetworkAvailable(getActivity())) {
				String index = "";
				String amount = "";
				// The loop body does not depend on i, so afterwards amount and index hold fields 1
				// and 0 of the checked entry.
				for (int i = 0; i < payOptionGroup.getChildCount(); i++) {
					int checkedRadioButtonId = payOptionGroup
							.getCheckedRadioButtonId();
					amount = AppConfig.P.get(checkedRadioButtonId).split("::")[1];
					index = AppConfig.P.get(checkedRadioButtonId).split("::")[0];
				}
				LogUtils.debug("RechargeRedDiamondFragment", "amount: " + amount + "; goodsid: " + index);
				Activity activity = getActivity();
				// Payment starts only in this host activity; in any other host the click only
				// logs. Before the launch, the host's intent gets FromWhichActivity set to its
				// class name, and amount must parse as an integer.
				if (activity instanceof RedDiamondWithAristocraticPrivilegeActivity) {
					RedDiamondWithAristocraticPrivilegeActivity parent = (RedDiamondWithAristocraticPrivilegeActivity) activity;
					activity.getIntent().putExtra("FromWhichActivity",
							activity.getClass().getName());
					PayNavigator.startRedDiamondPay(activity, "", index, Integer
							.parseInt(amount), parent.privilegeType,
							currentAmount, true, currentAmount);
				}
				return;
			} else {
				showNetworkError();
				return;
			}
		case R.id.recharge_pay_detail:
			toggleDetailPanel();
			return;
		case R.id.pay_option_one:
			PayNavigator.openRechargePage(getActivity(), "1");
			return;
		case R.id.pay_option_two:
			PayNavigator.openRechargePage(getActivity(), "2");
			return;
		case R.id.vip_value:
			// Expands the VIP info, hides the trigger view and requests the info again.
			vipInfoLayout.setVisibility(View.VISIBLE);
			vipStatusView.setVisibility(View.GONE);
			vipInfoRequester.requestVipInfo(CurrentUser.getAccountId());
			return;
		}

	}
}
