package com.eldanex.commerce.lib.widget.app;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldanex.commerce.lib.R;
import com.eldanex.commerce.utils.UIUtils;

/**
 * Base of the app's screens. Unless hasCustomTitle() says no, the screen's layout is shown under the
 * app's title bar: a left button (back, by default it finishes the screen), the title (what
 * setTitle() sets) and a right button (hidden until setRightBtnDrawable()). A screen without it may
 * have its own bar in its layout with the same view ids, which the title methods then work on. It
 * also shows and hides the loading dialog.
 */
public class BaseFragmentActivity extends FragmentActivity {
	private View mTitleBar;
	private TextView mTitleText;
	private ImageButton mLeftButton;
	private ImageButton mRightButton;
	private Dialog mLoadingDialog;
	private boolean mVisible;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}

	/** Whether the screen shows the app's title bar. */
	protected boolean hasCustomTitle() {
		return true;
	}

	@Override
	public void setContentView(int layoutResID) {
		if (hasCustomTitle()) {
			super.setContentView(R.layout.lib_title_bar);
			getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.lib_title_content), true);
		} else {
			super.setContentView(layoutResID);
		}
		bindTitleBar();
	}

	/**
	 * Finds the title bar: the app's own, or the one a screen without it has in its layout (views
	 * navigatebar, title_text, left_btn, right_btn).
	 */
	private void bindTitleBar() {
		mTitleBar = findViewById(R.id.navigatebar);
		mTitleText = (TextView) findViewById(R.id.title_text);
		mLeftButton = (ImageButton) findViewById(R.id.left_btn);
		mRightButton = (ImageButton) findViewById(R.id.right_btn);
		if (hasCustomTitle()) {
			mTitleText.setText(getTitle());
		}
		if (mLeftButton != null) {
			mLeftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onLeftBtnClick(v);
				}
			});
		}
		if (mRightButton != null) {
			mRightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onRightBtnClick(v);
				}
			});
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		if (mTitleText != null) {
			mTitleText.setText(title);
		}
	}

	public ImageButton setLeftBtnDrawable(int resId) {
		mLeftButton.setImageResource(resId);
		mLeftButton.setVisibility(View.VISIBLE);
		return mLeftButton;
	}

	public ImageButton setRightBtnDrawable(int resId) {
		mRightButton.setImageResource(resId);
		mRightButton.setVisibility(View.VISIBLE);
		return mRightButton;
	}

	public void hideLeftButton() {
		mLeftButton.setVisibility(View.INVISIBLE);
	}

	public void hideRightButton() {
		mRightButton.setVisibility(View.INVISIBLE);
	}

	/** The title bar's background. */
	public void setNavigatebarDrawable(int resId) {
		mTitleBar.setBackgroundResource(resId);
	}

	public void onLeftBtnClick(View v) {
		finish();
	}

	public void onRightBtnClick(View v) {
	}

	public void showAnimLoading() {
		showAnimLoading("", false, false);
	}

	public void showAnimLoading(String text, boolean outsideCanceledTouch, boolean dimBehindEnabled) {
		dismissAnimLoading();
		mLoadingDialog = UIUtils.showAnimLoading(this, text, outsideCanceledTouch, dimBehindEnabled);
	}

	public void dismissAnimLoading() {
		UIUtils.dismissAnimLoading(mLoadingDialog);
		mLoadingDialog = null;
	}

	/** True while the screen is started (on screen). */
	public boolean isVisible() {
		return mVisible;
	}

	@Override
	protected void onStart() {
		super.onStart();
		mVisible = true;
	}

	@Override
	protected void onStop() {
		mVisible = false;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		dismissAnimLoading();
		super.onDestroy();
	}
}
