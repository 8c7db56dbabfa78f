/*
 * A single gift-notice row that slides in, shows the sender's avatar, name and gift, plays a combo
 * counter in GiftNumberView, then fades out by itself. Control passes through mHandler messages:
 * show() starts the slide-in, whose end posts MESSAGE_PLAY_NUMBER; the counter's end callback
 * posts MESSAGE_PLAY_STOP after WATI_TIME; that message runs hide(), and the end of the hide
 * animation runs onEndHide(). setGiftBean must come before show(), because the slide-in start
 * reads mCurrentGiftBean. refreshGiftNumber() restarts counting on a row that is already showing,
 * and setState(FINISH) removes pending messages and stops the automatic hide.
 */
package com.eldanex.commerce.sdk.ui;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.animated.base.AbstractAnimatedDrawable;
import com.facebook.imagepipeline.image.ImageInfo;
import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.sdk.bean.GiftShowBean;

import java.lang.reflect.Field;

/**
 * Implements both number-view callbacks so that the end of the counter can schedule the row's own
 * hide.
 */
public class GiftShowLayout extends RelativeLayout implements GiftNumberView.GiftNumberAnimationListener, GiftNumberView.NumberDrawListener {
	
	/**
	 * 空闲状态
	 */
	private final static int IDLE_STATE = 0;
	/**
	 * 显示状态
	 */
	private final static int SHOW_STATE = 1;
	/**
	 * 空闲状态，更新数据流程
	 */
	private final static int UPDATE_STATE = 2;

	/**
	 * View显示与消失的动画时长
	 */
	private static final int ANIMATION_DURATION = 300;
	/**
	 * View停留时间
	 */
	private static final int WATI_TIME = 3000;

	/**
	 * Set true when a count starts in the handler and false when the count ends outside FINISH.
	 */
	private volatile boolean isBusy = false;

	//标记动画是否在执行
	private boolean isShowAnimationRunning = false;

	/**
	 * 播放连击数
	 */
	private static final int MESSAGE_PLAY_NUMBER = 0;
	/**
	 * handler msg ：隐藏自己
	 */
	private static final int MESSAGE_PLAY_STOP = 2;

	// 刷新一个gift show的ui显示
	private Handler mHandler;

	private TranslateAnimation mShowAnimation;
	private AnimationSet mHideAnimation;
	/** 返回自己index */
	private int index;

	private TextView mUserName;
	private TextView mGiftName;
	private SimpleDraweeView mUserHead;
	private SimpleDraweeView mGiftImage;
	private GiftNumberView mGiftNumber;
	// 当前礼物展示的数据
	private GiftShowBean mCurrentGiftBean;

	private OnViewChangeListener mOnViewChangeListener;
	private static final String TAG = GiftShowLayout.class.getSimpleName();

	private static final String GIFT_MIME_TYPE_PNG = "_7.png";
	private static final String GIFT_MIME_TYPE_GIF = "_9.gif";

	/**
	 * Uses the public START/STOP/FINISH codes, not the private IDLE/SHOW/UPDATE ones.
	 */
	private int state = START;

	public static final int START = 0x3FF;
	public static final int STOP = 0x400;
	public static final int FINISH = 0x401;

	/**
	 * FINISH drops every queued number and stop message, so a row waiting to count or to hide
	 * stays as it is.
	 */
	public void setState(int state) {
		this.state = state;
		if(state == FINISH) {
			if(mHandler != null) {
				mHandler.removeCallbacksAndMessages(null);
			}
		}
	}

	@Override
	public void onAnimationEnd() {
		// The signature matches View's protected onAnimationEnd, which super reaches, so the
		// framework can also call this method when the row's own show or hide animation finishes.
		super.onAnimationEnd();
		if(state != FINISH) {
			isBusy = false;
			// The row hides itself 3 s after the number finishes. Under FINISH it stays on screen
			// until hidden some other way.
			mHandler.sendEmptyMessageDelayed(MESSAGE_PLAY_STOP, WATI_TIME);
		}
	}

	@Override
	public void onNumberDraw(int currentNum) {

	}

	//用于判断礼物当前动画状态
	public enum AnimationState{
		INITIAL,
		START_SHOW,
		SHOWING,
		START_HIDE,
		HIDING
	}
	private AnimationState animationState = AnimationState.INITIAL;

	public GiftShowLayout(Context context) {
		super(context);
		initData();
		initView();
	}

	public GiftShowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData();
		initView();
	}

	/**
	 * Loads the raw giftImage URL with no listener, so a failed reload does not trigger another
	 * retry.
	 */
	private void reloadGiftIcon() {
		DraweeController controller = Fresco.newDraweeControllerBuilder()
				.setAutoPlayAnimations(true)
				.setUri(mCurrentGiftBean.giftImage)
				.build();
		mGiftImage.setController(controller);
	}

	/**
	 * Retries once on failure with reloadGiftIcon. On success with an animated drawable that is
	 * not running, it writes 0 into the private mLoopCount field when it is nonzero; reflection
	 * errors are printed and ignored.
	 */
	private class MyControllerListener extends BaseControllerListener<ImageInfo> {
		@Override
		public void onFailure(String id, Throwable throwable) {
			super.onFailure(id, throwable);
			//加载失败
			LogUtils.e("ck", "=======>onFailure:");
			//加载失败后，重新加载礼物显示
			reloadGiftIcon();
		}

		@Override
		public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
			super.onFinalImageSet(id, imageInfo, animatable);
			LogUtils.e(TAG, "=======>数据加载成功:");
			if (animatable != null) {
				if (!animatable.isRunning()) {
					if (animatable instanceof AbstractAnimatedDrawable) {
						long duration = ((AbstractAnimatedDrawable)animatable).getDuration();
						int loopCount = ((AbstractAnimatedDrawable)animatable).getLoopCount();
						// 通过反射将循环次数置为0
						if (loopCount != 0) {
							try {
								Field field = AbstractAnimatedDrawable.class.getDeclaredField("mLoopCount");
								field.setAccessible(true);
								field.set(animatable, 0);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						Log.e(TAG, "========= gif duration:" + duration + ":loopCount:" + loopCount);

					}
				}
			}
		}

		@Override
		public void onSubmit(String id, Object callerContext) {
			super.onSubmit(id, callerContext);
			LogUtils.e("ck", "=======>onSubmit:");
		}

		@Override
		public void onRelease(String id) {
			super.onRelease(id);
			LogUtils.e("ck", "=======>onRelease:");
		}
	}


	public AnimationState getAnimationState() {
		return animationState;
	}

	/**
	 * 规整Data
	 */
	private void initData() {
		// The no-argument Handler binds to the constructing thread's Looper, so messages run on
		// the thread that built the view.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case MESSAGE_PLAY_NUMBER:
						// Merges repeated refreshes into one and cancels a pending auto-hide while
						// a new count runs.
						removeMessages(MESSAGE_PLAY_NUMBER);
						removeMessages(MESSAGE_PLAY_STOP);
						/** 如果没有在显示中，则播放入场动画，入场动画完成后会回调此方法 */
						if (!isShowAnimationRunning) {
							isBusy=true;
							mGiftNumber.setVisibility(View.VISIBLE);
							LogUtils.e(TAG, "==========>giftStartNumber:" + mCurrentGiftBean.giftStartNumber);
							// A start of 0 counts straight to the end. Otherwise the count goes
							// from start to end, e.g. start 5 and end 9 gives showGiftNum(5, 9).
							if (mCurrentGiftBean.giftStartNumber == 0) {
								mGiftNumber.showGiftNum(mCurrentGiftBean.giftEndNumber);
							} else {
								mGiftNumber.showGiftNum(mCurrentGiftBean.giftStartNumber, mCurrentGiftBean.giftEndNumber);
							}
							// Zeroing the start means a later refresh with end 12 calls
							// showGiftNum(12) rather than replaying from 5.
							mCurrentGiftBean.giftStartNumber = 0;
						}
						break;
					case MESSAGE_PLAY_STOP:
						LogUtils.w(TAG, "GiftShowLayout handler message_play_stop");
						// Clears every queued message so nothing re-triggers counting after the
						// hide begins.
						mHandler.removeCallbacksAndMessages(null);
						hide();
						break;
				}
			}
		};
	}

	/**
	 * 构建界面效果
	 */
	private void initView() {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		layoutInflater.inflate(R.layout.li_gift_show_item, this);
		mUserHead = (SimpleDraweeView) findViewById(R.id.user_head);
		mUserName = (TextView) findViewById(R.id.user_name);
		mGiftName = (TextView) findViewById(R.id.gift_name);
		mGiftNumber = (GiftNumberView) findViewById(R.id.gift_num);
		mGiftNumber.setGiftNumberAnimationListener(this);
		mGiftNumber.setNumberDrawListener(this);
		mGiftImage = (SimpleDraweeView) findViewById(R.id.gift_img);
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * A null bean is ignored and the previous bean and texts remain.
	 */
	public void setGiftBean(GiftShowBean giftShowBean) {
		if (giftShowBean != null) {
			setmCurrentGiftBean(giftShowBean);
			mUserName.setText(mCurrentGiftBean.userName);
			mGiftName.setText("送了一个" + mCurrentGiftBean.giftName);
		}
	}

	/**
	 * Removes all pending messages, including the auto-hide, then posts a count 100 ms later.
	 */
	public void refreshGiftNumber() {
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler.sendEmptyMessageDelayed(MESSAGE_PLAY_NUMBER, 100);
	}

	public GiftShowBean getCurrentGiftBean() {
		return mCurrentGiftBean;
	}

	public void setmCurrentGiftBean(GiftShowBean mCurrentGiftBean) {
		this.mCurrentGiftBean = mCurrentGiftBean;
	}

	/**
	 * Acts only when the row is not visible; calling it again while shown does nothing, so
	 * refreshGiftNumber is the way to update a visible row. The animation is built on first use
	 * and reused.
	 */
	public void show() {
		if (getVisibility() != View.VISIBLE) {
			LogUtils.w(TAG, "show");
			if (mShowAnimation == null) {
				// Slides in horizontally from one own-width to the left, with no vertical
				// movement.
				mShowAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.f, Animation.RELATIVE_TO_SELF, 0.f, Animation.ABSOLUTE, 0.f, Animation.ABSOLUTE, 0);
				mShowAnimation.setDuration(ANIMATION_DURATION);
				mShowAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						animationState = AnimationState.START_SHOW;
						isShowAnimationRunning = true;
						if (mOnViewChangeListener != null) {
							mOnViewChangeListener.onStartShow(GiftShowLayout.this);
						}
						// Images load when the slide starts, so the bean and its URLs must already
						// be set.
						mUserHead.setImageURI(Uri.parse(mCurrentGiftBean.userHead));
						// A URL ending in "_7.png" has that text replaced by "_9.gif" (e.g.
						// "a_7.png" becomes "a_9.gif"), a "_9.gif" URL is kept, and any other
						// ending leaves giftUrl empty.
						String giftUrl = "";
						if (mCurrentGiftBean.giftImage != null) {
							if (mCurrentGiftBean.giftImage.endsWith(GIFT_MIME_TYPE_PNG)) {
								giftUrl = mCurrentGiftBean.giftImage.replace(GIFT_MIME_TYPE_PNG, GIFT_MIME_TYPE_GIF);
							} else if (mCurrentGiftBean.giftImage.endsWith(GIFT_MIME_TYPE_GIF)) {
								giftUrl = mCurrentGiftBean.giftImage;
							}
						}
						// Passing the old controller lets Fresco reuse it for the new request.
						DraweeController controller = Fresco.newDraweeControllerBuilder()
								.setAutoPlayAnimations(true)
								.setOldController(mGiftImage.getController())
								.setControllerListener(new MyControllerListener())
								.setUri(giftUrl)
								.build();
						mGiftImage.setController(controller);
						LogUtils.e("ck", "=====>用户头像地址:" + mCurrentGiftBean.userHead);
						LogUtils.e("ck", "=====>礼物地址:" + giftUrl);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						animationState = AnimationState.SHOWING;
						isShowAnimationRunning = false;
						if (mOnViewChangeListener != null) {
							mOnViewChangeListener.onEndShow(GiftShowLayout.this);
						}
						mHandler.sendEmptyMessageDelayed(MESSAGE_PLAY_NUMBER, 100);
					}
				});
			}
			if (getVisibility() != View.VISIBLE) {
				if (mHandler != null) {
					// Queued messages from an earlier cycle are cleared before the new slide-in.
					mHandler.removeCallbacksAndMessages(null);
				}
				mShowAnimation.reset();
				clearAnimation();
				startAnimation(mShowAnimation);
				// The row becomes visible right after the animation starts, so it is drawn from
				// the first frame.
				setVisibility(View.VISIBLE);
			}
		}
	}

	/** 隐藏自己 */
	public void hide() {

		LogUtils.w(TAG, "GiftShowLayout hide()");
		// The set is built once, so the index at the first hide decides for good whether the
		// upward slide is added.
		if (mHideAnimation == null) {
			mHideAnimation = new AnimationSet(true);
			mHideAnimation.setDuration(ANIMATION_DURATION);
			AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
			mHideAnimation.addAnimation(alphaAnimation);
			// Only the row with index 2 also moves up by its own height while fading.
			if (getIndex() == 2) {
				TranslateAnimation t = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
				mHideAnimation.addAnimation(t);
			}

			mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					LogUtils.w(TAG, "hide onAnimationStart");
					animationState = AnimationState.START_HIDE;
					if (mOnViewChangeListener != null) {
						mOnViewChangeListener.onStartHide(GiftShowLayout.this);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					LogUtils.w(TAG, "hide onAnimationEnd");
					//结束状态需要排重
					if(animationState != AnimationState.HIDING){
						animationState = AnimationState.HIDING;
						onEndHide();
					}
				}
			});

		}
		// Runs only if the row is not already invisible, which keeps repeated hide() calls from
		// restarting the fade.
		if (getVisibility() != View.INVISIBLE) {
			mHideAnimation.reset();
			clearAnimation();
			startAnimation(mHideAnimation);
			setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Notifies the listener first, then releases the counter and hides it, and clears the gift
	 * image tag so the next cycle starts empty.
	 */
	private void onEndHide(){
		LogUtils.w(TAG, "GiftShowLayout onEndHide()");
		// 消失动画播放完成，通知监听者
		if (mOnViewChangeListener != null) {
			mOnViewChangeListener.onEndHide(GiftShowLayout.this);
		}
		mGiftNumber.releaseResource();
		mGiftNumber.setVisibility(View.GONE);
		mGiftImage.setTag(null);
	}

	public void setOnViewChangeListener(OnViewChangeListener mOnViewChangeListener) {
		this.mOnViewChangeListener = mOnViewChangeListener;
	}

	/**
	 * gift show layout 动画播放结束监听接口
	 */
	public interface OnViewChangeListener {
		public void onEndHide(GiftShowLayout gsl);

		public void onStartHide(GiftShowLayout gsl);

		public void onStartShow(GiftShowLayout gsl);

		public void onEndShow(GiftShowLayout gsl);
	}


}
