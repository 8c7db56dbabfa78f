/*
 * Reads the status and reason from the starting Intent and uses them to decide whether the form is
 * shown. A click checks both fields, shows a spinner and sends them as a JSON string. An
 * UploadAchorResult from the event bus clears the spinner and, on success, switches the screen to
 * the under-review state. The screen registers with the bus in onCreate and unregisters in
 * onDestroy.
 */
package com.eldanex.commerce.ui.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.bean.UploadAchorResult;
import com.eldanex.commerce.http.HomeRequest;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.ui.LiveBaseFragmentActivity;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 成为主播: shows the anchor status MainPerson opens it with ("status": 1 not applied, 2 under
 * review, 3 refused; none when already an anchor) and the reason, and while not applied or refused
 * takes the applicant's real name and phone and sends them (HomeRequest.uploadAchorResource).
 */
public class PersonalBecomeAnchorActivity extends LiveBaseFragmentActivity implements View.OnClickListener {

    private TextView mStatusTV, mReasonTV;
    private View mApplyLayout;
    private EditText mNameET, mPhoneET;
    private HomeRequest mHomeRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.li_activity_become_anchor);
        setTitle(R.string.become_anchor_title);
        setLeftBtnDrawable(R.drawable.li_icon_arrow_left);
        mStatusTV = (TextView) findViewById(R.id.tv_anchor_status);
        mReasonTV = (TextView) findViewById(R.id.tv_anchor_reason);
        mApplyLayout = findViewById(R.id.layout_anchor_apply);
        mNameET = (EditText) findViewById(R.id.et_anchor_name);
        mPhoneET = (EditText) findViewById(R.id.et_anchor_phone);
        findViewById(R.id.btn_anchor_apply).setOnClickListener(this);
        mHomeRequest = new HomeRequest();
        EventBusManager.getInstance().register(this);
        // A missing "status" extra gives 0, which shows the first entry of anchor_status and hides
        // the form, since only 1 and 3 show it.
        showStatus(getIntent().getIntExtra("status", 0), getIntent().getStringExtra("reason"));
    }

    private void showStatus(int status, String reason) {
        String[] texts = getResources().getStringArray(R.array.anchor_status);
        // A status outside the array, such as -1 or one past its end, shows an empty text instead
        // of throwing.
        mStatusTV.setText(status >= 0 && status < texts.length ? texts[status] : "");
        mReasonTV.setText(reason);
        // A null or empty reason hides the reason line instead of leaving a blank gap.
        mReasonTV.setVisibility(TextUtils.isEmpty(reason) ? View.GONE : View.VISIBLE);
        mApplyLayout.setVisibility(status == 1 || status == 3 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        String name = mNameET.getText().toString().trim();
        String phone = mPhoneET.getText().toString().trim();
        // Both fields are trimmed first, so input of only spaces counts as empty and nothing is
        // sent.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone)) {
            toast(R.string.become_anchor_fill_all);
            return;
        }
        Map<String, String> data = new HashMap<String, String>();
        data.put("realname", name);
        data.put("phone", phone);
        showAnimLoading();
        mHomeRequest.uploadAchorResource(new JSONObject(data).toString());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUploadAnchor(UploadAchorResult result) {
        dismissAnimLoading();
        if (result.isSuccess()) {
            toast(R.string.become_anchor_sent);
            // Status 2 hides the form, so this screen offers no second application while the
            // review runs.
            showStatus(2, getString(R.string.become_anchor_reviewing));
        } else {
            toast(result.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register in onCreate so no further results reach this screen once it is
        // destroyed.
        EventBusManager.getInstance().unregister(this);
        super.onDestroy();
    }
}
