/*
 * Plain holder for a list of rooms. It does no parsing and keeps the given list reference, so
 * later changes to the caller's list are visible through getDatalist.
 */
package com.eldanex.commerce.bean;

import java.util.List;

public class RoomList {
    private List<RoomInfo> datalist;

    public RoomList(List<RoomInfo> datalist) {
        this.datalist = datalist;
    }

    public List<RoomInfo> getDatalist() {
        return datalist;
    }

    /**
     * An immutable room record whose eleven string fields are set once by the constructor.
     */
    public static class RoomInfo {

        public final String roomid;
        public final String imgurl_hd;
        public final String income;
        public final String room_name;
        public final String score;
        public final String cate_id;
        public final String commerce_type;
        public final String online;
        public final String cate_rank;
        public final String cate_name;
        public final String cate_desc;

        /**
         * Parameters follow the field order. Because all of them are Strings, passing two in the
         * wrong order still compiles and silently swaps the values.
         */
        public RoomInfo(String roomid, String imgurl_hd, String income, String room_name, String score, String cate_id, String commerce_type, String online, String cate_rank, String cate_name, String cate_desc) {
            this.roomid = roomid;
            this.imgurl_hd = imgurl_hd;
            this.income = income;
            this.room_name = room_name;
            this.score = score;
            this.cate_id = cate_id;
            this.commerce_type = commerce_type;
            this.online = online;
            this.cate_rank = cate_rank;
            this.cate_name = cate_name;
            this.cate_desc = cate_desc;
        }
    }
}
