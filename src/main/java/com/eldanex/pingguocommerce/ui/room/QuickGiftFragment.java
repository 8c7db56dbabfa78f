/*
 * Fragment for a quick-gift button that displays the gift image and remaining count held in
 * QuickGiftStore's static fields. onCreate initializes the store and registers this fragment as
 * its update listener, each update calls onGiftUpdated, which redraws through updateGiftView, and
 * onDestroy unregisters it. The view starts invisible, and touches only change the image's alpha,
 * leaving the click handling to a listener that can be supplied before or after the view exists.
 */
package com.eldanex.pingguocommerce.ui.room;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldanex.pingguocommerce.R;
import com.eldanex.pingguocommerce.gift.GiftUpdateListener;
import com.eldanex.pingguocommerce.gift.QuickGiftStore;

/**
 * QuickGift 包含一个gift图片，图片异步加载进来
 * 
 */
public class QuickGiftFragment extends Fragment implements GiftUpdateListener {
	View rootView;

	/** The gift image view. */
	private ImageView giftImageView;

	/** The gift count view. */
	private TextView giftCountView;

	/** The bitmap. */
	private Bitmap bitmap;

	/** The click listener. */
	View.OnClickListener clickListener;

	/** The alpha supported. */
	private boolean alphaSupported = false;

	/**
	 * On API levels below 11, where View.setAlpha does not exist, this does nothing.
	 */
	final void setImageAlpha(float value) {
		if (alphaSupported) {
			giftImageView.setAlpha(value);
		}
	}

	/**
	 * Update gift view
	 */
	private void updateGiftView() {
		// Until onCreateView runs, rootView is null and store updates are ignored; onCreateView
		// then calls this to catch up.
		if (rootView != null) {
			// The gift shows only with a gift present and a positive count; a count of 0 switches
			// to the default background and hides the image and count.
			if (QuickGiftStore.gift != null
					&& QuickGiftStore.count > 0) {
				rootView.setBackgroundResource(R.drawable.btn_quick_gift_bg);
				giftImageView.setVisibility(View.VISIBLE);
				giftCountView.setVisibility(View.VISIBLE);
				com.b.a.b.f.a().a(QuickGiftStore.gift.imageUrl,
						giftImageView, new QuickGiftImageListener(this));
				giftCountView.setText(String.valueOf(QuickGiftStore.count));

			} else {
				rootView.setBackgroundResource(R.drawable.btn_quick_gift_default_bg);
				giftImageView.setVisibility(View.GONE);
				giftCountView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Update
	 */
	@Override
	public final void onGiftUpdated() {
		updateGiftView();
	}

	/**
	 * Gets the bitmap.
	 * 
	 * @return the bitmap
	 */
	public final Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QuickGiftStore.init(getActivity());
		QuickGiftStore.setUpdateListener(this);
		// API level 11 is where View.setAlpha appeared, which is why the alpha calls depend on
		// this flag.
		alphaSupported = Build.VERSION.SDK_INT >= 11;
	}

	/**
	 * onCreateView
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.layout_gift_view, null);
		giftImageView = (ImageView) rootView.findViewById(R.id.send_gift_img);
		giftCountView = (TextView) rootView.findViewById(R.id.send_gift_count);
		// Resting alpha is 0.5; a press raises it to 0.8, and release or cancel returns it to 0.5.
		setImageAlpha((float) 0.5);
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (Build.VERSION.SDK_INT >= 11) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						 setImageAlpha((float) 0.8);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						 setImageAlpha((float) 0.5);
						break;
					}
				}
				// Returning false leaves the events unconsumed, so the click listener still fires.
				return false;
			}
		});
		// Applies a listener that was set before the view existed; setOnClickListener handles the
		// case after.
		if (clickListener != null) {
			rootView.setOnClickListener(clickListener);
		}
		updateGiftView();
		// Starts invisible even when a gift is shown, while still taking up its layout space.
		rootView.setVisibility(View.INVISIBLE);
		return rootView;
	}

	/**
	 * onDestroy
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the listener stops the store from calling back into a destroyed fragment.
		QuickGiftStore.setUpdateListener(null);

	}

	/**
	 * Sets the bitmap.
	 * 
	 * @param bitmap
	 *            the new bitmap
	 */
	public void setBitmap(Bitmap bitmap) {
		// Only stored for getBitmap to return; this class never draws it.
		this.bitmap = bitmap;
	}

	/**
	 * Sets the on click listener.
	 * 
	 * @param clickListener
	 *            the new on click listener
	 */
	public void setOnClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
		// If the view already exists the listener is applied at once; otherwise onCreateView
		// applies it later.
		if (rootView != null) {
			rootView.setOnClickListener(clickListener);
		}
	}

}
