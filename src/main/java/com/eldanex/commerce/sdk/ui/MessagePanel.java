/*
 * A live-room chat panel that inflates a layout with a reverse-ordered message list and an input
 * row, and renders incoming chat, follow, broadcast, system and gift events. Typed text goes out
 * as a paid barrage, a horn or a plain chat message, depending on the barrage toggle and the horn
 * label's visibility. Every event is inserted at index 0 of mMessageList, the list backing the
 * adapter, then the oldest entry is trimmed and the adapter refreshed; chat refreshes are skipped
 * while the list is scrolling. Live-room gifts go through myHandler and a background download that
 * scales the gift image before the entry is inserted.
 */
package com.eldanex.commerce.sdk.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.lib.widget.ui.GAlertDialog;
import com.eldanex.commerce.lib.widget.ui.MyLinearLayoutManager;
import com.eldanex.commerce.lib.widget.utils.ToastUtils;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.SensitivewordFilterInterface;
import com.eldanex.commerce.sdk.adapter.MessagePanelAdapter;
import com.eldanex.commerce.sdk.adapter.MessagePanelAdapter.MessageBean;
import com.eldanex.commerce.sdk.bean.Gift;
import com.eldanex.commerce.sdk.cmdHandler.LiveRoomManager;
import com.eldanex.commerce.sdk.cmdHandler.bean.RoomUser;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 消息面板区域类
 */
public class MessagePanel extends FrameLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/** 发送弹幕的类型 */
	public final static int FLAY_MSG_TB_TYPE = 0;
	/** 发送号角的类型 */
	public final static int SEND_MEN_TYPE = 1;

	private static final String TAG = "MessagePanel";
	/**
	 * Delay in milliseconds before the list scrolls back to the newest item, once scrolling has
	 * stopped away from it.
	 */
	private static final int SCROLLSTOPTIME=5000;
	/** 保留最大消息数量 */
	private static final int MSG_MAX_NUM = 100;
	/** 两次发送消息的最小间隔（毫秒） */
	private static final int MSG_MAX_TIME = 1000;
	/** 飞屏消息最大输入长度 */
	private static final int FLY_TEXT_MAX_LEN = 32;
	/**
	 * Character cap for plain chat input, applied by the text watcher; onCheckedChanged also
	 * passes it to setMaxLines when barrage mode is turned off.
	 */
	private static final int TB_MSG_MAX_LINES = 150;
	private RecyclerView mMessageRV;
	private LinearLayout mInputLayout;
	private ToggleButton mFlayMsgTB;
	public EditText mInputET;
	private TextView sendMen;
	private Button mSendBtn;
	private LinearLayoutManager mLinearlayoutManager;
	/** 保存消息的列表 */
	private ArrayList<MessageBean> mMessageList;
	private Context mContext;
	private MessagePanelAdapter mMessagePanelAdapter;
	/**
	 * Time of the last accepted send, used by the MSG_MAX_TIME throttle; the initial 0 lets the
	 * first send through.
	 */
	private long lastSendTime = 0;
	/** 当前字符长度 */
	private int mTextCount;
	private long mAnchorId;
	/**
	 * Scrolls to position 0, the newest message; the scroll listener posts and cancels it.
	 */
	private Runnable task;
	
	/**
	 * Built on first use and reused, so the same builder is shown on every later call.
	 */
	private GAlertDialog.Builder mNoEnoughtMoneyDialogBuilder;
	/** 滚动时不刷新，记录滚动的状态 */
	private int mPanelState=0;
	/** 记录是否发送弹幕 */
	public boolean isChecked = false;
	/**
	 * Both constructors inflate the same layout into this view and wire the children in initview;
	 * mContext must be set first because initview hands it to the layout manager.
	 */
	public MessagePanel(Context context) {
		super(context);
		mContext=context;
		View v = inflate(getContext(), R.layout.li_layout_messagepanel, this);
		initview(v);
	}

	public MessagePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		View v = inflate(getContext(), R.layout.li_layout_messagepanel, this);
		initview(v);
	}

	private void initview(View v) {
		mMessageRV = (RecyclerView) v.findViewById(R.id.rv_message_panel);
		mLinearlayoutManager = new MyLinearLayoutManager(mContext);// RecyclerView的布局管理器。
		mLinearlayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		// With reverse layout, index 0 is drawn at the bottom, so inserting at index 0 puts the
		// newest message at the bottom and position 0 always means newest.
		mLinearlayoutManager.setReverseLayout(true);
		mMessageRV.setLayoutManager(mLinearlayoutManager);
		mInputET = (EditText) v.findViewById(R.id.et_input_message_panel);
		mInputET.setText("");
		mSendBtn = (Button) v.findViewById(R.id.btn_send_message_panel);
		mSendBtn.setOnClickListener(this);
		mMessageList = new ArrayList<MessageBean>();
		mMessagePanelAdapter = new MessagePanelAdapter(mMessageList);
		mInputLayout = (LinearLayout) v.findViewById(R.id.layout_message_input);
		mMessageRV.setAdapter(mMessagePanelAdapter);
		mFlayMsgTB = (ToggleButton) v.findViewById(R.id.tb_messagePanel_fly_msg);
		mFlayMsgTB.setOnCheckedChangeListener(this);
		sendMen=(TextView)findViewById(R.id.tv_send_men);
		// The barrage toggle is hidden inside CreateRoomActivity; sendMsg only sends a barrage
		// when the toggle is visible, so none is sent from there.
		if(getContext() instanceof CreateRoomActivity){
			mFlayMsgTB.setVisibility(View.GONE);
		}
		mInputET.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// The count is only logged here; onCheckedChanged and the barrage send path reset
				// it to 0.
				mTextCount = Utils.calculateCharLength(s.toString());
				LogUtils.d(TAG, "CLASS MessagePanel,FUNC " + "mEditText.addTextChangedListener.filter()," + "onTextChanged，mTextCount:" + mTextCount);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The limit is FLY_TEXT_MAX_LEN when the horn label shows or barrage mode is on,
				// otherwise TB_MSG_MAX_LINES; pasting 40 characters while the horn label shows
				// cuts the text to 32.
				Editable editable = mInputET.getText();
				int len = editable.length();
				if(sendMen.getVisibility()==View.VISIBLE){
					if (len > FLY_TEXT_MAX_LEN) {
						limitInputText(editable, FLY_TEXT_MAX_LEN);
					}
				}else{
					if(!isChecked){
						if (len > TB_MSG_MAX_LINES) {
							limitInputText(editable, TB_MSG_MAX_LINES);
						}
					}else{
						if (len > FLY_TEXT_MAX_LEN) {
							limitInputText(editable, FLY_TEXT_MAX_LEN);
						}
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
			
			// Keeps the first limitInputLength characters and puts the cursor back at its old end,
			// capped at the new length; the setText call fires onTextChanged again, but the new
			// length equals the limit, so nothing is cut twice.
			private void limitInputText(Editable editable, int limitInputLength) {
				int selEndIndex = Selection.getSelectionEnd(editable);
				String newStr = editable.toString().substring(0, limitInputLength);
				mInputET.setText(newStr);
				// setText installs a new Editable, so it is read again before the selection is set
				// on it.
				editable = mInputET.getText();
				int newLen = editable.length();
				if (selEndIndex > newLen) {
					selEndIndex = editable.length();
				}
				Selection.setSelection(editable, selEndIndex);
				ToastUtils.showToast(mContext, R.string.input_is_last_size);
			}
		});
		task=new Runnable() {
			
			@Override
			public void run() {
				mMessageRV.smoothScrollToPosition(0);
				
			}
		};
		mMessageRV.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// The state is stored so that showChatMsg skips notifyDataSetChanged while the
				// list is not idle.
				mPanelState=newState;
				// getHandler returns null while the view is detached, in which case nothing is
				// scheduled.
				if(mLinearlayoutManager!=null&&getHandler()!=null){
					int position=mLinearlayoutManager.findFirstVisibleItemPosition();
					// If the newest item is already at the first visible position, any pending
					// return is cancelled; otherwise idle or settling schedules a return after
					// SCROLLSTOPTIME, and dragging cancels it.
					if(position==0){
						getHandler().removeCallbacks(task);
					}else{
						if(newState==RecyclerView.SCROLL_STATE_IDLE||newState==RecyclerView.SCROLL_STATE_SETTLING){
							getHandler().postDelayed(task, SCROLLSTOPTIME);
						}else if(newState==RecyclerView.SCROLL_STATE_DRAGGING){
							getHandler().removeCallbacks(task);
						}
						super.onScrollStateChanged(recyclerView, newState);
						LogUtils.d(TAG,"CLASS MessagePanel,FUNC " + "mMessageRV.addOnScrollListener,onScrollStateChanged，position:"+mLinearlayoutManager.findFirstVisibleItemPosition());
						LogUtils.d(TAG,"CLASS MessagePanel,FUNC " + "mMessageRV.addOnScrollListener,onScrollStateChanged，newState:"+newState);
					}
				}
				
				
			}
		});
	}
	
	/**
	 * The argument is ignored; the adapter receives this view's own context.
	 */
	public void setRoomContext(Activity context){
		mMessagePanelAdapter.setContext(getContext());
	}

	/** 余额不足，显示充值对话框 */
	public void showNotEnoughMoneyDialog() {
		if (mNoEnoughtMoneyDialogBuilder == null) {
			mNoEnoughtMoneyDialogBuilder = new GAlertDialog.Builder(this.getContext()).setTitle(this.getContext().getString(R.string.li_recharge))
					.setMessage(this.getContext().getString(R.string.sdk_room_gift_error_no_money)).setPositiveButton(this.getContext().getString(R.string.li_recharge))
					.setNegativeButton(this.getContext().getString(R.string.btn_cancel)).setOnClickListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_NEGATIVE:
						if (dialog != null) {
							dialog.dismiss();
						}
						break;
					case DialogInterface.BUTTON_POSITIVE:
						// The positive button asks the room callback to open payment for the
						// current room id.
						LiveSDKManager.getInstance().getmRoomCallBack().openWXPayActivity(LiveSDKManager.getInstance().getRoomId());
						break;
					default:
						break;
					}
				}
			}).setCanceledOnTouchOutside(true);
		}

		mNoEnoughtMoneyDialogBuilder.show();
	}

	public void setAnchorId(long anchorId){
		this.mAnchorId=anchorId;
	}
	public boolean isClickInputlayout(int rawX, int rawY) {
		Rect messageViewRect = new Rect();
		mInputLayout.getGlobalVisibleRect(messageViewRect); // 获得控件基于屏幕的坐标系
		// rawX and rawY are screen coordinates, matched against the input row's visible rectangle
		// on screen.
		return messageViewRect.contains(rawX, rawY);
	}

	public boolean faceViewIsShow() {
		LogUtils.d(TAG, "CLASS MessagePanel,FUNC " + "faceViewIsShow():" + (mInputLayout.getVisibility() == View.VISIBLE));
		return mInputLayout.getVisibility() == View.VISIBLE ? true : false;
	}

	/**
	 * Order: analytics events, rejection of empty input, sensitive-word replacement, a 1000 ms
	 * throttle, clearing of the input, then routing to barrage, horn or plain chat.
	 */
	private void sendMsg() {
		TCAgent.onEvent(getContext(), "直播间", "发送聊天");
		TalkingDataAppCpa.onCustEvent1();
		if(mInputET==null||TextUtils.isEmpty(mInputET.getText())){
			ToastUtils.showToast(mContext, R.string.input_something_tips);
			return;
		}
		
		String message = mInputET.getText().toString();
		//筛选消息中的敏感词
		if (!TextUtils.isEmpty(message) && message.trim().length() != 0) {
			SensitivewordFilterInterface filter = LiveSDKManager.getInstance().getSensitivewordFilter();
			message = filter.replaceSensitiveWord(message);
			long curTime = System.currentTimeMillis();
			// With a last send at 10,000 ms, an attempt at 10,600 is refused because it is below
			// 11,000, and the text stays in the box; an attempt at 11,000 goes through.
			if (curTime < lastSendTime + MSG_MAX_TIME) {
				ToastUtils.showToast(getContext(), R.string.li_room_message_send_time, true);
			} else {
				mInputET.getText().clear();
				lastSendTime = curTime;
				// The coin balance string is parsed before the try block, so a non-numeric balance
				// throws out of sendMsg after the input has already been cleared.
				if (mFlayMsgTB.isChecked() && mFlayMsgTB.getVisibility() == View.VISIBLE) {
					String coin = LiveSDKManager.getInstance().getCoin();
					double coinDou = Double.valueOf(coin);
					mTextCount = 0;
					RoomUser roomUser = new RoomUser();
					try {
						// The balance is reduced only if sendBarrage returns normally; a balance
						// of 5000 becomes the string "3000.0", because a double is concatenated
						// with "".
						LiveRoomManager.getInstance().getRoomCmdHandler().sendBarrage((byte) 0, (byte) 0, 2226, 1, message, roomUser);
						// 每条弹幕扣除2000币
						LiveSDKManager.getInstance().setCoin(coinDou - (1000 * 2d) + "");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					LogUtils.d(TAG, "send msg : " + message);
					if(sendMen.getVisibility()==View.VISIBLE){
						// The horn targets the anchor; if no RoomUser is cached for the anchor id,
						// a bare one holding only the uid is used, and the sent text is kept in
						// bugleMsg afterwards.
						RoomUser anchor=LiveRoomManager.getInstance().getRoomUser(LiveRoomManager.getInstance().anchorId);
						if(anchor==null){
							anchor=new RoomUser();
							anchor.uid=LiveRoomManager.getInstance().anchorId;
						}
						LiveRoomManager.getInstance().getRoomCmdHandler().sendHorn(message, (byte) 1, (byte) 0, (byte) 84, (byte) 1,anchor, LiveRoomManager.getInstance().cmsAddress);
						LiveRoomManager.getInstance().bugleMsg=message;
					}else{
						try {
							LiveRoomManager.getInstance().getRoomCmdHandler().sendMsg(-1L, message, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			
		} else {
			ToastUtils.showToast(getContext(), R.string.li_room_message_send_kong);
		}
	}

	private String getEmojiStringByUnicode(int unicode) {
		// Turns a code point into its UTF-16 string; a code point above 0xFFFF gives two chars, a
		// surrogate pair.
		return new String(Character.toChars(unicode));
	}

	public void showChatMsg(String fromName, long fromId, long noble,String msg, boolean isGuard) {
		if(msg!=null){
			msg=msg.trim();
		}
		// Blank sender names fall back to the uid; makeUserNameLegal shows how.
		String s =makeUserNameLegal(fromName,fromId);
		MessageBean bean=new MessageBean();
		bean.fromId=fromId;
		bean.level=1;
		bean.message=msg;
		bean.fromName=s;	
		bean.noble=noble;
		// A null message becomes a type 6 entry; it is checked first so that the equals calls
		// below never run on null.
		if(msg == null){
			bean.messageType=6;	
			mMessageList.add(0, bean);
		}
		//判断进入房间消息
		else if (msg.equals("进入房间，欢迎~")) {
			bean.messageType=4;	
			int v = 0;
			int n;
			// Only the six newest entries are scanned; if one already holds the enter-room text,
			// its sender fields are overwritten by the new user's and the method returns without
			// inserting or trimming.
			if (mMessageList.size() < 6) {
				n = mMessageList.size();
			} else
				n = 6;
			for (int i = 0; i < n; i++) {
				if (mMessageList.get(i) != null && mMessageList.get(i).message != null) {
					if (mMessageList.get(i).message.equals("进入房间，欢迎~")) {
						mMessageList.get(i).fromName=bean.fromName;
						mMessageList.get(i).fromId=bean.fromId;
						mMessageList.get(i).level=bean.level;
						mMessageList.get(i).noble=bean.noble;
						//只更新已有进房消息的用户属性
						if(mPanelState==RecyclerView.SCROLL_STATE_IDLE){
							mMessagePanelAdapter.notifyDataSetChanged();
						}
						return;
					}
				}
				v++;
			}
			// v counts scanned entries without a match, so reaching this line without returning
			// means v equals n and the entry is inserted.
			if (v >= n) {
				mMessageList.add(0, bean);
			}
			// This refresh ignores the scroll state, and the common tail below may refresh a
			// second time.
			mMessagePanelAdapter.notifyDataSetChanged();
		}else if (msg.endsWith("点亮了")&&msg.startsWith("为主播")) {
			bean.messageType=0;
		    bean.giftUrl="android.resource://"+getResources().getResourcePackageName(R.drawable.room_dianzan)+"/"+getResources().getResourceTypeName(R.drawable.room_dianzan)+"/"+getResources().getResourceEntryName(R.drawable.room_dianzan);
			mMessageList.add(0, bean);
		} else {
			//普通消息
			bean.messageType=0;	
			mMessageList.add(0, bean);
		}
		// One oldest entry is dropped once the size reaches MSG_MAX_NUM, so the list holds at most
		// 99 after an insert: 99 entries plus one new makes 100, trimmed back to 99.
		if (mMessageList.size() >= MSG_MAX_NUM) {
			mMessageList.remove(mMessageList.size() - 1);
		}
		if(mPanelState==RecyclerView.SCROLL_STATE_IDLE){
			mMessagePanelAdapter.notifyDataSetChanged();
		}
	}

	//关注消息
	public void showFollowMsg(String fromName, long fromId,long targetId, int noble,String msg,boolean isPrivate,String comeName,int type){
		// messageType keeps the bean's default unless msg is null, and this refresh runs even
		// while the list is scrolling.
		String s =makeUserNameLegal(fromName,fromId);
		MessageBean bean=new MessageBean();
		bean.fromId=fromId;
		bean.level=1;
		bean.message=msg;
		bean.fromName=s;	
		bean.noble=noble;
		bean.isPrivate=isPrivate;
		bean.comeName=comeName;
		bean.mType=type;
		if(msg == null){
			bean.messageType=6;	
		}
		mMessageList.add(0, bean);
		if (mMessageList.size() >= MSG_MAX_NUM) {
			mMessageList.remove(mMessageList.size() - 1);
		}
		mMessagePanelAdapter.notifyDataSetChanged();
	}
	public void showBroadCastMessage(long managerId,long targetId,String m_szManagerNickName,String m_szDescribe) {
		// A type 5 entry from the manager id, carrying the description text under a fixed sender
		// label.
		MessageBean bean=new MessageBean();
		bean.fromId=managerId;
		bean.noble=0;
		bean.message = m_szDescribe;
		bean.fromName="房间广播";	
		bean.isPrivate=false;	
		bean.messageType=5;	
		
		mMessageList.add(0, bean);
		if (mMessageList.size() >= MSG_MAX_NUM) {
			mMessageList.remove(mMessageList.size() - 1);
		}
		mMessagePanelAdapter.notifyDataSetChanged();
	}

	public void showSystemMsg(String msg) {
		// Null or empty text adds nothing.
		if(!TextUtils.isEmpty(msg)){
			MessageBean bean=new MessageBean();
			bean.fromName="系统消息";	
			bean.messageType=1;	
			bean.message = msg;
			mMessageList.add(0, bean);
			if (mMessageList.size() >= MSG_MAX_NUM) {
				mMessageList.remove(mMessageList.size() - 1);
			}
			mMessagePanelAdapter.notifyDataSetChanged();
		}
	}

	//礼物展示
	public void showGift(String fromName, long fromId,long noble, String targetName, long targetUid, int num, Gift gift,boolean isLiveRoom,boolean isSohu) {
		// isPrivate is taken from isSohu, and both names pass through makeUserNameLegal.
		String s =makeUserNameLegal(fromName,fromId);
		MessageBean giftbean=new MessageBean();
		giftbean.fromId=fromId;
		giftbean.level=1;
		giftbean.fromName=s;	
		giftbean.giftNum=num;	
		giftbean.noble=noble;	
		giftbean.isPrivate=isSohu;	
		giftbean.isLiveRoom=isLiveRoom;
		giftbean.targetName=makeUserNameLegal(targetName,targetUid);
		giftbean.messageType=3;	
		// A live-room gift reads gift.name directly, so gift must be non-null on this path; its
		// entry appears only after the image download succeeds. Other gifts are added at once,
		// with generic text when gift is null.
		if(isLiveRoom){
			giftbean.message="送了"+num+"个"+gift.name;
			giftbean.giftUrl=gift.giftSrc;
			Message message=myHandler.obtainMessage();
			message.what=1;
			message.obj=giftbean;
			// handleMessage is called directly rather than posted, so case 1 runs on the caller's
			// thread and only starts the download thread.
			myHandler.handleMessage(message);
		}else{
			if (gift != null) {
				giftbean.message = "送了" + num + "个" + gift.name;
			} else {
				giftbean.message = "送了" + num + "个礼物";
			}
			mMessageList.add(0, giftbean);
			if (mMessageList.size() >= MSG_MAX_NUM) {
				mMessageList.remove(mMessageList.size() - 1);
			}
			mMessagePanelAdapter.notifyDataSetChanged();
		}	
	}

	private String makeUserNameLegal(String userName, long uid) {

		// An empty or null name with uid 123 yields "123".
		return TextUtils.isEmpty(userName) ? uid + "" : userName;
	}

	public void setInputDisplay(boolean flag) {
		if (flag) {
			// Showing the row focuses the input, fades it in from alpha 0 to 1 over 480 ms and
			// opens the soft keyboard; hiding only sets the row to GONE.
			mInputLayout.setVisibility(View.VISIBLE);
			mInputET.requestFocus();
			// 产生属性动画，设置控件透明度逐渐变为可见
			ObjectAnimator.ofFloat(mInputLayout, "alpha", 0.0f, 1.0f).setDuration(480).start();
			Utils.showSoftInput(mContext);
		} else {
			// 隐藏输入区域
			mInputLayout.setVisibility(View.GONE);
		}
	}

	public void hideInputAndFace() {
		LogUtils.d(TAG, "CLASS MessagePanel,FUNC " + "hideInputAndFace(),Run...");
		mInputLayout.setVisibility(View.GONE);
		Utils.hideSoftInput(mInputET, mContext);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mSendBtn)) {
			sendMsg();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Any draft left in the input is cleared each time the panel is attached.
		mInputET.getText().clear();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// If the current user is the anchor, the toggle is forced back off with a toast; otherwise
		// the input is cleared, the mode is stored in isChecked and the hint and max lines are
		// swapped.
		if(LiveRoomManager.getInstance().anchorId==(LiveSDKManager.getInstance().getUid())){
			mFlayMsgTB.setChecked(false);
			ToastUtils.showToast(mContext, "不能给自己发送弹幕哟！");
		}else{
			mInputET.getText().clear();
			this.isChecked=isChecked;
			mTextCount=0;
			if(isChecked){
				mInputET.setMaxLines(FLY_TEXT_MAX_LEN);
				mInputET.setHint("发送弹幕，2000币/条");
			}else{
				mInputET.setMaxLines(TB_MSG_MAX_LINES);
				mInputET.setHint(R.string.li_room_message_default);
			}
		}
	}
	
	/**
	 * 通过礼物图片url下载Bitmap，缩放后加入消息列表
	 * 
	 * @param giftBean 礼物消息
	 */
	public void getbitmap(final MessageBean giftBean) {
		// 显示网络上的图片
		new Thread() {
			public void run() {
				// The download runs off the calling thread; an OutOfMemoryError or IOException
				// leaves bitmap null, so no entry is added, and the stream and connection are
				// closed either way.
				Bitmap bitmap = null;
				HttpURLConnection conn = null;
				InputStream is = null;
				try {
					URL myFileUrl = new URL(giftBean.giftUrl);
					conn = (HttpURLConnection) myFileUrl.openConnection();
					conn.setDoInput(true);
					conn.connect();
					is = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(is);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					bitmap=null;
				} catch (IOException e) {
					e.printStackTrace();
					bitmap=null;
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
				if(bitmap!=null){
					// The gift image is scaled to an 18 dp square, and the downloaded source is
					// recycled after the scaled copy is made, unless the copy is the source itself.
					giftBean.bitmap = zoomImage(bitmap, Utils.dip2px(mContext, 18), Utils.dip2px(mContext, 18));
					Message msg = new Message();
					msg.what = 0;
					msg.obj = giftBean;
					// The message is sent to the handler, so the list insert, trim and refresh
					// happen on the handler's own thread.
					myHandler.sendMessage(msg);
					if (bitmap != giftBean.bitmap && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
				
			}
		}.start();
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this view. Case 0
	 * inserts a downloaded gift and posts the trim-and-refresh runnable; case 1 starts the
	 * download.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				MessageBean giftbean=(MessageBean) msg.obj;
				mMessageList.add(0, giftbean);
				this.post(runnable);
				break;
			case 1:
				getbitmap((MessageBean) msg.obj);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	Runnable runnable = new Runnable(){  
        @Override  
        public void run() {  
        	 // Drops one oldest entry and refreshes, whatever the scroll state is.
        	 if (mMessageList.size() >= MSG_MAX_NUM) {
					mMessageList.remove(mMessageList.size() - 1);
				 }
				mMessagePanelAdapter.notifyDataSetChanged();
				 }
        };
        
        
	
	/** 放大缩放图片 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算宽高缩放率
		float scaleWidth = ((float) newWidth) / width;
		// Each axis is scaled by target over source, so a 100x50 image scaled to 54x54 gets
		// factors 0.54 and 1.08 and does not keep its aspect ratio.
		float scaleHeight = ((float) newHeight) / height;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		// Passing true filters the scaled pixels; when the matrix is the identity, createBitmap
		// may return the source itself, which the caller checks before recycling.
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
		return bitmap;
	}
	
	public void setMsgTyte(int type) {
		mInputET.getText().clear();
		// Horn mode hides the barrage toggle and shows the horn label, which makes the text
		// watcher cap input at FLY_TEXT_MAX_LEN; any other type restores the toggle but leaves the
		// max lines unchanged.
		if (type == SEND_MEN_TYPE) {
			mFlayMsgTB.setVisibility(View.GONE);
			sendMen.setVisibility(View.VISIBLE);
			mInputET.setMaxLines(FLY_TEXT_MAX_LEN);
		} else {
			mFlayMsgTB.setVisibility(View.VISIBLE);
			sendMen.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Down, move and up each ask the parent not to intercept, so enclosing containers do not
		// take gestures away from the message list and input.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
