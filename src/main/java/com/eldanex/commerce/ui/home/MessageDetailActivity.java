/*
 * Fills three text views with the title, send time and content of one Message passed in the
 * intent's extras.
 */
package com.eldanex.commerce.ui.home;

import android.os.Bundle;
import android.widget.TextView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.sdk.room.im.Message;
import com.eldanex.commerce.ui.LiveBaseFragmentActivity;

/**
 * 系统消息详情: the whole of one system notice, handed over as the "Message" extra.
 */
public class MessageDetailActivity extends LiveBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.li_activity_message_detail);
        setTitle(R.string.message_detail_title);
        // The extra must be a Message or the cast throws; getExtras() is null when the intent has
        // no extras.
        Message msg = (Message) getIntent().getExtras().get("Message");
        ((TextView) findViewById(R.id.tv_msg_type)).setText(msg.getMsgTitle());
        ((TextView) findViewById(R.id.tv_msg_time)).setText(msg.getSendTime());
        ((TextView) findViewById(R.id.tv_msg_content)).setText(msg.getMsgContent());
    }
}
