/*
 * Settings screen with two persisted on/off toggles, a logout flow and links to the about and
 * contact screens. onCreate reads each toggle's stored flag (default true) into an in-memory field
 * and picks the matching drawable. Each click then flips that field, the drawable and the stored
 * value together, and reports the push status to the server. Logout is confirmed by a dialog, then
 * runs through two delayed Handler posts (200 ms, then 600 ms) that show a blocking dialog, clear
 * the user and open the login screen. The activity is subscribed to the event bus only while its
 * window is attached.
 */
package com.eldanex.commerce.ui.personal;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldanex.commerce.LiveApplication;
import com.eldanex.commerce.R;
import com.eldanex.commerce.bean.UpdateDataInfo;
import com.eldanex.commerce.http.HomeRequest;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.utils.FastClickChecker;
import com.eldanex.commerce.lib.widget.app.ActivityStack;
import com.eldanex.commerce.lib.widget.ui.GAlertDialog;
import com.eldanex.commerce.logic.UserManager;
import com.eldanex.commerce.sdk.utils.SharedPrefUtil;
import com.eldanex.commerce.ui.LiveBaseFragmentActivity;
import com.eldanex.commerce.ui.home.LoginActivity;
import com.eldanex.commerce.utils.Session;
import com.eldanex.commerce.utils.UIUtils;
import com.igexin.sdk.PushManager;
import com.tencent.tauth.Tencent;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends LiveBaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = SettingActivity.class.getSimpleName();
    private Button mExitBtn;
    private ImageButton ib_notive;
    private ImageButton network_flow;
    private RelativeLayout about_us;
    private FastClickChecker mFastClickChecker = new FastClickChecker();
    private GAlertDialog dialog;
    private boolean mIsOpenPush_iv_setting_push_manager = true;
    /**
     * In-memory copies of the stored toggle states; onClick reads them to decide which way to
     * flip, so they must match the drawable shown and the stored value.
     */
    private boolean mIsOpenPush_ib_notive = true;
    private boolean mIsOpenPush_network_flow = true;
    private PopupWindow moreWindow;
    private ProgressDialog pd;
    private int random;
    private HomeRequest mHomeRequest;
    private String ver;
    private String desc;
    private String url;
    public static boolean downloadFinshed = false;
    private RelativeLayout layoutPersonalLevel;
    private boolean sp_net;
    private boolean sp_ib_notive;
    private boolean setting_push;
    private TextView mUpdateBtn;
    private TextView mUpdateLog;
    private TextView mUpdatelevel;
    private TextView mCancel_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.li_activity_setting);
        // Yields an int from 0 to 9999, for example Math.random() returning 0.12345 gives 1234
        // after truncation.
        random = (int) (Math.random() * 10000);
        pd = new ProgressDialog(SettingActivity.this);
        // Each stored flag defaults to true when it has never been saved. Only the notice and
        // network toggles use these flags, for their starting drawable and state.
        setting_push = new SharedPrefUtil(this, "setting_push_manager")
                .getBoolean("setting_push_manager_state", true);
        sp_ib_notive = new SharedPrefUtil(this, "ib_notive")
                .getBoolean("ib_notive_state", true);
        sp_net = new SharedPrefUtil(this, "network_flow")
                .getBoolean("network_flow_state", true);
        // Starting from the stored values makes the first click flip the persisted state, for
        // example stored false turns into true and the checked drawable.
        mIsOpenPush_ib_notive = sp_ib_notive;
        mIsOpenPush_network_flow = sp_net;
        setTitle(R.string.setting_title);
        setLeftBtnDrawable(R.drawable.li_icon_arrow_left);
        ib_notive = (ImageButton) findViewById(R.id.ib_notive);
        network_flow = (ImageButton) findViewById(R.id.network_flow);
        about_us = (RelativeLayout) findViewById(R.id.about_us);
        mExitBtn = (Button) findViewById(R.id.btn_setting_exit);
        layoutPersonalLevel = (RelativeLayout) findViewById(R.id.layout_personal_level);

        mExitBtn.setOnClickListener(this);
        ib_notive.setOnClickListener(this);
        network_flow.setOnClickListener(this);
        about_us.setOnClickListener(this);
        layoutPersonalLevel.setOnClickListener(this);
        if (sp_ib_notive) {
            ib_notive.setBackgroundResource(R.drawable.li_toggle_btn_checked);
        } else {
            ib_notive.setBackgroundResource(R.drawable.li_toggle_btn_unchecked);
        }
        if (sp_net) {
            network_flow.setBackgroundResource(R.drawable.li_toggle_btn_checked);
        } else {
            network_flow.setBackgroundResource(R.drawable.li_toggle_btn_unchecked);
        }
        mHomeRequest = new HomeRequest();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_setting_exit) {
            UIUtils.showDialog(SettingActivity.this, null, getString(R.string.live_home_quit_app_confirm), getString(R.string.live_confirm), getResources().getString(R.string.live_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    switch (which) {
                        // Only the positive button starts logout; cancel or dismissal does nothing
                        // here.
                        case DialogInterface.BUTTON_POSITIVE:
                            // The Handler is created on the UI thread, so logoutDelayed runs there
                            // 200 ms after the confirm tap.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    logoutDelayed();
                                }
                            }, 200);
                            break;

                    }
                }
            }, null, true);

        } else if (v.getId() == R.id.ib_notive) {
            // Flag, drawable and stored value change together; each SharedPrefUtil write is
            // followed by commit.
            if (mIsOpenPush_ib_notive) {
                mIsOpenPush_ib_notive = false;
                ib_notive.setBackgroundResource(R.drawable.li_toggle_btn_unchecked);
                SharedPrefUtil sp = new SharedPrefUtil(this, "ib_notive");
                sp.putBoolean("ib_notive_state", false);
                sp.commit();
                // The push service is switched only when its current state differs from the wanted
                // one, so a tap that matches it makes no push call.
                if (PushManager.getInstance().isPushTurnedOn(this)) {
                    PushManager.getInstance().turnOffPush(this);
                }
            } else {
                mIsOpenPush_ib_notive = true;
                ib_notive.setBackgroundResource(R.drawable.li_toggle_btn_checked);
                SharedPrefUtil sp = new SharedPrefUtil(this, "ib_notive");
                sp.putBoolean("ib_notive_state", true);
                sp.commit();
                if (!PushManager.getInstance().isPushTurnedOn(this)) {
                    PushManager.getInstance().turnOnPush(this);
                }
            }
            // mHomeRequest is created at the end of onCreate, so after creation the server always
            // receives the push status following either toggle.
            if (null != mHomeRequest) {
                mHomeRequest.reqUpdatePushStatus();
            }
        } else if (v.getId() == R.id.network_flow) {
            // Unlike the notice toggle, this one stores its state without touching the push
            // service, then sends the same push-status request.
            if (mIsOpenPush_network_flow) {
                mIsOpenPush_network_flow = false;
                network_flow.setBackgroundResource(R.drawable.li_toggle_btn_unchecked);
                SharedPrefUtil sp = new SharedPrefUtil(this, "network_flow");
                sp.putBoolean("network_flow_state", false);
                sp.commit();
            } else {
                mIsOpenPush_network_flow = true;
                network_flow.setBackgroundResource(R.drawable.li_toggle_btn_checked);
                SharedPrefUtil sp = new SharedPrefUtil(this, "network_flow");
                sp.putBoolean("network_flow_state", true);
                sp.commit();
            }
            if (null != mHomeRequest) {
                mHomeRequest.reqUpdatePushStatus();
            }
        } else if (v.getId() == R.id.about_us) {
            Intent intent = new Intent(this, AboutUsActivity.class);
            startActivity(intent);

        } else if (v.getId() == R.id.layout_personal_level) {
            startActivity(new Intent(this, ContactCustomerActivity.class));
        }

    }

    /**
     * Must stay public and annotated for the event bus to deliver UpdateDataInfo on the main
     * thread; it receives events only while registered, between onAttachedToWindow and
     * onDetachedFromWindow.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void CheckUpDateVersion(UpdateDataInfo updateDataInfo) {
    }

    private void initPopu() {
    }

    /**
     * The four TextView fields must be assigned before this runs; onCreate does not assign them.
     * With desc null the log is blanked and the version shown comes from the session's "version"
     * entry, prefixed with "V ".
     */
    void initView() {
        if (desc != null) {
            mUpdateLog.setText((desc));
            mUpdatelevel.setText(String.format(getResources().getString(R.string.find_newversion), ver));
        } else {
            mUpdateLog.setText("");
            mUpdatelevel.setText("V " + String.format(getResources().getString(R.string.find_newversion), Session.getSession().get("version")));
        }
        mUpdateBtn.setOnClickListener(this);
        mCancel_tv.setOnClickListener(this);
    }

    /**
     * Queues the url field as a download through the system DownloadManager into a fixed file
     * path, listed in the Downloads UI and open to the media scanner; the id returned by enqueue
     * is not kept.
     */
    private void download(String update_title) {
        File file = new File("/mnt/sdcard/GuaGuaApk.apk");
        DownloadManager downloadManager;
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        request.setDestinationUri(Uri.fromFile(file));
        request.allowScanningByMediaScanner();


        // 显示下载界面
        request.setVisibleInDownloadsUi(true);

        downloadManager.enqueue(request);
        // 将下载请求加入下载队列
    }

    /**
     * Opens the file with the package-archive MIME type so the system installer handles it, then
     * closes this screen.
     */
    private void installAPK(File savedFile) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(savedFile), "application/vnd.android.package-archive");
        startActivity(intent);
        finish();
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK so the intent can be started from a context that is not an
     * activity.
     */
    public static Intent getIntent(String path, String type) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        intent.setDataAndType(uri, type);
        return intent;
    }

    public static Intent getApkFileIntent(String path) {
        return getIntent(path, "application/vnd.android.package-archive");
    }

    /**
     * The progress dialog has both buttons hidden and cannot be cancelled, so the user waits out
     * the 600 ms before the logout steps run.
     */
    private void logoutDelayed() {
        dialog = UIUtils.showDialog(SettingActivity.this, getString(R.string.live_exiting_login), "", "", "", null, null, false);
        dialog.getNegativeBtn().setVisibility(View.GONE);
        dialog.getPositiveBtn().setVisibility(View.GONE);
        dialog.setCancelable(false);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Order matters: the dialog is dismissed before finishProgram tears down the
                // activities, and LoginActivity is started before that so a screen remains after
                // logout.
                dialog.dismiss();
                // The stored user is cleared first, so everything after it, including the
                // device-token report, runs with no logged-in user.
                UserManager.clearUser();
                LiveApplication app = (LiveApplication) getApplicationContext();
                app.reportDeviceToken();
                Tencent tencentSDK = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", SettingActivity.this);
                tencentSDK.logout(SettingActivity.this);
                Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                startActivity(intent);
                ActivityStack.finishProgram();

            }
        }, 600);

    }

    @Override
    protected boolean hasCustomTitle() {
        return true;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to the window rather than onCreate, so CheckUpDateVersion gets
        // events only while the screen is attached.
        EventBusManager.getInstance().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusManager.getInstance().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters again on destroy as well as on detach, so the bus holds no reference to the
        // activity after it is gone.
        EventBusManager.getInstance().unregister(this);
    }

}
