/*
 * Bottom chat bar of a live room: it inflates its layout, wires the text field, the face pager,
 * the recipient chooser and the shortcut icons, and sends typed text through LiveRoomManager's
 * command handler before passing it to RoomLoader.showMsg. Tapping the send-message icon swaps the
 * rl_select row for the input rows (layout_send_msg and rl_select_private). A send with non-blank
 * text, or a small resize in LayoutResizeListener, swaps them back. The recipient comes from
 * selectedUser, set by setMicIndex or setSelectedUser. The static mRoomUser and the "speakUid"
 * value in the "speakUserIdInfo" preferences decide which user a sent line is shown with. Touches
 * restore full opacity through setAlaph, which recolours the whole view tree and then notifies
 * registered listeners.
 */
package com.eldanex.commerce.sdk.ui.room;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.lib.widget.ui.GButton;
import com.eldanex.commerce.lib.widget.utils.ToastUtils;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.cmdHandler.LiveRoomManager;
import com.eldanex.commerce.sdk.cmdHandler.bean.RoomUser;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_MIC_STATE_INFO;
import com.eldanex.commerce.sdk.ui.ResizeLayout;
import com.eldanex.commerce.sdk.utils.PublicUtils;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

/**
 * 底部发送消息View
 */
public class MessageView extends LinearLayout implements View.OnClickListener {
    /**
     * Log tag used by every LogUtils call in this class.
     */
    public static final String TAG = "MessageView";
    /**
     * The input filter rejects any insertion that would make the length reach this value, so the
     * field holds at most 140 characters.
     */
    public static final int MESSAGE_MAX_LENGTH = 141;

    /**
     * Values in milliseconds suited to hide(int), whose argument becomes the slide-out animation
     * duration.
     */
    public static final int HIDE_FAST = 200;
    public static final int HIDE_SLOW = 600;
    //不透明，完全不透明
    private static final int no_translucent = 255;
    private static final int translucent = 48;

    /**
     * Origin passed to send for text from txtMsg; only this origin clears the field after a send.
     */
    private static final int FROM_EDITTEXT = 0;
    /*语音输入的键盘的state*/
    public static final int FROM_SPEAK_CONTENT = 1;
    /**
     * 余额不足，去充值之后刷新对话框
     */
    static final int FROM_RECHARGE_FAIL = 2;


    /* 语音识别相关 */
    public View voice_pop_collecting;
    /**
     * Registered for clicks, but its branch in onClick has an empty body.
     */
    private ImageView cancel_voice_iv;

    /**
     * Static, so every MessageView shares it; set through selectUserId and read by the send button
     * and by the private branch of send.
     */
    private static RoomUser mRoomUser;

    public ViewGroup layout_speak_content;
    public TextView speak_content_tv;
    public ViewGroup layout_select;
    public Button speak_btn;

    public View voice_pop_loading;
    public ImageView voice_loading_iv;
    public View voice_pop_recognizing;
    public RelativeLayout voice_pop_relativeLayout;
    public TextView voice_timer_tv;

    public int FROM_NONE_NO_SEND = -1;

    public boolean speak_btn_down = false;

    /**
     * False while the face panel is open from showFaceViewLayout; set back to true by a tap on the
     * text field and by show.
     */
    private boolean isAutoHidden = true;
    private boolean isTxtMsgHasFocus = false;
    /**
     * Its measured height feeds getOffHeight.
     */
    private View sendMsgLayout;
    /**
     * Same id as layout_send_msg, so findViewById gives this field and layout_send_msg the same
     * view.
     */
    private View layoutSendMsg;

    private TranslateAnimation out_transanim;
    private TranslateAnimation enter_transanim;
    private AlphaAnimation fadeOut_anim;
    private AlphaAnimation fadeIn_anim;
    private boolean isChooseUserViewShowing = false;
    public PopupWindow speak_popupWindow;


    /**
     * 显示昵称
     */
    public static Button select_person_list;
    /**
     * 是否是私聊
     */
    private boolean isPrivate;

    /**
     * 私聊
     */
    private LinearLayout choseprivatelist;
    /**
     * Drives isCheck, which decides whether a message to a non-zero user is private.
     */
    private CheckBox check_pillow_talk;
    /**
     * 下箭头
     */
    private ImageView select_btn;
    /**
     * 守护
     */
    private ImageView  vip;
    /**
     * 所有信息的发送布局
     */
    public RelativeLayout rl_select_private;

    /**
     * 发送消息
     */
    private ImageView send_message;
    /**
     * 充值
     */
    private ImageView recharge;  
    /**
     * 游戏
     */
    private ImageView game;
    /**
     * 赠送礼物
     */
    private GButton send_gift_btn;
    /**
     * 上半部分礼物列表
     */  
    private  RelativeLayout rl_select;
    /**
     * 发送消息等布局
     */  
    private  RelativeLayout layout_send_msg;

    /**
     * Set by setActivity; the recharge and VIP branches read roomActivity.roomId without a null
     * check, so setActivity must run before those taps.
     */
    private RoomActivity roomActivity;
    /**
     * Cleared and refilled from the current anchors on each send-message tap.
     */
    ArrayList<RoomUser> userList = new ArrayList<RoomUser>();
    /**
     * Room user looked up by the stored speakUid; refreshed on send-message taps and send-button
     * taps, and preferred by send as the user a line is shown with.
     */
    private RoomUser userInfo;

    private String select_person;
    /**
     * 选中的用户
     */
    public RoomUser selectedUser;
    /**
     * 选中私聊的用户 如果选择所有人 UserId=0
     */
    private String userID;

    /**
     * A second ChooseUserView, separate from chooseUserView; the name button and arrow open this
     * one, and this class attaches no ChooseUserListener to it.
     */
    private ChooseUserView mPopupWindow;
    Context context;

    private ArrayList<String> authorList;

    private LinearLayout faceViewLayout;
    private LinearLayout faceIndexView;

    private int screenHeight = 0;
    private int keyHeight = 0;

    /**
     * Millisecond wall-clock stamp written by doTranslucentAfterSeconds on each touch and focus
     * loss.
     */
    private long lastTouchTime = 0;
    /**
     * Created on the constructing thread, which for a view is the UI thread; openInputMethod posts
     * through it.
     */
    private Handler handler = new Handler();
    /**
     * Follows the private-chat checkbox: the checked listener sets it on check and the click
     * listener clears it when a click leaves the box unchecked. An uncheck made by setChecked
     * alone, with no click, leaves it true.
     */
    private boolean isCheck=false;

    public ImageView btnFace;
    public EditText txtMsg;
    private GButton btnSendMsg;
    private ChooseUserView chooseUserView;
    private FaceViewPager faceViewPager;
    private ImageView btnPopGift;
    private LayoutResizeListener mLayoutResizeListener;


    /**
     * context and mLayoutResizeListener are assigned before init because findViews builds
     * mPopupWindow from the context field.
     */
    public MessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        mLayoutResizeListener = new LayoutResizeListener();
        init();
    }

    /**
     * Delegates with defStyle 0, so every construction path ends in the three-argument constructor
     * and init.
     */
    public MessageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageView(Context context) {
        this(context, null);

    }

    public EditText getEditView() {
        return txtMsg;
    }


    public RelativeLayout getViewGroup() {
        return rl_select;
    }

    public RelativeLayout getlayout_send_msg() {
        return layout_send_msg;
    }
    /**
     * Dismisses the recipient popup as a side effect of fetching the row.
     */
    public RelativeLayout getRl_select_private() {
        mPopupWindow.dismiss();
        return rl_select_private;
    }

    /**
     * 初始化、findviews、config聚合到这里
     */
    private void init() {
        // Inflating into this attaches the layout's children here; findViews must follow it, and
        // initViews and setListeners must follow findViews, because they use the fields it fills.
        LayoutInflater.from(getContext()).inflate(
                R.layout.message_view, this);

        findViews();

        initViews();

        setListeners();

        // Starts the bar fully opaque; curTranslucentState starts at 0, so this first call is
        // never skipped.
        doNoTranslucentWithAuto();
    }


    public void initVoiceInputUtils() {
    }

    /**
     * Called on every intercepted touch; after the first call setAlaph returns at once because the
     * state is already 255.
     */
    public void doNoTranslucentWithAuto() {
        setAlaph(no_translucent);
        doTranslucentAfterSeconds();
    }

    /**
     * Five seconds in milliseconds.
     */
    public void doTranslucentAfterSeconds() {
        doTranslucentAfterSeconds(5 * 1000);
    }

    public void doTranslucentAfterSeconds(int times) {
        //根据系统时间戳设置！
        lastTouchTime = System.currentTimeMillis();
    }

    /**
     * Last alpha applied by setAlaph, used to skip repeat calls.
     */
    public int curTranslucentState;

    /**
     * Alpha is expected in 0–255. An equal value returns before any work, so repeated touches
     * neither walk the view tree nor notify listeners.
     */
    public void setAlaph(int alaph) {
        if (curTranslucentState == alaph) {
            LogUtils.d(TAG, alaph + "AutoTranslucent alaph equal");
            return;
        }

        // Alpha goes in the top byte over grey 0x808080. Example: 48 is 0x30 and gives 0x30808080;
        // 255 gives 0xFF808080, the same as oriTextColor.
        translucentTextColor = (alaph << 24) | 0x808080;
        translucentHintColor = (alaph << 24) | 0x808080;

        // The colours must be computed before the tree walk, because doSetAlaph reads both fields.
        doSetAlaph(this, alaph);

        // Stored before notifying, so a listener that reads curTranslucentState sees the new
        // value.
        curTranslucentState = alaph;
        doTranslucentStateChanged(alaph);
        LogUtils.d(TAG, "AutoTranslucent setAlaph " + alaph);
    }

    /**
     * EditText and Button are tested before TextView because both are TextView subclasses, so the
     * order picks the most specific branch. The walk then sets each view's background alpha and
     * recurses depth-first into every child.
     */
    private void doSetAlaph(View v, int alaph) {
        if (v instanceof EditText) {
            EditText et = (EditText) v;
            et.getHintTextColors();
            et.setTextColor(translucentTextColor);
            et.setHintTextColor(translucentHintColor);
        } else if (v instanceof Button) {
            Button btn = (Button) v;
            btn.setTextColor(translucentTextColor);
        } else if (v instanceof ImageView) {
            ImageView iv = (ImageView) v;
            iv.setAlpha(alaph);
        } else if (v instanceof TextView) {
            TextView tv = (TextView) v;
            tv.setTextColor(translucentTextColor);
        }

        // Applies to every view with a background, whichever type branch ran above.
        if (v.getBackground() != null) {
            v.getBackground().setAlpha(alaph);
        }

        // Recurses so nested rows such as layout_send_msg and rl_select are recoloured too.
        if (v instanceof ViewGroup) {
            int totleSubV = ((ViewGroup) v).getChildCount();
            for (int i = 0; i < totleSubV; i++) {
                doSetAlaph(((ViewGroup) v).getChildAt(i), alaph);
            }
        }
    }


    /**
     * Measured height plus 10 dp. Example: 120 px measured at density 2 gives 120 + 20 = 140 px.
     * Before the first measure the height is 0, so the result is just the 10 dp.
     */
    public int getOffHeight() {
        return sendMsgLayout.getMeasuredHeight() + Utils.dip2px(context, 10);
    }

    /***
     * 当以半透明状态处理后的回调
     */
    public void doTranslucentStateChanged(int translucentState) {
        // Iterates under the list's monitor; a listener that adds or removes listeners during its
        // callback would make the for-each throw ConcurrentModificationException.
        synchronized (onTranslucentStateChangedListener) {
            for (OnTranslucentStateChangedListener l : onTranslucentStateChangedListener) {
                l.onTranslucentStateChanged(translucentState);
            }
        }
    }

    /**
     * Fully opaque grey, the same value setAlaph(255) computes.
     */
    public static final int oriTextColor = 0xff808080;
    public static final int oriHintColor = 0xff808080;
    /**
     * 半透明的颜色处理
     */
    int translucentTextColor = oriTextColor;
    /**
     * Computed by the same formula as the text colour, so hints and text always share one colour.
     */
    int translucentHintColor = oriHintColor;


    public interface OnTranslucentStateChangedListener {
        public void onTranslucentStateChanged(int translucentState);
    }

    /**
     * Duplicates are allowed: a listener added twice is notified twice, and each remove call drops
     * only its first occurrence.
     */
    private ArrayList<OnTranslucentStateChangedListener> onTranslucentStateChangedListener = new ArrayList<OnTranslucentStateChangedListener>();

    public void addOnTranslucentStateChangedListener(OnTranslucentStateChangedListener listener) {
        onTranslucentStateChangedListener.add(listener);
    }

    public void removeOnTranslucentStateChangedListener(OnTranslucentStateChangedListener listener) {
        onTranslucentStateChangedListener.remove(listener);
    }

    private InputFilter inputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Rejects the whole insertion, never a truncated part, once the current length minus
            // the replaced range plus the inserted length reaches MESSAGE_MAX_LENGTH, so at most
            // 140 characters fit by typing. Example: with 139 characters in the field, pasting 2
            // gives 141 and nothing is inserted; typing 1 gives 140 and is accepted.
            if (source.length() + dest.length() - (dend - dstart) >= MESSAGE_MAX_LENGTH) {
                return "";
            } else {
                return source;
            }
        }

    };

    /**
     * chooseUserView is created here rather than in findViews; show, hide and setMicIndex use it,
     * so they need init to have finished, which the constructors guarantee.
     */
    private void setListeners() {
        btnFace.setOnClickListener(this);
        cancel_voice_iv.setOnClickListener(this);
        btnSendMsg.setOnClickListener(this);
        btnPopGift.setOnClickListener(this);

        // Keeps the page dots built in initViews in step with the face pager.
        faceViewPager.setOnPageChangeListener(onPageChangeListener);

        //chooseuserview
        chooseUserView = new ChooseUserView(getContext(), 1);
        // Only onSetUserText acts, copying the picked name onto the shared name button.
        chooseUserView.setChooseUserListener(chooseUserListener);

        // The listener returns false, so speak_btn still gets its normal touch and click handling.
        speak_btn.setOnTouchListener(new SpeakBtnOnTouchListener());

        txtMsg.setOnTouchListener(new MsgEditTextOnTouchListener());


        // Focus loss restamps the time through doTranslucentAfterSeconds; gaining focus only
        // records the flag.
        txtMsg.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                isTxtMsgHasFocus = hasFocus;

                if (!hasFocus) {
                    doTranslucentAfterSeconds();
                }
            }
        });

    }

    /**
     * The face pager is bound to txtMsg before its init, so picked faces go into the message
     * field.
     */
    private void initViews() {
        txtMsg.setFilters(new InputFilter[]{inputFilter});
        isPrivate = false;
        faceViewPager.setEditText(txtMsg);
        // The page count returned by init fixes the number of indicator dots; onPageSelected
        // assumes the two match.
        int pageCount = faceViewPager.init();
        for (int i = 0; i < pageCount; i++) {
            ImageView imageView = new ImageView(getContext());
            int indexWidth = PublicUtils.dip2px(context, 8);
            int indexMargin = PublicUtils.dip2px(context, 5);
            // Each dot is 8 dp square with 5 dp margins on all sides. Example: three pages give
            // three dots, each taking 18 dp of width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indexWidth, indexWidth);
            params.setMargins(indexMargin, indexMargin, indexMargin, indexMargin);
            imageView.setLayoutParams(params);

            // The first dot starts selected, matching the pager's default first page.
            if (i == 0)
                imageView.setBackgroundResource(R.drawable.room_index_selected);
            else
                imageView.setBackgroundResource(R.drawable.room_index_no_selected);

            faceIndexView.addView(imageView, i);
        }


        // Hides the gift button when the BannerModel conditions hold; stopBtnPopGiftAnim makes it
        // visible again.
        if (BannerModel.isDoSendAppleMission() && BannerModel.isNewMissionQualify()
                && (BannerModel.isTodayFirstEnterRoom() || BannerModel.isTaskFromNewMission())) {
            //简单隐藏 业务控制新手任务
            btnPopGift.setVisibility(View.GONE);
        }
    }

    private void findViews() {
        // Uses the context field, which the three-argument constructor sets before calling init.
        mPopupWindow = new ChooseUserView(context, 1);
        authorList = new ArrayList<String>();

        //话筒等 语音识别的popview
        voice_pop_collecting = LayoutInflater.from(context).inflate(R.layout.voice_pop_collecting, null);
        voice_timer_tv = (TextView) voice_pop_collecting.findViewById(R.id.voice_pop_collecting_txt2);

        voice_pop_loading = LayoutInflater.from(context).inflate(R.layout.voice_pop_loading, null);
        voice_loading_iv = (ImageView) voice_pop_loading.findViewById(R.id.voice_loading_iv);

        voice_pop_recognizing = LayoutInflater.from(context).inflate(R.layout.voice_pop_recognizing, null);


        faceViewPager = (FaceViewPager) findViewById(R.id.faceViewPager);
        faceViewLayout = (LinearLayout) findViewById(R.id.faceViewLayout);
        faceIndexView = (LinearLayout) findViewById(R.id.faceIndexView);
        choseprivatelist=(LinearLayout)findViewById(R.id.choseprivatelist);
        send_gift_btn=(GButton)findViewById(R.id.send_gift_btn);
        check_pillow_talk=(CheckBox)findViewById(R.id.check_pillow_talk);
        select_person_list=(Button)findViewById(R.id.select_person_list);
        select_btn=(ImageView)findViewById(R.id.select_btn);
        rl_select_private=(RelativeLayout)findViewById(R.id.rl_select_private);
        send_message=(ImageView)findViewById(R.id.iv_send_message);
        recharge=(ImageView)findViewById(R.id.iv_recharge);
        game=(ImageView)findViewById(R.id.iv_game);
        vip=(ImageView)findViewById(R.id.iv_vip);


        layout_send_msg=(RelativeLayout)findViewById(R.id.layout_send_msg);
        btnFace = (ImageView) findViewById(R.id.btnFace);
        cancel_voice_iv = (ImageView) findViewById(R.id.cancel_voice_iv);
        layout_speak_content = (ViewGroup) findViewById(R.id.layout_speak_content);
        speak_content_tv = (TextView) findViewById(R.id.speak_content_tv);
        //文字不够，可以滚动～
        speak_content_tv.setMovementMethod(ScrollingMovementMethod.getInstance());
        layout_select = (ViewGroup) findViewById(R.id.layout_select);
        speak_btn = (Button) findViewById(R.id.speak_btn);
        btnSendMsg = (GButton) findViewById(R.id.btnSendMsg);
        btnPopGift = (ImageView) findViewById(R.id.btnPopGift);
        // Public field declared near the end of the class, filled here like the other views.
        packageGiftNotice = (TextView) findViewById(R.id.packageGiftNotice);
        txtMsg = (EditText) findViewById(R.id.txtMsg);
        sendMsgLayout = findViewById(R.id.sendMsgLayout);

        layoutSendMsg = findViewById(R.id.layout_send_msg);
        rl_select=(RelativeLayout)findViewById(R.id.rl_select);
        // A user click first toggles the box and fires onCheckedChanged, then reaches onClick;
        // together the two listeners keep isCheck in line with the box for clicks.
        OnClickListener pillowTalkClickListener=new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (!((CheckBox) v).isChecked()) {  
                //mCheckBox的改变状态  
                    isCheck=false;
                }

            }
        };
        CompoundButton.OnCheckedChangeListener pillowTalkCheckedListener=new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    isCheck=true;
                }
                
            }
        };
        check_pillow_talk.setOnClickListener(pillowTalkClickListener);
        check_pillow_talk.setOnCheckedChangeListener(pillowTalkCheckedListener); 

        // All these icons route to this class's onClick, which dispatches on view id.
        send_message.setOnClickListener(this);
        recharge.setOnClickListener(this);
        game.setOnClickListener(this);
        vip.setOnClickListener(this);
        send_gift_btn.setOnClickListener(this);
        select_person_list.setOnClickListener(this);
        select_btn.setOnClickListener(this);
    }


    public void onPause() {
    }


    /**
     * Undoes the hide that initViews may apply to the gift button.
     */
    public void stopBtnPopGiftAnim() {
        btnPopGift.setVisibility(View.VISIBLE);
    }

    public void onResume() {
        if (BannerModel.isTodayFirstEnterRoom() || BannerModel.isTaskFromNewMission()) {
        }
    }

    /**
     * The cast throws ClassCastException unless the activity is a RoomActivity.
     */
    public void setActivity(Activity activity) {
        roomActivity = (RoomActivity) activity;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.cancel_voice_iv) {

        } else if (i == R.id.iv_send_message) {
            // Switches from the rl_select row to the input rows.
            rl_select.setVisibility(View.GONE);
            layout_send_msg.setVisibility(View.VISIBLE);
            rl_select_private.setVisibility(View.VISIBLE);

            // userList is rebuilt from the current anchors on every tap. Only element 0 is read
            // below, so the first current anchor decides the default name.
            ArrayList<STRU_MIC_STATE_INFO> anchors = LiveRoomManager.getInstance().getMicUser();
            userList.clear();
            if (anchors != null) {
                for (int j = 0; j < anchors.size(); j++) {
                    STRU_MIC_STATE_INFO macUser = anchors.get(j);
                    // Entries that are null or have no anchor are skipped, so userList may be
                    // shorter than the mic list.
                    if (macUser != null && macUser.anchor != null) {
                        RoomUser user=new RoomUser(macUser.anchor.guagua_id, macUser.anchor.guaguaName);
                        userList.add(user);
                    }
                }
            }


            // A missing "speakUid" reads as 0.
            SharedPreferences shared_public = context.getSharedPreferences("speakUserIdInfo", Context.MODE_PRIVATE);
            Long speakUid = shared_public.getLong("speakUid", 0);
            userInfo = LiveRoomManager.getInstance().getRoomUser(speakUid);
            //显示第一个名字

            if (userList.size() > 0) {

                // An empty first-anchor name returns here, so the keyboard is not shown and txtMsg
                // does not get focus on that tap.
                if(TextUtils.isEmpty(userList.get(0).name)){
                    return;
                }
                //如果为全局消息则赋值第一个
                if(userInfo==null){
                    // With no stored speak user, the first anchor's name is shown; otherwise the
                    // stored user's name wins.
                    select_person_list.setText(userList.get(0).name);
                }else{
                    select_person_list.setText(userInfo.name);
                }
            }

            // Shows the keyboard and then gives txtMsg focus.
            Utils.showSoftInput(MessageView.this.getContext());
            txtMsg.requestFocus();

        } else if (i == R.id.send_gift_btn) {
            // Passes btnPopGift, not the tapped view, so the activity handles it exactly like a
            // tap on the gift button.
            if (roomActivity != null) roomActivity.onClick(btnPopGift);

        } else if (i == R.id.check_pillow_talk) {

        } else if (i == R.id.select_person_list) {
            // The name button and the arrow both open the same popup, anchored at whichever was
            // tapped.
            mPopupWindow.show(v, false, false);
        } else if (i == R.id.select_btn) {
            mPopupWindow.show(v, false, false);
        } else if (i == R.id.iv_recharge) {

            int roomId = roomActivity.roomId;
            
            // Hands the room id to the room callback registered with LiveSDKManager.
            LiveSDKManager.getInstance().getmRoomCallBack().openWXPayActivity(roomId);

        } else if (i == R.id.iv_game) {
            LiveSDKManager.getInstance().getmRoomCallBack().openGamePage();

        } else if (i == R.id.iv_vip) {
            
            int roomId = roomActivity.roomId;
            LiveSDKManager.getInstance().getmRoomCallBack().openVip(roomId);

        } else if (i == R.id.btnFace) {
            showFaceViewLayout();
        } else if (i == R.id.btnPopGift) {
            if (roomActivity != null) roomActivity.onClick(btnPopGift);

        } else if (i == R.id.btnSendMsg) {


            // If the stored speakUid equals mRoomUser's uid, selectedUser becomes mRoomUser, so
            // send targets that user.
            SharedPreferences shared_public = context.getSharedPreferences("speakUserIdInfo", Context.MODE_PRIVATE);
            Long speakUid = shared_public.getLong("speakUid", 0);
            if(mRoomUser!=null&& speakUid==mRoomUser.uid){
                selectedUser=mRoomUser;
            } 
           
            userInfo = LiveRoomManager.getInstance().getRoomUser(speakUid);

            // The two analytics events below fire on every tap, even when sendMsg found only blank
            // text.
            sendMsg();
            TCAgent.onEvent(context, "三视频直播间", "发送聊天");
            TalkingDataAppCpa.onCustEvent1();
        }
    }


    public void openInputMethod(final EditText editText) {
        // Runs once after 200 ms on the main thread through handler.
        handler.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        }, 200);
    }


    /**
     * 处理multi点击
     */
    class SpeakBtnOnTouchListener implements OnTouchListener {
        private Integer move_num = 0;
        private Boolean multi_touch = false;
        private Integer move_distance = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            // Example: a second finger going down gives getAction 0x0105; masking leaves 5, which
            // is ACTION_POINTER_DOWN.
            int actionMasked = action & MotionEvent.ACTION_MASK;
            switch (actionMasked) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    multi_touch=true;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    multi_touch=false;
                    break;
                default:
                    break;
            }
            // Never consumes the event, so the button's own handling still runs.
            return false;
        }


    }

    /**
     * Hides speak_btn only at the end, so it stays visible while sliding out.
     */
    class VoiceOutAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            speak_btn.setVisibility(View.GONE);
        }
    }

    /**
     * Shows speak_btn at the start, so it is visible for the whole slide-in.
     */
    class VoiceEnterAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            speak_btn.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Selects the dot at the new position and clears all the others; within that branch
            // position equals i.
            for (int i = 0; i < faceIndexView.getChildCount(); i++) {
                if (position == i) {
                    faceIndexView.getChildAt(position).setBackgroundResource(R.drawable.room_index_selected);
                } else {
                    faceIndexView.getChildAt(i).setBackgroundResource(R.drawable.room_index_no_selected);
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    private ChooseUserView.ChooseUserListener chooseUserListener = new ChooseUserView.ChooseUserListener() {
        @Override
        public void onItemClick(RoomUser user) {
        }

        @Override
        public void onSetUserText(String userName) {
            MessageView.select_person_list.setText(userName);
            // Picking a recipient also restores full opacity.
            doNoTranslucentWithAuto();

        }

        @Override
        public void onDismiss() {
        }
    };

    /**
     * Acts only when the panel is GONE, so a second tap while it is open does nothing. It hides
     * the keyboard, then swaps the rows 200 ms later on the UI thread through View.postDelayed.
     */
    private void showFaceViewLayout() {
        if (faceViewLayout.getVisibility() == View.GONE) {
            isAutoHidden = false; // 不自动隐藏
            Utils.hideSoftInput(txtMsg, getContext());

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    rl_select.setVisibility(View.GONE);
                    faceViewLayout.setVisibility(View.VISIBLE);
                    layout_send_msg.setVisibility(View.VISIBLE);
                    rl_select_private.setVisibility(View.VISIBLE);
                    // Calls this class's clearFocus override, which moves focus from txtMsg to its
                    // parent and so fires the focus-loss listener.
                    clearFocus();
                }
            }, 200);
        }
    }

    /**
     * The keyboard and face panel are hidden first on every call. Blank or whitespace-only text
     * only shows a toast. Otherwise the untrimmed text is sent and the rows switch back to
     * rl_select, even when send itself returned early.
     */
    public void sendMsg() {
        Utils.hideSoftInput(txtMsg, getContext());
        hideFaceView();
        if (TextUtils.isEmpty(txtMsg.getText().toString().trim())) {
            ToastUtils.showToast(context, context.getString(R.string.tips_input_cant_be_empty));
        } else {
            String msg = txtMsg.getText().toString();
            send(msg, FROM_EDITTEXT);
            rl_select.setVisibility(View.VISIBLE);
            layout_send_msg.setVisibility(View.GONE);
            rl_select_private.setVisibility(View.GONE);
        }
    }

    /**
     * FROM_RECHARGE_FAIL picks an anchor from the mic list; any other origin uses selectedUser. A
     * null user or an empty message leaves the text untouched, and exceptions are logged rather
     * than thrown.
     */
    public void send(String msg, int from) {

        LogUtils.i(TAG, "send()1: recharge_fail, ask for help!");
        try {

            RoomUser user = null;
            if (from == FROM_RECHARGE_FAIL) {   //只能发送给主播

                LogUtils.i(TAG, "send()2: recharge_fail, ask for help!");
                ArrayList<STRU_MIC_STATE_INFO> anchors = LiveRoomManager.getInstance().getMicUser();

                if (anchors != null) {
                    // Starts at index 1, so mic entry 0 is never chosen. The first later entry
                    // with an anchor and a speak user id under 100000 wins; with none, the method
                    // returns with no toast.
                    for (int i = 1; i < anchors.size(); i++) {
                        STRU_MIC_STATE_INFO macUser = anchors.get(i);
                        LogUtils.i(TAG, macUser.m_i64SpeakUserID + "??");
                        if (macUser != null && macUser.anchor != null) {
                            if (macUser.m_i64SpeakUserID < 100000L) {
                                user = new RoomUser(macUser.anchor.guagua_id, macUser.anchor.guaguaName);
                                break;
                            }
                        }
                    }
                }
                if (user == null) {
                    LogUtils.i(TAG, "send()4: recharge_fail, ask for help!");

                    return;
                }

            } else {
                user = getSelectedUser();
            }

            // Without a network only a toast is shown and the text stays in the field.
            if (!Utils.isNetworkConnected(getContext())) {
                ToastUtils.showToast(getContext(), R.string.network_unreachable);

            } else if (user != null && !TextUtils.isEmpty(msg)) {

                LogUtils.i(TAG, "btnSendMsg:" + msg);

                if (roomActivity != null) {
                    RoomUser curUser;
                    // Uses the same private decision as below: only a non-zero recipient with the
                    // private box checked is sent privately.
                    if (!LiveRoomManager.getInstance().room.isAllowPublicSendMsg() && (user.uid == 0 || !isCheck)) {
                        // The dialog is shown and the method returns with the text still in the
                        // field.
                        RoomLoader.getInstance().showSysDialog(context.getString(R.string.tips_public_chat_be_closed));
                        return;
                    }

                    // Re-fetches the local user's own record to check the text-chat ban each time.
                    curUser = LiveRoomManager.getInstance().getRoomUser(LiveRoomManager.getInstance().roomUser.uid);
                    if (curUser != null && curUser.isForbidText()) {
                        RoomLoader.getInstance().showSysDialog(context.getString(R.string.tips_not_speak_in_text));
                        return;
                    }

                    // A uid of 0 is the all-users choice, so it is always sent publicly.
                    if (user.uid == 0) {
                        LiveRoomManager.getInstance().getRoomCmdHandler().sendMsg(user.uid, msg, false);
                        RoomLoader.getInstance().showMsg(LiveRoomManager.getInstance().roomUser, user, msg, false,false);

                    } else {
                        if (from == FROM_RECHARGE_FAIL) {
                            isPrivate = true;
                        }
                        // Whatever the origin, isPrivate ends up equal to isCheck.
                        if (isCheck) {
                            isPrivate = true;
                        } else {
                            isPrivate = false;
                        }
                        // The recipient shown is userInfo when present, else mRoomUser, else user.
                        // Example: mRoomUser set and userInfo null gives mRoomUser.
                        if (isPrivate) {
                            LiveRoomManager.getInstance().getRoomCmdHandler().sendMsg(user.uid, msg, isPrivate);
                            if (mRoomUser==null) {
                                if (userInfo==null) {
                                    RoomLoader.getInstance().showMsg(LiveRoomManager.getInstance().roomUser, user, msg, isPrivate,isPrivate);
                                }
                                else if(userInfo!=null){
                                    RoomLoader.getInstance().showMsg(LiveRoomManager.getInstance().roomUser, userInfo, msg, isPrivate,isPrivate);
                                }

                            } else if (mRoomUser!=null) {
                                if (userInfo==null) {
                                    RoomLoader.getInstance().showMsg(LiveRoomManager.getInstance().roomUser, mRoomUser, msg, isPrivate,isPrivate);
                                }
                                else if(userInfo!=null){
                                    RoomLoader.getInstance().showMsg(LiveRoomManager.getInstance().roomUser, userInfo, msg, isPrivate,isPrivate);
                                }

                            }


                        } else {
                            LiveRoomManager.getInstance().getRoomCmdHandler().sendMsg(user.uid, msg, isPrivate);
                            if (userInfo==null) {
                                RoomLoader.getInstance().showMsg(LiveRoomManager.getInstance().roomUser, user, msg, isPrivate,isPrivate);
                            }
                            else if(userInfo!=null&&(userInfo.name).equals(select_person_list.getText().toString())){
                                RoomLoader.getInstance().showMsg(LiveRoomManager.getInstance().roomUser, userInfo, msg, isPrivate,isPrivate);
                            }else{
                                //如果是选着私聊指定的人说话
                                RoomLoader.getInstance().showMsg(LiveRoomManager.getInstance().roomUser, user, msg, isPrivate,isPrivate);
                            }

                        }
                    }
                }
                // Cleared only for FROM_EDITTEXT. This also happens when roomActivity is null and
                // nothing was sent, but not when an exception was thrown above.
                if (from == FROM_EDITTEXT) {
                    txtMsg.setText("");
                }

            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
    }

    /**
     * Static, so the value is shared by every instance and stays until replaced.
     */
    public static void selectUserId(RoomUser selectedUser) {
        mRoomUser=selectedUser;
    }

    public boolean faceViewIsShow() {
        return (faceViewLayout.getVisibility() == View.VISIBLE);
    }

    /**
     * When the panel is open it closes it and leaves the input rows showing; when the panel is
     * closed nothing changes.
     */
    public void hideFaceView() {
        if (faceViewLayout.getVisibility() == View.VISIBLE) {
            btnFace.setImageResource(R.drawable.room_switch_face_selector);

            layout_send_msg.setVisibility(View.VISIBLE);
            rl_select_private.setVisibility(View.VISIBLE);
            faceViewLayout.setVisibility(View.GONE);
            rl_select.setVisibility(View.GONE);


        }
    }

    /**
     * A press while the face panel is open swaps the panel for the keyboard and consumes that
     * press, so the EditText does not handle it. Any other press returns false and is handled as
     * usual.
     */
    class MsgEditTextOnTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            LogUtils.i(TAG, "onTouch");

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (faceViewLayout.getVisibility() == View.VISIBLE) {
                        txtMsg.requestFocus();
                        Utils.showSoftInput(MessageView.this.getContext());

                        faceViewLayout.setVisibility(View.GONE);
                        btnFace.setImageResource(R.drawable.room_switch_face_selector);
                        isAutoHidden = true;
                        return true;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                }

                return false;

        }
    }


    /**
     * The keyboard request is posted on every call, whatever shouldShowSoftInput says. A non-null
     * user updates the name button and the chooser but not selectedUser.
     */
    public void show(RoomUser user, Animation.AnimationListener animationListener, boolean shouldShowSoftInput) {
        // Copied from ChatPanelView; send recomputes it from isCheck for non-zero recipients.
        isPrivate= ChatPanelView.isPrivate;

         /*默认进来时自动隐藏*/
        isAutoHidden = true;

        //软键盘将显示～
        openInputMethod(txtMsg);

        /*切换键盘*/
        rl_select.setVisibility(View.GONE);
        layout_send_msg.setVisibility(View.VISIBLE);
        rl_select_private.setVisibility(View.VISIBLE);
        if (user!=null) {
            select_person_list.setText(user.name);
        }

        if (shouldShowSoftInput) {
            // Swaps the speak button back for the text field before focusing it.
            if (speak_btn.getVisibility() == View.VISIBLE) {
                speak_btn.setVisibility(View.GONE);
                txtMsg.setVisibility(View.VISIBLE);
            }
            boolean focus = txtMsg.requestFocus();
            LogUtils.i(TAG, "MessageView txtMsg focus:" + focus);
            Utils.showSoftInput(MessageView.this.getContext());
        }
        faceViewLayout.setVisibility(View.GONE);

        if (user != null){
            chooseUserView.setSelectedUser(user);
        }

        // The animation is loaded and cached on the first call, so only the first caller's
        // animationListener is ever attached.
        if (bg_slide_up_in == null) {
            bg_slide_up_in = AnimationUtils.loadAnimation(getContext(), R.anim.bg_slide_up_in);
            bg_slide_up_in.setDuration(200);
            bg_slide_up_in.setAnimationListener(animationListener);
        }
        //可见性造成了显示
        setVisibility(VISIBLE);
        // Plays on a view that has just been made visible, so the slide-in is seen.
        startAnimation(bg_slide_up_in);

        doNoTranslucentWithAuto();
    }

    private Animation bg_slide_up_in;

    /**
     * Does not call super. It makes txtMsg's parent focusable and focuses it, which takes focus
     * from txtMsg; the parent must be a ViewGroup or the cast throws.
     */
    @Override
    public void clearFocus() {
        ViewGroup parent = (ViewGroup) txtMsg.getParent();
        parent.setFocusable(true);
        parent.setFocusableInTouchMode(true);
        parent.requestFocus();
    }


    /**
     * The duration is hideSpeed milliseconds. The view becomes GONE before the animation starts,
     * and the recipient chooser is dismissed.
     */
    public void hide(int hideSpeed) {

        btnFace.setImageResource(R.drawable.room_switch_face_selector);
        faceViewLayout.setVisibility(View.GONE);
        Animation bg_slide_down_out = AnimationUtils.loadAnimation(getContext(), R.anim.bg_slide_down_out);
        bg_slide_down_out.setDuration(hideSpeed);
        setVisibility(GONE);//不可见

        startAnimation(bg_slide_down_out);

        chooseUserView.dismiss();
    }

    /**
     * Heights of 0 or less are ignored. A change under 150 px shows the rl_select row, growth of
     * 150 px or more shows the input rows, and a shrink of 150 px or more only logs. Example: 1000
     * to 1080 is a change of 80, so rl_select shows; 600 to 1200 shows the input rows.
     */
    private class LayoutResizeListener implements ResizeLayout.OnResizeListener {
        private boolean softInputVisible ;

        @Override
        public void onResize(int w, int h, int oldw, int oldh) {
            //软键盘的出现与隐藏发送消息的布局～
                LogUtils.d(TAG,"RoomActivity LayoutResizeListener");

            if (h > 0) {
                if (Math.abs(h - oldh) < 150) {
                    rl_select.setVisibility(View.VISIBLE);
                    layout_send_msg.setVisibility(View.GONE);
                    rl_select_private.setVisibility(View.GONE);
                }
                //下方键盘伸出收回的处理～～
                else if (oldh<h) {
                LogUtils.d(TAG,"RoomActivity LayoutResizeListener softInputVisible = false");
                    rl_select.setVisibility(View.GONE);
                    layout_send_msg.setVisibility(View.VISIBLE);
                    rl_select_private.setVisibility(View.VISIBLE);
                }else{

                    LogUtils.d(TAG,"RoomActivity LayoutResizeListener softInputVisible = true");
                }
            }
        }
    }

    /**
     * On a press it asks ancestors not to intercept until release, so the whole gesture reaches
     * this bar. Every event restores opacity, and super decides interception as usual.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }

        doNoTranslucentWithAuto();

        return super.onInterceptTouchEvent(ev);
    }



    public RoomUser getSelectedUser() {
        return selectedUser;
    }

    public void setSelectedUser(RoomUser selectedUser) {
        this.selectedUser = selectedUser;
    }

    /**
     * The mic list must be non-null and contain the chooser's index. With micType 2 or 0 and no
     * anchor, the last matching entry wins, and no match falls back to a uid-0 user. Any other
     * micType leaves roomUser null, so send with FROM_EDITTEXT then sends nothing.
     */
    public void setMicIndex(byte micType,int index) {
        chooseUserView.setMicIndex(index);
        ArrayList<STRU_MIC_STATE_INFO> macUsers = LiveRoomManager.getInstance().getMicUser();
        STRU_MIC_STATE_INFO macUser = macUsers.get(chooseUserView.getMicIndex());
        RoomUser roomUser = null;

        if (macUser.anchor == null && micType==2) {
                ArrayList<RoomUser> list = LiveRoomManager.getInstance().privateMiclist;
                for(int i=0;i<list.size();i++){
                    if(index==list.get(i).micIndex){
                            roomUser=list.get(i);
                    }
                }
                if(roomUser==null){
                    roomUser = new RoomUser(0L, "大家");
                }
        } else if (macUser.anchor != null && micType==2) {
            roomUser = new RoomUser(macUser.anchor.guagua_id, macUser.anchor.guaguaName);
        }

        if (macUser.anchor == null && micType==0) {
            // There is no break, so the last entry whose m_sMicIndex matches decides; getRoomUser
            // may return null, which triggers the fallback.
            for(int i=0;i<macUsers.size();i++){
                if(index==macUsers.get(i).m_sMicIndex){
                        long uid=macUsers.get(i).m_i64SpeakUserID;
                        roomUser=LiveRoomManager.getInstance().getRoomUser(uid);
                }
            }
            if(roomUser==null){
                roomUser = new RoomUser(0L, "大家");
            }
        } else if (macUser.anchor != null && micType==0) {
            roomUser = new RoomUser(macUser.anchor.guagua_id, macUser.anchor.guaguaName);
        }
        // The chooser and selectedUser get the same object, so both agree on the recipient.
        setSelectedUser(roomUser);
        chooseUserView.setSelectedUser(roomUser);
    }

    public ChooseUserView getChooseUserView() {
        return chooseUserView;
    }

    public boolean isAutoHidden() {
        return isAutoHidden;
    }

    public void setAutoHidden(boolean isAutoHidden) {
        this.isAutoHidden = isAutoHidden;
    }

    /**
     * Only stored here; this class does not read it again.
     */
    public void setSendCountDownTimer(VoiceInputUtils.SendCountDownTimer sendCountDownTimer) {
        this.sendCountDownTimer = sendCountDownTimer;
    }

    public TextView packageGiftNotice;

    private VoiceInputUtils.SendCountDownTimer sendCountDownTimer;

}
