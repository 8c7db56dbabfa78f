/*
 * Builder gathers items in order, plus a title, and show passes them to the private constructor.
 * The constructor inflates one row per item into a vertical list. Each row's click closes the
 * dialog and then calls that item's listener. The cancel row and touches outside the dialog close
 * it without calling any item listener.
 */
package com.eldanex.commerce.lib.widget.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldanex.commerce.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog listing menu items under an optional title, with a cancel row. Tapping an item closes
 * the menu and tells that item's listener. Built with {@link Builder}.
 */
public class GPopupMenu extends Dialog {

    public interface GPopupMenuListener {
        void onMenuSelected(MenuItem item);
    }

    public static class MenuItem {
        public final String title;
        public final Drawable icon;
        /**
         * Package-private, so only code in this package reads it; when it is null, a tap only
         * closes the menu.
         */
        final GPopupMenuListener listener;

        MenuItem(String title, Drawable icon, GPopupMenuListener listener) {
            this.title = title;
            this.icon = icon;
            this.listener = listener;
        }
    }

    private GPopupMenu(Context context, String title, List<MenuItem> items) {
        super(context, R.style.g_alert_dialog_theme);
        setContentView(R.layout.g_popup_menu);
        setCanceledOnTouchOutside(true);
        TextView titleView = (TextView) findViewById(R.id.g_popup_menu_title);
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

        LinearLayout list = (LinearLayout) findViewById(R.id.g_popup_menu_items);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (final MenuItem item : items) {
            // attachToRoot is false, so the row is returned on its own and is added further down
            // with explicit full-width params.
            TextView row = (TextView) inflater.inflate(R.layout.g_popup_menu_item, list, false);
            row.setText(item.title);
            // The icon is drawn left of the text at its intrinsic size; a null icon leaves no
            // drawable.
            row.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu starts closing before the listener runs, so the listener is told
                    // only after the dismiss has begun.
                    dismiss();
                    if (item.listener != null) {
                        item.listener.onMenuSelected(item);
                    }
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        findViewById(R.id.g_popup_menu_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel rather than dismiss, so an OnCancelListener on the dialog also hears
                // about it, as with an outside touch.
                cancel();
            }
        });
    }

    public static class Builder {
        private final Context mContext;
        /**
         * Every show passes this same list, so showing again from one Builder lists every item
         * appended so far.
         */
        private final List<MenuItem> mItems = new ArrayList<MenuItem>();
        private String mTitle;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder appendMenuItem(String title, Drawable icon, GPopupMenuListener listener) {
            mItems.add(new MenuItem(title, icon, listener));
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        /**
         * Each call builds and shows a new dialog; the Builder has no way to create one without
         * showing it.
         */
        public GPopupMenu show() {
            GPopupMenu menu = new GPopupMenu(mContext, mTitle, mItems);
            menu.show();
            return menu;
        }
    }
}
