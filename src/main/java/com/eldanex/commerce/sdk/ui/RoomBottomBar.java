package com.eldanex.commerce.sdk.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.lib.widget.ui.NumberDotView;
import com.eldanex.commerce.sdk.event.RoomEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间底部功能条
 */
public class RoomBottomBar extends LinearLayout implements View.OnClickListener {
    /**
     * Bottom bar: a vertical sub-menu column on the left, then the main buttons in a
     * RelativeLayout.
     */
    private static final String TAG = "RoomBottomBar";
    private Context mContext;

    private LinearLayout mSubMenuContainer;
    private RelativeLayout mMenuContainer;
    /**
     * 聊天未读消息小红点
     */
    private NumberDotView mChatDotView;

    public RoomBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.BOTTOM);

        mSubMenuContainer = new LinearLayout(mContext);
        mSubMenuContainer.setOrientation(LinearLayout.VERTICAL);
        addView(mSubMenuContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mMenuContainer = new RelativeLayout(mContext);
        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.leftMargin = Utils.dip2px(mContext, 10);
        rlp.rightMargin = Utils.dip2px(mContext, 10);
        addView(mMenuContainer, rlp);
    }

    /**
     * Placement rules: item 0 goes to the parent's left, item 1 right of item 0, item 2 to the
     * parent's right, and each later item left of the one before it. The RIGHT_OF and LEFT_OF
     * rules use the id of an earlier child, so every viewId should be distinct. A null list adds
     * nothing.
     */
    public void init(ArrayList<Item> itemList) {
        if (itemList != null) {
            for (int i = 0; i < itemList.size(); i++) {
                Item item = itemList.get(i);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                if (i == 0) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                } else if (i == 1) {
                    params.addRule(RelativeLayout.RIGHT_OF, mMenuContainer.getChildAt(0).getId());
                    params.leftMargin = Utils.dip2px(mContext, 10);
                } else if (i == 2) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                } else {
                    params.addRule(RelativeLayout.LEFT_OF, mMenuContainer.getChildAt(i - 1).getId());
                    params.rightMargin = Utils.dip2px(mContext, 10);
                }

                ImageButton imageButton = new ImageButton(getContext());
                imageButton.setLayoutParams(params);
                imageButton.setId(item.viewId);
                imageButton.setBackgroundResource(item.resourceId);
                imageButton.setOnClickListener(this);
                imageButton.setTag(item);
                // 聊天按钮带未读消息小红点
                if (item.viewId == 3) {
                    FrameLayout frameLayout = new FrameLayout(getContext());
                    frameLayout.setLayoutParams(params);
                    mMenuContainer.addView(frameLayout);

                    frameLayout.addView(imageButton);
                    FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(com.eldanex.commerce.lib.widget.utils.Utils.convertDpToPixel(getContext(),
                                                                                                                                          14),
                                                                              com.eldanex.commerce.lib.widget.utils.Utils.convertDpToPixel(getContext(), 14));
                    l.gravity = Gravity.RIGHT | Gravity.TOP;
                    mChatDotView = new NumberDotView(getContext());
                    frameLayout.addView(mChatDotView, l);
                } else {
                    mMenuContainer.addView(imageButton);
                }
            }
        }
    }

    /**
     * Has no effect until init has created the chat button's dot.
     */
    public void setChatWeiduNumber(int number) {
        if (mChatDotView != null) {
            mChatDotView.setText("" + number);
        }
    }

    public boolean isSubMenuShown() {
        return mSubMenuContainer.getChildCount() > 0;
    }

    /**
     * 显示子菜单
     */
    private void showSubMenu(List<Item> itemList) {
        if (itemList != null) {
            // Short sub-menus (3 items or fewer) get 40dp of bottom padding. Longer ones get none.
            mSubMenuContainer.setPadding(0, 0, 0, itemList.size() <= 3 ? Utils.dip2px(getContext(), 40) : 0);

            for (int i = 0; i < itemList.size(); i++) {
                Item item = itemList.get(i);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                if (i > 0) {
                    params.topMargin = Utils.dip2px(getContext(), 10);
                }

                ImageButton imageButton = new ImageButton(getContext());
                imageButton.setLayoutParams(params);
                imageButton.setId(item.viewId);
                imageButton.setBackgroundResource(item.resourceId);
                imageButton.setOnClickListener(this);
                imageButton.setTag(item);

                mSubMenuContainer.addView(imageButton);
            }
        }
    }

    /**
     * 关闭子菜单
     */
    public void closeSubMenu() {
        mSubMenuContainer.removeAllViews();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Object tag = v.getTag();
        // An item with sub-items only toggles the sub-menu and posts no event. Any other item
        // closes an open sub-menu and posts a click event with its view id.
        if (tag instanceof Item) {
            Item item = (Item) tag;
            if (item.subItems != null && item.subItems.size() > 0) {
                if (mSubMenuContainer.getChildCount() > 0) {
                    closeSubMenu();
                    return;
                }

                // Reached only when the container is empty, so buttons are never added twice.
                showSubMenu(item.subItems);
                return;
            } else {
                if (mSubMenuContainer.getChildCount() > 0) {
                    closeSubMenu();
                }
            }
        }

        EventBusManager.getInstance().post(new RoomEvent.BottomBarItemClick(id, 0L));
    }

    public static class Item {
        public int viewId;
        public int resourceId;
        public List<Item> subItems = null;

        public Item(int viewId, int resourceId) {
            this.viewId = viewId;
            this.resourceId = resourceId;
        }

        public Item(int viewId, int resourceId, List<Item> subItems) {
            this(viewId, resourceId);
            this.subItems = subItems;
        }
    }

    /**
     * 判断屏幕坐标是否落在底部功能条内
     */
    public boolean isClickBottonBar(int rawX, int rawY) {
        boolean clicked = false;
        Rect messageViewRect = new Rect();
        // The global rect is in screen coordinates, so callers must pass raw event coordinates.
        getGlobalVisibleRect(messageViewRect);
        clicked = messageViewRect.contains(rawX, rawY);
        return clicked;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.d(TAG, "CLASS RoomBottomBar,FUNC onAttachedToWindow(),RUN...");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.d(TAG, "CLASS RoomBottomBar,FUNC onDetachedFromWindow(),RUN...");
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        LogUtils.d(TAG, "CLASS RoomBottomBar,FUNC onVisibilityChanged(),visibility:" + visibility);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        LogUtils.d(TAG, "CLASS RoomBottomBar,FUNC onWindowVisibilityChanged(),visibility:" + visibility);
    }
}
