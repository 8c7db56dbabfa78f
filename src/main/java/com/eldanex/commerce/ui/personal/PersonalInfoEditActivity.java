/*
 * Edits the user's nickname (req_id 1000) or signature and saves it through HomeRequest. The text
 * watcher keeps mTextCount, the current length in Utils.calculateCharLength units; the input
 * filter reads it to trim insertions past 20 units for the nickname or 32 for the signature, and
 * setModify shows the units left and enables the submit button. Submit checks the network, then
 * save rejects empty or sensitive text before sending. onEventSaveUserInfo, received while the
 * window is attached, copies the value into the cached user and closes the screen on success.
 */
package com.eldanex.commerce.ui.personal;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.bean.ModifyUserInfo;
import com.eldanex.commerce.http.HomeRequest;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.lib.widget.utils.ToastUtils;
import com.eldanex.commerce.logic.UserManager;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.ui.LiveBaseFragmentActivity;
import com.eldanex.commerce.utils.SensitivewordFilter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PersonalInfoEditActivity extends LiveBaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = "PersonalInfoEditActivity";

    private EditText mEditText;

    private TextView mCountTV;

    /**
     * Initial text taken from the "nameText" extra and put in the field for req_id 1000 or 1001.
     */
    private String nameText;

    /**
     * Trimmed text last submitted; copied into the cached user when the save succeeds.
     */
    private String editResult = "";

    private boolean isModify = false;

    private ImageButton mRightButton;

    private HomeRequest mHomeRequest;

    /**
     * Must describe the text before a pending edit, since the filter subtracts the replaced range
     * from it.
     */
    private int mTextCount;

    /**
     * 1000 selects the nickname limit and save path; any other value uses the signature ones.
     */
    private int reqId;
    /** 签名最大字数 **/
    private static final int SIGN_TEXT_MAX_COUNT = 32;
    /** 昵称最大字数 **/
    private static final int NAME_TEXT_MAX_COUNT = 20;

    private LinearLayout focusLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.li_activity_personal_info_edit);

        setLeftBtnDrawable(R.drawable.li_personal_info_edit_cancle);
        mHomeRequest = new HomeRequest();
        mRightButton = setRightBtnDrawable(R.drawable.li_personal_info_edit_submit);
        // Stays disabled until the first text change reaches setModify.
        mRightButton.setEnabled(false);
        initView();
        reqId = getIntent().getIntExtra("req_id", 0);
        nameText = getIntent().getStringExtra("nameText");
        // A missing extra reads as 0; finish() does not return, so the rest of onCreate still
        // runs.
        if (reqId == 0) {
            finish();
        }
        if (reqId == 1000) {
            setTitle(R.string.modify_nickname_and_sign_nickname);
            // setText fires the watcher, which updates mTextCount and the counter and enables
            // submit.
            mEditText.setText(nameText);
        }
        if (reqId == 1001) {
            setTitle(R.string.modify_nickname_and_sign_sign);
            mEditText.setText(nameText);

        }
    }

    private void initView() {

        mEditText = (EditText) findViewById(R.id.et_personal_info_edit);
        focusLayout = (LinearLayout) findViewById(R.id.focusLayout);
        mCountTV = (TextView) findViewById(R.id.tv_personal_edit_text_count);
        if (reqId == 1000) {
            mCountTV.setText("" + NAME_TEXT_MAX_COUNT);
        }
        if (reqId == 1001) {
            mCountTV.setText("" + SIGN_TEXT_MAX_COUNT);
        }
        mEditText.setOnClickListener(this);

        initData();

        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mTextCount = Utils.calculateCharLength(s.toString());
                LogUtils.d(TAG, "CLASS " + PersonalInfoEditActivity.class.getSimpleName() + ",FUNC " + "mEditText.addTextChangedListener.filter(),onTextChanged，mTextCount:"
                        + mTextCount);
                setModify();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        /**
         * 关键是怎样获了当前EditText的字数
         */
        mEditText.setFilters(new InputFilter[] {
            new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    int max_count;
                    // The limit is read on each call, so it follows reqId as it is while typing.
                    if (reqId == 1000) {
                        max_count = NAME_TEXT_MAX_COUNT;
                    } else {
                        max_count = SIGN_TEXT_MAX_COUNT;
                    }

                     LogUtils.d(TAG, "CLASS " + PersonalInfoEditActivity.class.getSimpleName() + ",FUNC mEditText.setFilters.filter(),max_count:" + max_count + ",mTextCount:"
                             + mTextCount);
                    
                    // Units still used once the replaced range dest[dstart, dend) is removed; e.g.
                    // with 18 units and nothing selected, curCount is 18.
                    int curCount = mTextCount - Utils.calculateCharLength(dest.subSequence(dstart, dend).toString());
                    if (curCount >= max_count) {
                        // Already at the limit, so the insertion is replaced by nothing.
                        source = "";
                    } else if (curCount + Utils.calculateCharLength(source.toString()) > max_count) {
                        // With limit 20 and curCount 18, needCount is 2, so pasting "abcd" at one
                        // unit per char keeps "ab".
                        int needCount = max_count - curCount;
                        int count = 0;
                        StringBuilder sb = new StringBuilder();
                    
                        LogUtils.d(TAG, "CLASS " + PersonalInfoEditActivity.class.getSimpleName() + ",FUNC mEditText.setFilters.filter(),当前字符个数-->" + mTextCount);
                        LogUtils.d(TAG, "CLASS " + PersonalInfoEditActivity.class.getSimpleName() + ",FUNC mEditText.setFilters.filter(),资源字符个数-->" + Utils.calculateCharLength(source.toString()));
                        LogUtils.d(TAG, "CLASS " + PersonalInfoEditActivity.class.getSimpleName() + ",FUNC mEditText.setFilters.filter(),截取字符个数-->" + (max_count - mTextCount));
                    
                        // Adds units char by char and stops before the first char that would
                        // exceed needCount; the total is known to exceed it, so the break is
                        // always reached.
                        for (int x = 0; x != source.toString().length(); x++) {
                            count += Utils.calculateCharLength(String.valueOf(source.toString().charAt(x)));
                            if (needCount < count) {
                                source = sb.toString();
                                break;
                            }
                            LogUtils.d(TAG, "CLASS " + PersonalInfoEditActivity.class.getSimpleName() + ",FUNC mEditText.setFilters.filter(),截取后字符-->" + sb.toString());
                            sb.append(source.toString().charAt(x));
                        }
                    }
                    
                    // The unchanged source, the empty string or the trimmed prefix replaces the
                    // typed range.
                    return source;
                }
            }
        });
    }

    @Override
    protected boolean hasCustomTitle() {
        return true;
    }

    /**
     * Moves focus to focusLayout so the editor loses focus before submitting.
     */
    private void setClearFocus() {
        mEditText.clearFocus();
        focusLayout.requestFocus();
    }

    
    /** 真正提交 **/
    private void save() {
        setClearFocus();
        // Trimmed, so whitespace-only input counts as empty below.
        editResult = mEditText.getText().toString().trim();
        if (reqId == 1000) {
            if (TextUtils.isEmpty(editResult)) {
                toast(getString(R.string.li_nickname_is_empty));
            } else if (SensitivewordFilter.getInstance().isContainSensitiveWord(editResult)) {
                toast(getString(R.string.li_nickname_illegal_char));
            } else {
                // The cached user is written on success.
                mHomeRequest.reqSaveUserInfo(editResult, "", "");
                // Both branches show the loader; onEventSaveUserInfo dismisses it.
                showAnimLoading();
            }

        } else {
            if (TextUtils.isEmpty(editResult)) {
                toast(getString(R.string.li_sign_is_empty));
            } else if (SensitivewordFilter.getInstance().isContainSensitiveWord(editResult)) {
                toast(getString(R.string.li_sign_illegal_char));
            } else {
                showAnimLoading();
                // Only the signature argument is filled; the other two are passed as empty
                // strings.
                mHomeRequest.reqSaveUserInfo("", editResult, "");
            }

        }

    }

    private void setModify() {

        isModify = true;
        mRightButton.setEnabled(true);

        /** 设置编辑次数 **/
        int max_count;
        if (reqId == 1000) {
            max_count = NAME_TEXT_MAX_COUNT;
        } else {
            max_count = SIGN_TEXT_MAX_COUNT;
        }

        // Units left, e.g. 20 - 18 = 2 for a nickname.
        mCountTV.setText("" + (max_count - mTextCount));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        default:
            break;
        }
    }

    private void initData() {
        if (reqId == 1000) {
            mEditText.setText(UserManager.getUserName());
            editResult = UserManager.getUserName();
            // Counts the cached value so the counter starts from the current text.
            mTextCount = Utils.calculateCharLength(editResult);
            mCountTV.setText("" + (NAME_TEXT_MAX_COUNT - mTextCount));
        }
        if (reqId == 1001) {
            mEditText.setText(UserManager.getUser().idiograph);
            editResult = UserManager.getUser().idiograph;
            mTextCount = Utils.calculateCharLength(editResult);
            mCountTV.setText("" + (SIGN_TEXT_MAX_COUNT - mTextCount));
        }
    }

    @Override
    public void onRightBtnClick(View v) {
        // Without a network no request is sent and the loader is not shown.
        if (!Utils.isNetworkConnected(this)) {
            ToastUtils.showToast(this, R.string.net_cut_error);
        } else {
            save();
        }
    }

    private void setEditTextEnable() {
        mEditText.setFocusableInTouchMode(true);
        mEditText.setFocusable(true);
        mEditText.setEnabled(true);
    }

    private void setCursorVisible() {
        mEditText.setCursorVisible(true);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows the window, so save results arriving after detach are not
        // delivered.
        EventBusManager.getInstance().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusManager.getInstance().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSaveUserInfo(ModifyUserInfo result) {
        dismissAnimLoading();
        if (result.isSuccess()) {
            LogUtils.d(TAG, "CLASS PersonalInfoEditActivity,FUNC onEventSaveUserInfo(),SUCCESS");
            /* 通知修改成功后的UI变化 */
            ToastUtils.showToast(this, R.string.modify_nickname_and_sign_modify_success);
            if (reqId == 1000) {
                // editResult is the trimmed value sent by save.
                UserManager.getUser().guagua_name = editResult;
            } else {

                UserManager.getUser().idiograph = editResult;
            }
            finish();
        } else if (result.getErrorCodeID() == 200300) {
            if (LiveSDKManager.getInstance().getmRoomCallBack() != null) {
                LiveSDKManager.getInstance().getmRoomCallBack().exitLogin();
            }
        } else {
            ToastUtils.showToast(this, R.string.modify_nickname_and_sign_modify_fail);
        }
    }

}
