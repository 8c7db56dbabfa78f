/*
 * Loads an image from a content Uri passed in the intent, shows it in a ClipImageLayout for
 * cropping, and saves the cropped bitmap to a path given by the caller. For a cover image, one
 * crop is saved and the activity returns result code 203. For an avatar it runs two crops. The
 * first saves a large picture under MediaUtils.KELE_PHOTOS_DIR and switches the view to a second
 * mode; the second saves to the caller's path and returns 103 with the large picture's path. The
 * visibility of tvTipsUser is the flag that tells the two avatar steps apart.
 */
package com.eldanex.commerce.ui.home;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images;
import android.view.View;
import android.widget.TextView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.widget.utils.ToastUtils;
import com.eldanex.commerce.ui.LiveBaseFragmentActivity;
import com.eldanex.commerce.utils.MediaUtils;
import com.eldanex.commerce.utils.camera.ClipImageLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class PhotoCropActivity extends LiveBaseFragmentActivity implements
		View.OnClickListener {
	private final static String TAG = "PhotoCropActivity";

	private ClipImageLayout mCropImageView;
	private TextView mTvCancel;
	private TextView mTvComplete;
	private TextView tvTipsUser;

	private String mCropPath;
	private String mHeadBigPicPath;
	private Uri uri1;
	private boolean isGallery;
	/**
	 * cursor and inputStream live in fields but are used only inside one load call, whose finally
	 * block closes them.
	 */
	private Cursor cursor = null;
	private boolean isBackgroundImg;
	private InputStream inputStream;
	@Override
	protected boolean hasCustomTitle() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtils.d(TAG, "CLASS PhotoCropActivityFUNC onCreate() RUN...");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_crop);
		InitIntentData();
		initView();
	}

	/**
	 * The "uri" extra is required, because Uri.parse throws on null and the activity would fail in
	 * onCreate without it. "cropPath" is read now but only used at save time.
	 */
	private void InitIntentData() {
		Intent intent = getIntent();
		mCropPath = intent.getStringExtra("cropPath");
		String uri = intent.getStringExtra("uri");
		isGallery = intent.getBooleanExtra("isGallery", false);
		isBackgroundImg = intent.getBooleanExtra("isBackgroundImg", false);
		uri1 = Uri.parse(uri);
	}

	private void initView() {
		mCropImageView = (ClipImageLayout) findViewById(R.id.CropImageView);
		mTvCancel = (TextView) findViewById(R.id.tv_cancel);
		mTvComplete = (TextView) findViewById(R.id.tv_complete);
		tvTipsUser = (TextView) findViewById(R.id.tv_tips_user);

		mTvCancel.setOnClickListener(this);
		mTvComplete.setOnClickListener(this);

		// setPostInvite is called after the mode flags here, and again after the switch on the
		// first avatar save, so it follows every mode change.
		mCropImageView.setIsBackgroundImg(isBackgroundImg);
		if (!isBackgroundImg) {
			mCropImageView.setIsHeaderCrop(true);
			mTvComplete.setText(R.string.tips_next_page);
		}
		mCropImageView.setPostInvite();

		showBitmap();
	}

	private Bitmap bitmap;

	private void showBitmap() {
		if (isGallery) {
			showImgFromGallery();
		} else {
			showImgFromTakePhoto();
		}
	}

	private void showImgFromTakePhoto() {
		try {
			inputStream = getContentResolver().openInputStream(uri1);
			// The camera path decodes the stream as it is, while the gallery path also rotates by
			// the degree read from the file. Only IOException is caught here, and the stream is
			// closed in finally either way.
			bitmap = BitmapFactory.decodeStream(inputStream);
			bitmap = MediaUtils.comp(bitmap);
			mCropImageView.setImageBitmap(bitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(null != inputStream){
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void showImgFromGallery() {
		try {
			String[] pojo = { Images.Media.DATA };
			// The query only tests that the Uri resolves to a cursor; the file path itself comes
			// from MediaUtils.getRealFilePath. A null cursor only shows a toast and leaves the
			// activity open, whereas a null bitmap or any exception also finishes it.
			cursor = getContentResolver().query(uri1, pojo, null, null, null);
			if (null != cursor) {
				getContentResolver();
				cursor.moveToFirst();
				if (null != cursor) {
					String path = MediaUtils.getRealFilePath(this, uri1);
					int degree = MediaUtils.readPictureDegree(path);
					bitmap = MediaUtils.rotateBitmap(path, degree);
					bitmap = MediaUtils.comp(bitmap);
					if (bitmap == null) {
						ToastUtils.showToast(this, "请选择有效图片");
						finish();
						return;
					}
					mCropImageView.setImageBitmap(bitmap);
				}
			} else {
				ToastUtils.showToast(this, "请选择有效图片");
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showToast(this, "请选择有效图片");
			finish();
		}finally{
			if(null != cursor){
				cursor.close();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The view is cleared before recycle so it never draws a recycled bitmap.
		if (null != bitmap) {
			mCropImageView.setImageBitmap(null);
			bitmap.recycle();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.tv_cancel) {// cancel
			finish();
		} else if (id == R.id.tv_complete) {// ok
			if (isBackgroundImg) {// 封面
				Bitmap complete = mCropImageView.clip();
				boolean isSave = MediaUtils.saveBitmap(this, complete,
						mCropPath);
				if (!isSave) {
					ToastUtils.showToast(this,
							getString(R.string.tips_save_for_failed));
					return;
				}
				setResult(203);
				finish();
			} else {// 头像裁剪
				// A hidden tips view means the large avatar has not been saved yet. The file is
				// named after the current time in milliseconds, for example 1234567890.png. If the
				// save fails, the state stays unchanged, so pressing again retries this step.
				if (tvTipsUser.getVisibility() != View.VISIBLE) {// 大图头像裁剪完成，提示用户设置小图头像
					Bitmap complete = mCropImageView.clip();
					String timeStamp = System.currentTimeMillis() + ".png";
					mHeadBigPicPath = MediaUtils.KELE_PHOTOS_DIR
							+ File.separator + timeStamp;
					boolean isSave = MediaUtils.saveBitmap(this, complete,
							mHeadBigPicPath);
					if (isSave) {
						ToastUtils.showToast(this, "裁剪成功");
						mCropImageView.setIsHeaderCrop(false);
						mCropImageView.setPostInvite();
						tvTipsUser.setVisibility(View.VISIBLE);
						mTvComplete.setText(R.string.tips_complete);
					} else {
						ToastUtils.showToast(this,
								getString(R.string.tips_save_for_failed));
					}
				} else if (tvTipsUser.getVisibility() == View.VISIBLE) {// 小图头像裁剪
					Bitmap complete = mCropImageView.clip();
					boolean isSave = MediaUtils.saveBitmap(this, complete,
							mCropPath);
					if (!isSave) {
						ToastUtils.showToast(this,
								getString(R.string.tips_save_for_failed));
						return;
					}
					// The large picture path stored in the first step goes back with code 103, so
					// the caller receives both files.
					Intent data = new Intent();
					data.putExtra("headBigPic", mHeadBigPicPath);
					setResult(103, data);
					finish();
				}
			}

		}
	}
}
