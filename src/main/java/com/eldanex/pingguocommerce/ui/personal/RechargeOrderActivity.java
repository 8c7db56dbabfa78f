/*
 * Lets the user pick a recharge amount, either from preset grade buttons or from a custom input,
 * and then hands it to one of several payment flows. onCreate reads the pay_type, phone_type,
 * coin, roomid and broadid extras, sets the title and tips, creates the PaymentManager and calls
 * initPayGradeView, which loads a grade list from AppConfig and selects a grade. selectPayGrade
 * and clearAmountInput keep selectedAmount and payAmount in step with the buttons. The recharge
 * button checks network, amount and agent before startRecharge routes by phoneType and payType.
 * onActivityResult turns a returned result into a success page, a balance refresh or a return to
 * the recharge screen.
 */
package com.eldanex.pingguocommerce.ui.personal;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b.a.b.d_2;
import com.b.a.b.e_2;
import com.eldanex.guagua.widget.EditDaiLiNumFL;
import com.eldanex.guagua.widget.RechargeIdentityView;
import com.eldanex.guagua.widget.RemoteImageView;
import com.eldanex.guagua.widget.SoftInputRl;
import com.eldanex.modules.util.KeyboardUtils;
import com.eldanex.modules.util.LogUtils;
import com.eldanex.modules.widget.GEditText;
import com.eldanex.pingguocommerce.AppConfig;
import com.eldanex.pingguocommerce.R;
import com.eldanex.pingguocommerce.http.request.VipInfoRequester;
import com.eldanex.pingguocommerce.util.CurrentUser;
import com.eldanex.pingguocommerce.util.PayNavigator;

import java.util.ArrayList;

public class RechargeOrderActivity extends PersonBaseActivity implements View.OnClickListener{
    private TextView titleView;
    private TextView tipViewOne;
    private TextView tipViewTwo;
    private TextView tipViewThree;

    private ViewGroup payTypeLayout;	

    /**
     * Request code for a web recharge; onActivityResult treats a result with this code as
     * successful only when the WebRechargeActivity success extra is true.
     */
    public static int webRechargeRequestCode = 200;

    /**
     * Taken from the roomid extra. When it is non-empty, selectPayGrade uses a multiplier of 2000
     * instead of 1500, onCreate issues requestAgent, and onClick refuses to recharge until agentId
     * is non-empty.
     */
    String roomId;
    String agentId;

    private String broadId;

    private TextView accountView;
    TextView userIdView;
    RechargeIdentityView identityView;
    RemoteImageView avatarImage;
    private TextView mobileView;

    private LinearLayout payGradeLayout;
    /**
     * Starts at 9, the number of grade view ids. initPayGradeView replaces it with the loaded list
     * size when that list has entries, and every loop over payGradeViews is bounded by it.
     */
    private int payGradeCount = 9;
    /**
     * The index order here matches the indices onClick passes to selectPayGrade, so slot i shows
     * payGrades[i].
     */
    private int payGradeViewIds[] = { 
            R.id.grade_one
            , R.id.grade_two
            , R.id.grade_three
            , R.id.grade_four
            , R.id.grade_five
            , R.id.grade_six
            , R.id.grade_seven
            , R.id.grade_eight
            , R.id.grade_nine
    };
    /**
     * Sized from payGradeCount while the instance is built, before initPayGradeView changes the
     * count, so it always has 9 slots.
     */
    private TextView[] payGradeViews = new TextView[payGradeCount];
    private Integer[] payGrades ;

    private String payType;
	private String phoneType;	//电信 联通 移动
	
    View amountPanel;			//输入充值金额的控件
    GEditText amountInput;
    TextView amountDisplay;
    /**
     * The amount sent to the payment flows. onClick requires it to be positive, and startRecharge
     * caps it per pay type.
     */
    long selectedAmount;


    long lastTapTime;

    long rechargeLimit = 0;
    /**
     * selectedAmount times the multiplier chosen in selectPayGrade; it is shown in amountDisplay
     * and passed to showPaySuccess after a successful payment.
     */
    long payAmount = 0; //支付金额
    /**
     * Read from the int extra coin. When it is positive, the first grade is not selected at once
     * but through PayGradeLayoutTask, posted 300 ms later.
     */
    long coinBalance = 0;

    private Handler mainHandler = new Handler();

    private PayResultReceiver payResultReceiver;
    com.eldanex.pingguocommerce.http.request.PaymentManager rechargeRequester;

    EditDaiLiNumFL agentNumberLayout;   //显示代理框

    /**
     * Marks one grade as chosen and derives payAmount from it: with amount 50 and no roomId it is
     * 50 × 1500 = 75000, and inside a room it is 50 × 2000 = 100000. The typed input is cleared
     * first and selectedAmount is assigned near the end, so the grade value is what stays
     * selected. The custom input is then swapped back for the display panel.
     */
    private void selectPayGrade(int gradeIndex, long amount) {
        resetPayGradeViews();
        amountInput.setText("");
        payGradeViews[gradeIndex].setBackgroundResource(R.drawable.personal_recharge_on);
        payGradeViews[gradeIndex].setTextColor(0xff1dc271);
        long magnification = TextUtils.isEmpty(roomId) ? 1500 : 2000;
        payAmount = amount * magnification;
        amountDisplay.setText(payAmount+"");

        KeyboardUtils.hideSoftInput(amountInput, this);

        //隐藏代理显示框
        agentNumberLayout.hide();
        selectedAmount = amount;
        amountPanel.setVisibility(View.VISIBLE);
        amountInput.setVisibility(View.GONE);
    }

    /**
     * Parses each string into the matching slot of ParseArrays, which the caller has already sized
     * to the list. A non-numeric entry throws NumberFormatException.
     */
    private static void parseStringsToIntegers(final ArrayList<String> list,
            final Integer[] ParseArrays) {
        int i = 0;
        for (i = 0; i < ParseArrays.length; i++) {
            ParseArrays[i] = Integer.parseInt(list.get(i));
            LogUtils.debug("RechargeOrderActivity", "parseArrayToInteger:: "+ list.get(i));
        }
    }

    /**
     * 根据支付类型显示不同形式的支付档次
     */
    private void initPayGradeView() {
        LogUtils.debug("RechargeOrderActivity","begin to initPayGradsView");
        // Phone-card payment (pay type "3" with a phone type) hides the grade layout and picks
        // list I, J or K by carrier. Otherwise pay type "46" uses M, "1" uses L and any other type
        // uses N.
        if ( phoneType!= null && "3".equals(payType)){
            payGradeLayout.setVisibility(View.GONE);
            if ("china_telecom".equals(phoneType)) {
                payGrades = new Integer[AppConfig.I.size()];
                parseStringsToIntegers(AppConfig.I, payGrades);
            }else if ("china_union".equals(phoneType)) {
                payGrades = new Integer[AppConfig.J.size()];
                parseStringsToIntegers(AppConfig.J, payGrades);
            } else{
                payGrades = new Integer[AppConfig.K.size()];
                parseStringsToIntegers(AppConfig.K, payGrades);
            }
        } else if ( "46".equals(payType)){
            payGrades = new Integer[AppConfig.M.size()];
            parseStringsToIntegers(AppConfig.M, payGrades);
        }else if ( "1".equals(payType)){
            payGrades = new Integer[AppConfig.L.size()];
            parseStringsToIntegers(AppConfig.L, payGrades);
        }else{
            payGrades = new Integer[AppConfig.N.size()];
            parseStringsToIntegers(AppConfig.N, payGrades);
        }

        if (payGrades.length > 0) {
            payGradeCount = payGrades.length;
        }

        // Binds only the first payGradeCount slots, taking their labels from payGrades; these are
        // the same views that resetPayGradeViews later recolors.
        for (int i = 0; i < payGradeCount; i++) {
            payGradeViews[i] = (TextView) findViewById(payGradeViewIds[i]);
            payGradeViews[i].setOnClickListener(this);
            payGradeViews[i].setText(payGrades[i] + "");
            LogUtils.debug("RechargeOrderActivity", payGrades[i]+"");
        }

        // Visibility depends on the count. With up to 3 grades, only the used slots are made
        // visible. With 4 to 6, unused slots among the first six become INVISIBLE, so they keep
        // their space, and slots 6 to 8 become GONE. With more than 6, every unused slot becomes
        // INVISIBLE. For example, with 5 grades slot 5 is invisible and slots 6 to 8 are gone.
        if (payGradeCount <=3 ) {
            for (int i = 0; i < payGradeCount; i++) {
                payGradeViews[i].setVisibility(View.VISIBLE);
            } 
        } else if(payGradeCount >3 && payGradeCount <=6 ){
            for (int i = 0; i < payGradeViewIds.length ; i++) {
                if(i< payGradeCount){
                    payGradeViews[i].setVisibility(View.VISIBLE);
                } else if (i<6) { //第i个 0,1,2,3,4,5
                    findViewById(payGradeViewIds[i]).setVisibility(View.INVISIBLE);
                }else {
                    findViewById(payGradeViewIds[i]).setVisibility(View.GONE);
                }
            }
        }else {
            for (int i = 0; i < payGradeViewIds.length ; i++) {
                if(i< payGradeCount){
                    payGradeViews[i].setVisibility(View.VISIBLE);
                } else {
                    findViewById(payGradeViewIds[i]).setVisibility(View.INVISIBLE);
                } 
            }
        }
        resetPayGradeViews();

        // With a coin balance, the first selection is deferred by 300 ms through
        // PayGradeLayoutTask. Otherwise the first grade is selected at once, which also sets
        // payAmount.
        if (coinBalance > 0) {
            mainHandler.postDelayed(new PayGradeLayoutTask(this), 300);
        } else {
            selectPayGrade(0, payGrades[0]);
        }
    }

    /**
     * Resets all grade buttons to the unselected background and text color.
     */
    private void resetPayGradeViews() {
        // Only the first payGradeCount buttons are recolored; slots beyond them never get a
        // listener or label.
        for (int i = 0; i < payGradeCount; i++) {
            payGradeViews[i].setBackgroundResource(R.drawable.personal_recharge_off);
            payGradeViews[i].setTextColor(getResources().getColor(R.color.recharge_text_gray));
        }
    }


    /**
     * 清空金额输入框
     */
    final void clearAmountInput() {
        // Resets the grade buttons and zeroes both amounts, so onClick rejects a recharge until
        // selectedAmount is set again.
        resetPayGradeViews();
        amountDisplay.setText("");
        selectedAmount = 0;
        payAmount = 0;
    }


    /**
     * 根据不同的支付方式进行支付
     */
    final void startRecharge() {
        // A non-null phone type takes precedence over payType. The incoming intent is reused, so
        // its original extras travel on to PhoneCardRechargeActivity together with the roomid,
        // broadid, agent_id and mobile_card_payvalue extras. The result comes back under
        // phoneCardRequestCode. A pay type that matches none of the branches below does nothing.
        if(phoneType != null){
            Intent intent = getIntent();
            intent.setClass(this, PhoneCardRechargeActivity.class);
            intent.putExtra("roomid", roomId);
            intent.putExtra("broadid", broadId);
            intent.putExtra("agent_id", agentId);
            intent.putExtra("mobile_card_payvalue", selectedAmount);
            startActivityForResult(intent, phoneCardRequestCode);
        }else if("1".equals(payType)) {
            // 判断网络
            if (!KeyboardUtils.isNetworkAvailable(this)) {
                showToastRes(R.string.network_error);
                return;
            } else {
                // The account id is passed as the order id argument. The progress dialog is shown
                // after the order request is issued.
                String orderId = CurrentUser.getAccountId();
                String amount = String.valueOf(selectedAmount);
                rechargeRequester.createOrder(amount, orderId, payType, "1", "", roomId,broadId, agentId);
                showProgressDialog(false);
            }

        } else if("2".equals(payType)){
            // Pay types "2" and "46" stop above 30000 with a toast, and "47" stops above 50000.
            if(selectedAmount > 30000){ //最大金额3w
                showToast("");
            }else{
                // Net-bank payment has no network check here and shows no progress dialog, unlike
                // the order-creating branches.
                PayNavigator.startNetBankPay(this, String.valueOf(selectedAmount), roomId, broadId,"", "", CurrentUser.getAccountId(), agentId);
            }

        } else if("46".equals(payType)) {
            if(selectedAmount > 30000){ //最大金额3w  
                showToast("");
            }else{
                if (!KeyboardUtils.isNetworkAvailable(this)) {
                    showToastRes(R.string.network_error);
                    return;
                }else{
                    String orderId = CurrentUser.getAccountId();
                    String amount = String.valueOf(selectedAmount);
                    rechargeRequester.createYeepayOrder(amount, orderId, payType, "1", "", roomId,broadId, agentId);
                    showProgressDialog(false);
                }
            }

        } else if("47".equals(payType)) {
            if(selectedAmount > 50000){ //最大金额限制 
                showToast("");
            }else{
                if (!KeyboardUtils.isNetworkAvailable(this)) {
                    showToastRes(R.string.network_error);
                    return;
                }else{
                    String orderId = CurrentUser.getAccountId();
                    String amount = String.valueOf(selectedAmount);
                    // createPayOrder takes its arguments in a different order from createOrder and
                    // createYeepayOrder: the order id comes first and the amount last.
                    rechargeRequester.createPayOrder(orderId, agentId, payType, amount);
                    showProgressDialog(false);
                }
            }

        }	

    }

    @Override
    public void onClick(View v) {
        // The recharge button needs network, a positive selectedAmount and, inside a room, an
        // agentId from requestAgent. Zero and negative amounts get separate toasts.
        if (v.getId() == R.id.recharge_button) {
            if (KeyboardUtils.isNetworkAvailable(this)) {	//判断网络
                if (selectedAmount > 0) {
                    if(!TextUtils.isEmpty(roomId) && TextUtils.isEmpty(agentId)){
                        showToast("正在获取代理，请稍后...");
                        return;
                    }
                    startRecharge();
                } else if (selectedAmount == 0){
                    showToast("输入金额不能为0");
                } else {
                    showToast("");
                }
            } else {
                showToastRes(R.string.network_error);
            } 

        } else {

            // 点击产品指定的充值金额
            switch (v.getId()) {

            // Each grade id maps to a fixed index from 0 to 8 into payGrades. Only slots bound in
            // initPayGradeView have this listener, so only those slots reach here.
            case R.id.grade_one: {
            	selectPayGrade(0, payGrades[0]);
            	break;
            }
            case R.id.grade_two: {
                selectPayGrade(1, payGrades[1]);
            	break;
            }
            case R.id.grade_three: {				
                selectPayGrade(2, payGrades[2]);
                break;
            }
            case R.id.grade_four: {
                selectPayGrade(3, payGrades[3]);
                break;
            }
            case R.id.grade_five: {
                selectPayGrade( 4, payGrades[4]);
                break;
            }
            case R.id.grade_six: {
                selectPayGrade(5, payGrades[5]);
                break;
            }
            case R.id.grade_seven: {

                selectPayGrade(6, payGrades[6]);
                break;
            }
            case R.id.grade_eight: {
                selectPayGrade(7, payGrades[7]);
                break;
            }
            case R.id.grade_nine: {
                selectPayGrade(8, payGrades[8]);
                break;
            }
            case R.id.other_amount_panel: {
                // Switching to custom input clears the chosen grade and both amounts, hides the
                // display panel, shows the input, focuses it and opens the keyboard.
                clearAmountInput();

                amountPanel.setVisibility(View.GONE);
                amountInput.setVisibility(View.VISIBLE);
                amountInput.requestFocus();
                KeyboardUtils.showSoftInput(this);

                break;
            }  
            
            } 
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// A phone-card result with resultOk, or a web recharge carrying the success extra, returns
    	// to the recharge screen. This runs independently of the pay_result handling below, so
    	// both can act on one result.
    	if (data != null) {
    		if(requestCode == phoneCardRequestCode && resultCode== PhoneCardRechargeActivity.resultOk){
    			PayNavigator.returnToRecharge(this);
    		}else if( webRechargeRequestCode == requestCode &&  data!=null &&  data.getBooleanExtra(WebRechargeActivity.successExtraKey,false)){
    			PayNavigator.returnToRecharge(this);
    		}
    	}
        if (data == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        if (null != bundle) {
            // The pay_result extra is matched case-insensitively. "success" shows the success page
            // with payAmount and refreshes the balance; "fail" returns to the recharge screen;
            // "cancel" refreshes the balance and returns. Any other value is ignored.
            String payResult = bundle.getString("pay_result");
            if (payResult != null) {
                if (payResult.equalsIgnoreCase("success")) {
                    PayNavigator.showPaySuccess(this, CurrentUser.getAccountId(), payAmount,true);
                    rechargeRequester.requestBalance();
                } else if (payResult.equalsIgnoreCase("fail")) {
                    PayNavigator.returnToRecharge(this);
                } else if (payResult.equalsIgnoreCase("cancel")) {
                    rechargeRequester.requestBalance();
                    PayNavigator.returnToRecharge(this);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onCreate registered.
        unregisterCallback(payResultReceiver);
    }

    public void clearFocus(View view) {
        // The view's parent must be a ViewGroup. The parent is made focusable in touch mode so
        // that it can take focus away from the view.
        if (view != null) {
            ViewGroup group = (ViewGroup) view.getParent();
            group.setFocusable(true);
            group.setFocusableInTouchMode(true);
            group.requestFocus();
        }
    }

    /**
     * 点击其他地方实现隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each press outside the input's visible rectangle, the keyboard is hidden and the
        // input loses focus. The event is still passed on, so the tapped view handles it normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {    //按下方式
            float x = ev.getX();
            float y = ev.getY();
            //判断是否点击其他地方 隐藏键盘

            Rect frame = new Rect();
            amountInput.getGlobalVisibleRect(frame);

            if (!frame.contains((int) x, (int) y)) {
                KeyboardUtils.hideSoftInput(amountInput,this);
                amountInput.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onPause() {
        // Hides the keyboard whenever the activity pauses, including when startActivityForResult
        // opens a payment screen.
        KeyboardUtils.hideSoftInput(amountInput,this);
        super.onPause();
    }

    /**
     * Request code for PhoneCardRechargeActivity. Like every field initializer, it is set when the
     * instance is built, so it is already 100 when startRecharge and onActivityResult use it.
     */
    private int phoneCardRequestCode = 100;

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.recharge_order);


        // The agent layout is set as the root layout's listener.
        SoftInputRl srl = (SoftInputRl)findViewById(R.id.recharge_root_layout);
        agentNumberLayout = (EditDaiLiNumFL) findViewById(R.id.agent_dialog);
        srl.setListener(agentNumberLayout);

        payTypeLayout = (ViewGroup) findViewById(R.id.agent_order_layout);
        titleView = (TextView) findViewById(R.id.agent_title);
        amountDisplay=(TextView) findViewById(R.id.other_money_display);
        amountPanel = findViewById(R.id.other_amount_panel);
        accountView = (TextView)findViewById(R.id.account);
        accountView.setText(CurrentUser.getAccountName());

        amountPanel.setOnClickListener(this);
        amountInput = (GEditText) findViewById(R.id.other_money_input);
        AmountTextWatcher amountTextWatcher =  new AmountTextWatcher(this);
        amountInput.addTextChangedListener(amountTextWatcher);
        userIdView = (TextView)findViewById(R.id.user_id);
        identityView = (RechargeIdentityView)findViewById(R.id.identity_view);
        avatarImage = (RemoteImageView)findViewById(R.id.avartar_image);
        mobileView = (TextView)findViewById(R.id.phone_number);
        mobileView.setText(""+CurrentUser.getAccountId());   

        tipViewOne = (TextView) findViewById(R.id.recharge_tip_one);
        tipViewTwo =  (TextView) findViewById(R.id.recharge_tip_two);
        tipViewThree =  (TextView) findViewById(R.id.recharge_tip_three);
        RechargeAmountFocusListener rechargeAmountFocusListener = new RechargeAmountFocusListener(this);
        amountInput.setGOnFocusChangeListener(rechargeAmountFocusListener);
        findViewById(R.id.recharge_button).setOnClickListener(this);
        payGradeLayout = (LinearLayout) findViewById(R.id.grades_layout);
        // Extras are read after all views are bound and before initPayGradeView, because the grade
        // list, the multiplier and the initial selection depend on them.
        Intent intent = getIntent();
        payType = intent.getStringExtra("pay_type");
        phoneType = intent.getStringExtra("phone_type");
        coinBalance = intent.getIntExtra("coin", 0);
        roomId = intent.getStringExtra("roomid");
        broadId = intent.getStringExtra("broadid");

        // Titles and tips follow the same pay-type order as initPayGradeView. For the default type
        // outside a room, the pay-type layout is shown with only the first tip.
        if(phoneType != null  && "3".equals(payType)){
            setTitle(R.string.guagua_phone);
            payTypeLayout.setVisibility(View.VISIBLE);
        }else if("46".equals(payType)) {
            setTitle(R.string.recharge_yeepay);
            payTypeLayout.setVisibility(View.VISIBLE);
            tipViewOne.setText("");
            tipViewTwo.setVisibility(View.GONE);		
            tipViewThree.setVisibility(View.GONE);
        }else if("2".equals(payType)){
            setTitle(R.string.guagua_netword_pay);
            payTypeLayout.setVisibility(View.GONE);
        }else if("1".equals(payType)){
            setTitle(R.string.guagua_kuaiqian_pay);
            payTypeLayout.setVisibility(View.GONE);
        }else{
            setTitle(R.string.recharge_title);
            if(TextUtils.isEmpty(roomId)){
                payTypeLayout.setVisibility(View.VISIBLE);
                tipViewOne.setText("");
                tipViewTwo.setVisibility(View.GONE);		
                tipViewThree.setVisibility(View.GONE);
            }else{
                payTypeLayout.setVisibility(View.GONE);
            }
        }

        titleView.setText(TextUtils.isEmpty(roomId) ? "":"");

        com.b.a.b.f.a().a("drawable://"+R.drawable.default_avatar, avatarImage, displayOptions);

        payResultReceiver = new PayResultReceiver(this);
        // Registered here and unregistered in onDestroy.
        registerCallback(payResultReceiver);

        // Created before the balance and agent requests below, and later used by startRecharge and
        // onActivityResult.
        rechargeRequester = new com.eldanex.pingguocommerce.http.request.PaymentManager(toString());
        initPayGradeView();

        new VipInfoRequester(toString()).requestUserInfo();

        // A non-empty liveId is shown directly; otherwise only the balance is requested.
        if (CurrentUser.getUserInfo().liveId != null&&!CurrentUser.getUserInfo().liveId.equals("")) {
            userIdView.setText(getUserIdText());
        } else {
            rechargeRequester.requestBalance();
        }

        // 获取代理网络请求
        if (!TextUtils.isEmpty(roomId)) {
            rechargeRequester.requestAgent(roomId);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    static String getUserIdText() {
        // onCreate calls this only after checking that liveId is non-null and non-empty.
        return "" + CurrentUser.getUserInfo().liveId + "";
    }

    /**
     * Built once per instance through e_2, with default_avatar passed to the three resource
     * setters; onCreate uses it for the avatar.
     */
    d_2 displayOptions = new e_2()
    .a(R.drawable.default_avatar)
    .b(R.drawable.default_avatar)
    .c(R.drawable.default_avatar)
    .a(true)
    .a()
    .a(new com.b.a.b.c.c(200))
    .b();	

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that no child view consumes shows the current selectedAmount in a toast.
        showToast("当前充值金额是:"+selectedAmount);
        return super.onTouchEvent(event);
    }

}
