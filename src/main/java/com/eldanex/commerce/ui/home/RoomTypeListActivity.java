/*
 * Lists one category's rooms in a two-column grid. onCreate reads the category id, registers for
 * events and starts the first load; onRefresh, from the pull gesture or onCreate, asks HomeRequest
 * for page 1 of that category with this screen's tag. The answer comes back as a RoomModel2 event
 * that replaces mRoomList, which the adapter reads directly, and a tap hands the room to
 * TabRoomlist2.enterRoom.
 */
package com.eldanex.commerce.ui.home;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldanex.commerce.R;
import com.eldanex.commerce.bean.RoomModel2;
import com.eldanex.commerce.http.HomeRequest;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.ui.LiveBaseFragmentActivity;
import com.eldanex.commerce.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 分类房间列表: the rooms of one room category ("type" is its name, "type_id" its id). A tapped
 * room is entered as from the room list tab.
 */
public class RoomTypeListActivity extends LiveBaseFragmentActivity implements PullToRefreshView.OnRefreshListener {

    /**
     * Sent with each request and checked on each RoomModel2 event, so lists requested by other
     * screens are ignored here.
     */
    private static final String REQUEST_TAG = "RoomTypeListActivity";

    private String mTypeId;
    private PullToRefreshView refreshView;
    private final List<RoomModel2> mRoomList = new ArrayList<RoomModel2>();
    private RoomAdapter mAdapter;
    private HomeRequest mHomeRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.li_activity_room_type_list);
        setTitle(getIntent().getStringExtra("type"));
        // String.valueOf accepts the extra whether it was put as a number or a string; a missing
        // extra becomes "null".
        mTypeId = String.valueOf(getIntent().getExtras().get("type_id"));

        refreshView = (PullToRefreshView) findViewById(R.id.refreshView);
        refreshView.setOnRefreshListener(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mAdapter = new RoomAdapter();
        recyclerView.setAdapter(mAdapter);

        mHomeRequest = new HomeRequest();
        // Registered before the first request so its answer cannot be missed.
        EventBusManager.getInstance().register(this);
        onRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusManager.getInstance().unregister(this);
    }

    @Override
    public void onRefresh() {
        // Always page 1: a refresh reloads the first page instead of appending.
        mHomeRequest.getRoomCateList(mTypeId, 1, REQUEST_TAG);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRoomList(RoomModel2 model) {
        if (!REQUEST_TAG.equals(model.requestTag)) {
            return;
        }
        // On failure the old rooms stay on screen; either way both refresh indicators are reset.
        if (model.isSuccess()) {
            mRoomList.clear();
            mRoomList.addAll(model.list);
            mAdapter.notifyDataSetChanged();
        }
        refreshView.loadComplete(false);
        refreshView.setRefreshing(false);
    }

    class RoomAdapter extends RecyclerView.Adapter<RoomHolder> {

        @Override
        public RoomHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RoomHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_room_type_roommodel, parent, false));
        }

        @Override
        public void onBindViewHolder(RoomHolder holder, int position) {
            RoomModel2 room = mRoomList.get(position);
            holder.roomHead.setImageURI(Uri.parse(room.imgurl_hd));
            holder.roomName.setText(room.roomname);
            holder.roomNum.setText(room.online);
            // Set at every bind, so a recycled view reports its current row when tapped.
            holder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return mRoomList.size();
        }
    }

    class RoomHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SimpleDraweeView roomHead;
        TextView roomName;
        TextView roomNum;

        RoomHolder(View itemView) {
            super(itemView);
            roomHead = (SimpleDraweeView) itemView.findViewById(R.id.sdv_room_head);
            roomName = (TextView) itemView.findViewById(R.id.tv_room_name);
            roomNum = (TextView) itemView.findViewById(R.id.tv_number);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reads the position stored in onBindViewHolder to pick the room.
            TabRoomlist2.enterRoom(v.getContext(), mRoomList.get((int) v.getTag()));
        }
    }
}
