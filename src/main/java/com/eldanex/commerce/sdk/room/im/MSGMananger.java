package com.eldanex.commerce.sdk.room.im;

import android.util.SparseArray;

import com.eldanex.commerce.lib.bean.BaseBean;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.net.http.BaseRequest;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.bean.ChatListDisplay;
import com.eldanex.commerce.sdk.bean.NumberWeidu;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The private-message store: users, messages, conversations and follow relations in Sugar/SQLite
 * (through MSGDAO). Every stored message is posted as an MSG event, its conversation as a
 * NowChatList event and the total unread count as a NumberWeidu event.
 */
public class MSGMananger {
    private static final String TAG = "MSGMananger";

    public static MSGMananger mInstance;

    public static void initialize() {
        mInstance = new MSGMananger();
        EventBusManager.getInstance().register(mInstance);
    }

    public static MSGMananger getInstance() {
        return mInstance;
    }

    private LiveUserInfo getSelf() {
        LiveUserInfo self = LiveSDKManager.getInstance().getmCurrentUser();
        loadAndUpdateUserInfo(self, self.getId() == null);
        return self;
    }

    /**
     * Joins userInfo to its stored row (by uid), so it carries the row id. A new user is stored; a
     * known one is overwritten with userInfo when update is true, else userInfo takes the stored
     * values.
     */
    public void loadAndUpdateUserInfo(LiveUserInfo userInfo, boolean update) {
        LiveUserInfo stored = MSGDAO.loadUserInfo(userInfo.uid);
        if (stored == null || update) {
            if (stored != null) {
                userInfo.setId(stored.getId());
            }
            MSGDAO.addOrUpdataLiveUserInfo(userInfo);
        } else {
            userInfo.setId(stored.getId());
            userInfo.userName = stored.userName;
            userInfo.smallHeadImg = stored.smallHeadImg;
            userInfo.level = stored.level;
            userInfo.sex = stored.sex;
            userInfo.age = stored.age;
            userInfo.isFriend = stored.isFriend;
        }
        if (userInfo.isFriend == 2 && LiveSDKManager.getInstance().getUid() != userInfo.uid) {
            MSGDAO.addUserRelationShip(LiveSDKManager.getInstance().getUid(), userInfo.uid);
        }
    }

    /** 是否关注了该用户 */
    public boolean isFriend(long uid) {
        return MSGDAO.isFriendShip(LiveSDKManager.getInstance().getUid(), uid);
    }

    /** 自己发出的私聊 */
    public void sendSimpleMSG(LiveUserInfo receiver, String content) {
        saveMSG(getSelf(), receiver, content, System.currentTimeMillis(), receiver.uid, false);
    }

    /** 收到的私聊 */
    public void receiveMSG(LiveUserInfo sender, LiveUserInfo receiver, String content) {
        receiveMSG(sender, receiver, content, System.currentTimeMillis());
    }

    private void receiveMSG(LiveUserInfo sender, LiveUserInfo receiver, String content, long date) {
        loadAndUpdateUserInfo(sender, true);
        loadAndUpdateUserInfo(receiver, false);
        saveMSG(sender, receiver, content, date, sender.uid, true);
    }

    private void saveMSG(LiveUserInfo sender, LiveUserInfo receiver, String content, long date, long otherUid,
                         boolean unread) {
        if (receiver.getId() == null) {
            loadAndUpdateUserInfo(receiver, false);
        }
        MSG msg = new MSG();
        msg.sender = sender;
        msg.receiver = receiver;
        msg.content = content;
        msg.date = date;
        MSGDAO.saveEntry(msg);

        long selfId = LiveSDKManager.getInstance().getUid();
        NowChatList chat = MSGDAO.findNowChatListItem(selfId, otherUid);
        if (chat == null) {
            chat = new NowChatList();
            chat.selfId = selfId;
            chat.userId = otherUid;
        }
        chat.msg = msg;
        if (unread) {
            chat.number++;
        }
        MSGDAO.saveEntry(chat);

        EventBusManager.getInstance().post(msg);
        EventBusManager.getInstance().post(chat);
        refreshSiWeiduNumber();
    }

    /** All messages between the current user and user, oldest first, keyed by message id. */
    public SparseArray<MSG> loadAllMSG(LiveUserInfo user) {
        SparseArray<MSG> data = new SparseArray<>();
        List<MSG> list = MSGDAO.loadMSG(getSelf(), user);
        if (list != null) {
            for (MSG msg : list) {
                data.append(msg.getId().intValue(), msg);
            }
        }
        return data;
    }

    /** The conversations of the current user, split into followed users and the others. */
    public void loadGuanZhuMSGList(List<ChatListDisplay> friends, List<ChatListDisplay> others) {
        for (NowChatList chat : MSGDAO.loadChatList(getSelf())) {
            if (chat.msg == null) {
                continue;
            }
            LiveUserInfo user = MSGDAO.loadUserInfo(chat.userId);
            if (user == null) {
                continue;
            }
            ChatListDisplay display = ChatListDisplay.build(chat.msg, user, chat.number);
            if (isFriend(chat.userId)) {
                friends.add(display);
            } else {
                others.add(display);
            }
        }
    }

    /** 清除与该用户会话的未读数 */
    public void clearChatListNumber(long uid) {
        NowChatList chat = MSGDAO.findNowChatListItem(LiveSDKManager.getInstance().getUid(), uid);
        if (chat != null && chat.number != 0) {
            chat.number = 0;
            MSGDAO.saveEntry(chat);
        }
        refreshSiWeiduNumber();
    }

    /** Posts the current user's total unread count. */
    public void refreshSiWeiduNumber() {
        int total = 0;
        List<NowChatList> list = MSGDAO.findListByLimit(NowChatList.class, "self_id=?",
                new String[]{String.valueOf(LiveSDKManager.getInstance().getUid())}, null, null, null);
        if (list != null) {
            for (NowChatList chat : list) {
                total += chat.number;
            }
        }
        EventBusManager.getInstance().post(new NumberWeidu(total));
    }

    /** 拉取离线私聊，结果为 OfflineMSG 事件 */
    public void getOfflineMSG() {
        new OfflineRequest().get(LiveSDKManager.getInstance().getUid());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventOfflineMSG(OfflineMSG offline) {
        if (!offline.isSuccess()) {
            LogUtils.w(TAG, "getOfflineMSG failed: " + offline.getMessage());
            return;
        }
        LiveUserInfo self = getSelf();
        for (OfflineMSG.Item item : offline.list) {
            LiveUserInfo sender = new LiveUserInfo();
            sender.uid = item.senderId;
            sender.userName = item.senderName;
            sender.smallHeadImg = item.senderFace;
            sender.sex = item.senderSex;
            sender.isFriend = item.isFollowed ? 2 : 0;
            receiveMSG(sender, self, item.content, item.time);
        }
    }

    /** The private messages the server kept for this user while away. */
    public static class OfflineMSG extends BaseBean {
        public List<Item> list = new ArrayList<>();

        public static class Item {
            public long senderId;
            public String senderName;
            public String senderFace;
            public int senderSex;
            public boolean isFollowed;
            public String content;
            public long time;
        }

        @Override
        public void parse(JSONObject contentJson) throws Exception {
            JSONArray array = getArray(contentJson, "list");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                Item item = new Item();
                item.senderId = getLong(obj, "sender_id");
                item.senderName = getString(obj, "sender_name");
                item.senderFace = getString(obj, "sender_face");
                item.senderSex = getInt(obj, "sender_sex");
                item.isFollowed = getInt(obj, "is_followed") == 1;
                item.content = getString(obj, "content");
                item.time = getLong(obj, "time");
                list.add(item);
            }
        }
    }

    private static class OfflineRequest extends BaseRequest {
        void get(long uid) {
            StringHashMap params = new StringHashMap();
            params.put("guagua_id", uid);
            get("http://portal.example/message/getofflinemsg.do", params, null, new OfflineMSG());
        }
    }
}
