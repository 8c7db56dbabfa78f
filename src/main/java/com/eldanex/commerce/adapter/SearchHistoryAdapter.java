/*
 * Lists the search history keys in a RecyclerView, one inflated cell per key. Each ViewHolder
 * listens for clicks on its own cell and passes the key at its current position to the listener
 * set by setOnItemClickListener.
 */
package com.eldanex.commerce.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldanex.commerce.R;

import java.util.List;

/**
 * The search history keys, one cell each; a tapped key is handed to the listener.
 */
public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onSearchHistoryItemClick(String key);
    }

    private final List<String> mList;
    /**
     * May stay null; clicks are then ignored.
     */
    private OnItemClickListener mOnItemClickListener;

    /**
     * The caller's list is used as it is, so changes to it need a notify call on this adapter.
     */
    public SearchHistoryAdapter(List<String> list) {
        mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false leaves attaching the cell to the RecyclerView, which adds it itself; the
        // parent only supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_adapter_search_history_item,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvKey.setText(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvKey;

        public ViewHolder(View itemView) {
            super(itemView);
            tvKey = (TextView) itemView.findViewById(R.id.tv_search_history_key);
            // The listener is set once, when the holder is created, so rebinding a recycled holder
            // needs no new listener.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time because the holder may have been rebound to
            // another key since it was created.
            int position = getAdapterPosition();
            // NO_POSITION comes while the item is being removed or laid out; reading mList with it
            // would throw.
            if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onSearchHistoryItemClick(mList.get(position));
            }
        }
    }
}
