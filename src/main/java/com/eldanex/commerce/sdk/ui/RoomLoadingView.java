package com.eldanex.commerce.sdk.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.eldanex.commerce.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 进房加载遮罩：the anchor's picture and a progress spinner over the video until playback starts;
 * the room removes it from its root view.
 */
public class RoomLoadingView extends FrameLayout {

    public RoomLoadingView(Context context, String anchorHead) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutInflater.from(context).inflate(R.layout.li_room_loading_view, this);
        if (!TextUtils.isEmpty(anchorHead)) {
            ((SimpleDraweeView) findViewById(R.id.img_loading_anchor)).setImageURI(Uri.parse(anchorHead));
        }
        // 吃掉触摸，加载时不穿透到视频
        setClickable(true);
    }
}
