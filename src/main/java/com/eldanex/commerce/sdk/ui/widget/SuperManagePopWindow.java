/*
 * A full-width popup of user-management actions, inflated from li_pop_user_manage. The protected
 * constructor hides every action item and then shows and wires only the ids it is given, so each
 * subclass picks its subset by passing ids; the public constructor passes all five. A tap on a
 * shown action calls the matching UserManageListener method and leaves the popup open; only the
 * cancel item dismisses it.
 */
package com.eldanex.commerce.sdk.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.eldanex.commerce.R;

/**
 * 超管管理菜单 at the bottom of a user card: mute, kick, ban account (IP), ban device and make
 * manager. The other manage menus (anchor, room manager, temporary manager) offer a part of it.
 */
public class SuperManagePopWindow extends PopupWindow implements View.OnClickListener {

    public interface UserManageListener {
        void onForbidTalk();

        void onWeedOut();

        void onForbidAccount();

        void onForbidDevice();

        void onSetManager();
    }

    /**
     * Every action id in the layout. The constructor hides all of these before showing the
     * requested ones, so an action added to the layout but not here keeps its layout visibility in
     * every menu.
     */
    private static final int[] ALL_ITEMS = {R.id.tv_manage_forbid_talk, R.id.tv_manage_weed_out,
            R.id.tv_manage_forbid_account, R.id.tv_manage_forbid_device, R.id.tv_manage_set_manager};

    private final UserManageListener mListener;

    public SuperManagePopWindow(Context context, UserManageListener listener) {
        this(context, listener, ALL_ITEMS);
    }

    /** A menu with only the given items (ids of li_pop_user_manage). */
    protected SuperManagePopWindow(Context context, UserManageListener listener, int... items) {
        super(LayoutInflater.from(context).inflate(R.layout.li_pop_user_manage, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mListener = listener;
        View root = getContentView();
        for (int id : ALL_ITEMS) {
            root.findViewById(id).setVisibility(View.GONE);
        }
        // Each id passed here must exist in li_pop_user_manage; otherwise findViewById returns
        // null and this loop throws a NullPointerException.
        for (int id : items) {
            View item = root.findViewById(id);
            item.setVisibility(View.VISIBLE);
            item.setOnClickListener(this);
        }
        root.findViewById(R.id.tv_manage_cancel).setOnClickListener(this);
        // Setting a background drawable together with setOutsideTouchable lets a touch outside the
        // popup close it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setAnimationStyle(R.style.dialogAnim);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_manage_forbid_talk) {
            mListener.onForbidTalk();
        } else if (id == R.id.tv_manage_weed_out) {
            mListener.onWeedOut();
        } else if (id == R.id.tv_manage_forbid_account) {
            mListener.onForbidAccount();
        } else if (id == R.id.tv_manage_forbid_device) {
            mListener.onForbidDevice();
        } else if (id == R.id.tv_manage_set_manager) {
            mListener.onSetManager();
        } else {
            // The action ids are all caught above, so only the cancel item reaches here.
            dismiss();
        }
    }
}
