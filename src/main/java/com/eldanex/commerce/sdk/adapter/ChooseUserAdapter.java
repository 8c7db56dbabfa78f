/*
 * Shows RoomUser entries as one name per row, reusing rows through a Holder kept in the view tag.
 */
package com.eldanex.commerce.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.widget.ui.ArrayListAdapter;
import com.eldanex.commerce.sdk.cmdHandler.bean.RoomUser;

public class ChooseUserAdapter extends ArrayListAdapter<RoomUser> {
    public static final String TAG = "ChooseUserAdapter";

    public ChooseUserAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LogUtils.i(TAG, "ChooseCountAdapter getView position:" + position);
        final Holder holder;

        // The Holder is tagged on first inflate so recycled views read it back instead of looking
        // up views again.
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(mContext, R.layout.choose_user_item, null);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        RoomUser _user = mList.get(position);
        // An empty name falls back to the tips_anchor string followed by the uid. isEmpty() throws
        // if name is null.
        if (!_user.name.isEmpty()) {
            holder.txtName.setText(_user.name);
        } else
            holder.txtName.setText(mContext.getString(R.string.tips_anchor) + _user.uid);

        return convertView;
    }

    class Holder {
        TextView txtName;
    }

}
