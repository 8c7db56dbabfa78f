/*
 * Marks the current gender from UserManager. A tap returns the choice only as a result code, with
 * no data Intent, and then finishes.
 */
package com.eldanex.commerce.ui.personal;

import android.os.Bundle;
import android.view.View;

import com.eldanex.commerce.R;
import com.eldanex.commerce.logic.UserManager;
import com.eldanex.commerce.ui.LiveBaseFragmentActivity;

/**
 * 性别选择: male or female, the current one checked. The choice goes back to
 * PersonalInfoModifyActivity as the result code SELECT_BOY_RESULT or SELECT_GIRL_RESULT, which saves it.
 */
public class SexSelectActivity extends LiveBaseFragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.li_activity_sex_select);
        setTitle(R.string.sex_select_title);
        setLeftBtnDrawable(R.drawable.li_icon_arrow_left);
        findViewById(R.id.layout_sex_boy).setOnClickListener(this);
        findViewById(R.id.layout_sex_girl).setOnClickListener(this);
        // Gender 0 checks the boy row; every other value, unknown ones included, checks the girl
        // row.
        boolean boy = UserManager.getUser().gender == 0;
        // INVISIBLE keeps the mark's space, so both rows keep the same layout.
        findViewById(R.id.iv_sex_boy_checked).setVisibility(boy ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.iv_sex_girl_checked).setVisibility(boy ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_sex_boy) {
            setResult(PersonalInfoModifyActivity.SELECT_BOY_RESULT);
        } else {
            setResult(PersonalInfoModifyActivity.SELECT_GIRL_RESULT);
        }
        // Leaving with back sets no result, so the caller gets RESULT_CANCELED.
        finish();
    }
}
