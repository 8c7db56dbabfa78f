/*
 * Binds a gift list to grid cells and keeps one selection as adapter state: mSelected is the
 * position, -1 for none, and mClicknum the count drawn as "x" plus the number. getView repaints
 * the highlight on whichever recycled cell holds the selected position, while updateSelect and
 * cancleSelect change the state and repaint the cell passed in directly, so the grid need not be
 * refreshed.
 */
package com.eldanex.commerce.sdk.ui;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.sdk.bean.Gift;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * The gifts of the live room's gift panel. One gift at a time is selected, with the number to send
 * (clicknum) shown on its cell.
 */
public class LiveGiftAdapter extends BaseAdapter {
    private final List<Gift> mGifts;
    private final LayoutInflater mInflater;
    private int mSelected = -1;
    private int mClicknum = 0;

    public LiveGiftAdapter(List<Gift> gifts, LayoutInflater inflater) {
        mGifts = gifts;
        mInflater = inflater;
    }

    @Override
    public int getCount() {
        // A null list gives a count of 0, so the grid never asks getItem or getView for a
        // position.
        return mGifts == null ? 0 : mGifts.size();
    }

    @Override
    public Object getItem(int position) {
        return mGifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.gift_item, parent, false);
        }
        Gift gift = mGifts.get(position);
        ((SimpleDraweeView) convertView.findViewById(R.id.giftImage)).setImageURI(Uri.parse(gift.giftViewSrc));
        ((TextView) convertView.findViewById(R.id.txtName)).setText(gift.name);
        TextView price = (TextView) convertView.findViewById(R.id.txtPrice);
        // Type 1 shows its description in place of a price; any other type shows the price
        // followed by the coin name, e.g. 100 and the coin name string.
        if (gift.giftType == 1) {
            price.setText(gift.giftDesc);
        } else {
            price.setText(gift.giftPrice + convertView.getContext().getString(R.string.coin_name));
        }
        // The circle animation view is hidden on every bind.
        convertView.findViewById(R.id.btnGiftCircleAnim).setVisibility(View.GONE);
        // Recycled cells are repainted both ways, so a view reused from the selected cell loses
        // its highlight.
        showSelect(convertView, position == mSelected);
        return convertView;
    }

    public int getSelected() {
        return mSelected;
    }

    public int getClicknum() {
        return mClicknum;
    }

    /** Marks the cell at position as the selected gift, to be sent clicknum times. */
    public void updateSelect(View child, int position, int clicknum) {
        // The cell selected before keeps its look until getView binds it again.
        mSelected = position;
        mClicknum = clicknum;
        showSelect(child, true);
    }

    /** Clears the selection (child is the selected cell's view, when it is on screen). */
    public void cancleSelect(View child) {
        mSelected = -1;
        mClicknum = 0;
        // mClicknum is reset before the repaint, so the hidden count reads "x0".
        showSelect(child, false);
    }

    private void showSelect(View cell, boolean selected) {
        // With no cell on screen only the state changes; getView paints it when the cell is bound.
        if (cell == null) {
            return;
        }
        cell.findViewById(R.id.gift_backgroud).setBackgroundResource(selected ? R.drawable.room_gift_item_pressed : 0);
        TextView count = (TextView) cell.findViewById(R.id.packageGiftNotice);
        count.setVisibility(selected ? View.VISIBLE : View.GONE);
        // The count text is written even when hidden, from the current mClicknum.
        count.setText("x" + mClicknum);
    }
}
