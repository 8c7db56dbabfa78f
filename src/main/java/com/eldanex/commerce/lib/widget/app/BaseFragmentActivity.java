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
 * setTitle() sets) and a right button (hidden until setRightBtnDrawable()). It also shows and hides
 * the loading dialog.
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
		if (!hasCustomTitle()) {
			super.setContentView(layoutResID);
			return;
		}
		super.setContentView(R.layout.lib_title_bar);
		getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.lib_title_content), true);
		mTitleBar = findViewById(R.id.lib_title_bar);
		mTitleText = (TextView) findViewById(R.id.lib_title_text);
		mLeftButton = (ImageButton) findViewById(R.id.lib_title_left);
		mRightButton = (ImageButton) findViewById(R.id.lib_title_right);
		mTitleText.setText(getTitle());
		mLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLeftBtnClick(v);
			}
		});
		mRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRightBtnClick(v);
			}
		});
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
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
