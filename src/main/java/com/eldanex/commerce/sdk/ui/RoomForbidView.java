/*
 * Covers its parent with the forbidden-room layout. When the close button inside it is tapped, it
 * posts a RoomEvent.Close on the event bus, so whatever listens for that event can close the room.
 */
package com.eldanex.commerce.sdk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.sdk.event.RoomEvent;

/**
 * 禁播提示：a cover telling the user this room may not go on; its button closes the room.
 */
public class RoomForbidView extends FrameLayout implements View.OnClickListener {

    public RoomForbidView(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutInflater.from(context).inflate(R.layout.li_room_forbid_view, this);
        findViewById(R.id.btn_forbid_close).setOnClickListener(this);
        // Clickable, so touches on the cover stop here instead of reaching the views beneath it.
        setClickable(true);
    }

    @Override
    public void onClick(View v) {
        EventBusManager.getInstance().post(new RoomEvent.Close());
    }
}
