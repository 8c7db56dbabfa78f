/*
 * Shows a full-screen gift dialog. An animated image plays while the dialog is shown. Tapping the
 * image hides it, reveals the prompt view and closes the dialog three seconds later. show and
 * dismiss start and stop the image's frame animation, so it runs only while the dialog is visible.
 */
package com.eldanex.commerce.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eldanex.commerce.R;

public class ParcelGiftDialog extends Dialog {

	private ImageView image_view;
	private LinearLayout promptView;

	public ParcelGiftDialog(Context context) {
		// Both shorter constructors use the signDlgTheme style and delegate to the themed
		// constructor, which builds the views.
		this(context,R.style.signDlgTheme);
	}

	protected ParcelGiftDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		this(context,R.style.signDlgTheme);
		setCancelable(cancelable);
		setOnCancelListener(cancelListener);
	}

	public ParcelGiftDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_giftparcel);
		// The window size is set after setContentView so the dialog fills the screen in both
		// directions.
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
		attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(attributes);
		
		image_view = (ImageView) findViewById(R.id.image_view);
		promptView = (LinearLayout) findViewById(R.id.promptView);
		
		image_view.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				image_view.setVisibility(View.GONE);
				promptView.setVisibility(View.VISIBLE);
				
				Runnable run = new Runnable() {
					
					@Override
					public void run() {
						dismiss();
					}
				};
				
				// The delayed close is posted on the tapped view and calls the overridden dismiss,
				// which also stops the animation.
				v.postDelayed(run,3000);
			}
		});
	}
	
	
	@Override
	public void show() {
		// The cast assumes the layout gives image_view an AnimationDrawable; any other drawable
		// type throws ClassCastException, while a missing drawable is skipped by the null check.
		AnimationDrawable background = (AnimationDrawable) image_view.getDrawable();
        if (background != null) {  
        	background.start();  
        } 
        super.show();
	}
	
	@Override
	public void dismiss() {
		AnimationDrawable background = (AnimationDrawable) image_view.getDrawable();
        if (background != null) {  
        	background.stop();  
        } 
        super.dismiss();
	}
	
}
