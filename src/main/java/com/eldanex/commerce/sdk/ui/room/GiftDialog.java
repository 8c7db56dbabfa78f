/*
 * Shows a bottom-anchored gift panel in a live room, where the user picks a gift from paged grids
 * grouped by category tabs, a count from a preset drop-down and a recipient, then sends it through
 * the room command handler as a package gift or a bought gift. Building the dialog inflates the
 * view, registers on the event bus, asks for the balance, and either requests the gift list or
 * replays the cached gift map. The GiftManager callback then cuts each group into GiftPage entries
 * of up to eight gifts, and these back both the ViewPager and the tab bar. Balance replies arrive
 * in onMyMoneyFinish, which retries with a growing delay on failure. The static selectUser and
 * selectedGift and the static GiftPage.giftPageList are shared state, and onDestroy must run at
 * the end to clear selectUser and unregister from the event bus.
 */
package com.eldanex.commerce.sdk.ui.room;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.statistics.UmengAgent;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.PreferencesUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.lib.widget.ui.GButton;
import com.eldanex.commerce.lib.widget.ui.GImageButton;
import com.eldanex.commerce.lib.widget.ui.GTabBar;
import com.eldanex.commerce.lib.widget.utils.ToastUtils;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.adapter.ChooseCountAdapter;
import com.eldanex.commerce.sdk.adapter.ViewPageAdapter;
import com.eldanex.commerce.sdk.bean.Gift;
import com.eldanex.commerce.sdk.bean.UserBalance;
import com.eldanex.commerce.sdk.cmdHandler.LiveRoomManager;
import com.eldanex.commerce.sdk.cmdHandler.bean.Anchor;
import com.eldanex.commerce.sdk.cmdHandler.bean.RoomUser;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_MIC_STATE_INFO;
import com.eldanex.commerce.sdk.cmdHandler.utils.UserGradeUtils;
import com.eldanex.commerce.sdk.http.RoomRequest;
import com.eldanex.commerce.sdk.logic.GiftManager;
import com.eldanex.commerce.sdk.utils.RoomUtils;
import com.eldanex.commerce.ui.personal.RechargeFailActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Full-screen dialog whose panel sits at the bottom; it handles its own button clicks and logs
 * when shown.
 */
public class GiftDialog extends Dialog implements View.OnClickListener, DialogInterface.OnShowListener {

    public static final String TAG = "GiftDialog";
    private static final String APPLE_ID = "3526";
    /**
     * Gift id that onItemSelect compares against to swap in the animated send button when the
     * banner mission checks pass.
     */
    private static final String APPLEID = "3821";

    /**
     * Grid of preset counts inside selSendCountLayout, filled from getFixedGiftList.
     */
    private GridView chooseCountGridView;

    /**
     * The constructor casts its Activity argument to this type, so only a RoomActivity can host
     * the dialog; roomId and initPackageGiftTip are read from it.
     */
    private RoomActivity context;
    /**
     * Holds the count as text; sendGift parses it with Integer.parseInt and multiplies it by the
     * gift price.
     */
    EditText txtSendCount;
    private TextView txtGiftName;
    private SimpleDraweeView giftImg;
    private TextView txtSelectGift;
    private LinearLayout giftLayout;
    private LinearLayout selSendCountLayout;
    private LinearLayout faceIndexView;
    private GTabBar giftTagBar;
    private GButton btnSendGift;
    private GImageButton btnSendGiftAnim;
    /**
     * Recipient picker; its selected user gates the send button in the text watcher, while
     * sendGift sends to the static selectUser instead.
     */
    ChooseUserView chooseUserView;
    private ViewPager giftVp;
    /**
     * One GiftPageLinearLayout per entry of GiftPage.giftPageList, in the same order; null until
     * the gift list has been turned into pages.
     */
    ArrayList<View> viewPagerViews;
    /**
     * Stays visible until initGiftViewPager hides it; while it is visible, touches on the count
     * field do nothing.
     */
    private TextView initText;
    /**
     * Its text is parsed by sendGift as the user's money, so it must hold only the balance number.
     */
    public TextView balance;
    private ProgressBar guaguabi_waiting;
    ChooseCountAdapter chooseCountAdapter;

    /**
     * Static, so every instance shares it; the constructor resets it to null.
     */
    static public Gift selectedGift;
    public TextView btnChooseUser;
    private Date date;
    private long stayRoomStartTime;

    /**
     * chooseDrawables, chooseNames and chooseCounts are parallel by index, and getFixedGiftList
     * walks chooseDrawables.length, so the other two need at least that many entries; the last
     * entry, count "1", is the default selection.
     */
    private int[] chooseDrawables = {R.drawable.fixedgift_wholelife_selector,
            R.drawable.fixedgift_forever_selector,
            R.drawable.fixedgift_iloveyou_selector, R.drawable.fixedgift_heart_selector,
            R.drawable.fixedgift_love_selector, R.drawable.fixedgift_double_selector,
            R.drawable.fixedgift_good_selector, R.drawable.fixedgift_three_selector,
            R.drawable.fixedgift_people_selector, R.drawable.fixedgift_together_selector,
            R.drawable.fixedgift_cheers_selector, R.drawable.fixedgift_one_selector};
    private String[] chooseNames = {"一生一世", "天长地久", "I LOVE YOU", "要抱抱", "牵手走走", "告别单身", "万事顺利",
            "垂涎三尺", "爱上你", "一起玩", "干杯", "hi,美女"};
    private String[] chooseCounts = {"1314", "999", "521", "188", "99", "88", "66", "33", "20", "12",
            "9", "1"};

    /**
     * First delay of the balance retry and the step it grows by: failures wait 3000, 6000, 9000 ms
     * and so on.
     */
    public static final int SENDREQUEST_BASETIME = 3000;
    /**
     * Bound to the looper of the thread that builds the dialog; all delayed UI work in this class
     * is posted here.
     */
    private Handler handler = new Handler();
    /**
     * Loaded once, on the first call to initDialogAnimation.
     */
    private Animation bg_slide_up_in;

    /**
     * Last tab index passed to onCheckedChanged; viewPagerPageChanged calls setCheck only when the
     * page's group differs from it, so a page change inside the same group does not re-check the
     * tab.
     */
    private int lastGroup = 0;
    /**
     * Read only by gaveAppleUmengStatistics.
     */
    private boolean isGaveAppleSuccess = false;

    /**
     * Gifts with this typeId are held back in sendGift unless the sender's nobility grade is high
     * enough.
     */
    public static final int NOBILITY_GRADE_TYPE_ID = 6005;
    /**
     * Stay-time thresholds in seconds: 360, 120, 60, 30 and 10.
     */
    public static final int STAY_ROOM_FIVE = 60 * 6, STAY_LEVEL_FOUR = 60 * 2, STAY_LEVEL_THREE = 60, STAY_LEVEL_TWO = 30, STAY_LEVEL_ONE = 10;
    private RoomRequest request;
    /**
     * Delay before the next balance retry; reSendMoneyRequest adds SENDREQUEST_BASETIME after each
     * scheduled retry.
     */
    private long sendMyMoneyReqInteTime = SENDREQUEST_BASETIME;
    private Runnable sendMyMoneyTask = new Runnable() {
        @Override
        public void run() {
            sendMyMoneyRequest();
        }
    };

    /**
     * Mirrors the recipient picked in chooseUserView onto the recipient button label; an empty
     * name leaves the label as it was.
     */
    private ChooseUserView.ChooseUserListener chooseUserListener =
            new ChooseUserView.ChooseUserListener() {
                @Override
                public void onItemClick(RoomUser user) {
                    if (user != null && btnChooseUser != null) {
                        btnChooseUser.setText(user.name);
                    }
                }

                @Override
                public void onSetUserText(String userName) {
                    if (!TextUtils.isEmpty(userName)) {
                        if (btnChooseUser != null) {
                            btnChooseUser.setText(userName);
                        }
                    }
                }

                @Override
                public void onDismiss() {
                }
            };

    /**
     * Clears the selected state drawn on the first visible grid child, writes the tapped preset
     * count into the count field, moves the adapter's selection, then closes the drop-down after
     * 100 ms.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            chooseCountGridView.getChildAt(0)
                    .findViewById(R.id.fixedgift_layout).setSelected(false);
            // Writing the count fires the text watcher, which re-evaluates whether sending is
            // allowed.
            String count = chooseCountAdapter.mList.get(position).fixedGiftCount;
            txtSendCount.setText(count);
            chooseCountAdapter.setItemSelected(position);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideSelectNum(selSendCountLayout);
                }
            }, 100);
        }
    };

    /**
     * chooseUserView is created before setContentView because init sets its listener and the text
     * watcher reads its selected user.
     */
    public GiftDialog(Activity context) {
        super(context, R.style.giftDialog);
        this.context = (RoomActivity) context;
        chooseUserView = new ChooseUserView(context, 2);
        // Clears any gift selected by an earlier instance, since the field is static.
        selectedGift = null;

        System.currentTimeMillis();

        // Must come before setContentView; Android rejects window features requested after content
        // is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // init builds and returns the whole view tree, so all view fields are assigned inside this
        // call.
        this.setContentView(init(inflater), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Full width, with height fitted to the content, while the inner wrapper still asks for
        // match_parent.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.getWindow().setWindowAnimations(R.style.dialogAnim);
        setOnShowListener(this);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Event bus subscriber run on the main thread; success stores the parsed money in
     * RoomLoader.coins and swaps the spinner for the balance text, and failure schedules a retry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMyMoneyFinish(UserBalance userBalance) {
        if(userBalance.isSuccess()){
            RoomLoader.getInstance().coins = Utils.parseStr2Float(userBalance.money);
            balance.setVisibility(View.VISIBLE);
            guaguabi_waiting.setVisibility(View.GONE);
            balance.setText(userBalance.money);
        } else {
            reSendMoneyRequest();
        }
    }

    /**
     * Schedules sendMyMoneyTask and then widens the next delay, so the first retry waits 3000 ms,
     * the second 6000 ms, and so on.
     */
    private void reSendMoneyRequest() {
        handler.postDelayed(sendMyMoneyTask, sendMyMoneyReqInteTime);
        sendMyMoneyReqInteTime += SENDREQUEST_BASETIME;
    }

    /**
     * The null check matters because init sends the first balance request before balance and
     * guaguabi_waiting are looked up, so the swap is skipped on that first call.
     */
    private void showMyMoneyWaiting() {
        if (balance != null && guaguabi_waiting != null) {
            balance.setVisibility(View.GONE);
            guaguabi_waiting.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registers on the event bus before the first balance request so the reply has a subscriber,
     * then builds a full-screen wrapper with the inflated panel pinned to its bottom.
     */
    private View init(LayoutInflater inflater) {
        EventBusManager.getInstance().register(this);
        request = new RoomRequest();
        sendMyMoneyRequest();
        RelativeLayout rel = new RelativeLayout(context);
        rel.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // A tap on the wrapper outside the panel dismisses the dialog.
        rel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        View view = inflater.inflate(R.layout.gift_view, null);
        btnChooseUser = (TextView)view.findViewById( R.id.btnChooseUser );
        txtSelectGift = (TextView)view.findViewById( R.id.txtSelectGift );
        giftImg = (SimpleDraweeView)view.findViewById( R.id.giftImg );
        txtGiftName = (TextView)view.findViewById( R.id.txtGiftName );
        btnSendGift = (GButton)view.findViewById( R.id.btnSendGift );
        btnSendGiftAnim = (GImageButton)view.findViewById( R.id.btnSendGiftAnim );
        giftVp = (ViewPager)view.findViewById( R.id.vp_gift );
        txtSendCount = (EditText)view.findViewById( R.id.txtSendCount );
        giftLayout = (LinearLayout)view.findViewById( R.id.giftLayout );
        selSendCountLayout = (LinearLayout)view.findViewById( R.id.selSendCountLayout );
        initText = (TextView)view.findViewById( R.id.initText );
        chooseCountGridView = (GridView)view.findViewById( R.id.chooseCountGridView );
        faceIndexView = (LinearLayout)view.findViewById( R.id.faceIndexView );
        TextView recharge = (TextView) view.findViewById(R.id.recharge_btn);
        balance = (TextView)view.findViewById( R.id.guaguabi_value );
        recharge.getPaint().setFlags(8);
        recharge.setOnClickListener(this);
        guaguabi_waiting = (ProgressBar)view.findViewById( R.id.guaguabi_waiting );
        chooseCountAdapter = new ChooseCountAdapter(context);
        chooseCountAdapter.setList(getFixedGiftList());
        chooseCountGridView.setAdapter(chooseCountAdapter);
        // Marks the last preset, count "1", as selected in the grid.
        chooseCountAdapter.setItemSelected(chooseCountAdapter.getCount() - 1);
        chooseCountGridView.setOnItemClickListener(onItemClickListener);
        closeBtn = (Button)view.findViewById( R.id.btn_giftpanel_close);
        // Stays disabled until the text watcher sees a chosen gift, a positive count and a
        // recipient.
        btnSendGift.setEnabled(false);
        chooseUserView.setChooseUserListener(chooseUserListener);
        txtSendCount.setOnClickListener(this);
        btnSendGift.setOnClickListener(this);
        btnSendGiftAnim.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        // Assigned here although declared further down; it must exist before createGridView hands
        // it to the page views.
        giftSelectListener = new GiftSelectListener();
        // Returns true for every touch, so the field never takes focus or the keyboard. On
        // ACTION_UP, once gift pages are loaded, it hides the soft input; if the drop-down is
        // closed, after 200 ms it either reshows a hidden giftLayout or opens the drop-down; if
        // the drop-down is open, it reshows giftLayout and closes it.
        txtSendCount.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && initText.getVisibility() == View.GONE) {
                    Utils.hideSoftInput(txtSendCount, context);
                    if (selSendCountLayout.getVisibility() == View.GONE) {
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if(giftLayout.getVisibility() == View.GONE){
                                    giftLayout.setVisibility(View.VISIBLE);
                                }else{
                                    showSelectNum(selSendCountLayout);
                                }
                            }
                        },200);
                    } else {
                        giftLayout.setVisibility(View.VISIBLE);
                        hideSelectNum(selSendCountLayout);
                    }
                }
                return true;
            }
        });
        txtSendCount.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // Enables sending only if a gift is stored as txtSelectGift's tag, the count
                // parses above zero and chooseUserView has a user; for example "0" or an empty
                // field disables the button.
                @Override
                public void afterTextChanged(Editable s) {
                    String str = s.toString();
                    RoomUser chooseUser = chooseUserView.getSelectedUser();
                    btnSendGift.setEnabled(txtSelectGift.getTag() != null
                            && !TextUtils.isEmpty(str)
                            && Utils.parseStr2Int(str) > 0
                            && chooseUser != null
                        );
                }
            });
        giftTagBar = (GTabBar)view.findViewById(R.id.giftTagBar);
        giftTagBar.setTextColorResId(R.color.room_gtabbar_text_color_selector);
        // The listener is set before any request so the reply reaches this dialog; field
        // initializers run before the constructor body, so giftListener is already non-null here
        // though it is declared below.
        GiftManager.getInstance().setGiftListener(giftListener);
        // An empty cache triggers a network request tagged with a seconds timestamp; otherwise the
        // cached map is fed straight into the same callback, synchronously.
        if (LiveRoomManager.getInstance().getGiftMap().size() == 0) {
            String timeStamp = timeStamp();
            GiftManager.getInstance().sendGiftList("room", timeStamp);
        } else {
            giftListener.onGetGiftFinish(LiveRoomManager.getInstance().getGiftMap());
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rel.addView(view,params);
        return rel;
    }

    /**
     * Unix time in whole seconds as a decimal string; for example 1700000000123 ms gives
     * "1700000000".
     */
    public static String timeStamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * Shows the spinner and asks for the current user's money; request is null only before init
     * creates it, so early calls just toggle the views.
     */
    public void sendMyMoneyRequest(){
        showMyMoneyWaiting();
        if(request != null){
            request.reqUserBalance(LiveSDKManager.getInstance().getUid(),"money");
        }
    }

    /**
     * Stores the mic slot in the picker; getAnthor reads it back to find the default recipient.
     */
    public void setMicIndex(int index) {
        LogUtils.i(TAG,"setMacIndex index:" + index);
        if (chooseUserView != null) {
            chooseUserView.setMicIndex(index);
        }
    }

    /**
     * Mic type 0 reads the mic list directly at micIndex, while type 2 scans privateMiclist and
     * keeps the last user whose micIndex matches; other types find nobody. selectUser changes only
     * when a user is found, and neither the label nor chooseUserView is updated.
     */
    public RoomUser setSelectUser(byte micType, int micIndex) {
        RoomUser user = null;
        if (micType == 0) {
            ArrayList<STRU_MIC_STATE_INFO> macUsers = LiveRoomManager.getInstance().getMicUser();
            STRU_MIC_STATE_INFO macUser = macUsers.get(micIndex);
            user = LiveRoomManager.getInstance().getRoomUser(macUser.m_i64SpeakUserID);
        } else if (micType == 2) {
            ArrayList<RoomUser> list = LiveRoomManager.getInstance().privateMiclist;
            for (int i = 0; i< list.size(); i++) {
                if (micIndex == list.get(i).micIndex) {
                    user = list.get(i);
                }
            }
        }
        if(user != null){
            selectUser = user;
        }
        return user;
    }

    /**
     * Static recipient used by sendGift; shared by all instances and cleared in onDestroy.
     */
    public static RoomUser selectUser;

    /**
     * The window type is set before super.show so the attributes apply to the shown window.
     * isOnlySendToAnchor locks the recipient button. With no user passed, the recipient comes from
     * the saved speakUid (default 0) if that user is in the room, or else from getAnthor; only
     * this branch also updates chooseUserView.
     */
    public void show(RoomUser user, Animation.AnimationListener animationListener, boolean isOnlySendToAnchor) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        getWindow().setAttributes(params);
        super.show();

        if(isOnlySendToAnchor){
            btnChooseUser.setEnabled(false);
        }else{
            btnChooseUser.setEnabled(true);
        }
        if(user == null){
            SharedPreferences sp = context.getSharedPreferences("speakUserIdInfo", Context.MODE_PRIVATE);
            Long speakUid = sp.getLong("speakUid", 0);
            selectUser = LiveRoomManager.getInstance().getRoomUser(speakUid);
            if(selectUser != null){
                chooseUserView.setSelectedUser(selectUser);
                btnChooseUser.setText(selectUser.name);
            }else{
                Anchor anchor = getAnthor();
                if (anchor != null) {
                    chooseUserView.setSelectedUser(new RoomUser(anchor.guagua_id, anchor.guaguaName));
                    selectUser = new RoomUser(anchor.guagua_id, anchor.guaguaName);
                    btnChooseUser.setText(selectUser.name);
                }
            }
        }else{
            btnChooseUser.setText(user.name);
            selectUser = user;
        }

        // This class's hide override leaves the window visible and only resets the count
        // drop-down.
        hide();
        giftLayout.setVisibility(View.VISIBLE);
        String imgUrl = "";
        if(RoomLoader.getInstance().bannerList != null && RoomLoader.getInstance().bannerList.size() > 0){
            imgUrl = RoomLoader.getInstance().bannerList.get(0).imgUrl;
        }

        // When the pager sits on page 0 and package gifts exist, it jumps to the final page of the
        // last built group, but only if that page holds gifts.
        if(giftVp.getCurrentItem() == 0 && RoomLoader.getInstance().packageGiftMap != null
                && RoomLoader.getInstance().packageGiftMap.size() > 0 ){
            int endIndex = GiftPage.giftPageList.size() - 1;
            if(endIndex>=0){
                GiftPage giftPage = GiftPage.giftPageList.get(endIndex);
                if(giftPage.giftList != null && giftPage.giftList.size() > 0){
                    giftVp.setCurrentItem(endIndex);
                }
            }
        }
    }

    /**
     * Delegates removal to the last pager page, indexed by GiftPage.giftPageList's size, so both
     * lists must be the same length, as createGridView builds them.
     */
    public void remoreViewPageGift(Gift gift){
        int endIndex = GiftPage.giftPageList.size() - 1;
        GiftPageLinearLayout view;
        if(viewPagerViews != null){
            view = (GiftPageLinearLayout) viewPagerViews.get(endIndex);
            if(view != null){
                view.remoreViewPageGift(gift);
            }
        }
    }

    /**
     * Loads the slide-up animation once with its duration set to 200 ms; later calls reuse it.
     */
    private void initDialogAnimation(){
        if (bg_slide_up_in == null) {
            bg_slide_up_in = AnimationUtils.loadAnimation(LiveSDKManager.getInstance().getApplication(), R.anim.bg_slide_up_in);
            bg_slide_up_in.setDuration(200);
        }
    }


    /**
     * Looks up the user on the mic slot chosen in chooseUserView; if that user is unknown, it
     * returns the first mic user who is known, in list order, or null if none is.
     */
    public Anchor getAnthor() {
        ArrayList<STRU_MIC_STATE_INFO> macUsers = LiveRoomManager.getInstance().getMicUser();
        STRU_MIC_STATE_INFO macUser = macUsers.get(chooseUserView.getMicIndex());
        RoomUser roomUser = LiveRoomManager.getInstance().getUser(macUser.m_i64SpeakUserID);
        if (roomUser == null) {
            for (STRU_MIC_STATE_INFO info : macUsers) {
                roomUser = LiveRoomManager.getInstance().getUser(info.m_i64SpeakUserID);
                if (roomUser != null) {
                    return new Anchor(roomUser.uid, roomUser.name);
                }
            }
            return null;
        } else {
            return new Anchor(roomUser.uid, roomUser.name);
        }
    }

    /**
     * Overrides Dialog.hide without calling super, so the window stays up; it only closes the
     * count drop-down instantly and restores the field's closed background.
     */
    @Override
    public void hide() {
        if(txtSendCount != null){
            txtSendCount.setBackgroundResource(R.drawable.room_drop_list_down_selector);
        }

        if(selSendCountLayout != null){
            selSendCountLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Closes one layer per call: first the recipient picker, then the count drop-down after 200
     * ms, and otherwise resets the panel with hide. It returns true only in that last case, when
     * nothing was open above the panel.
     */
    public boolean hideLevel() {
        boolean hidden = false;
        if (chooseUserView.isShowing()) {
            chooseUserView.dismiss();
        } else if(selSendCountLayout != null && selSendCountLayout.getVisibility() == View.VISIBLE){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideSelectNum(selSendCountLayout);
                }
            },200);
        }else {
            hide();
            hidden = true;
        }
        return hidden;
    }

    /**
     * Gives the field its pressed background and plays the enter animation; the page dots are
     * hidden while the list is open and hideSelectNum brings them back.
     */
    private void showSelectNum(final View view) {
        txtSendCount.setBackgroundResource(R.drawable.room_dropdown_list_down_pressed);
        Animation animationIn = AnimationUtils.loadAnimation(LiveSDKManager.getInstance().getApplication(), R.anim.gift_select_count_pop_enter);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animationIn);
        animationIn.startNow();
        if(faceIndexView.getVisibility() == View.VISIBLE){
            faceIndexView.setVisibility(View.GONE);
        }
    }

    /**
     * The view turns GONE only when the exit animation ends, so it stays visible while it slides
     * out.
     */
    private void hideSelectNum(final View view) {
        txtSendCount.setBackgroundResource(R.drawable.room_drop_list_down_selector);
        Animation animationOut = AnimationUtils.loadAnimation(LiveSDKManager.getInstance().getApplication(), R.anim.gift_select_count_pop_exit);
        animationOut.setDuration(200);
        animationOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                view.setVisibility(View.GONE);
            }
        });
        view.startAnimation(animationOut);
        animationOut.startNow();
        if(faceIndexView.getVisibility() == View.GONE){
            faceIndexView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both send buttons take the same path; recharge logs the event, writes where the user came
     * from into the activity's intent extras, then opens the recharge type choice.
     */
    @Override
    public void onClick( View v ) {
        int id = v.getId();
        if (id == R.id.btnSendGift) {
            sendGift();
        } else if (id == R.id.btnSendGiftAnim) {
            sendGift();
        } else if (id == R.id.recharge_btn) {
            UmengAgent.onEvent(context, "enterEncharge", "礼物选择面板");
            String anchorId = RoomLoader.getInstance().getMicAnchorIds();
            context.getIntent().putExtra("FromWhichActivity", context.getClass().getName());
            context.getIntent().putExtra(RechargeFailActivity.Root_From, "RoomActivity:" + context.roomId);
            RoomUtils.enterSelectRechargeType(context, String.valueOf(context.roomId), anchorId, false);
        } else if (id == R.id.btn_giftpanel_close) {
            dismiss();
        }
    }

    /**
     * Checks run in this order: a chosen gift, price times count against the shown balance, a
     * recipient and a current room user, the nobility rule, network access, and finally the
     * package stock rule. Each failed check ends the call, showing a toast or dialog for balance,
     * nobility, network and stock.
     */
    private void sendGift() {
        // Returns to the plain send button whichever button was pressed.
        btnSendGift.setVisibility(View.VISIBLE);
        btnSendGiftAnim.setVisibility(View.GONE);
        UmengAgent.onEvent(context, "sendGiftEvent", "点击赠送");
        if(txtSelectGift.getTag() != null){
            Gift gift = (Gift)txtSelectGift.getTag();
            String countStr = txtSendCount.getText().toString();
            // The balance is parsed from the displayed text, so the check uses whatever value the
            // label last showed.
            Float userMoney = Utils.parseStr2Float(balance.getText().toString().trim());
            // Example: a price of 10 and a count of 99 give 990, and a shown balance of 500 stops
            // the send with a toast.
            Float giftMoney = (float) (gift.giftPrice * Integer.parseInt(countStr));
            if (giftMoney > userMoney) {
                ToastUtils.showToast(context, "余额不足");
            } else {
                // The recipient is the static selectUser, not chooseUserView's choice.
                RoomUser chooseUser = selectUser;
                if (chooseUser != null && gift != null){
                    RoomUser roomUser = LiveRoomManager.getInstance().roomUser;
                    if(roomUser != null){
                        long nobilityGrade = UserGradeUtils.getNobilityGrade(roomUser.m_i64EquipState);
                        LogUtils.i(TAG, "send good baseId: " + gift.base_good_id + "; user level: " + nobilityGrade);
                        if (gift.typeId == NOBILITY_GRADE_TYPE_ID) {
                            String tip = null;
                            // For gifts of NOBILITY_GRADE_TYPE_ID, base id 9913 needs grade 7 or
                            // more, and any other such gift needs a grade above 0; for example
                            // grade 5 with 9913 shows the first tip, and the method returns after
                            // the dialog without sending.
                            if (Integer.parseInt(gift.base_good_id) == 9913 && nobilityGrade < 7){
                                tip = "稀有礼物，仅供伯爵及伯爵以上贵族级别使用。";
                            } else if (nobilityGrade <= 0) {
                                tip = "稀有礼物，仅供贵族使用。";
                            }
                            if (tip != null) {
                                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            // The positive button opens the nobility privilege
                                            // page for this room and its mic anchors.
                                            case DialogInterface.BUTTON_POSITIVE:
                                                String anchorId = RoomLoader.getInstance().getMicAnchorIds();
                                                RoomUtils.enterAristocraticPrivilege(context, String.valueOf(context.roomId), anchorId);
                                                break;
                                            default:
                                                break;
                                        }

                                    }
                                };
                                RoomUtils.showDialog(context, onClickListener, tip, R.string.known_more, R.string.cancle);
                                return;
                            }
                        }
                        if (Utils.isNetworkConnected(context)) {
                            if (countStr != null && roomUser != null) {
                                // Catches NumberFormatException from the count or id strings,
                                // logging it and sending nothing.
                                try {
                                    int count = Integer.parseInt(countStr);
                                    int goodId = Integer.parseInt(gift.giftId);
                                    int baseGoodId = Integer.parseInt(gift.base_good_id);
                                    LogUtils.i(TAG, "count: " + count);
                                    LogUtils.i(TAG, "goodId: " + goodId);
                                    LogUtils.i(TAG, "baseGoodId: " + baseGoodId);
                                    // Package gifts (giftType 1) are sent from stock only when
                                    // stock covers the count; for example 3 in stock and a count
                                    // of 5 shows the not-enough dialog, and 0 in stock shows the
                                    // none-left dialog.
                                    if(gift.giftType == 1){
                                        if(gift.giftNum >= count){
                                            LiveRoomManager.getInstance().getRoomCmdHandler().sendPackgeGoods(chooseUser.uid, goodId, baseGoodId,count);
                                        } else {
                                            if(gift.giftNum > 0){
                                                RoomLoader.getInstance().dialog = RoomUtils.showDialog(context, null, context.getText(R.string.no_enough_package_gift), R.string.sure);
                                            } else {
                                                RoomLoader.getInstance().dialog = RoomUtils.showDialog(context, null, context.getText(R.string.no_package_gift), R.string.sure);
                                            }
                                        }
                                    } else {
                                        LiveRoomManager.getInstance().getRoomCmdHandler().sendGoods(chooseUser.uid, chooseUser.name, goodId, baseGoodId, count);
                                    }
                                } catch (Exception e) {
                                    LogUtils.i(TAG, e.toString());
                                }
                            }
                        } else {
                            ToastUtils.showToast(context, R.string.network_unreachable);
                        }
                    }

                }
            }

        }
    }

    /**
     * Must be called when the dialog is done; it clears the static recipient and unregisters from
     * the event bus.
     */
    public void onDestroy() {
        selectUser = null;
        EventBusManager.getInstance().unregister(this);
    }

    /**
     * Rebuilds RoomLoader's video-area list once, then for each non-empty group sums giftNum over
     * all gifts and over those flagged isShowVideoArea. For example, gifts with 2 and 3 where only
     * the second is flagged give 5 and 3. initPackageGiftTip runs once per such group with the
     * list gathered so far but that group's own counts.
     */
    public void initPageGift(LinkedHashMap<String, ArrayList<Gift>> packageGiftMap) {
        if(packageGiftMap != null && packageGiftMap.size() > 0){
            Gift gift;
            ArrayList<Gift> giftList;
            RoomLoader.getInstance().videoAreaPackageGift.clear();
            Iterator<Map.Entry<String, ArrayList<Gift>>> entryKeyIterator = packageGiftMap.entrySet().iterator();
            while (entryKeyIterator.hasNext()) {
                Map.Entry<String, ArrayList<Gift>> entry = entryKeyIterator.next();
                giftList = entry.getValue();
                if( giftList != null && giftList.size() > 0){
                    int messageViewTipGiftNum = 0;
                    int videoAreaGiftNum = 0;
                    for (int i = 0; i < giftList.size(); i++) {
                        gift = giftList.get(i);
                        messageViewTipGiftNum += gift.giftNum;
                        if(gift.isShowVideoArea){
                            RoomLoader.getInstance().videoAreaPackageGift.add(gift);
                            videoAreaGiftNum += gift.giftNum;
                        }
                    }
                    context.initPackageGiftTip(RoomLoader.getInstance().videoAreaPackageGift, videoAreaGiftNum, messageViewTipGiftNum);
                }
            }
        }
    }

    /**
     * True until the pager is built; once initGiftViewPager sets it false, later non-empty gift
     * replies are ignored, so pages are built once per instance.
     */
    public boolean isRequestGiftFaild = true;
    /**
     * Counts empty gift replies; re-requests go out only while it is 0, 1 or 2, so at most three.
     */
    private int retryNum = 0;


    private Button closeBtn;

    private GiftSelectListener giftSelectListener;

    /**
     * Id of the gift last passed to onItemSelect.
     */
    private String currentSelectedGiftId;

    private GiftManager.GiftListener giftListener = new GiftManager.GiftListener(){
        @Override
        public void onGetGiftFinish(LinkedHashMap<String, ArrayList<Gift>> giftMap) {
            LogUtils.i(TAG,"onGetGiftFinish");
            if (giftMap == null || giftMap.size() == 0) {
                if (retryNum == 0) {
                    isRequestGiftFaild = true;
                }
                if (retryNum < 3) {
                    String timeStamp = timeStamp();
                    GiftManager.getInstance().sendGiftList("room", timeStamp);
                }
                retryNum++;
            } else if (isRequestGiftFaild){
                LogUtils.d("giftMap","giftMap size " + giftMap.size());
                loadGiftFinish();
            }
        }

        // Copies every giftType 1 gift into a map keyed by the same group names, keeping insertion
        // order, stores it as RoomLoader.packageGiftMap, then builds the pager from the full map.
        private void loadGiftFinish() {
            LogUtils.i(TAG,"loadGiftFinish");
            LinkedHashMap<String, ArrayList<Gift>> giftMap = LiveRoomManager.getInstance().getGiftMap();
            if (giftMap != null && giftMap.size() > 0) {
                // The user's package gifts (gift_type 1) come in this list; RoomLoader counts them down.
                LinkedHashMap<String, ArrayList<Gift>> packageGiftMap = new LinkedHashMap<String, ArrayList<Gift>>();
                for (Map.Entry<String, ArrayList<Gift>> group : giftMap.entrySet()) {
                    for (Gift gift : group.getValue()) {
                        if (gift.giftType == 1) {
                            if (!packageGiftMap.containsKey(group.getKey())) {
                                packageGiftMap.put(group.getKey(), new ArrayList<Gift>());
                            }
                            packageGiftMap.get(group.getKey()).add(gift);
                        }
                    }
                }
                RoomLoader.getInstance().packageGiftMap = packageGiftMap;
                initGiftViewPager(giftMap);
            }
        }

        private void initGiftViewPager(LinkedHashMap<String,ArrayList<Gift>> giftMap) {
            LogUtils.i(TAG,"initGiftViewPager");
            // Looks up the gift whose base id is saved as songBaseGoodId, default 6542, and saves
            // its id and price; if its id does not parse, the default 2877 is saved instead.
            Gift gift = LiveRoomManager.getInstance().getGift(String.valueOf(PreferencesUtils.getSharePrefInt(context, "song_dialog", "songBaseGoodId", 6542)));
            if (gift != null) {
                int giftId = 2877;
                try {
                    giftId = Integer.valueOf(gift.giftId);
                } catch (Exception e) {
                }
                PreferencesUtils.putSharePref(context, "song_dialog", "songGoodId", giftId);
                PreferencesUtils.putSharePref(context, "song_dialog", "songPrice", gift.giftPrice);
            }
            // Marks the load done before building views, so a reply that arrives while building is
            // ignored.
            isRequestGiftFaild = false;
            if(initText != null) {
                initText.setVisibility(View.GONE);
            }
            Gift gift2;
            Iterator<Map.Entry<String, ArrayList<Gift>>> entryKeyIterator;
            Map.Entry<String, ArrayList<Gift>> entry;
            String typeName;
            ArrayList<String> actions = new ArrayList<String>();
            // The page list is static and shared, so it is cleared before rebuilding.
            GiftPage.giftPageList.clear();
            int group = 0;
            entryKeyIterator = giftMap.entrySet().iterator();
            // At most six groups get tabs; a skipped group does not advance the group counter, so
            // tab indices and page.group values stay aligned.
            while (entryKeyIterator.hasNext() && group < 6) {
                entry = entryKeyIterator.next();
                typeName = entry.getKey();
                //过滤掉其他项
                if(typeName.equals("守护") || typeName.equals("代金券") || typeName.equals("其它")){
                    continue;
                }
                actions.add(typeName);
                ArrayList<Gift> tempList = entry.getValue();
                ArrayList<Gift> curGroupGiftList = new ArrayList<Gift>();
                // Package gifts with no stock are left out; every other gift is kept.
                for(int i = 0 ; i < tempList.size(); i++) {
                    gift2 = tempList.get(i);
                    if(gift2.giftType == 1){
                        if(gift2.giftNum > 0){
                            curGroupGiftList.add(gift2);
                        }
                    } else {
                        curGroupGiftList.add(gift2);
                    }
                }
                //增加当前组的礼物到分页
                int curGroupLength = curGroupGiftList.size() / 8 + (curGroupGiftList.size() % 8 == 0 ? 0 : 1);
                for (int pageInGroup = 0; pageInGroup < curGroupLength; pageInGroup++ ) {
                    GiftPage giftPage = new GiftPage();
                    giftPage.group = group;
                    giftPage.page = pageInGroup;
                    giftPage.groupPageSize = curGroupLength;
                    // The last page takes the remainder, so only it can hold fewer than eight
                    // gifts.
                    if (pageInGroup + 1 >= curGroupLength) {
                        giftPage.giftList.addAll(curGroupGiftList.subList(pageInGroup * 8, curGroupGiftList.size()));
                    } else {
                        giftPage.giftList.addAll(curGroupGiftList.subList(pageInGroup * 8, pageInGroup * 8 + 8));
                    }
                    GiftPage.giftPageList.add(giftPage);
                }
                // An empty group still gets one empty page so its tab has somewhere to land;
                // groupPageSize stays 0, so no page dots are drawn for it.
                if(curGroupLength == 0){
                    GiftPage giftPage = new GiftPage();
                    giftPage.group = group;
                    giftPage.page = 0;
                    giftPage.groupPageSize = curGroupLength;
                    GiftPage.giftPageList.add(giftPage);
                }
                group ++;
            }

            // Runs after the page list is complete, since createGridView builds one view per
            // entry.
            initViewPager();
            if(group > 0){
                final String[] actionsArr = new String[actions.size()];
                giftTagBar.setButtons(actions.toArray(actionsArr),new GTabBar.OnCheckedChangeListener(){

                    @Override
                    public void onCheckedChanged(RadioGroup group,int checkedId) {
                        LogUtils.i(TAG,"onCheckedChanged checkedId:" + checkedId);
                        lastGroup = checkedId;
                        // Treats checkedId as the group index, matching setCheck(page.group) in
                        // viewPagerPageChanged. If the current page is in another group, it jumps
                        // without animation to that group's first page.
                        if (GiftPage.giftPageList.get(giftVp.getCurrentItem()).group != checkedId) {
                            for (int index = 0; index < GiftPage.giftPageList.size(); index++) {
                                if(checkedId == GiftPage.giftPageList.get(index).group){
                                    giftVp.setCurrentItem(index, false);
                                    break;
                                }
                            }
                        }

                        if(selSendCountLayout.getVisibility() == View.VISIBLE){
                            hideSelectNum(selSendCountLayout);
                        }
                    }

                });
            }
        }
    };

    /**
     * Handed to every page view in createGridView; onItemSelect records the chosen gift and fills
     * in the selection area.
     */
    public class GiftSelectListener {
        public GiftSelectListener() {

        }

        public void onItemSelect(Gift gift){
            currentSelectedGiftId = gift.giftId;
            // The animated send button appears only for APPLEID, only when the banner mission
            // flags pass, and only if chooseUserView has a user; any other gift restores the plain
            // button.
            if(gift.giftId.equals(APPLEID)){
                boolean flag = BannerModel.isDoSendAppleMission() && BannerModel.isNewMissionQualify() == true ? true : false;
                if((flag && BannerModel.isTaskFromNewMission()) || (flag && BannerModel.isTodayFirstEnterRoom())){
                    RoomUser chooseUser = chooseUserView.getSelectedUser();
                    if (chooseUser != null) {
                        btnSendGift.setVisibility(View.GONE);
                        btnSendGiftAnim.setVisibility(View.VISIBLE);
                        // The button's drawable must be an AnimationDrawable; it is started only
                        // if it is not already running.
                        AnimationDrawable animationDrawable = (AnimationDrawable) btnSendGiftAnim.getDrawable();
                        if(!animationDrawable.isRunning()){
                            animationDrawable.start();
                        }
                    }
                }
            }else{
                btnSendGift.setVisibility(View.VISIBLE);
                btnSendGiftAnim.setVisibility(View.GONE);
            }
            // The tag carries the Gift object that the text watcher and sendGift read.
            txtSelectGift.setTag(gift);
            txtSelectGift.setText(gift.name);
            txtGiftName.setText("已选择:");
            giftImg.setImageURI(Uri.parse(gift.giftViewSrc));
            // Writing back a positive count fires the text watcher, so the send button is
            // re-evaluated now that a gift is set.
            String countStr = txtSendCount.getText().toString();
            if (countStr != null) {
                int count = Utils.parseStr2Int(countStr);
                if(count > 0){
                    txtSendCount.setText(String.valueOf(count));
                }
            }
        }
    }

    /**
     * Page views build their contents only when selected; page 0 is built at once because
     * ViewPager does not call onPageSelected for the initial page.
     */
    private void initViewPager() {
        if(giftVp != null){
            giftVp.setAdapter(new ViewPageAdapter(createGridView()));
            giftVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    viewPagerPageChanged(position);
                    GiftPageLinearLayout view = (GiftPageLinearLayout) viewPagerViews.get(position);
                    view.createView();
                }
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            viewPagerPageChanged(0);
            ((GiftPageLinearLayout)viewPagerViews.get(0)).createView();
        }
    }

    /**
     * 礼物页切换时更新页码指示和分组标签
     * @param pageNumber
     */
    private void viewPagerPageChanged(int pageNumber) {
        LogUtils.i(TAG,"viewPagerPageChanged pageNumber:" + pageNumber);
        // Draws one dot per page of the current page's group, with the current one highlighted;
        // for example page 1 of a three-page group shows three dots with the second lit.
        if(pageNumber < GiftPage.giftPageList.size()){
            GiftPage page = GiftPage.giftPageList.get(pageNumber);
            faceIndexView.removeAllViews();
            for (int i = 0; i < page.groupPageSize; i++) {
                ImageView imageView = new ImageView(context);
                int indexWidth = (int) LiveSDKManager.getInstance().getApplication().getResources().getDimension(R.dimen.face_select_index_width);
                int indexMargin =  (int) LiveSDKManager.getInstance().getApplication().getResources().getDimension(R.dimen.face_select_index_margin);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indexWidth,indexWidth);
                params.setMargins(indexMargin, indexMargin, indexMargin, indexMargin);
                imageView.setLayoutParams(params);
                if (page.page == i) {
                    imageView.setBackgroundResource(R.drawable.room_index_selected);
                } else {
                    imageView.setBackgroundResource(R.drawable.room_index_no_selected);
                }
                faceIndexView.addView(imageView, i);
            }
            // Syncs the tab bar only when the page moved into another group.
            if (lastGroup != page.group) {
                giftTagBar.setCheck(page.group);
            }
        }
    }

    /**
     * Replaces viewPagerViews with one page view per GiftPage entry, in list order, each given the
     * shared selection listener.
     */
    private ArrayList<View> createGridView() {
        viewPagerViews = new ArrayList<View>();
        for (GiftPage p : GiftPage.giftPageList) {
            GiftPageLinearLayout giftPage = new GiftPageLinearLayout(context);
            giftPage.setParam(p, giftSelectListener);
            viewPagerViews.add(giftPage);
        }
        return viewPagerViews;
    }

    public ChooseUserView getChooseUserView() {
        return chooseUserView;
    }

    /**
     * One preset count choice: fixedGiftId holds a drawable resource id, shown with its name and
     * count string.
     */
    public class FixedGift {

        public int fixedGiftId;
        public String fixedGiftName;
        public String fixedGiftCount;

    }

    /**
     * Builds the presets by index from the three parallel arrays; for example index 11 yields
     * count "1".
     */
    public ArrayList<FixedGift> getFixedGiftList() {
        ArrayList<FixedGift> list = new ArrayList<FixedGift>();
        int size = chooseDrawables.length;
        for (int i = 0; i < size; i++) {
            FixedGift gift = new FixedGift();
            gift.fixedGiftId = chooseDrawables[i];
            gift.fixedGiftName = chooseNames[i];
            gift.fixedGiftCount = chooseCounts[i];
            list.add(gift);
        }
        return list;
    }

    /**
     * Only when isGaveAppleSuccess is set, turns the milliseconds since stayRoomStartTime into
     * whole seconds; for example 125400 ms gives 125.
     */
    public void gaveAppleUmengStatistics(long stayRoomEndTime) {
        if (isGaveAppleSuccess) {
            int times = (int) ((stayRoomEndTime - stayRoomStartTime) / 1000);
        }
    }

    /**
     * Registered in the constructor; it only logs when the dialog is shown.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        LogUtils.d("GiftDialog","show......");
    }
}
