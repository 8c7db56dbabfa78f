/*
 * Shows a bottom-anchored, undimmed dialog that holds a ViewPager of chat lists under a row of tab
 * titles. onCreate fills the friend and enemy lists from MSGMananger.mInstance, wraps the friend
 * list in a ChatListView and gives that one page to ChatPagerAdapter. Clicking a tab moves the
 * pager, and the pager's onPageSelected callback recolours the registered titles. show and dismiss
 * each post a DialogDismissOrShow event on EventBusManager, and choosing any chat item dismisses
 * the dialog.
 */
package com.eldanex.commerce.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.sdk.adapter.ChatListAdapter;
import com.eldanex.commerce.sdk.bean.ChatListDisplay;
import com.eldanex.commerce.sdk.bean.DialogDismissOrShow;
import com.eldanex.commerce.sdk.room.im.MSGMananger;

import java.util.ArrayList;
import java.util.List;

public class RoomChatSelectDialog extends Dialog implements View.OnClickListener, ViewPager.OnPageChangeListener, ChatListAdapter.OnItemClickListener {


    /**
     * Opaque ARGB colour for the selected tab title; unselected titles use opaque white.
     */
    private final static int COLOR_TAB_SELECTED = 0xfff92e3f;
    private final static int COLOR_TAB_NORMAL = 0xffffffff;

    private ViewPager mViewPager;
    private ArrayList<ViewGroup> mVPList;
    private ChatPagerAdapter mChatPagerAdapter;

    private ChatListView mFriends;
    private ChatListView mEnemy;

    private View mClose;
    private TextView mGuanZhu;//我的关注
    private TextView mWeiGuanZhu;

    /**
     * Titles whose selected state and colour follow the pager; a title's index in this list must
     * match its page index, because onPageSelected compares the two directly.
     */
    private List<TextView> mTitleView;

    /**
     * Created in the constructor and final, so onCreate fills these same instances and the
     * adapters share them.
     */
    private final List<ChatListDisplay> mFriendData;
    private final List<ChatListDisplay> mEnemyData;

    private int mCurrentTab;
    private ChatListAdapter mFriendsChatListAdapter;
    private ChatListAdapter mEnemyChatListAdapter;

    public RoomChatSelectDialog(Context context) {
        super(context, R.style.RoomPrivateChatDialog);
        // The back key and a tap outside the window both cancel the dialog.
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        mEnemyData = new ArrayList<>();
        mFriendData = new ArrayList<>();
    }

    /**
     * Before onCreate runs the pager is still null, so the index is only stored.
     */
    public void setCurrentTab(int index) {
        mCurrentTab = index;
        if (mViewPager != null) {
            mViewPager.setCurrentItem(mCurrentTab);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.li_dialog_room_chat_select);
        // Full screen width and content height; with the bottom gravity below, this places the
        // dialog along the bottom edge.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        android.view.WindowManager.LayoutParams layParams = getWindow().getAttributes();
        layParams.gravity = Gravity.BOTTOM;
        layParams.alpha = 1.0f;
        // A dim amount of 0 leaves the screen behind the dialog undarkened.
        layParams.dimAmount = 0.0f;
        getWindow().setAttributes(layParams);

        mVPList = new ArrayList<>();
        mTitleView = new ArrayList<>();
        // Both lists are filled before the adapters are built, so the friend adapter starts with
        // the loaded data.
        MSGMananger.mInstance.loadGuanZhuMSGList(mFriendData, mEnemyData);

        mFriendsChatListAdapter = new ChatListAdapter(mFriendData);
        mFriendsChatListAdapter.setmOnItemClickListener(this);
        mFriends = new ChatListView(getContext(), mFriendsChatListAdapter, true);

        mVPList.add(mFriends);// 我的关注列表

        mChatPagerAdapter = new ChatPagerAdapter(mVPList);

        mViewPager = (ViewPager) this.findViewById(R.id.view_pager);
        mClose = findViewById(R.id.close);
        mClose.setOnClickListener(RoomChatSelectDialog.this);

        mGuanZhu = (TextView) findViewById(R.id.friend);
        mGuanZhu.setOnClickListener(RoomChatSelectDialog.this);

        mWeiGuanZhu = (TextView) findViewById(R.id.enemy);
        mWeiGuanZhu.setOnClickListener(RoomChatSelectDialog.this);

        // Only the friend tab title is registered, so onPageSelected updates just this one.
        mTitleView.add(mGuanZhu);

        mViewPager.addOnPageChangeListener(this);
        mViewPager.setAdapter(mChatPagerAdapter);
        // Marks the first tab as selected directly, so it shows as active from the start.
        mGuanZhu.setSelected(true);
        mViewPager.setCurrentItem(0);
    }


    @Override
    public void show() {
        super.show();
        // Posted after super.show(), so subscribers hear of the dialog only once it is on screen;
        // dismiss posts the same event type with 2 instead of 1 as the first argument.
        EventBusManager.getInstance().post(new DialogDismissOrShow(1, 0));
    }

    @Override
    public void dismiss() {
        super.dismiss();
        EventBusManager.getInstance().post(new DialogDismissOrShow(2, 0));
    }

    @Override
    public void cancel() {
        // Dialog.cancel() ends by calling dismiss(), so a cancel from the back key or an outside
        // tap also posts the dismiss event.
        super.cancel();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            dismiss();
        } else if (v.getId() == R.id.friend) {
            // Tab clicks only move the pager; onPageSelected handles the title styling.
            mViewPager.setCurrentItem(0);
        } else if (v.getId() == R.id.enemy) {
            mViewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        int size = mTitleView.size();
        for (int index = 0; index < size; index++) {
            // For example, position 0 selects the first title and paints it in the selected
            // colour, and every other title becomes unselected and white.
            boolean select = (position == index);
            mTitleView.get(index).setSelected(select);
            mTitleView.get(index).setTextColor(select ? COLOR_TAB_SELECTED : COLOR_TAB_NORMAL);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onItemClick(ChatListDisplay chatListDisplay) {
        // The chosen item is not used here; selecting it only closes the dialog.
        dismiss();
    }
}
