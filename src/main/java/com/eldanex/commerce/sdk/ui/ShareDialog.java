/*
 * Shows a bottom share sheet whose rows each post a RoomEvent.BottomBarItemClick with a distinct
 * code and id 0 on the event bus; cancel dismisses it. The constructor registers the dialog on the
 * bus and dismiss does not unregister it, so the owner must call release when done. show and
 * dismiss both set the slide animation before the window changes.
 */
package com.eldanex.commerce.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.sdk.event.RoomEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareDialog extends Dialog implements View.OnClickListener{
	public ShareDialog(Context context) {
		super(context,R.style.giftDialog);
		// Registration happens at construction and is undone only by release.
		EventBusManager.getInstance().register(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}
	
	private TextView share_wchat,share_wchatspace,share_qq,share_qqspace,share_sinaweibo;
	private TextView share_cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = LayoutInflater.from(getContext()).inflate(R.layout.li_dialog_share, null);
		try { 
			setContentView(v);
		} catch(Exception e) {
		}
		
		// init must run after setContentView, because it finds the rows through the dialog's own
		// findViewById.
		init(v);

		// The window spans the screen width, sits at the bottom, wraps its content height and does
		// not dim what is behind it.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.alpha = 1.0F;
		lp.dimAmount = 0.0F;
		this.getWindow().setAttributes(lp);
	}
	
	private void init(View v){
		share_wchat = (TextView)findViewById(R.id.share_wchat);
		share_wchatspace= (TextView)findViewById(R.id.share_wchatspace);
		share_qq= (TextView)findViewById(R.id.share_qq);
		share_qqspace= (TextView)findViewById(R.id.share_qqspace);
		share_sinaweibo= (TextView)findViewById(R.id.share_sinaweibo);
		share_cancel= (TextView)findViewById(R.id.share_cancel);
		share_wchat.setOnClickListener(this);
		share_wchatspace.setOnClickListener(this);
		share_qq.setOnClickListener(this);
		share_qqspace.setOnClickListener(this);
		share_sinaweibo.setOnClickListener(this);
		share_cancel.setOnClickListener(this);
	}


	@Override
    public void onClick(View v) {
		int vid = v.getId();
		// Each share target maps to its own code (201 to 205). Listeners tell targets apart only
		// by this number.
		if(vid == R.id.share_cancel){
			dismiss();
		}else if(vid == R.id.share_wchat){
			EventBusManager.getInstance().post(new RoomEvent.BottomBarItemClick(202, 0L));
		}else if(vid == R.id.share_wchatspace){
			EventBusManager.getInstance().post(new RoomEvent.BottomBarItemClick(203, 0L));
		}else if(vid == R.id.share_qq){
			EventBusManager.getInstance().post(new RoomEvent.BottomBarItemClick(204, 0L));
		}else if(vid == R.id.share_qqspace){
			EventBusManager.getInstance().post(new RoomEvent.BottomBarItemClick(205, 0L));
		}else if(vid == R.id.share_sinaweibo){
			EventBusManager.getInstance().post(new RoomEvent.BottomBarItemClick(201, 0L));
		}
    }
	
	public void release() {
		EventBusManager.getInstance().unregister(this);
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBottomBarItemClick(RoomEvent.BottomBarItemClick giftFinished) {
		
	}

	@Override
    public void show() {
		// The animation is set again before each show and dismiss so that both use dialogAnim.
		getWindow().setWindowAnimations(R.style.dialogAnim);
	    super.show();
    }
	
	@Override
    public void dismiss() {
		getWindow().setWindowAnimations(R.style.dialogAnim);
	    super.dismiss();
    }
}
