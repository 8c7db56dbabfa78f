/*
 * Scrolls a gift announcement, an icon followed by coloured text, from right to left across a
 * transparent SurfaceView. setformatText starts a background lookup of the Gift for a RunWayRS.
 * When the gift is found, its icon is requested from ImageLoader and the text segments are built.
 * When the icon arrives or the surface is created, the scroll position is reset and an
 * AnimatableImpl is registered with the shared AnimationThread, which calls animate() to draw one
 * frame at a time. Each frame moves the run 2 px left. Once the whole run has left the view, the
 * text and icon are dropped and MarqueeListener.onFinish is called.
 */
package com.eldanex.commerce.sdk.ui.room;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.sdk.bean.Gift;
import com.eldanex.commerce.sdk.cmdHandler.LiveRoomManager;
import com.eldanex.commerce.sdk.cmdHandler.pack.RunWayRS;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_MIC_STATE_INFO;
import com.eldanex.lib.gif.Animatable;
import com.eldanex.lib.gif.AnimationThread;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class MarqueeSurfaceText extends SurfaceView implements SurfaceHolder.Callback, ImageLoadingListener {

	public static final String TAG = "MarqueeSurfaceText";

	private SurfaceHolder holder;

	/**
	 * textes, textColors and textWidths are parallel five-slot arrays indexed together. Slot 4
	 * stays null with colour 0 when there is no description, and onDrawFrame skips it.
	 */
	private String[] textes;

	private Paint paint;

	private static final int COLOR_SENDER = -2359360;

	private static final int COLOR_RECEIVER = -675841;

	private static final int COLOR_TEXT_BACK_GROUND = -12501434;

	private int[] textColors;

	private float[] textWidths;

	private Gift gift;

	private Bitmap giftIconBitmap;

	private RunWayRS runWay;

	/**
	 * Text baseline, computed in initPosition so the text is vertically centred.
	 */
	private int textY = 0;

	/**
	 * Left edge of the icon. It starts at the view width, just off the right edge, and drops by 2
	 * on every frame.
	 */
	private int x = 0;

	private int bitmapY = 0;

	private AnimatableImpl animatableImpl;

	/**
	 * Set only by surfaceCreated and cleared only by surfaceDestroyed; initPosition does nothing
	 * while it is false.
	 */
	private boolean isSurfaceAvailable = false;

	private MarqueeTvOnClickListener clickListener;

	private MarqueeListener marqueeListener;

	private int bitmapWidth;

	private int bitmapHeight;

	private class AnimatableImpl implements Animatable {

		@Override
		public void animate() {
			Canvas c = null;
			try {
				c = holder.lockCanvas();
				if (c == null) {
					stop();
					return;
				}
				onDrawFrame(c);
			} catch (Exception e) {
				LogUtils.printStackTrace(e);
			} finally {
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}

		}
	}

	public MarqueeTvOnClickListener getClickListener() {
		return clickListener;
	}

	public void setClickListener(MarqueeTvOnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public MarqueeListener getMarqueeListener() {
		return marqueeListener;
	}

	public void setMarqueeListener(MarqueeListener marqueeListener) {
		this.marqueeListener = marqueeListener;
	}

	public MarqueeSurfaceText(Context context) {
		super(context);
		init(context);
	}

	public MarqueeSurfaceText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MarqueeSurfaceText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private RoomActivity roomActivity;

	private void init(Context context) {
		// The context must be a RoomActivity or this cast throws; onDrawFrame reads the activity's
		// video pager.
		roomActivity = (RoomActivity) context;
		// Placing the surface above media and using a transparent format lets the CLEAR in
		// onDrawFrame show what is underneath.
		this.setZOrderMediaOverlay(true);
		holder = getHolder();
		holder.addCallback(this);
		holder.setFormat(PixelFormat.TRANSPARENT);

		int textSize = (int) getContext().getResources().getDimension(R.dimen.marquee_text_size);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.LEFT);

		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getClickListener() != null) {
					// Passes the current runWay, which is still null if setformatText has not been
					// called.
					getClickListener().marqueeTvClick(runWay);
				}

			}
		});
	}

	public interface MarqueeTvOnClickListener {

		public void marqueeTvClick(RunWayRS runWay);
	}

	public interface MarqueeListener {

		public void onFinish(MarqueeSurfaceText surfaceText);

		public void onObtainGiftImage();
	}

	/**
	 * Makes up to six lookups, five retries with 2000 ms between them, so it gives up after about
	 * 10 s. A giftType of 2 with station ID 0 is looked up by baseGoodsID; every other case uses
	 * goodsID.
	 */
	private class GetGiftTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			int i = 0;
			long millis = 2000;
			int times = 5;
			while (true) {
				if (runWay.giftType == 2 && runWay.m_bySendStationID == 0) {
					gift = LiveRoomManager.getInstance().getGiftByBasegoodid(String.valueOf(runWay.baseGoodsID));
				} else {
					gift = LiveRoomManager.getInstance().getGift(String.valueOf(runWay.goodsID));
				}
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
				// Caches on disk only. This view is the listener, so onLoadingComplete is what
				// starts the scroll; initTextes runs on the main thread right after the request.
				DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(true).build();
				ImageLoader.getInstance().loadImage(gift.giftViewSrc, options, MarqueeSurfaceText.this);
				initTextes();
			}

		}

	}

	/**
	 * Each call replaces runWay and starts a new task. A task that is still running reads the
	 * field as it stands when it loops.
	 */
	public void setformatText(RunWayRS runWay) {
		this.runWay = runWay;
		getGiftTask = new GetGiftTask();
		getGiftTask.execute();
	}

	private GetGiftTask getGiftTask;

	/**
	 * Called before the icon has loaded, it leaves bitmapWidth and bitmapHeight at their previous
	 * values. Example: height 60, descent minus ascent 28.3 gives textHeight ceil(28.3) + 2 = 31.
	 * With a bottom of 7.5, textY = 29/2 + 31 - 7 = 14 + 24 = 38.
	 */
	private void initPosition() {
		if (!isSurfaceAvailable) {
			return;
		}
		int textHeight = 0;
		int width = this.getWidth();
		int height = this.getHeight();
		if (giftIconBitmap != null) {
			bitmapWidth = (int) getContext().getResources().getDimension(R.dimen.marquee_image_width);
			bitmapHeight = bitmapWidth;
			bitmapY = (height - bitmapHeight) / 2;
		}

		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		textHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent) + 2;
		textY = (height - textHeight) / 2 + textHeight - (int) fontMetrics.bottom;
		x = width;
	}

	/**
	 * If the gift or its name is null, the method returns and textes stays null, so frames draw
	 * only the background. A giftType other than 1 or 2 allocates the arrays but fills no slot, so
	 * only the icon scrolls.
	 */
	private void initTextes() {
		if (gift == null || gift.name == null) {
			return;
		}

		textes = new String[5];
		textColors = new int[5];
		textWidths = new float[5];

		StringBuilder sb = new StringBuilder();

		if (runWay.giftType == 1) { // uid 礼物赠送
			sb.append(runWay.sendNickName);
			textes[0] = sb.toString();
			textColors[0] = COLOR_SENDER;
			textWidths[0] = paint.measureText(textes[0]);

			textes[1] = getContext().getString(R.string.tips_send_text);
			textColors[1] = Color.WHITE;
			textWidths[1] = paint.measureText(textes[1]);

			sb.delete(0, sb.length());
			sb.append(runWay.recvNickName);
			textes[2] = sb.toString();
			textColors[2] = COLOR_RECEIVER;
			textWidths[2] = paint.measureText(textes[2]);

			sb.delete(0, sb.length());
			// Joins the count, the measure word and the gift name, for example 3 and "Rose" give
			// "3个Rose".
			sb.append(runWay.goodsCount).append("个").append(gift.name);
			textes[3] = sb.toString();
			textColors[3] = Color.WHITE;
			textWidths[3] = paint.measureText(textes[3]);

			if (!TextUtils.isEmpty(runWay.m_szDescript)){
				sb.delete(0, sb.length());
				sb.append("，").append(runWay.m_szDescript);
				textes[4] = sb.toString();
				textColors[4] = COLOR_RECEIVER;
				textWidths[4] = paint.measureText(textes[4]);
			}
			
		} else if (runWay.giftType == 2) {
			// sender and receiver are prefixed with their station names

			sb.append(runWay.sendStationName + runWay.sendNickName);
			textes[0] = sb.toString();
			textColors[0] = COLOR_SENDER;
			textWidths[0] = paint.measureText(textes[0]);

			textes[1] = getContext().getString(R.string.tips_send_text);
			textColors[1] = Color.WHITE;
			textWidths[1] = paint.measureText(textes[1]);

			sb.delete(0, sb.length());
			sb.append(runWay.resvStationName + runWay.recvNickName);
			textes[2] = sb.toString();
			textColors[2] = COLOR_RECEIVER;
			textWidths[2] = paint.measureText(textes[2]);

			sb.delete(0, sb.length());
			sb.append(runWay.goodsCount).append("个").append(gift.name);
			textes[3] = sb.toString();
			textColors[3] = Color.WHITE;
			textWidths[3] = paint.measureText(textes[3]);

			if (!TextUtils.isEmpty(runWay.m_szDescript)){
				sb.delete(0, sb.length());
				sb.append("，").append(runWay.m_szDescript);
				textes[4] = sb.toString();
				textColors[4] = COLOR_RECEIVER;
				textWidths[4] = paint.measureText(textes[4]);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		LogUtils.i(TAG, "surfaceCreated");
		isSurfaceAvailable = true;
		// Resets to the right edge and re-registers, so a recreated surface starts a fresh pass.
		initPosition();
		start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		LogUtils.i(TAG, "surfaceDestroyed");
		isSurfaceAvailable = false;
		// Deregisters so that animate is not called against a destroyed surface.
		stop();
	}

	private void start() {
		// Removing the previous animatable first keeps at most one registered for this view.
		stop();
		animatableImpl = new AnimatableImpl();
		AnimationThread.getInstance().addAnimatable(animatableImpl);
	}

	private void stop() {
		try {
			if (animatableImpl != null) {
				AnimationThread.getInstance().removeAnimatable(animatableImpl);
				animatableImpl = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns null for a null input. Scale factors are the target size divided by the source size,
	 * for example 100x50 to 40x40 gives 0.4 and 0.8. Bitmap.createBitmap is called with filtering
	 * on.
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		Bitmap bitmapOrg = null;
		if (bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// 计算缩放比例
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			// 取得想要缩放的matrix参数
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			// 得到新的图片
			bitmapOrg = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		}
		return bitmapOrg;
	}

	private void onDrawFrame(Canvas c) {
		// The mic slot of the page currently shown in the video pager decides the background. If
		// that slot has a speaker, the frame is cleared to transparent; otherwise it is filled
		// opaque. The size check covers a pager index past the end of the list.
		ArrayList<STRU_MIC_STATE_INFO> mInfos = LiveRoomManager.getInstance().getMicUser();
		int index = roomActivity.videoViewGroup.videoViewPager.getCurrentItem();
		boolean status = false;
		if (mInfos.size() > index) {// 防止切换时出现异常
			STRU_MIC_STATE_INFO mInfo = mInfos.get(index);
			if (mInfo != null && mInfo.m_i64SpeakUserID > 0) {
				status = true;
			}
		}
		if (status) {
			c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		} else {
			c.drawColor(COLOR_TEXT_BACK_GROUND);
		}
		// Until both the icon and the text exist, frames show only the background.
		if (giftIconBitmap == null || textes == null) {
			return;
		}
		paint.setColor(COLOR_TEXT_BACK_GROUND);
		// An alpha of 178 of 255 makes the strip behind the text about 70% opaque.
		paint.setAlpha(178);
		c.drawRect(0, 0, this.getWidth(), this.getHeight(), paint);
		int curX = x;

		paint.setColor(COLOR_RECEIVER);

		// Scales the held icon to the square size set by initPosition before drawing it at x.
		giftIconBitmap = resizeBitmap(giftIconBitmap, bitmapWidth, bitmapHeight);
		c.drawBitmap(giftIconBitmap, x, bitmapY, paint);
		curX += bitmapWidth;

		for (int i = 0; i < textes.length; i++) {
			// Skips slots that were never filled, such as slot 4 when there is no description.
			if (textColors[i] == 0 || TextUtils.isEmpty(textes[i])) {
				continue;
			}
			paint.setColor(textColors[i]);
			c.drawText(textes[i], curX, textY, paint);

			// curX ends at the right edge of the whole run. Example: width 720, icon 40 and 300 px
			// of text. The run ends when x reaches -342, since -342 + 340 = -2 < 0, which is about
			// 530 frames.
			curX += paint.measureText(textes[i]);
		}

		x -= 2;
		if (curX < 0) {
			// Resets x and drops the content so later frames draw only the background until the
			// next gift; onFinish lets the owner continue.
			x = this.getWidth();
			textes = null;
			giftIconBitmap = null;
			if (marqueeListener != null) {
				marqueeListener.onFinish(this);
			}
		}
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Stores the icon, notifies the listener, then repositions and restarts so the pass begins
		// at the right edge. The failure and cancel callbacks do nothing, so no scroll starts in
		// those cases.
		giftIconBitmap = loadedImage;
		if (marqueeListener != null) {
			marqueeListener.onObtainGiftImage();
		}
		initPosition();
		start();
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}

}
