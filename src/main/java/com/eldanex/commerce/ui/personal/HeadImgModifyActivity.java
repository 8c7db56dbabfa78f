/*
 * Lets the user replace their head image by picking a gallery picture or taking a photo, cropping
 * it, and uploading it twice. A button click opens the gallery (request 101) or a camera
 * (MediaUtils.REQUESTCODE_CAPTURE). onActivityResult turns either result into a file and opens
 * PhotoCropActivity with request 103, whose result starts the first upload. Upload callbacks are
 * posted through mHandler to uploadResult, which stores the returned image URLs and then uploads
 * the file at mCropPath, with isUploadSquareImg telling the two replies apart. If the second
 * upload succeeds and the screen was opened with clickActivity "createRoomActivity", a can-live
 * request is sent, and its EventBus reply in onEventCanLive creates the room and finishes the
 * activity.
 */
package com.eldanex.commerce.ui.personal;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldanex.commerce.R;
import com.eldanex.commerce.bean.UploadImg;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.PreferencesUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.lib.widget.utils.ToastUtils;
import com.eldanex.commerce.logic.UserManager;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.bean.CanLiveResolve;
import com.eldanex.commerce.sdk.cmdHandler.LiveRoomManager;
import com.eldanex.commerce.sdk.http.RoomRequest;
import com.eldanex.commerce.sdk.logic.Monitor;
import com.eldanex.commerce.sdk.utils.SharedPrefUtil;
import com.eldanex.commerce.ui.LiveBaseFragmentActivity;
import com.eldanex.commerce.ui.home.PhotoCropActivity;
import com.eldanex.commerce.utils.MediaUtils;
import com.eldanex.commerce.utils.UIUtils;
import com.eldanex.commerce.utils.UploadUserHeadUtils;
import com.eldanex.commerce.utils.camera.CameraActivity;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新头像
 *
 */
public class HeadImgModifyActivity extends LiveBaseFragmentActivity implements View.OnClickListener {

	private static final String TAG = "HeadImgModifyActivity";

	private Button mSelectImgFileBtn;
	private Button mSelectImgCameraBtn;

	private SimpleDraweeView mUserHeadSDV;

	/**
	 * Output path for the system camera; it is set only in startTakePhoto's non-local branch and
	 * read back when the capture result arrives.
	 */
	private String mPicPath;
	/**
	 * Most recent timestamp file name; startTakePhoto and the onActivityResult branches overwrite
	 * it each time.
	 */
	private String fileName = "";

	private UploadImg mUploadParams;
	/**
	 * Path handed to PhotoCropActivity as cropPath; uploadResult later sends this file as the
	 * second upload.
	 */
	private String mCropPath;

	private Handler mHandler;

	/**
	 * True while the first upload of a round is pending; request 103 sets it before that upload,
	 * and uploadResult clears it once the second upload has been started.
	 */
	private boolean isUploadSquareImg = true;     //判断是否是上传正方形头像

	/**
	 * Read from the "clickActivity" extra; only the value "createRoomActivity" changes behaviour,
	 * in uploadResult.
	 */
	String fromActivity;

	/**
	 * Keeps the dialog from startCreatRoomActivity so that onEventCanLive can close it; upload
	 * progress uses showAnimLoading and dismissAnimLoading instead.
	 */
	private Dialog mLoadingDialog;				// 加载动画的

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtils.d(TAG, "CLASS HeadImgModifyActivityFUNC onCreate() RUN...");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.li_activity_head_img_modify);
		// Registration lets onEventCanLive receive CanLiveResolve events; onDestroy unregisters.
		EventBusManager.getInstance().register(this);
		setLeftBtnDrawable(R.drawable.li_icon_arrow_left);
		setTitle(R.string.modify_head_image_title);

		fromActivity = getIntent().getStringExtra("clickActivity");

		// Created in onCreate, so it is bound to the main thread and the Runnables posted to it
		// run there.
		mHandler = new Handler();
		initView();
	}

	private void initView() {
		mSelectImgFileBtn = (Button) findViewById(R.id.btn_headmodify_set_head_file);
		mSelectImgFileBtn.setOnClickListener(this);

		mSelectImgCameraBtn = (Button) findViewById(R.id.btn_headmodify_set_head_camera);
		mSelectImgCameraBtn.setOnClickListener(this);

		mUserHeadSDV = (SimpleDraweeView) findViewById(R.id.sdv_headmodify_user_head);
		// One UploadImg serves both uploads; between them only filePath changes.
		mUploadParams = new UploadImg();
		mUploadParams.uploadType = "imgBig";
		mUploadParams.userId = UserManager.getUserID();
		mUploadParams.callback = new UploadUserHeadUtils.OnUploadImgCallback() {

			@Override
			public void onUploadResult(final String result) {
				// Posting through mHandler runs uploadResult on the main thread, where it touches
				// views and shows toasts.
				mHandler.post(new Runnable(){

					@Override
					public void run() {
						uploadResult(result);
					}
				});
			}

			@Override
			public void onUploadError(int code) {
				// Code 200300 calls exitLogin through the room callback when one is set. Any other
				// code closes the loading dialog and shows the failure toast.
				if(code == 200300) {
					if(LiveSDKManager.getInstance().getmRoomCallBack()!=null) {
						LiveSDKManager.getInstance().getmRoomCallBack().exitLogin();
					}
				} else {
					mHandler.post(new Runnable(){

						@Override
						public void run() {
							dismissAnimLoading();
							ToastUtils.showToast(HeadImgModifyActivity.this,R.string.tips_upload_failed);
						}
					});
				}
			}

		};
		// Prefers the stored face URL and falls back to headImgMid; if both are empty, the view
		// keeps its layout default.
		if (!TextUtils.isEmpty(UserManager.getUserFace())) {
			mUserHeadSDV.setImageURI(Uri.parse(UserManager.getUserFace()));
		} else if (!TextUtils.isEmpty(UserManager.getUser().headImgMid)) {
			mUserHeadSDV.setImageURI(Uri.parse(UserManager.getUser().headImgMid));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_headmodify_set_head_file) {
			pickFromGallery();
		} else if (v.getId() == R.id.btn_headmodify_set_head_camera) {
			startTakePhoto();
		}
	}

	/**
	 * Handles both replies of one round. On the first success (isUploadSquareImg true), it copies
	 * imgurl_min, imgurl_mid and imgurl_max into the user, starts the second upload and clears the
	 * flag. On the second success, it closes the loading dialog, shows headImgMid and may start
	 * room creation. An empty result does nothing and leaves the dialog open.
	 */
	private void uploadResult(String result) {
		LogUtils.d(TAG, "CLASS HeadImgModifyActivity,FUNC uploadResult(),result:" + result);
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject resObj = new JSONObject(result);
				if (resObj.has("state")) {
					int retcode = resObj.getInt("state");
					if (retcode == 0) {
						if (resObj.has("content")) {
							if(isUploadSquareImg){
								JSONObject retObj = resObj.getJSONObject("content");
								if (retObj.has("imgurl_min")) {
									String small = retObj.getString("imgurl_min");
									if (!TextUtils.isEmpty(small)) {
										// Each URL is stored only when its key is present and the
										// value non-empty, so a missing key keeps the previous
										// value.
										UserManager.getUser().headImgSmall = small;
										LiveSDKManager.getInstance().setUserHead(small);
									}
								}
								if (retObj.has("imgurl_mid")) {
									String mid = retObj.getString("imgurl_mid");
									if (!TextUtils.isEmpty(mid)) {
										// imgurl_mid becomes both headImgMid and face and is saved
										// through updateUserFace; the second reply later displays
										// it.
										UserManager.getUser().headImgMid = mid;
										UserManager.getUser().face = mid;
										UserManager.updateUserFace(mid);
									}
								}
								if (retObj.has("imgurl_max")) {
									String big = retObj.getString("imgurl_max");
									if (!TextUtils.isEmpty(big)) {
										UserManager.getUser().headImgBig = big;
									}
								}
								LogUtils.d(TAG, "CLASS HeadImgModifyActivity,FUNC uploadResult(),UserManager:"
										+ "headImgMid:" + UserManager.getUser().headImgMid);
							} else {
								dismissAnimLoading();
								mUserHeadSDV.setImageURI(Uri.parse(UserManager.getUser().headImgMid));
								ToastUtils.showToast(this,R.string.tips_upload_success);
							}

							//第二张图上传完成后，如从创建直播间进入则开始创建直播房
							if(!isUploadSquareImg && fromActivity!= null
									&& fromActivity.equals("createRoomActivity")) {
								startCreatRoomActivity();
							}

							// Must stay after the check above: clearing the flag first would make
							// the first reply also start room creation.
							if(isUploadSquareImg){      //上传圆形背景图
								mUploadParams.filePath = mCropPath;
								// The second upload sends the cropped file with flags (true,
								// false), where the first used (true, true).
								UploadUserHeadUtils.uploadUserImg(mUploadParams, true, false);
								isUploadSquareImg = false;
							}

						}
					} else {
						// A non-zero state shows the failure toast and closes the loading dialog.
						// A missing state or content leaves the dialog open. Unparsable JSON
						// also shows the failure toast and closes the dialog.
						ToastUtils.showToast(this,R.string.tips_upload_failed);
						dismissAnimLoading();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtils.showToast(this,R.string.tips_upload_failed);
				dismissAnimLoading();
			}
		}
	}

	//开始创建直播房
	public void startCreatRoomActivity(){
		// Without a network, only the toast is shown; no dialog opens and no request is sent.
		if(!Utils.isNetworkConnected(getApplicationContext())){
			ToastUtils.showToast(getApplicationContext(),getString(R.string.sdk_create_room_network_error));
			return;
		}
		RoomRequest request = new RoomRequest();
		request.reqCanLive();
		// The dialog stays up until onEventCanLive receives the CanLiveResolve event that follows
		// reqCanLive.
		mLoadingDialog = UIUtils.showAnimLoading(this,"",false,false);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventCanLive(CanLiveResolve canLiveResolve) {
		// A failed result only closes the loading dialog. The activity finishes even when
		// createRoom was not called.
		if(canLiveResolve.isSuccess()) {
			UIUtils.dismissAnimLoading(mLoadingDialog);
			String is_anchor = canLiveResolve.is_anchor;
			String room_name = canLiveResolve.room_name;
			String room_id = canLiveResolve.room_id;
			// Integer.parseInt requires room_id to be a decimal integer string, or it throws
			// NumberFormatException.
			LiveSDKManager.getInstance().setRoomId(Integer.parseInt(room_id));

			Monitor.log("MainActivity2::onEventCanLive able ，canLiveResolve.micKey ："+ canLiveResolve.micKey);
			LiveRoomManager.getInstance().isUpLoad=true;
			SharedPrefUtil sharedPrefUtil;
			// The room is created on Wi-Fi, or off Wi-Fi only when "network_flow_state" in the
			// "network_flow" preferences is true; otherwise a toast asks the user to enable it.
			boolean isWifi = PreferencesUtils.isWifi(this);
			sharedPrefUtil = new SharedPrefUtil(this, "network_flow");
			boolean openOrClose = sharedPrefUtil.getBoolean("network_flow_state", false);
			if (isWifi) {
				LiveSDKManager.getInstance().createRoom(this);
			} else if (openOrClose) {
				LiveSDKManager.getInstance().createRoom(this);
			} else {
				Toast.makeText(this, getString(R.string.tips_please_open_network_wifi),Toast.LENGTH_SHORT).show();
			}
			finish();
		} else {
			UIUtils.dismissAnimLoading(mLoadingDialog);
		}
	}

	@Override
	protected boolean hasCustomTitle() {
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_CANCELED returns early for every request code.
		if (resultCode == RESULT_CANCELED)
			return;
		switch (requestCode) {
		case 101:			// 从相册进入
			LogUtils.d(TAG, "CLASS HeadImgModifyActivity,FUNC onActivityResult(),requestCode:" + requestCode + ",从相册选择图片返回！");
			// A pick result without a content URI is rejected with a toast.
			if (data == null || data.getData() == null) {
				ToastUtils.showToast(this,"Get Photo failed.");
				return;
			}
			// The crop output gets a fresh name, the current epoch milliseconds plus ".png",
			// inside MediaUtils.KELE_PHOTOS_DIR.
			fileName = System.currentTimeMillis() + ".png";
			mCropPath = MediaUtils.KELE_PHOTOS_DIR + File.separator + fileName;
			try {
				startCustomPhotoCrop(data.getData(), mCropPath, true, false);
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;

		case MediaUtils.REQUESTCODE_CAPTURE:			// 拍摄
			LogUtils.d(TAG, "CLASS HeadImgModifyActivity,FUNC onActivityResult(),case MediaUtils.REQUESTCODE_CAPTURE RUN...");
			File file;
					if (MediaUtils.isStartLocalCamera()) {
						if (data == null || data.getData() == null) {
							ToastUtils.showToast(this,R.string.tips_try_again_take_photo);
							return;
						}
						Uri photoUri = data.getData();
						String path = photoUri.toString().replace("file://", "");
						mUploadParams.filePath = path;
						mUploadParams.userId = UserManager.getUserID();
						LogUtils.d(TAG, "CLASS HeadImgModifyActivity,FUNC onActivityResult(), case MediaUtils.REQUESTCODE_CAPTURE,"
								+ "isStartLocalCamera(),path:" + path);
						file = new File(path);
					} else {
						//验证旋转
						int degree = MediaUtils.readPictureDegree(mPicPath);
						Bitmap bitmap = null;
						if (degree != 0) {
							bitmap = MediaUtils.rotateBitmap(mPicPath, degree);
							fileName = System.currentTimeMillis() + ".png";
							String photoPath = MediaUtils.KELE_PHOTOS_DIR + File.separator + fileName;
							MediaUtils.writeBitmapToPath(bitmap, MediaUtils.KELE_PHOTOS_DIR, fileName);

							file = new File(photoPath);
						} else {
							file = new File(mPicPath);
						}
					}

					Uri uri = Uri.fromFile(file);
					// The crop output gets its own new timestamp name, separate from the photo
					// file chosen above.
					fileName = System.currentTimeMillis() + ".png";
					mCropPath = MediaUtils.KELE_PHOTOS_DIR + File.separator + fileName;

					try {
						startCustomPhotoCrop(uri, mCropPath, false, false);
					} catch (IOException e) {
						e.printStackTrace();
					}
			break;

		case 103:				// 裁剪返回
			//获取裁剪返回数据
			LogUtils.d(TAG, "CLASS HeadImgModifyActivity,FUNC onActivityResult(),requestCode:" + requestCode + ",裁剪返回！,data:" + data);
			if (data != null) {
				// The path in the "headBigPic" extra of the crop result becomes the file for the
				// first upload.
				String headBigPic = data.getStringExtra("headBigPic");
				mUploadParams.filePath = headBigPic;
				if (!Utils.isNetworkConnected(this)) {
					ToastUtils.showToast(this,R.string.net_cut_error);
					return;
				}
				showAnimLoading();
				// Resetting the flag starts a new two-upload round even if an earlier round
				// stopped midway.
				isUploadSquareImg = true;
				UploadUserHeadUtils.uploadUserImg(mUploadParams, true, true);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBusManager.getInstance().unregister(this);
	}

	//自定义裁剪
	public void startCustomPhotoCrop(Uri uri, String cropPath,boolean isGallery,boolean isBackgroundImg) throws IOException {
		// Passes the source URI as a string, the output path and two flags; the result comes back
		// with request code 103.
		Intent intent = new Intent(this, PhotoCropActivity.class);
		intent.putExtra("uri", uri.toString());
		intent.putExtra("cropPath", cropPath);
		intent.putExtra("isGallery", isGallery);
		intent.putExtra("isBackgroundImg",isBackgroundImg);
		// REQUEST_CROP returns by cropping activity
		startActivityForResult(intent, 103);
	}

	private void startTakePhoto() {
		// The local camera reports its file in the result data; the system camera writes to
		// mPicPath, so mPicPath must be set before the intent is launched.
		if (MediaUtils.isStartLocalCamera()) {
			Intent startCustomCameraIntent = new Intent(this, CameraActivity.class);
			startActivityForResult(startCustomCameraIntent, MediaUtils.REQUESTCODE_CAPTURE);
		} else {
			fileName = System.currentTimeMillis() + ".png";
			mPicPath = MediaUtils.KELE_PHOTOS_DIR + File.separator + fileName;
			MediaUtils.startTakePhoto(this, MediaUtils.KELE_PHOTOS_DIR, fileName);
		}
	}

	public void pickFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		// resolveActivity guards against devices with no gallery app, where startActivityForResult
		// would throw ActivityNotFoundException.
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(intent, 101);
		} else {
			Toast.makeText(getApplicationContext(), "打开相册失败", Toast.LENGTH_SHORT).show();
		}
	}
}
