/*
 * Caches the room's gift catalogue and relays gift-list updates. Requests go out through
 * RoomRequest, and the reply arrives as a RoomGiftListInfo event on the main thread. The handler
 * passes that list to LiveRoomManager and to any GiftListener. UpdateDBTask then replaces
 * GiftHelper's stored gifts in the background and saves a timestamp to shared preferences.
 * GetDBDataTask reads the stored gifts back, grouped by type, for the same two consumers.
 */
package com.eldanex.commerce.sdk.logic;

import android.os.AsyncTask;

import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.utils.PreferencesUtils;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.bean.Gift;
import com.eldanex.commerce.sdk.cmdHandler.LiveRoomManager;
import com.eldanex.commerce.sdk.http.RoomRequest;
import com.eldanex.commerce.sdk.ui.room.GiftHelper;
import com.eldanex.commerce.sdk.ui.room.RoomGiftListInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GiftManager {

    public interface GiftListener {
        void onGetGiftFinish(LinkedHashMap<String, ArrayList<Gift>> result);
    }
    public static final String TAG = "GiftManager";
    /**
     * Static and shared by all callers; set when the class loads, then replaced by the event's
     * timestamp and later by UpdateDBTask's finish time.
     */
    public static String curTimeStamp = System.currentTimeMillis() + "";

    private GiftListener giftListener;
    private ArrayList<Gift> mGiftList;
    private ArrayList<Gift> mRoomGiftList;
    public String type;

    public GiftListener getGiftListener() {
        return giftListener;
    }

    public void setGiftListener(GiftListener giftListener) {
        this.giftListener = giftListener;
    }

    private GiftManager() {
        mGiftList = new ArrayList<Gift>();
        mRoomGiftList = new ArrayList<Gift>();
        EventBusManager.getInstance().register(this);
    }

    /**
     * Class initialisation of the holder creates the single instance on the first getInstance
     * call.
     */
    private static class GiftManagerHolder {
        private final static GiftManager INSTANCE = new GiftManager();
    }

    public static final GiftManager getInstance() {
        return GiftManagerHolder.INSTANCE;
    }

    public void unregisterEtBus() {
        EventBusManager.getInstance().unregister(this);
    }

    public ArrayList<Gift> getGiftList() {
        return mGiftList;
    }

    public ArrayList<Gift> getRoomGiftList() {
        return mRoomGiftList;
    }

    public void sendGiftList(String type, String timestape) {
        new RoomRequest().reqGiftList(type, timestape);
    }

    public void sendLiveGiftList(String type, String timestape) {
        new RoomRequest().reqLiveGiftList(type, timestape);
    }

    public void sendRoomGiftList(String type, String timestape) {
        new RoomRequest().reqGiftList(type, timestape);
    }

    /**
     * The id becomes its decimal string, e.g. 12 becomes "12", which is compared with
     * base_good_id.
     */
    public Gift getGift(int giftId) {
        return getGift(giftId + "");
    }

    public Gift getRoomGift(int giftId) {
        return getRoomGift(giftId + "");
    }

    /**
     * Linear scan where the first matching gift wins, so with duplicate ids the earlier one is
     * returned; null when nothing matches.
     */
    public Gift getGift(String giftId) {
        Iterator<Gift> itor = mGiftList.iterator();
        while (itor.hasNext()) {
            Gift item = itor.next();
            if (item.base_good_id.equals(giftId)) {
                return item;
            }
        }
        return null;
    }

    public Gift getRoomGift(String giftId) {
        Iterator<Gift> itor = mRoomGiftList.iterator();
        while (itor.hasNext()) {
            Gift item = itor.next();
            if (item.base_good_id.equals(giftId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Wraps the list under one key, so UpdateDBTask stores only this list. The listener is told
     * before the background write has finished.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getRoomListRequestGift(RoomGiftListInfo roomGiftListInfo){
        LinkedHashMap<String, ArrayList<Gift>> map = new LinkedHashMap<String, ArrayList<Gift>>();
        map.put("RoomgiftList", roomGiftListInfo.giftList);
        curTimeStamp = roomGiftListInfo.timestmap;
        new UpdateDBTask().execute(map);
        LiveRoomManager.getInstance().setGiftMap(map);
        if (giftListener != null) {
            giftListener.onGetGiftFinish(map);
        }
    }

    class UpdateDBTask extends AsyncTask<LinkedHashMap<String, ArrayList<Gift>>, Integer, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(
                LinkedHashMap<String, ArrayList<Gift>>... params) {
            // Only the first map passed to execute is read.
            LinkedHashMap<String, ArrayList<Gift>> map = params[0];
            // Clearing first makes the write replace the stored gifts rather than add to them.
            GiftHelper.clearGiftList();
            Iterator<Map.Entry<String, ArrayList<Gift>>> it = map.entrySet()
                    .iterator();
            // stores at most the first six gift groups
            int i = 0;
            while (it.hasNext() && i < 6) {
                Map.Entry<String, ArrayList<Gift>> item = it.next();
                ArrayList<Gift> list = item.getValue();
                GiftHelper.addGiftList(list);
                i++;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The timestamp saved is the time the write finished, not the one carried by the
            // event.
            curTimeStamp = System.currentTimeMillis() + "";
            if (!curTimeStamp.equals("")) {
                PreferencesUtils.putSharePref(LiveSDKManager.getInstance()
                                .getApplication(), "guagua",
                        "gift_last_update_time", curTimeStamp);
            }
        }
    }

    class GetDBDataTask extends AsyncTask<Void, Integer, LinkedHashMap<String, ArrayList<Gift>>> {

        @Override
        protected void onPreExecute() {

        }

        /**
         * Groups gifts by typeName in first-seen order; e.g. stored types A, B, A give {A: [g1,
         * g3], B: [g2]}.
         */
        @Override
        protected LinkedHashMap<String, ArrayList<Gift>> doInBackground(
                Void... params) {
            LinkedHashMap<String, ArrayList<Gift>> map = new LinkedHashMap<String, ArrayList<Gift>>();
            ArrayList<Gift> giftAllList = GiftHelper.getGiftList();
            // A null list from GiftHelper yields an empty map.
            if (giftAllList != null) {
                for (int i = 0; i < giftAllList.size(); i++) {
                    Gift gift = giftAllList.get(i);
                    ArrayList<Gift> list = null;
                    if (!map.containsKey(gift.typeName)) {
                        list = new ArrayList<Gift>();
                        map.put(gift.typeName, list);
                    } else {
                        list = map.get(gift.typeName);
                    }
                    list.add(gift);
                }
            }
            return map;
        }

        @Override
        protected void onPostExecute(LinkedHashMap<String, ArrayList<Gift>> result) {
            // Without a listener the result is dropped and LiveRoomManager is not updated.
            if (giftListener != null) {
                LiveRoomManager.getInstance().setGiftMap(result);
                giftListener.onGetGiftFinish(result);
            }
        }
    }

}
