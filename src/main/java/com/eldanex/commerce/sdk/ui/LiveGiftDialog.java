/*
 * Bottom-anchored dialog that shows a paged grid of gifts, lets the user pick one and cycle how
 * many to send, and posts the send request on the event bus. The constructor inflates the layout,
 * wires the listeners, registers for events, and fills the grid from the cached gift list or asks
 * for a new one. onEventGiftList later rebuilds the grid on the main thread, keeping only gifts
 * whose typeId is 3001 to 3006. show() asks for the balance each time, and setCoin displays it.
 * release() must be called to unregister from the event bus.
 */
package com.eldanex.commerce.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.lib.widget.PageGridView;
import com.eldanex.commerce.lib.widget.PageMarkView;
import com.eldanex.commerce.lib.widget.utils.ToastUtils;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.bean.Gift;
import com.eldanex.commerce.sdk.bean.GiftList;
import com.eldanex.commerce.sdk.event.RoomEvent;
import com.eldanex.commerce.sdk.http.LiveGiftSDK;
import com.eldanex.commerce.sdk.http.RoomRequest;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 直播间礼物dialog
 */
public class LiveGiftDialog extends Dialog implements PageGridView.OnPageChangeListener, AdapterView.OnItemClickListener {
    public static final String TAG = "GiftDialog";
    private LiveGiftAdapter giftAdapter;// 礼物列表adapter
    private PageGridView pageGridView;// 礼物列表控件
    private PageMarkView pageMarkView;
    private Button sendGiftBttn;  // 发送礼物按钮
    private Button rechargeBttn;  // 充值按钮
    private TextView userCoinText; // 用户金币余额
    private LayoutInflater inflater;
    private List<Gift> liveGiftList;
    private RoomRequest mRoomRequest;
    /**
     * Order in which repeated clicks cycle the send count; after 9999 it wraps back to 1.
     */
    int[] numbers = new int[]{1, 99, 199, 520, 999, 1314, 9999};
    private int roomid;

    public LiveGiftDialog(Activity context, int roomid) {
        super(context, R.style.giftDialog);
        this.roomid = roomid;
        inflater = context.getLayoutInflater();
        View contentView = inflater.inflate(R.layout.li_dialog_gift, null);
        setContentView(contentView);

        // The window spans the full width, sits at the bottom and does not dim what is behind it.
        final android.view.WindowManager.LayoutParams params = getWindow()
                .getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        params.dimAmount = 0.0f;
        params.alpha = 1.0f;
        getWindow().setAttributes(params);
        intializeView();


        mRoomRequest = new RoomRequest();
        // Registration is what lets onEventGiftList receive gift lists; release() undoes it.
        EventBusManager.getInstance().register(this);
        // A cached list is shown as is, without the typeId filter; otherwise the grid stays empty
        // until a GiftList event arrives.
        List<Gift> giftlist = LiveGiftSDK.getInstance().getSaveList();
        if (giftlist != null) {
            refreshGiftList(giftlist);
        } else {
            LiveGiftSDK.getInstance().requestGift();
        }

        setCancelable(true);
        setCanceledOnTouchOutside(true); // 设置触摸对话框意外的地方取消对话框
    }

    /**
     * 初始化界面
     */
    private void intializeView() {
        sendGiftBttn = (Button) findViewById(R.id.sendGiftBttn);
        pageGridView = (PageGridView) findViewById(R.id.pageGridView);
        pageMarkView = (PageMarkView) findViewById(R.id.pageMarkView);
        userCoinText = (TextView) findViewById(R.id.userCoinText);
        rechargeBttn = (Button) findViewById(R.id.rechargeBttn);
        rechargeBttn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Recharging is handed to the room callback together with this room's id.
                LiveSDKManager.getInstance().getmRoomCallBack().openWXPayActivity(roomid);
            }
        });

        sendGiftBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendLiveGift();
            }
        });
        pageGridView.setOnPageChangeListener(this);
        pageGridView.setOnItemClickListener(this);
    }

    /**
     * 刷新礼物列表
     */
    public void refreshGiftList(List giftlist) {
        // onItemClick and sendLiveGift index this list with adapter positions, so it must be the
        // same list the adapter was built from.
        liveGiftList = giftlist;
        giftAdapter = new LiveGiftAdapter(giftlist, inflater);
        pageGridView.setAdapter(giftAdapter);
        int pageCount = pageGridView.getPageCount();
        // With one page or fewer the page marks are hidden, and the marks always restart at page
        // 0.
        int visibility = (pageCount > 1) ? View.VISIBLE : View.GONE;
        pageMarkView.setVisibility(visibility);
        pageMarkView.setPageInfo(pageCount, 0);

    }

    @Override
    public void onPageChange(int page) {
        // Turning the page clears the current selection, so a selected item is never left off
        // screen.
        pageMarkView.setPageIndex(page);
        if (giftAdapter != null) {
            int selected = giftAdapter.getSelected();
            View select = pageGridView.getItemView(selected);
            giftAdapter.cancleSelect(select);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int selected = giftAdapter.getSelected();
        // Only a different, previously selected item is deselected; selected is -1 when nothing is
        // chosen.
        if (selected != position && selected > -1) {
            View child = pageGridView.getItemView(selected);
            giftAdapter.cancleSelect(child);
        }
        Gift gift = liveGiftList.get(position);
        int clicknum = giftAdapter.getClicknum();
        // Integer.parseInt throws NumberFormatException if base_good_id is not a plain integer.
        int baseGoodId = Integer.parseInt(gift.base_good_id);
        // 每次点击切换到下一个赠送数量
        if (baseGoodId < 6000 || baseGoodId > 6500 || clicknum <= 0) {
            int index = -1;
            for (int i = 0, l = numbers.length; i < l; i++) {
                if (numbers[i] == clicknum) {
                    index = i;
                    break;
                }
            }
            if (++index >= numbers.length)
                index = 0;
            clicknum = numbers[index];
            View child = pageGridView.getItemView(position);
            giftAdapter.updateSelect(child, position, clicknum);
        }
    }

    @Override
    public void show() {
        // The balance is requested with the "money" type on every show, before the dialog appears.
        mRoomRequest.reqUserBalance(LiveSDKManager.getInstance().getUid(), "money");
        super.show();
    }

    public static String timeStamp() {
        // Seconds since the epoch, as a decimal string.
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * 设置我的金币数
     */
    public void setCoin(String coin) {
        LogUtils.d(TAG, "CLASS GiftDialogFUNC setCoin(),RUN...");
        Context context = LiveGiftDialog.this.getContext();
        if (context != null) {
            if (!TextUtils.isEmpty(coin) && userCoinText != null) {
                // Double.parseDouble throws on non-numeric text; blank or empty text is skipped
                // above.
                double dcoin = Double.parseDouble(coin);

                // Balances below 1, including negatives, display as 0. Others are cut down to a
                // whole number, so "12.9" shows as 12.
                if (dcoin < 1.0)
                    dcoin = 0;
                userCoinText.setText("" + (long) dcoin);
            }
        }
    }

    @Override
    public void dismiss() {
        // Clearing the selection before dismissing means that reopening the dialog shows no gift
        // preselected.
        this.getWindow().setWindowAnimations(R.style.dialogAnim);
        if (giftAdapter != null) {
            int selected = giftAdapter.getSelected();
            View view = pageGridView.getItemView(selected);
            giftAdapter.cancleSelect(view);
        }
        super.dismiss();
    }

    public void sendLiveGift() {
        Context context = getContext();
        if (Utils.isNetworkAvailable(context)) {
            int index = -1;
            int times = -1;
            if (giftAdapter != null) {
                index = giftAdapter.getSelected();
            }
            if (giftAdapter != null) {
                times = giftAdapter.getClicknum();
            }

            // index stays -1 when there is no adapter or nothing is selected. In that case times
            // is never used.
            if (index < 0) {
                ToastUtils.showToast(context, context.getString(R.string.li_please_choose_gift));
                return;
            }
            Gift gift = liveGiftList.get(index);
            if (gift == null) {
                showToast(getContext().getString(R.string.li_please_choose_gift));
                return;
            }
            // The actual send is left to event subscribers; the dialog only passes the gift and
            // the chosen count.
            EventBusManager.getInstance().post(new RoomEvent.SendGift(0L, gift, times));
        } else {
            if (context != null) {
                ToastUtils.showToast(context, R.string.sdk_network_unreachable, true);
            }
        }
    }

    private void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    }

    public void release() {
        EventBusManager.getInstance().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventGiftList(GiftList gl) {
        // Failed results are ignored, and the grid keeps whatever it showed before.
        if (gl.isSuccess()) {
            List<Gift> giftListTemp = new ArrayList<>();
            for (int i = 0; i < gl.giftList.size(); i++) {
                int typeId = gl.giftList.get(i).typeId;
                // Both bounds are exclusive, so only typeIds 3001 through 3006 are kept.
                if (typeId > 3000 && typeId < 3007) {
                    giftListTemp.add(gl.giftList.get(i));
                }
            }
            refreshGiftList(giftListTemp);
        }
    }
}
