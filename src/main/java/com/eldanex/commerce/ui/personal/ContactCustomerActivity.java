/*
 * Shows the contact details and gives the phone row a click handler that passes the service number
 * to the dialler.
 */
package com.eldanex.commerce.ui.personal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.eldanex.commerce.R;
import com.eldanex.commerce.ui.LiveBaseFragmentActivity;

/**
 * 联系客服: the service phone number, QQ and hours; the phone row opens the dialler with the number.
 */
public class ContactCustomerActivity extends LiveBaseFragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.li_activity_contact_customer);
        setTitle(R.string.contact_customer_title);
        setLeftBtnDrawable(R.drawable.li_icon_arrow_left);
        // Only this row has a listener, so onClick needs no id check.
        findViewById(R.id.layout_contact_phone).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // ACTION_DIAL puts the number into the dialler without placing the call, so no call
        // permission is needed.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.service_phone_num))));
    }
}
