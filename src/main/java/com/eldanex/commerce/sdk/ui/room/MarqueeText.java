/*
 * Scrolls a TextView's content horizontally by calling scrollTo with negative offsets, starting
 * off the right edge and moving left. run() reposts itself every 10 ms and derives the offset from
 * elapsed time, so one pass of screen width plus text width takes 15 s. move wraps back to the
 * start once the scroll reaches the text width. setRunWay builds spanned text with an icon and
 * coloured names, using a Gift that setformatText looks up in the background. Detaching from the
 * window ends the loop.
 */
package com.eldanex.commerce.sdk.ui.room;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.bean.Gift;
import com.eldanex.commerce.sdk.cmdHandler.LiveRoomManager;
import com.eldanex.commerce.sdk.cmdHandler.pack.RunWayRS;
import com.eldanex.commerce.sdk.utils.RoomUtils;

import java.lang.ref.SoftReference;

/**
 * Ticker text
 */
public class MarqueeText extends TextView implements Runnable {

	/**
	 * Duration in milliseconds of one full pass.
	 */
	private static final int TOTAL_TIME_PER_CIRCLE = 15 * 1000;

	private long startMoveTime;

	private int currentScrollX;

	private int textWidth;

	private static final int WHAT_MOVE = 0;

	private boolean isStop = false;

	private long now;

	private long passed;

	/**
	 * Static, so each new instance's init replaces it with a handler bound to that instance.
	 */
	private static Handler handler;

	private boolean isSetText = false;

	private Gift gift;

	private static final int COLOR_SENDER = -2359360;

	private static final int COLOR_RECEIVER = -675841;

	public MarqueeText(Context context) {
		super(context);
		init();
	}

	public MarqueeText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MarqueeText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		handler = new MarqueeHandler(this);
	}

	/**
	 * Holds the view only through a SoftReference; a WHAT_MOVE message is ignored once the view
	 * has been cleared.
	 */
	private static class MarqueeHandler extends Handler {

		SoftReference<MarqueeText> softReference;

		private MarqueeHandler(MarqueeText marqueeText) {
			softReference = new SoftReference<MarqueeText>(marqueeText);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_MOVE:
				MarqueeText marqueeText = softReference.get();
				if (marqueeText != null) {
					marqueeText.move();
				}
				break;
			default:
				break;
			}
		}
	}

	private void move() {
		// Once the text has scrolled fully out, the scroll jumps back to one view width off the
		// right and the clock restarts, so run() begins a new pass.
		if (getScrollX() >= textWidth) {
			currentScrollX = -getWidth();
			startMoveTime = System.currentTimeMillis();
		}
		this.scrollTo(currentScrollX, 0);
	}

	@Override
	protected void onDraw(Canvas c) {
		// On the frame after isSetText is set, the text is measured and scrolled off the right
		// edge, and nothing is drawn.
		if (isSetText) {
			getTextWidth();
			scrollTo(-RoomUtils.getScreenWidth(LiveSDKManager.getInstance().getApplication()), 0);
			isSetText = false;
		} else {
			super.onDraw(c);
		}
	}

	private void getTextWidth() {
		Paint paint = this.getPaint();
		String str = this.getText().toString();
		textWidth = (int) paint.measureText(str);
	}

	@Override
	public void run() {
		if (!isStop) {
			now = System.currentTimeMillis();
			passed = now - startMoveTime;
			// Example: screen width 1080, text width 600 and 7500 ms passed give -1080 + 1680 *
			// 7500 / 15000 = -240. The product is computed as a long.
			currentScrollX = -RoomUtils.getScreenWidth(LiveSDKManager.getInstance().getApplication())
					+ (int) ((textWidth + RoomUtils.getScreenWidth(LiveSDKManager.getInstance().getApplication())) * passed / TOTAL_TIME_PER_CIRCLE);
			move();

			postDelayed(this, 10);
		}
	}

	private void startScroll() {
		startMoveTime = System.currentTimeMillis();
		currentScrollX = -RoomUtils.getScreenWidth(LiveSDKManager.getInstance().getApplication());
		isStop = false;
		// Removing any queued run first keeps a single loop going.
		removeCallbacks(this);
		post(this);
	}

	private void stopScroll() {
		isStop = true;
	}

	public SpannableStringBuilder setRunWay(RunWayRS runWay, Bitmap bitmap) {
		// The placeholder "icon" is covered by an ImageSpan drawn as a square of the marquee image
		// width. The sender and receiver names plus their uids get their own colours. gift must
		// already be set, and the text is returned rather than applied to the view.
		SpannableStringBuilder ssb = new SpannableStringBuilder("icon");

		int width = (int) getContext().getResources().getDimension(R.dimen.marquee_image_width);
		BitmapDrawable d = new BitmapDrawable(bitmap);
		d.setBounds(0, 0, width, width);
		ssb.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), 0, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		int index = ssb.length();
		ssb.append(runWay.sendNickName);
		ssb.append("(").append(String.valueOf(runWay.sendUid)).append(")");
		ssb.setSpan(new ForegroundColorSpan(COLOR_SENDER), index, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		ssb.append("送给");

		index = ssb.length();

		ssb.append(runWay.recvNickName);

		ssb.append("(").append(String.valueOf(runWay.recvUid)).append(")");
		ssb.setSpan(new ForegroundColorSpan(COLOR_RECEIVER), index, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		ssb.append(runWay.goodsCount + "个");
		ssb.append(gift.name);
		return ssb;

	}

	private class GetGiftTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			int i = 0;
			long millis = 2000;
			int times = 5;
			while (true) {
				gift = LiveRoomManager.getInstance().getGift(String.valueOf(runWay.baseGoodsID));
				if (gift == null) {
					if (i < times) {
						i++;
						try {
							Thread.sleep(millis);
						} catch (InterruptedException e) {
						}
					} else {
						break;
					}
				} else {
					break;
				}
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (gift != null) {
			}

		}

	}

	public void setformatText(RunWayRS runWay) {
		this.runWay = runWay;
		new GetGiftTask().execute();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Makes run() stop reposting itself on its next tick.
		stopScroll();
	}

	private RunWayRS runWay;

}
