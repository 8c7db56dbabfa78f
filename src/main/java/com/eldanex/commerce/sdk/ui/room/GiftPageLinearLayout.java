/*
 * Builds one page of a gift picker with up to eight gifts in two rows of four. setParam stores the
 * GiftPage and the listener, then calls init. init creates a RoomGiftAdapter over the page's gift
 * list, wires its click callback and sets the item width. createView must come after setParam; it
 * inflates gift_page and fills both rows from the adapter. A click may stop the gift's circle
 * animation, then passes the gift to the listener and marks the clicked view as selected.
 * remoreViewPageGift removes a gift and rebuilds the page.
 */
package com.eldanex.commerce.sdk.ui.room;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.eldanex.commerce.R;
import com.eldanex.commerce.sdk.adapter.RoomGiftAdapter;
import com.eldanex.commerce.sdk.bean.Gift;

/***
 * 礼物一次显示8个，每页两行，每行4个
 */
public class GiftPageLinearLayout extends LinearLayout {
    private final String  TAG = "GiftPageLinearLayout";
    private RoomGiftAdapter giftAdapter;
    private GiftPage giftPage;
    /**
     * A cached copy of the list size, which createView reads. It must be reset whenever the list
     * changes, as remoreViewPageGift does.
     */
    private int giftCount;
    private int itemWidth ; //每个礼物的宽度
    boolean isCreate = false;
    private Context context;
	private GiftDialog.GiftSelectListener giftSelectListener;
	private static final String APPLEID ="3821";
    
    public GiftPageLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    public GiftPageLinearLayout(Context context) {
    	super(context);
    	this.context = context;
    }
    
    /**
     * giftPage must not be null, and this must run before createView, which relies on the adapter
     * and width set up by init.
     */
    public void setParam(GiftPage giftPage,GiftDialog.GiftSelectListener giftSelectListener) {
    	this.giftPage = giftPage;
	    giftCount = giftPage.giftList.size();
	    this.giftSelectListener = giftSelectListener;
	    init();
    }

    public void init() {
        giftAdapter = new RoomGiftAdapter(getContext());
        giftAdapter.setList(giftPage.giftList);
        giftAdapter.setOnGiftClickCallBack(new RoomGiftAdapter.OnGiftClickCallBack()
        {
            @Override
            public void onGiftClick(Gift gift, View v, ImageButton btnGiftCircleAnim)
            {
                RoomGiftAdapter.Holder tag = (RoomGiftAdapter.Holder) v.getTag();
                //申请苹果任务
                if (gift.giftId.equals(APPLEID)&&BannerModel.isDoSendAppleMission()&&BannerModel.isNewMissionQualify()){
                    // The circle animation is hidden and stopped only for the APPLEID gift when
                    // both BannerModel checks pass. The cast assumes the button's drawable is an
                    // AnimationDrawable.
                    if (btnGiftCircleAnim != null){
                        btnGiftCircleAnim.setVisibility(View.GONE);
                        AnimationDrawable animationDrawable = (AnimationDrawable) btnGiftCircleAnim.getDrawable();
                        if (animationDrawable.isRunning()) {
                            animationDrawable.stop();
                        }
                    }
                }
                
                // The listener is optional; selection is still applied when it is null.
                if (GiftPageLinearLayout.this.giftSelectListener != null) {
                    GiftPageLinearLayout.this.giftSelectListener.onItemSelect(gift);
                }
                RoomGiftAdapter.setSelectedItem(v);
            }
        });
        //因为4个为一排，所以
        if (itemWidth == 0) {
	        // The width is a quarter of the display width minus 4 pixels, so a 1080-pixel display
	        // gives 1080 / 4 - 4 = 266. Because itemWidth stays non-zero afterwards, later init
	        // calls keep that first value.
	        itemWidth = ( (WindowManager) getContext().getSystemService( Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 4 - 4;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void createView() {
        // The page is built once per instance; later calls return here unless remoreViewPageGift
        // cleared isCreate.
        if (isCreate) {
            return;
        }
	    isCreate = true;
        // Clears the page built earlier so that a rebuild does not stack a second page on top of
        // the first.
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.gift_page, null);
        LinearLayout giftLine1 = (LinearLayout) v.findViewById(R.id.ll_gift_line1);
        LinearLayout giftLine2 = (LinearLayout) v.findViewById(R.id.ll_gift_line2);

        // Row one takes gift indices 0 to 3 and row two takes 4 to 7, limited by giftCount. With 6
        // gifts, row two gets indices 4 and 5 only, and gifts past index 7 are never shown.
        for (int i = 0;i < 4; i++) {
            if (giftCount > i) {
                insertView(giftLine1, giftAdapter.getView(i, null, null));
            }
        }

        for (int i = 0; i < 4; i++) {
            if (giftCount > 4 + i) {
                insertView(giftLine2, giftAdapter.getView(i + 4, null, null));
            }
        }
        addView(v,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
    }

    private void insertView(LinearLayout layout, View view) {
        // Each item gets the fixed itemWidth and the full height of its row.
        layout.addView(view, itemWidth, LayoutParams.MATCH_PARENT);
    }

    /**
     * 移除一页中的一个礼物
     */
    public void remoreViewPageGift(Gift gift){
    	// The first gift equal to the argument is removed; if none matches, the list is unchanged
    	// but the page is still rebuilt.
    	giftPage.giftList.remove(gift);
    	giftCount = giftPage.giftList.size();
    	// Clearing the flag stops createView from returning early, so the page is rebuilt from the
    	// shortened list.
    	isCreate = false;
    	createView();
    }
}
