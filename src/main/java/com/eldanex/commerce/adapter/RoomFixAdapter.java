/*
 * Shows a live-room list as one flat RecyclerView list of typed entries: an optional hot-section
 * title and its hot rooms first, then an optional all-section title and its rooms. Callers rebuild
 * each section with replaceHotList and replaceALLList and add more rooms with appendALLList. These
 * methods only edit datalist. getItemViewType reads each entry's type, and onCreateViewHolder and
 * onBindViewHolder use it to choose a layout, holder and binding. Tapping a room image runs
 * enterRoom, which enters the room when on Wi-Fi or when a stored network flag allows it, and
 * otherwise shows a toast.
 */
package com.eldanex.commerce.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldanex.commerce.R;
import com.eldanex.commerce.bean.RoomModel;
import com.eldanex.commerce.lib.utils.PreferencesUtils;
import com.eldanex.commerce.sdk.http.RoomRequest;
import com.eldanex.commerce.sdk.utils.RoomUtils;
import com.eldanex.commerce.sdk.utils.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

public class RoomFixAdapter extends RecyclerView.Adapter {

    /**
     * The four view types are consecutive ints starting at 0, so they can be compared directly
     * against FixedObject.type.
     */
    public static int VIEW_HOT_TITLE = 0;
    public static int VIEW_ALL_TITLE = VIEW_HOT_TITLE + 1;
    public static int VIEW_TYPE_HOT = VIEW_ALL_TITLE + 1;
    public static int VIEW_TYPE_ALL = VIEW_TYPE_HOT + 1;

    /**
     * Holds titles and rooms in display order: hot title, hot rooms, all title, all rooms. Each
     * entry's type decides whether its data is a title String or a RoomModel.
     */
    List<FixedObject> datalist;

    /**
     * Turns an adapter position into an index within the hot rooms by subtracting the index of the
     * first hot entry. For example, with [hot title, hot, hot, all title, all], the first hot
     * entry is at 1, so position 2 gives 1. If there is no hot entry, from stays 0 and the
     * position comes back unchanged.
     */
    public int getHotPosition(int position) {
        int from = 0;
        final int datasize = datalist.size();
        for (int index = 0; index < datasize; index++) {
            FixedObject o = datalist.get(index);
            if (o.type == VIEW_TYPE_HOT) {
                from = index;
                break;
            }
        }
        return position - from;
    }

    /**
     * Same calculation as getHotPosition, measured from the first all-rooms entry. In the example
     * list, position 4 gives 0.
     */
    public int getAllPosition(int position) {
        int from = 0;
        final int datasize = datalist.size();
        for (int index = 0; index < datasize; index++) {
            FixedObject o = datalist.get(index);
            if (o.type == VIEW_TYPE_ALL) {
                from = index;
                break;
            }
        }
        return position - from;
    }

    /**
     * Walks backwards so that removing an entry does not shift the indices still to be visited.
     */
    private void clearType(int type) {
        int datasize = datalist.size();
        for (int index = datasize - 1; index >= 0; index--) {
            if (datalist.get(index).type == type) {
                datalist.remove(index);
            }
        }
    }

    /**
     * Clears the old hot title and hot rooms, then inserts the new rooms at indices 0..n-1 so the
     * hot section stays ahead of the all section.
     */
    public void replaceHotList(List<RoomModel> list) {
        clearType(VIEW_HOT_TITLE);
        clearType(VIEW_TYPE_HOT);
        int datasize = list.size();
        for (int index = 0; index < datasize; index++) {
            RoomModel data = list.get(index);
            FixedObject o = new FixedObject(VIEW_TYPE_HOT, data);
            datalist.add(index, o);
        }
        // The title is added only for a non-empty list. An empty list therefore removes the whole
        // hot section, title included.
        if (datasize > 0) {
            FixedObject o = new FixedObject(VIEW_HOT_TITLE, "热门房间");
            datalist.add(0, o);
        }
    }

    /**
     * Once both all-section types are cleared, only the hot section remains, so the current size
     * is where the all section starts.
     */
    public void replaceALLList(List<RoomModel> list) {
        clearType(VIEW_ALL_TITLE);
        clearType(VIEW_TYPE_ALL);
        int addstart = datalist.size();
        int datasize = list.size();
        for (int index = 0; index < datasize; index++) {
            RoomModel data = list.get(index);
            FixedObject o = new FixedObject(VIEW_TYPE_ALL, data);
            datalist.add(addstart + index, o);
        }
        if (datasize > 0) {
            FixedObject o = new FixedObject(VIEW_ALL_TITLE, "全部房间");
            // The title goes in at addstart, which pushes the rooms just added one place down, so
            // the title sits directly above them.
            datalist.add(addstart, o);
        }
    }

    /**
     * Appends rooms at the end with no title. It assumes the all section is the last one in the
     * list.
     */
    public void appendALLList(List<RoomModel> list) {
        int datasize = list.size();
        for (int index = 0; index < datasize; index++) {
            RoomModel data = list.get(index);
            FixedObject o = new FixedObject(VIEW_TYPE_ALL, data);
            datalist.add(o);
        }
    }

    /**
     * Pixel heights forced onto hot and all item views when they are bound.
     */
    int hotHeight;
    int allHeight;

    RoomRequest mRequest;
    public RoomFixAdapter(int hotHeight, int allHeight) {
        this.hotHeight = hotHeight;
        this.allHeight = allHeight;
        mRequest = new RoomRequest();
        datalist = new ArrayList<>();
    }

    public List<FixedObject> getDatalist() {
        return datalist;
    }

    public void setDatalist(List<FixedObject> datalist) {
        this.datalist = datalist;
    }

    /**
     * The follow-state request is sent before the network check, so it goes out even when the room
     * is not entered.
     */
    public void enterRoom(Context mContext, RoomModel room) {
        mRequest.isFollowRoom(room.uid);
        boolean check = PreferencesUtils.isWifi(mContext);
        // A stored flag, false by default, that lets room entry go ahead when the device is not on
        // Wi-Fi.
        boolean openOrClose = new SharedPrefUtil(mContext, "network_flow").getBoolean("network_flow_state", false);
        if(check){
            RoomUtils.enterRoom(mContext, room.uid, room.name, room.roomface, room.guagua_id, "");
        }else if(openOrClose){
            RoomUtils.enterRoom(mContext, room.uid, room.name, room.roomface, room.guagua_id, "");
        }else {
            Toast.makeText(mContext, mContext.getString(R.string.tips_please_open_network_wifi), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Both title types share the bar layout. An unknown type falls through and returns a null
        // holder.
        if (viewType == VIEW_HOT_TITLE || viewType == VIEW_ALL_TITLE) {
            View content = inflater.inflate(R.layout.item_liveroombar, parent, false);
            holder = new BarViewHolder(content);
        } else if (viewType == VIEW_TYPE_HOT) {
            View content = inflater.inflate(R.layout.item_liveroomhot, parent, false);
            holder = new HotViewHolder(content);
        } else if (viewType == VIEW_TYPE_ALL) {
            View content = inflater.inflate(R.layout.item_liveroomall, parent, false);
            holder = new AllViewHolder(content);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == VIEW_HOT_TITLE || viewType == VIEW_ALL_TITLE) {
            String title = (String) datalist.get(position).data;
            BarViewHolder barHolder = (BarViewHolder) holder;
            barHolder.barLable.setText(title);
        } else if (viewType == VIEW_TYPE_HOT) {
            final RoomModel model = (RoomModel) datalist.get(position).data;
            HotViewHolder hotHolder = (HotViewHolder) holder;

            hotHolder.roomLable.setText(model.roomname);
            hotHolder.roomImage.setImageURI(Uri.parse(model.imgurl_hd));

            // Changes the existing layout params object in place so every hot item gets the fixed
            // height.
            ViewGroup.LayoutParams params = hotHolder.itemView.getLayoutParams();
            params.height = hotHeight;
            // The listener is set again on each bind so it captures the model bound at this
            // position, not one left over from a recycled view.
            hotHolder.roomImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterRoom(v.getContext(), model);
                }
            });
        } else if (viewType == VIEW_TYPE_ALL) {
            final RoomModel model = (RoomModel) datalist.get(position).data;
            AllViewHolder allHolder = (AllViewHolder) holder;
            allHolder.roomLable.setText(model.roomname);
            allHolder.roomImage.setImageURI(Uri.parse(model.imgurl_hd));

            ViewGroup.LayoutParams params = allHolder.itemView.getLayoutParams();
            params.height = allHeight;
            allHolder.roomImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterRoom(v.getContext(), model);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        return datalist.get(position).type;
    }

    @Override
    public int getItemCount() {
        return datalist.size();
    }

    /**
     * Holders look up their child views once, so binding does not call findViewById again.
     */
    static class BarViewHolder extends RecyclerView.ViewHolder {
        TextView barLable;

        public BarViewHolder(View itemView) {
            super(itemView);
            barLable = (TextView) itemView.findViewById(R.id.lable);
        }
    }

    static class HotViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView roomImage;
        TextView roomLable;

        public HotViewHolder(View itemView) {
            super(itemView);
            roomImage = (SimpleDraweeView) itemView.findViewById(R.id.roomImage);
            roomLable = (TextView) itemView.findViewById(R.id.roomLable);
        }
    }

    static class AllViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView roomImage;
        TextView roomLable;

        public AllViewHolder(View itemView) {
            super(itemView);
            roomImage = (SimpleDraweeView) itemView.findViewById(R.id.roomImage);
            roomLable = (TextView) itemView.findViewById(R.id.roomLable);
        }
    }
}
