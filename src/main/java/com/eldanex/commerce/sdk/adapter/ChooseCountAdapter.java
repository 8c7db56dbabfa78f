/*
 * Lists fixed gift-count choices from GiftDialog.FixedGift, with the row at choosePosition drawn
 * as chosen. setItemSelected records the chosen index and redraws. getView reuses rows through a
 * Holder kept in the view tag, and draws the chosen row black with its radio button checked and
 * every other row grey and unchecked.
 */
package com.eldanex.commerce.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.widget.ui.ArrayListAdapter;
import com.eldanex.commerce.sdk.ui.room.GiftDialog;

public class ChooseCountAdapter extends ArrayListAdapter<GiftDialog.FixedGift> {
    public static final String TAG = "ChooseCountAdapter";

    /**
     * Starts at 0, so the first row shows as chosen before any call. An index outside the list
     * leaves every row unchecked.
     */
    public int choosePosition = 0;

    public ChooseCountAdapter(Context context) {
        super(context);
    }

    public void setItemSelected(int _position) {
        this.choosePosition = _position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LogUtils.i(TAG, "ChooseCountAdapter getView position:" + position);
        final Holder holder;

        // A newly inflated row stores its Holder in the tag, so recycled views skip the
        // findViewById lookups.
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(mContext, R.layout.choose_count_item, null);
            holder.txtCount = (TextView) convertView.findViewById(R.id.txtCount);
            holder.count_name = (TextView) convertView.findViewById(R.id.count_name);
            holder.count_img = (RadioButton) convertView.findViewById(R.id.count_img);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        GiftDialog.FixedGift fgift = mList.get(position);
        holder.count_img.setButtonDrawable(fgift.fixedGiftId);
        holder.txtCount.setText(fgift.fixedGiftCount);
        holder.count_name.setText(fgift.fixedGiftName);
        // Both branches set the checked state and both text colours, because a recycled view may
        // still carry the other look. Opaque black marks the choice and opaque grey the rest.
        if (position == choosePosition) {
            holder.count_img.setChecked(true);
            holder.txtCount.setTextColor(0xff000000);
            holder.count_name.setTextColor(0xff000000);
        } else {
            holder.count_img.setChecked(false);
            holder.txtCount.setTextColor(0xff999999);
            holder.count_name.setTextColor(0xff999999);
        }

        return convertView;
    }

    class Holder {
        TextView txtCount;
        TextView count_name;
        RadioButton count_img;
    }

}
