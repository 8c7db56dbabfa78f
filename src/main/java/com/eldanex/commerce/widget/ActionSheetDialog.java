/*
 * Builds a dialog anchored to the bottom edge in builder(), which must run before any other call
 * because each one after it uses mDialog or mItemsLayout. Items are added to a vertical container
 * in call order, and each one closes the dialog before its listener gets the item's number. Each
 * setter returns this, so calls can be chained from builder() to show().
 */
package com.eldanex.commerce.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldanex.commerce.R;

/**
 * Sheet of choices that rises from the bottom of the screen, with a cancel row under them. Call
 * {@link #builder()} first, then add the items; an item's listener gets the item's 1-based place
 * in the order the items were added, after the sheet closes.
 */
public class ActionSheetDialog {

    /**
     * Gray is the one colour offered; its resource is turned into a text colour only when an item
     * is added.
     */
    public enum SheetItemColor {
        Gray(R.color.action_sheet_dialog_gray);

        final int colorResId;

        SheetItemColor(int colorResId) {
            this.colorResId = colorResId;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private final Context mContext;
    private Dialog mDialog;
    private LinearLayout mItemsLayout;
    /**
     * Number of items added so far; the next item added gets this plus one.
     */
    private int mItemCount;

    public ActionSheetDialog(Context context) {
        mContext = context;
    }

    public ActionSheetDialog builder() {
        mDialog = new Dialog(mContext, R.style.action_sheet_dialog_theme);
        mDialog.setContentView(R.layout.action_sheet_dialog);
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Full width with height fitting the items, so the sheet spans the bottom edge however
        // many rows there are.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mItemsLayout = (LinearLayout) mDialog.findViewById(R.id.action_sheet_dialog_items);
        mDialog.findViewById(R.id.action_sheet_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() runs any cancel listener set on the Dialog and then dismisses it.
                mDialog.cancel();
            }
        });
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancelable) {
        // Throws a NullPointerException if called before builder(), since mDialog is still null.
        mDialog.setCancelable(cancelable);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
        // Pre-increment makes numbering start at 1: the first item gets 1 and the third gets 3.
        // The value is final so each click listener keeps its own number.
        final int which = ++mItemCount;
        // Passing the parent with attachToRoot false gives the row layout params for mItemsLayout;
        // it is attached further down.
        TextView item = (TextView) LayoutInflater.from(mContext).inflate(R.layout.action_sheet_dialog_item, mItemsLayout, false);
        item.setText(text);
        item.setTextColor(mContext.getResources().getColor(color.colorResId));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // With a null listener, a tap only closes the sheet.
                if (listener != null) {
                    listener.onClick(which);
                }
            }
        });
        mItemsLayout.addView(item);
        return this;
    }

    public void show() {
        mDialog.show();
    }
}
