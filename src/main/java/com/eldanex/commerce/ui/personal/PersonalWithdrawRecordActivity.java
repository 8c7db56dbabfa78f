/*
 * Registers for events, shows a spinner and asks BillingRequest once for PAGE_SIZE withdrawals.
 * The WithdrawDetailListResolve event replaces mRecords with the returned list, in the order
 * given, and tells the inner adapter to redraw. The adapter reads mRecords directly, so the screen
 * and the adapter share that one list object.
 */
package com.eldanex.commerce.ui.personal;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldanex.commerce.R;
import com.eldanex.commerce.bean.WithdrawDetailListResolve;
import com.eldanex.commerce.http.BillingRequest;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.ui.LiveBaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 提现记录: the user's latest withdrawals (BillingRequest.reqWithdrawDetailList), newest first, each
 * with its time, amount in yuan, beans and state.
 */
public class PersonalWithdrawRecordActivity extends LiveBaseFragmentActivity {

    /**
     * The only request made asks for this many records; nothing here loads more.
     */
    private static final int PAGE_SIZE = 50;

    private final List<WithdrawDetailListResolve.Withdraw> mRecords = new ArrayList<WithdrawDetailListResolve.Withdraw>();
    private RecordAdapter mAdapter;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.li_activity_withdraw_record);
        setTitle(R.string.withdraw_record_title);
        setLeftBtnDrawable(R.drawable.li_icon_arrow_left);
        mListView = (ListView) findViewById(R.id.lv_withdraw_record);
        // The empty text shows while mRecords has nothing, which covers the wait for the reply and
        // a failed one.
        mListView.setEmptyView(findViewById(R.id.tv_withdraw_empty));
        mAdapter = new RecordAdapter();
        mListView.setAdapter(mAdapter);
        EventBusManager.getInstance().register(this);
        showAnimLoading();
        new BillingRequest().reqWithdrawDetailList(PAGE_SIZE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventWithdrawList(WithdrawDetailListResolve result) {
        dismissAnimLoading();
        if (result.isSuccess()) {
            // Clearing first makes each reply replace the list instead of adding to it, so a
            // repeated event would not double the rows.
            mRecords.clear();
            mRecords.addAll(result.list);
            // Without this call the ListView keeps its old row count.
            mAdapter.notifyDataSetChanged();
        } else {
            // On failure the list keeps what it had, so the empty text stays if no reply has
            // succeeded.
            toast(result.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        EventBusManager.getInstance().unregister(this);
        super.onDestroy();
    }

    private class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mRecords.size();
        }

        @Override
        public Object getItem(int position) {
            return mRecords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused; every text below is set on each call, so a reused row never shows
            // an old record's values.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.li_item_withdraw_record, parent, false);
            }
            WithdrawDetailListResolve.Withdraw record = mRecords.get(position);
            ((TextView) convertView.findViewById(R.id.tv_withdraw_time)).setText(record.time);
            ((TextView) convertView.findViewById(R.id.tv_withdraw_amount)).setText(
                    getString(R.string.withdraw_record_amount, record.rmbAmount, record.beans));
            ((TextView) convertView.findViewById(R.id.tv_withdraw_state)).setText(record.state);
            return convertView;
        }
    }
}
