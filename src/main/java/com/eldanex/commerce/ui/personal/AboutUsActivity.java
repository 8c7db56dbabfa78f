/*
 * Shows a title bar with a back arrow and puts BaseApplication.version into the about_us_version
 * string for the version line; it takes no input and makes no request.
 */
package com.eldanex.commerce.ui.personal;

import android.os.Bundle;
import android.widget.TextView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.widget.app.BaseApplication;
import com.eldanex.commerce.ui.LiveBaseFragmentActivity;

/**
 * 关于我们: the app's name and version.
 */
public class AboutUsActivity extends LiveBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.li_activity_about_us);
        setTitle(R.string.about_us_title);
        setLeftBtnDrawable(R.drawable.li_icon_arrow_left);
        ((TextView) findViewById(R.id.tv_about_version)).setText(getString(R.string.about_us_version, BaseApplication.version));
    }
}
