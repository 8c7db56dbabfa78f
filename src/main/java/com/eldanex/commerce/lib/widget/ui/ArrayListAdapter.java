package com.eldanex.commerce.lib.widget.ui;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * BaseAdapter over a list the caller owns: setList keeps the caller's list (not a copy), so the
 * caller may change it and call notifyDataSetChanged. Subclasses write getView.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {
    protected Context mContext;
    public List<T> mList;

    public ArrayListAdapter(Context context) {
        mContext = context;
    }

    public void setList(List<T> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
