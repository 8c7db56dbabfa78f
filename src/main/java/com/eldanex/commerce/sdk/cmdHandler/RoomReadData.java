/*
 * Decodes binary room-server packets for a live chat room into bean objects, updates the shared
 * LiveRoomManager singleton from some of them, and forwards selected ones to an Android Handler.
 * As a TcpListener, onReceiveData reads a leading short packet type and picks a parse method with
 * a switch. Some cases then apply the result to room state through a private callback, and
 * handleMessage posts the object in a Bundle when the type appears in DEFAULT_CALL_BACK. The login
 * reply (1002) swaps the socket's packet buffer for one built from the returned key, and its
 * callback stores the session key and starts room initialisation. Parsers read fields strictly in
 * wire order, and composite packets are read by chaining simpler parsers.
 */
package com.eldanex.commerce.sdk.cmdHandler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.eldanex.commerce.lib.encrypt.CipherType;
import com.eldanex.commerce.lib.net.tcp.TcpListener;
import com.eldanex.commerce.lib.net.tcp.TcpPackBuffer;
import com.eldanex.commerce.lib.net.tcp.TcpSocketClient;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.sdk.bean.Gift;
import com.eldanex.commerce.sdk.cmdHandler.bean.CMSAddress;
import com.eldanex.commerce.sdk.cmdHandler.bean.RoomUser;
import com.eldanex.commerce.sdk.cmdHandler.pack.CL_CAS_MANAGER_ON_ROOM_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_AUDIO_CONFIG_INFO;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CHECK_CAS_KEEP_LIVE_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_ASK_ACTION_RQ;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_ASK_ACTION_RQ_V2;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_ASK_ACTION_RQ_V3;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_DUMMY_INFO_LIST_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_KING_KICK_RS;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_LEAVE_USER_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_LIVE_BROADCAST_MSG_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_LIVE_PUBLISH_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_LOGIN_ROOM_RS;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_LOGOUT_ROOM_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MANAGER_ON_USER_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MANAGER_ON_USER_ID_V2;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MANAGER_ON_USER_ID_V3;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MANAGER_ON_USER_ID_V4;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MEDIA_CONFIG_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MESSAGE_DATA_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MESSAGE_DATA_ID_V2;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MIC_STATE_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MIC_STATE_ID_V2;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MOBILE_MIC_STATE_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MOBILR_DEPLETE_GOODS_RS;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_PRESENT_GOODS_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_PRESENT_GOODS_ID_V3;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_PRESENT_GOODS_ID_V4;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_PRESENT_GOODS_ID_V5;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_PRESENT_GOODS_ID_V6;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_PRESENT_GOODS_RQ;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_PRESENT_WORLD_GOODS_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_PRESENT_WORLD_GOODS_RS;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_RES_REQUEST_RS;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_ROOM_MOBILE_ON_MIC_INFO_RS;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_ROOM_PROPERTY;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_SEND_BUGLE_RS;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_SEND_NOTIFY_ID_V2;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_USER_DUMMY_INFO_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_USER_INFO_CHG_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_MIC_STATE_INFO;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_MIC_STATE_INFO_V2;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_SVR_ACS_PACKAGE_PRESENT_RS;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_VIDEO_CONFIG_INFO;
import com.eldanex.commerce.sdk.cmdHandler.utils.ByteBuffer;
import com.eldanex.commerce.sdk.cmdHandler.utils.UserGradeUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Receives packet bodies through onReceiveData and connection failures through onDisconnect and
 * onError. Per-connection bookkeeping lives on the instance, while room-wide state lives in the
 * LiveRoomManager singleton, which most callbacks here change directly.
 */
public class RoomReadData implements TcpListener {

    public static final String TAG = "RoomReadData";

    /**
     * Set from m_lRoomID only when the login result is 1, so a failed login leaves the previous
     * value in place.
     */
    private int loginRoomId = 0;

    /**
     * Counts user-list packets (1040, 1041 or 1226) received since the last successful login.
     * loginCallBack resets it to 0, and userListCallBack adds one per packet.
     */
    private int userListReceiveCount = 0;

    /**
     * Asked to run roomInfoInit after a successful login.
     */
    RoomCmdHandler roomCmdHandler = null;

    /**
     * Its packBuffer field is replaced by resetKey whenever a login reply is parsed.
     */
    TcpSocketClient socketClient = null;

    /**
     * Gets one Message per dispatched packet, with what set to the packet type; sendMessage is
     * called on whatever thread runs onReceiveData.
     */
    Handler handler = null;

    /**
     * Null until the first 1002 reply is parsed; each later login reply replaces it.
     */
    TcpPackBuffer tcpPackBuffer = null;

    /**
     * Bundle key under which handleMessage stores the parsed object; receivers must read it back
     * with the same key.
     */
    public static final String RECEIVE_DATA = "receive_data";

    /**
     * 需要通过 handler 分发出去的包类型
     */
    public static final int[] DEFAULT_CALL_BACK = {1002, 1040, 1007, 1047, 1046, 1033, 1009, 1025, 1026, 1005, 1006,
            4010, 1029, 1030, 1011, 1031, 100003, 100004, 100007, 100005, 1016, 1057, 1173, 1174, 1178, 1049, 1179,
            1226, 1180, 1015, 1019, 1157, 20001, 1184, 1183, 1185, 1163, 1028, 1066, 1067, 1171, 1170, 1035, 1176, 1223,
            1217, 1224, 1225, 1229, 1231};

    /**
     * Stores the three collaborators without using them yet; no packet buffer is built until a
     * login reply is parsed.
     */
    public RoomReadData(RoomCmdHandler cmdHd, TcpSocketClient client, Handler handler) {

        this.roomCmdHandler = cmdHd;
        this.socketClient = client;
        this.handler = handler;
    }

    /**
     * 登录结果回调
     */
    private void loginCallBack(STRU_CL_CAS_LOGIN_ROOM_RS obj) {
        // Marks the login step as answered before the result is checked, so a failed login (any
        // result other than 1) still moves loginState to 2 but changes nothing else.
        LiveRoomManager.getInstance().loginState = 2;

        if (obj.m_byLoginResult == 1) {
            // A new session starts a fresh count of user-list packets.
            userListReceiveCount = 0;
            loginRoomId = obj.m_lRoomID;

            // The reply's session key is published on the shared manager, so code outside this
            // listener can read it.
            LiveRoomManager.getInstance().key = obj.m_lSessionKey;

            // Runs after the session key and room id are stored, so those values are already in
            // place when roomInfoInit is entered.
            roomCmdHandler.roomInfoInit();
        }
    }

    /**
     * 用户列表包 回调
     */
    private void userListCallBack(ArrayList<RoomUser> users) {

        // Merges one page of users into the manager's list and re-sorts after every page, so the
        // list stays ordered even when the server splits it over several packets.
        LiveRoomManager.getInstance().addUserList(users);
        LiveRoomManager.getInstance().userSort();
        // Counts packets, not users: a packet with 50 users and a packet with 0 users each add
        // one.
        userListReceiveCount++;
    }

    /**
     * 有新用户进入 回调
     */
    private void newUserCallBack(RoomUser data) {

        // Hands the fully parsed entrant, including the sortIndex computed during parsing, to the
        // manager.
        LiveRoomManager.getInstance().addNewUser(data);
    }

    /**
     * 有用户离开 回调
     */
    private void levalUserCallBack(STRU_CL_CAS_LEAVE_USER_ID obj) {

        // Passes the leaving user's id together with the dummy count and speaker id from the same
        // 1006 packet, so all three values reach the manager in one call.
        LiveRoomManager.getInstance().addLeave(obj.m_i64UserID, obj.m_lDummyCount, obj.m_i64SpeakerID);
    }

    /**
     * 新的替身用户进入 回调
     */
    private void newUserZom(STRU_CL_CAS_USER_DUMMY_INFO_ID userInfo) {
        // Forwards the whole 1224 record unchanged; the manager receives its opt type and dummy
        // count as parsed.
        LiveRoomManager.getInstance().addNewUserZom(userInfo);
    }

    /**
     * 收到替身的包
     */
    private void addUserListZom(STRU_CL_CAS_DUMMY_INFO_LIST_ID obj) {
        // Accumulates across packets: 1225 packets carrying 3 and then 4 add 7 to whatever total
        // was already there, and nothing in this class resets it.
        LiveRoomManager.getInstance().zomUserListCount += obj.m_lDummyCount;
    }

    /**
     * 用户信息变化 回调
     */
    private void userInfoChanged(STRU_CL_CAS_USER_INFO_CHG_ID obj) {
        // Looks the user up by id. A rename for a user not yet in the list is dropped and does not
        // create an entry.
        RoomUser user = LiveRoomManager.getInstance().getUser(obj.uid);
        if (user != null) {
            // Only the nickname is copied; the photo number also parsed from 1013 is not applied.
            user.name = obj.nickName;
        }
    }

    /**
     * 收到局麦上麦用户列表的包
     */
    public void receiveMicUserCallBack(ArrayList<STRU_MIC_STATE_INFO> macUsers) {

        LogUtils.i("RoomReadData", "RoomReadData receiveMicUserCallBack onReceiveData packType:1025");
        // Adds each entry of the 1025 list in wire order; an empty list leaves the manager's mic
        // users unchanged.
        for (int i = 0; i < macUsers.size(); i++) {
            STRU_MIC_STATE_INFO obj = macUsers.get(i);
            LiveRoomManager.getInstance().addMicUser(obj);
            LogUtils.i("RoomReadData", "RoomReadData receiveMicUserCallBack addMicUser obj:" + obj.m_i64SpeakUserID);
        }
        LogUtils.i("RoomReadData", "RoomReadData receiveMicUserCallBack addMicUser end");
    }

    /**
     * 说话人改变 回调
     */
    public void receiveMicUserChangeCallBack(STRU_MIC_STATE_INFO obj) {
        // Only a positive speaker id is added; a 1026 notice with id 0 or a negative id changes
        // nothing here.
        if (obj.m_i64SpeakUserID > 0L) {
            LiveRoomManager.getInstance().addMicUser(obj);
            LogUtils.i("RoomReadData", "receiveMicUserChangeCallBack 用户上麦:" + obj.m_i64SpeakUserID);
        }
    }

    /**
     * 得到局麦用户上麦顺序的包
     */
    private void macOrderCallBack(ArrayList<Long> obj) {
        // Replaces rather than merges: clearing first stops a shorter new order from leaving stale
        // ids at the tail, and an empty 1024 list empties the queue.
        LiveRoomManager.getInstance().micUserIDList.clear();
        LiveRoomManager.getInstance().micUserIDList.addAll(obj);
    }

    /**
     * Keeps the last 1025 packet whose mic type is 0 as the room's public mic state; packets of
     * other types leave the stored one untouched.
     */
    private void receivePublicMicState(STRU_CL_CAS_MIC_STATE_ID micObj) {
        if (micObj.m_byMicType == 0) {
            LiveRoomManager.getInstance().roomPublicMicState = micObj;
        }
    }

    /**
     * Stores a 1163 packet as the private mic state only when its mic type is 2.
     */
    private void receivePrivateMicStateUser(STRU_CL_CAS_MIC_STATE_ID_V2 objMic) {
        if (objMic.m_byMicType == 2) {
            LiveRoomManager.getInstance().roomPrivateMicState = objMic;
        }
    }

    private void receiveLiveMicStateUser(STRU_CL_CAS_MOBILE_MIC_STATE_ID objMic) {
        // Only type-2 packets are used, and the header count picks the path: 10 passes the whole
        // packet to the manager's list method, 1 registers only the first entry's speaker and mic
        // index, and any other count is ignored.
        if (objMic.m_byMicType == 2 && objMic.m_sMicCount == 10) {
            LiveRoomManager.getInstance().addLiveAnthorMicList(objMic);
        } else if (objMic.m_byMicType == 2 && objMic.m_sMicCount == 1) {
            LiveRoomManager.getInstance().addLiveAnthorMic(objMic.mic.get(0).m_i64SpeakUserID, objMic.mic.get(0).m_sMicIndex);
        }
    }

    private void receiveMediaConfig(STRU_CL_CAS_MEDIA_CONFIG_ID mediaObj) {
        // Routes a 1009 config to one of three slots by the pair (mic type, mic count): (0,3),
        // (2,15) or (2,30). For example, type 2 with count 15 replaces roomPrivateMediaCinfig,
        // while type 2 with count 20 matches none and nothing is stored.
        if (mediaObj.m_byMicType == 0 && mediaObj.m_byMicCount == 3) {
            LiveRoomManager.getInstance().roomPublicMediaCinfig = mediaObj;
        } else if (mediaObj.m_byMicType == 2 && mediaObj.m_byMicCount == 15) {
            LiveRoomManager.getInstance().roomPrivateMediaCinfig = mediaObj;
        } else if (mediaObj.m_byMicType == 2 && mediaObj.m_byMicCount == 30) {
            LiveRoomManager.getInstance().liveMediaCinfig = mediaObj;
        }
    }

    /**
     * 管理员操作 回调
     */
    private void onManagerActionCallBack(STRU_CL_CAS_MANAGER_ON_USER_ID obj) {
        // Only a successful operation of type 5 touches mic state; other operation types or
        // results fall through with no change.
        if (obj.m_byOptType == 5 && obj.m_byResult == 1) {
            // A nonzero target adds that user as a mic user. A zero target instead updates or
            // removes a mic slot encoded in m_lOtherParam.
            if (obj.m_i64DstUserId != 0) {

                STRU_MIC_STATE_INFO micInfo = new STRU_MIC_STATE_INFO();
                // The short cast keeps the low 16 bits of m_lOtherParam, so 0x00020003 gives index
                // 3 and the mic type in the high half is dropped.
                micInfo.m_sMicIndex = (short) obj.m_lOtherParam;
                micInfo.m_i64SpeakUserID = obj.m_i64DstUserId;
                LiveRoomManager.getInstance().addMicUser(micInfo);
            } else {
                // m_lOtherParam: 高16位为麦类型，低16位为麦序
                int temp = obj.m_lOtherParam;
                // Example: m_lOtherParam 0x00020003 yields micType 2 and micIndex 3, so
                // updatePrivateMicList(3) runs; 0x00000004 yields micType 0 and takes the else
                // branch.
                int micType = temp >> 16;
                int micIndex = obj.m_lOtherParam & 0xffff;
                if (micType == 2) {
                    LiveRoomManager.getInstance().updatePrivateMicList(micIndex);
                } else {
                    // This branch passes the whole packed value rather than micIndex; for type 0
                    // the two are equal, for example 4 and 4.
                    LiveRoomManager.getInstance().deleteMicUser(obj.m_lOtherParam);
                }
            }
        }
    }

    /**
     * Applies the same mic handling as onManagerActionCallBack to 1176 replies. Their record lacks
     * the extra tail fields of 1011 but carries the same opt type, result, target and packed
     * parameter.
     */
    private void onManagerActionCallBackV3(STRU_CL_CAS_MANAGER_ON_USER_ID_V3 obj) {
        if (obj.m_byOptType == 5 && obj.m_byResult == 1) {
            if (obj.m_i64DstUserId != 0) {

                STRU_MIC_STATE_INFO micInfo = new STRU_MIC_STATE_INFO();
                micInfo.m_sMicIndex = (short) obj.m_lOtherParam;
                micInfo.m_i64SpeakUserID = obj.m_i64DstUserId;
                LiveRoomManager.getInstance().addMicUser(micInfo);
            } else {
                // m_lOtherParam: 高16位为麦类型，低16位为麦序
                int temp = obj.m_lOtherParam;
                int micType = temp >> 16;
                int micIndex = obj.m_lOtherParam & 0xffff;
                if (micType == 2) {
                    LiveRoomManager.getInstance().updatePrivateMicList(micIndex);
                } else {
                    LiveRoomManager.getInstance().deleteMicUser(obj.m_lOtherParam);
                }
            }
        }
    }

    @Override
    public void onReceiveData(byte[] datas) {
        // Wraps the packet body for sequential reads. Each parse method consumes fields in exact
        // wire order, so reading one field too many or too few shifts every later field.
        ByteBuffer dataBuffer = new ByteBuffer(datas);
        try {
            // The first short of every packet is its type and selects the case below.
            int packType = dataBuffer.readShort();
            LogUtils.i(TAG, " onReceiveData packType:" + packType + " packSize:" + datas.length);
            // Stays null for types that have no case in the switch.
            Object data = null;
            switch (packType) {
                case 1002://登录结果回调 1002
                    data = parseLoginRoomResult(dataBuffer);
                    // The parse step installs the new cipher key before the callback runs, so the
                    // socket already has the new packet buffer when loginCallBack sees the result,
                    // even on a failed login.
                    loginCallBack((STRU_CL_CAS_LOGIN_ROOM_RS) data);

                    break;

                case 1025: //局麦包 1025
                    data = parseMicState(dataBuffer);
                    STRU_CL_CAS_MIC_STATE_ID micObj = (STRU_CL_CAS_MIC_STATE_ID) data;

                    // The public-state snapshot is taken for type 0 before the per-user updates.
                    // For type 2, only a single-entry list passes its first entry to
                    // addPCprivateMicAnthor, and larger type-2 lists add nothing here.
                    receivePublicMicState(micObj);
                    if (micObj.m_byMicType == 0) {//普通麦序
                        receiveMicUserCallBack(micObj.mic);
                    } else if (micObj.m_byMicType == 2) {//私麦
                        if (micObj.mic.size() == 1) {
                            LiveRoomManager.getInstance().addPCprivateMicAnthor(micObj.mic.get(0).m_i64SpeakUserID, micObj.mic.get(0).m_sMicIndex);
                        }
                    }
                    break;
                case 1163: //私麦数据 1163

                    // For 1163, state is stored only through receivePrivateMicStateUser; no
                    // per-user mic entries are added.
                    data = parsePrivateMicState(dataBuffer);
                    STRU_CL_CAS_MIC_STATE_ID_V2 objMic = (STRU_CL_CAS_MIC_STATE_ID_V2) data;
                    receivePrivateMicStateUser(objMic);
                    break;

                case 1171: //主播上麦 走这里
                    data = parseLiveMicState(dataBuffer);
                    STRU_CL_CAS_MOBILE_MIC_STATE_ID liveMic = (STRU_CL_CAS_MOBILE_MIC_STATE_ID) data;
                    receiveLiveMicStateUser(liveMic);
                    break;

                case 1009://媒体配置应答包
                    data = parseMediaConfig(dataBuffer);
                    STRU_CL_CAS_MEDIA_CONFIG_ID mediaObj = (STRU_CL_CAS_MEDIA_CONFIG_ID) data;
                    receiveMediaConfig(mediaObj);
                    break;
                case 1026://说话人改变通知包
                    data = parseMicUserChange(dataBuffer);
                    receiveMicUserChangeCallBack((STRU_MIC_STATE_INFO) data);
                    break;

                case 1005://新的用户 进入包
                    data = parseNewUser(dataBuffer);
                    newUserCallBack((RoomUser) data);
                    break;

                case 1006://用户离开包
                    data = parseLeaveUser(dataBuffer);
                    levalUserCallBack((STRU_CL_CAS_LEAVE_USER_ID) data);
                    break;

                case 1013://用户信息变化包
                    data = parseUserInfoChanged(dataBuffer);
                    userInfoChanged((STRU_CL_CAS_USER_INFO_CHG_ID) data);
                    break;

                case 1024://用户麦序包
                    data = parseMacOrder(dataBuffer);
                    // The unchecked cast holds because parseMacOrder builds an ArrayList of Long.
                    macOrderCallBack((ArrayList<Long>) data);
                    break;

                case 1040://得到房间用户列表的包 同步用户列表 1040
                    data = parseUserList(dataBuffer);
                    userListCallBack((ArrayList<RoomUser>) data);
                    break;

                case 1041://用户列表包 1041
                    data = parseUserListV2(dataBuffer);
                    userListCallBack((ArrayList<RoomUser>) data);
                    break;
                //条件查询对应的CMS地址列表
                case 1031:
                    // Cases like this one are parsed only to be posted; no local state changes for
                    // them here.
                    data = parseCmsAddresses(dataBuffer);
                    break;

                //用户资料变化通知包 _1053
                case 1053:
                    data = parseUserPropertyChanged(dataBuffer);
                    break;

                //条件查询对应的CMS地址 _1057
                case 1057:
                    data = parseCmsAddress(dataBuffer);
                    break;

                case 1067:
                    data = parsePresentWorldGoods(dataBuffer);
                    break;

                case 1066:
                    data = parsePresentWorldGoodsResult(dataBuffer);
                    break;

                //请求送礼物应答 _1046
                case 1046:
                    data = parsePresentGoodsRequest(dataBuffer);
                    break;

                case 1033:
                    data = parseManagerOnRoom(dataBuffer);
                    break;

                case 1007:
                    data = parseMessageData(dataBuffer);
                    break;

                case 1173:
                    data = parseMessageDataV2(dataBuffer);
                    break;
                //管理员操作 _1011
                case 1011:

                    data = parseManagerOnUser(dataBuffer);
                    // Only 1011 and 1176 feed the mic-state callbacks. 1179 carries the same 1011
                    // body but is only parsed and posted.
                    onManagerActionCallBack((STRU_CL_CAS_MANAGER_ON_USER_ID) data);
                    break;
                //用户状态通知包 1015
                case 1015:
                    // Unlike most cases, the parse method itself applies the state change to the
                    // stored user, so no separate callback follows.
                    data = parseUserStateChanged(dataBuffer);
                    break;
                case 1029:
                    data = parseAskAction(dataBuffer);
                    break;
                case 1019://退出房间
                    data = parseLogoutRoom(dataBuffer);
                    break;

                //房间属性变化 _1016
                case 1016:
                    data = parseRoomProperties(dataBuffer);
                    break;
                case 1030:
                    data = parseAskActionWithResult(dataBuffer);
                    break;

                case 1047:
                    data = parsePresentGoods(dataBuffer);
                    break;

                case 1049:
                    data = parseSendBugle(dataBuffer);
                    break;

                case 1223://聊天室广播消息处理 _1223
                    data = _1223(dataBuffer);
                    break;

                case 1224://新的替身进入 _1224
                    data = parseUserDummyInfo(dataBuffer);
                    newUserZom((STRU_CL_CAS_USER_DUMMY_INFO_ID) data);
                    break;

                case 1225://替身用户信息列表 _1225
                    data = parseDummyInfoList(dataBuffer);
                    addUserListZom((STRU_CL_CAS_DUMMY_INFO_LIST_ID) data);
                    break;

                case 1185:
                    data = parsePresentGoodsV5(dataBuffer);
                    break;

                case 1226://用户列表包 _1226
                    data = parseUserListV3(dataBuffer);
                    // All three list formats (1040, 1041, 1226) share the same merge-and-sort
                    // callback.
                    userListCallBack((ArrayList<RoomUser>) data);
                    break;

                case 1217:
                    data = parsePresentGoodsV6(dataBuffer);
                    break;

                case 1170:
                    data = _1170(dataBuffer);
                    break;

                case 1178:
                    data = parseLivePublish(dataBuffer);
                    break;

                case 1179:
                    data = parseManagerOnUserV2(dataBuffer);
                    break;

                case 1180:
                    data = parseSendNotify(dataBuffer);
                    break;

                case 1183:
                    data = parseAskActionV3(dataBuffer);
                    break;

                case 1229:
                    data = parseRoomMobileOnMic(dataBuffer);
                    break;

                case 1231://房间内管理员操作返回_1231
                    data = parseManagerOnUserV4(dataBuffer);
                    break;

                case 1174:
                    data = parsePresentGoodsV4(dataBuffer);
                    break;

                case 1176://房间内管理员操作返回_1176
                    data = parseManagerOnUserV3(dataBuffer);
                    onManagerActionCallBackV3((STRU_CL_CAS_MANAGER_ON_USER_ID_V3) data);
                    break;

                case 20001:
                    data = parsePackagePresent(dataBuffer);
                    break;

                case 1157://国王（超管）踢人后的 通知_1157
                    data = parseKingKick(dataBuffer);
                    break;

                case 1028:
                    data = parseResRequest(dataBuffer);
                    break;

                //保活包
                case 1035:
                    data = _1035(dataBuffer);
                    break;

                // Unknown types are not parsed, and the rest of their body is ignored.
                default:
                    break;
            }
            // Runs after any local state update, so a Handler receiver sees manager state already
            // changed by this packet.
            handleMessage(packType, data);
        } catch (IOException e) {
            // An IOException aborts the whole packet. Any state a parser already wrote stays, but
            // no message is posted. Only IOException is caught here; other exceptions leave this
            // method.
            LogUtils.printStackTrace(e);
        }
    }

    /**
     * Posts the parsed object only if packType is listed in DEFAULT_CALL_BACK. Types handled here
     * only for local state, such as 1013, 1024, 1041 and 1053, are never posted. Listed types with
     * no parsing case, such as 100003, are posted with a null payload, so receivers must
     * allow null.
     */
    private void handleMessage(int packType, Object obj) {
        boolean isHandler = false;
        // Linear scan over the fixed table; the break stops at the first match.
        for (int i = 0; i < DEFAULT_CALL_BACK.length; i++) {
            int packId = DEFAULT_CALL_BACK[i];
            if (packId == packType) {
                isHandler = true;
                break;
            }
        }
        if (isHandler) {
            LogUtils.i(TAG, "RoomReadData handleMessage pack:" + packType);
            Bundle bundle = new Bundle();
            // The payload is cast to Serializable before it goes into the Bundle, and a null
            // payload passes the cast unchanged.
            bundle.putSerializable(RECEIVE_DATA, (Serializable) obj);
            // A fresh Message is built each time, and what carries the packet type so receivers
            // can tell payloads apart.
            Message msg = new Message();
            msg.what = packType;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onDisconnect(int what, String msg) {
        // Every disconnect requests a reconnection, whatever the reason code or message.
        LiveRoomManager.getInstance().reConnection();
        LogUtils.e("onDisconnect ", "重连了 。。。。。。。。。。");
    }

    @Override
    public void onError(int arg0, String arg1) {
        // Only an error whose message contains "timed out" triggers reconnection; any other error
        // is ignored here.
        if (arg1.contains("timed out")) {
            LiveRoomManager.getInstance().reConnection();
        }
    }

    private void resetKey(byte[] m_szEncryKey) {
        // Builds a C-protocol pack buffer with the AES_C cipher from the login key, then installs
        // it on the socket client by replacing its packBuffer field.
        tcpPackBuffer = TcpPackBuffer.newCProtocolsInstance(m_szEncryKey, CipherType.AES_C);
        socketClient.packBuffer = tcpPackBuffer;
    }


    /**
     * =====================================================
     * 处理各种 包数据，投放到 对应的回调上
     * ====================================================
     */
    private STRU_CL_CAS_LOGIN_ROOM_RS parseLoginRoomResult(ByteBuffer data) throws IOException {
        // Reads the 1002 body in wire order: user id, room id, result byte, error text, session
        // key and a length-prefixed key, followed by room limits and state, the media server
        // address and the verify key.
        LogUtils.i(TAG, "登陆应答 1002");
        STRU_CL_CAS_LOGIN_ROOM_RS obj = new STRU_CL_CAS_LOGIN_ROOM_RS();
        obj.m_i64UserID = data.readLong();
        obj.m_lRoomID = data.readInt();
        obj.m_byLoginResult = data.readByte();
        obj.m_szErrInfo = ByteBuffer.readGB2312String(data);
        obj.m_lSessionKey = data.readInt();
        obj.m_wEncryKeyLen = data.readShort();
        // The length is checked before allocation because a negative array size would throw
        // NegativeArraySizeException, which onReceiveData does not catch. The IOException is
        // logged instead and the packet dropped. A length of 0 gives an empty key.
        if (obj.m_wEncryKeyLen < 0) {
            throw new IOException("invalid key length:" + obj.m_wEncryKeyLen);
        }
        byte[] encryKey = new byte[obj.m_wEncryKeyLen];
        // Reads exactly m_wEncryKeyLen bytes so the fields after the key stay aligned.
        data.read(encryKey, 0, obj.m_wEncryKeyLen);
        obj.m_szEncryKey = encryKey;
        obj.m_wRoomMaxUser = data.readShort();
        obj.m_lRoomProperty = data.readInt();
        obj.m_lRoomState = data.readInt();
        obj.m_lNatIpAddr = data.readInt();
        obj.m_byMicCount = data.readByte();
        obj.m_byVideoCount = data.readByte();
        obj.m_szMcsAddr = ByteBuffer.readGB2312String(data);
        obj.m_wMcsPort = data.readShort();
        obj.m_i64MOPID = data.readLong();
        obj.m_szVerifyKey = ByteBuffer.readGB2312String(data);
        // 房间状态第5位为礼物开关
        obj.allowedCheers = (obj.m_lRoomState >> 5) & 1;
        // The key is installed here during parsing, before any result check, so a reply whose
        // m_byLoginResult is not 1 also replaces the packet buffer.
        resetKey(obj.m_szEncryKey);
        return obj;
    }

    // 1040 普通用户信息列表包
    private ArrayList<RoomUser> parseUserList(ByteBuffer data)
            throws IOException {
        // 1040 layout: a skipped int, a short count, then fixed-order records read inline. Unlike
        // 1041, these records have no enterTime.
        LogUtils.i(TAG, "用户列表包 _1040");
        data.readInt();
        // A count of 0 or a negative short skips the loop and returns an empty list.
        int userCount = data.readShort();
        ArrayList<RoomUser> userList = new ArrayList<RoomUser>();

        for (int i = 0; i < userCount; i++) {
            RoomUser userMode = new RoomUser();
            userMode.uid = data.readLong();
            userMode.name = ByteBuffer.readGB2312String(data);
            userMode.m_wPhotoNum = data.readShort();
            // The rule byte is converted by readUnsignedByte rather than stored as the signed byte
            // read.
            userMode.m_byUserRule = ByteBuffer.readUnsignedByte(data.readByte());
            userMode.m_userState = data.readInt();
            userMode.m_i64EquipState = data.readLong();
            userMode.m_wTuyaImage = data.readShort();
            userMode.m_i64EquipState2 = data.readLong();
            // sortIndex depends only on uid and m_i64EquipState, so it is computed once both have
            // been read. The same call appears in the 1040, 1041, 1226 and 1005 parsers.
            userMode.sortIndex = UserGradeUtils.calculationSortNum(userMode.uid, userMode.m_i64EquipState);
            userList.add(userMode);
        }
        return userList;
    }

    // == 1041 用户列表 变长包
    private ArrayList<RoomUser> parseUserListV2(ByteBuffer data) throws IOException {

        LogUtils.i(TAG, "用户列表包 _1041");
        // 1041 shares the skipped int and short count with 1040 but reads each record through
        // parseRoomUser, which also consumes enterTime.
        data.readInt();
        int userCount = data.readShort();
        ArrayList<RoomUser> userList = new ArrayList<RoomUser>();
        for (int i = 0; i < userCount; i++) {
            RoomUser userMode = parseRoomUser(data);
            userMode.sortIndex = UserGradeUtils.calculationSortNum(userMode.uid, userMode.m_i64EquipState);
            userList.add(userMode);
        }
        return userList;
    }

    //新的用户进入房间 _1005
    private RoomUser parseNewUser(ByteBuffer data) throws IOException {

        // The leading room id is read only for the log line below.
        int roomId = data.readInt();
        RoomUser user = new RoomUser();
        user.uid = data.readLong();
        user.name = ByteBuffer.readGB2312String(data);
        user.m_wPhotoNum = data.readShort();
        user.m_byUserRule = ByteBuffer.readUnsignedByte(data.readByte());
        user.m_userState = data.readInt();
        user.m_i64EquipState = data.readLong();
        user.m_wTuyaImage = data.readShort();
        // In 1005, comeinTip, city, face URL, speaker id and grade follow the base user fields, so
        // this record is longer than a list entry.
        user.comeinTip = ByteBuffer.readGB2312String(data);
        user.m_i64EquipState2 = data.readLong();
        user.m_szCity = ByteBuffer.readGB2312String(data);
        user.m_szFaceUrl = ByteBuffer.readGB2312String(data);
        user.m_speakId = data.readLong();
        user.m_i64UserGrade = data.readLong();
        user.sortIndex = UserGradeUtils.calculationSortNum(user.uid, user.m_i64EquipState);
        LogUtils.i(TAG, "房间ID:" + roomId + " 新用户进入 _1005 " + user.m_szFaceUrl);
        return user;
    }

    //有用户 离开_1006
    private STRU_CL_CAS_LEAVE_USER_ID parseLeaveUser(ByteBuffer data)
            throws IOException {
        STRU_CL_CAS_LEAVE_USER_ID obj = new STRU_CL_CAS_LEAVE_USER_ID();
        obj.m_lRoomID = data.readInt();
        obj.m_i64UserID = data.readLong();
        obj.m_byLeaveType = data.readByte();
        obj.m_szReason = ByteBuffer.readGB2312String(data);
        obj.m_szLeaveTip = ByteBuffer.readGB2312String(data);
        obj.m_lDummyCount = data.readInt();
        obj.m_i64SpeakerID = data.readLong();
        LogUtils.i(TAG, "房间ID:" + obj.m_lRoomID + " 用户离开:_1006 id:" + obj.m_i64UserID);
        return obj;
    }

    //消息 _1007
    private STRU_CL_CAS_MESSAGE_DATA_ID parseMessageData(ByteBuffer data)
            throws IOException {

        STRU_CL_CAS_MESSAGE_DATA_ID obj = new STRU_CL_CAS_MESSAGE_DATA_ID();
        obj.m_lRoomID = data.readInt();
        obj.m_i64UserID = data.readLong();
        obj.m_nSessionKey = data.readInt();
        obj.m_i64DstUserID = data.readLong();
        obj.m_bIsPrivate = data.readByte();
        // An unnamed short between the private flag and m_wDataLen is read and discarded to keep
        // alignment.
        data.readShort();
        obj.m_wDataLen = data.readShort();
        obj.fontColor = data.readInt();
        obj.fontSize = data.readShort();
        obj.effects = data.readInt();
        // Font name and text are read with the GB18030 helper rather than sliced by m_wDataLen;
        // m_wDataLen is stored but does not drive the read.
        obj.fontName = ByteBuffer.readGB18030String(data);
        obj.txtMsg = ByteBuffer.readGB18030String(data);
        return obj;
    }

    //管理员对房间操作 1033
    private CL_CAS_MANAGER_ON_ROOM_ID parseManagerOnRoom(ByteBuffer data)
            throws IOException {
        CL_CAS_MANAGER_ON_ROOM_ID obj = new CL_CAS_MANAGER_ON_ROOM_ID();
        obj.m_i64ManagerId = data.readLong();
        obj.m_i64DstUserId = data.readLong();
        obj.m_byOptType = data.readByte();
        obj.m_lOtherParam = data.readInt();
        obj.m_byResult = data.readByte();
        obj.m_szDescribe = ByteBuffer.readGB2312String(data);
        obj.m_szManagerNickName = ByteBuffer.readGB2312String(data);

        if (obj.m_byOptType == 4 && obj.m_byResult == 1) {
            if (obj.m_lOtherParam == 20170218) {
            }
        }
        return obj;
    }

    // 请求礼物操作响应包 1046
    private STRU_CL_CAS_PRESENT_GOODS_RQ parsePresentGoodsRequest(ByteBuffer data) throws IOException {

        STRU_CL_CAS_PRESENT_GOODS_RQ obj = new STRU_CL_CAS_PRESENT_GOODS_RQ();
        obj.m_lRoomID = data.readInt();
        obj.m_i64UserID = data.readLong();
        // An unnamed int after the user id is skipped.
        data.readInt();
        obj.m_i64RecvUserID = data.readLong();
        obj.m_bIsPrivate = data.readByte();
        obj.m_lGoodsID = data.readInt();
        obj.m_lBaseGoodsID = data.readInt();
        obj.m_lGoodsCount = data.readInt();
        obj.m_byResult = data.readByte();
        obj.m_szDescribe = ByteBuffer.readGB2312String(data);
        return obj;
    }

    //全网送礼请求结果 _1066
    private STRU_CL_CAS_PRESENT_WORLD_GOODS_RS parsePresentWorldGoodsResult(ByteBuffer data) throws IOException {

        STRU_CL_CAS_PRESENT_WORLD_GOODS_RS obj = new STRU_CL_CAS_PRESENT_WORLD_GOODS_RS();
        obj.m_lRoomID = data.readInt();
        data.readInt();
        obj.m_i64UserID = data.readLong();
        obj.m_byRecvUserStationId = data.readByte();
        obj.m_i64RecvUserID = data.readLong();
        obj.m_szRecvUserNickName = ByteBuffer.readGB2312String(data);
        obj.m_lGoodsID = data.readInt();
        obj.m_lBaseGoodsID = data.readInt();
        obj.m_lGoodsCount = data.readInt();
        obj.m_lRecvProperty = data.readInt();
        obj.m_lActionProperty = data.readInt();
        obj.m_byResult = data.readByte();
        obj.m_szDescribe = ByteBuffer.readGB2312String(data);
        // Two trailing floats close the 1066 reply and are read after the description string.
        obj.m_fRecvBeanAmount = data.readFloat();
        obj.m_fRecvCoinAmount = data.readFloat();
        return obj;
    }

    // 送礼物通知包 1047
    private STRU_CL_CAS_PRESENT_GOODS_ID parsePresentGoods(ByteBuffer data)
            throws IOException {
        STRU_CL_CAS_PRESENT_GOODS_ID obj = new STRU_CL_CAS_PRESENT_GOODS_ID();
        obj.m_lRoomID = data.readInt();
        obj.m_i64UserID = data.readLong();
        obj.m_szSrcNickName = ByteBuffer.readGB2312String(data);
        obj.m_i64RecvUserID = data.readLong();
        obj.m_szRecvNickName = ByteBuffer.readGB2312String(data);
        obj.m_lGoodsID = data.readInt();
        obj.m_lBaseGoodsID = data.readInt();
        obj.m_lGoodsCount = data.readInt();
        obj.m_szDescribe = ByteBuffer.readGB2312String(data);
        return obj;
    }

    //全网送礼通知包 _1067
    private STRU_CL_CAS_PRESENT_WORLD_GOODS_ID parsePresentWorldGoods(ByteBuffer data) throws IOException {
        STRU_CL_CAS_PRESENT_WORLD_GOODS_ID obj = new STRU_CL_CAS_PRESENT_WORLD_GOODS_ID();
        obj.m_lRoomID = data.readInt();
        obj.m_byUserStationID = data.readByte();
        obj.m_i64UserID = data.readLong();
        obj.m_szUserNickName = ByteBuffer.readGB2312String(data);
        obj.m_byRecvUserStationId = data.readByte();
        obj.m_i64RecvUserID = data.readLong();
        obj.m_szRecvUserNickName = ByteBuffer.readGB2312String(data);
        obj.m_lGoodsID = data.readInt();
        obj.m_lBaseGoodsID = data.readInt();
        obj.m_lGoodsCount = data.readInt();
        obj.m_szDescribe = ByteBuffer.readGB2312String(data);
        // 1067 extends the gift fields with four ints and two floats after the description.
        obj.m_lOtherPara = data.readInt();
        obj.m_lOemID = data.readInt();
        obj.m_lOnlineState = data.readInt();
        obj.m_lGoodsTotal = data.readInt();
        obj.m_fRecvBeanAmount = data.readFloat();
        obj.m_fRecvCoinAmount = data.readFloat();

        return obj;
    }

    // 1029
    private STRU_CL_CAS_ASK_ACTION_RQ parseAskAction(ByteBuffer data)
            throws IOException {
        // The 1029 body ends at m_lOtherParam; parseAskActionV2 reuses this method and reads user
        // records straight after it.
        STRU_CL_CAS_ASK_ACTION_RQ obj = new STRU_CL_CAS_ASK_ACTION_RQ();
        obj.m_lRoomID = data.readInt();
        obj.m_i64UserID = data.readLong();
        obj.m_nSessionKey = data.readInt();
        obj.m_i64DstUserId = data.readLong();
        obj.m_byOptType = data.readByte();
        obj.m_lOtherParam = data.readInt();
        LogUtils.i(TAG, "_1029 type:" + obj.m_byOptType + ",m_lOtherParam:" + obj.m_lOtherParam);
        return obj;
    }

    // 媒体配置 应答包 1009
    private STRU_CL_CAS_MEDIA_CONFIG_ID parseMediaConfig(ByteBuffer data) throws IOException {

        // 1009 layout: room id, a fixed audio block, a byte count of video configs, that many
        // video records, then the mic type and mic count that receiveMediaConfig uses to choose a
        // slot.
        STRU_CL_CAS_MEDIA_CONFIG_ID mediaObj = new STRU_CL_CAS_MEDIA_CONFIG_ID();
        mediaObj.m_lRoomID = data.readInt();
        STRU_AUDIO_CONFIG_INFO audioConfig = new STRU_AUDIO_CONFIG_INFO();
        audioConfig.m_byCodeType = data.readByte();
        audioConfig.m_dwSamplesPerSec = data.readInt();
        audioConfig.m_wChannels = data.readShort();
        audioConfig.m_wBitsPerSample = data.readShort();
        audioConfig.m_wBandWidth = data.readShort();
        audioConfig.m_wPerPackTimes = data.readShort();
        mediaObj.m_oAudioConfig = audioConfig;
        mediaObj.m_nVideoTypeCount = data.readByte();
        // The count comes from a signed byte, so a negative value is turned into an IOException
        // instead of failing at array allocation; 0 gives an empty video list.
        if (mediaObj.m_nVideoTypeCount < 0) {
            throw new IOException("invalid video type count:" + mediaObj.m_nVideoTypeCount);
        }

        int videoHeightArr[] = new int[mediaObj.m_nVideoTypeCount];

        ArrayList<STRU_VIDEO_CONFIG_INFO> lists = new ArrayList<STRU_VIDEO_CONFIG_INFO>();
        for (int i = 0; i < mediaObj.m_nVideoTypeCount; i++) {
            STRU_VIDEO_CONFIG_INFO obj = new STRU_VIDEO_CONFIG_INFO();
            obj.m_byCodeType = data.readByte();
            obj.m_sFrameWidth = data.readShort();
            obj.m_sFrameHeight = data.readShort();
            obj.m_sColorSpace = data.readShort();
            obj.m_sFramesPerSec = data.readShort();
            videoHeightArr[i] = (int) obj.m_sFrameHeight;
            obj.m_byVideoQuality = data.readByte();
            lists.add(obj);
        }

        mediaObj.m_szVideoConfig = lists;
        // Mic type and count sit after the variable-length video list, so a wrong video count
        // would misread both.
        mediaObj.m_byMicType = data.readByte();
        mediaObj.m_byMicCount = data.readByte();

        return mediaObj;
    }

    // 1016 房间属性变化
    private ArrayList<STRU_CL_CAS_ROOM_PROPERTY> parseRoomProperties(ByteBuffer data)
            throws IOException {
        ArrayList<STRU_CL_CAS_ROOM_PROPERTY> lists = new ArrayList<STRU_CL_CAS_ROOM_PROPERTY>();
        // The count comes from one signed byte, so a negative value yields an empty list.
        int propertyCount = data.readByte();
        for (int i = 0; i < propertyCount; i++) {
            STRU_CL_CAS_ROOM_PROPERTY obj = new STRU_CL_CAS_ROOM_PROPERTY();
            obj.m_wPropertyType = data.readShort();
            // m_sDataLen is used only by the default case; types 1, 5 and 15 read fixed widths of
            // 4, 4 and 1 bytes regardless of it.
            obj.m_sDataLen = data.readShort();
            switch (obj.m_wPropertyType) {
                case 1:
                    // Type 1 is an int stored as its decimal text, so 42 becomes the string 42.
                    obj.m_szDataBuff = String.valueOf(data.readInt());
                    break;
                case 5: //房间状态变化
                    // Type 5 writes straight into the shared room's m_lRoomState during parsing
                    // and leaves m_szDataBuff unset, so the posted entry for this property has no
                    // data text.
                    LiveRoomManager.getInstance().room.m_lRoomState = data.readInt();
                    break;
                case 15:
                    obj.m_szDataBuff = String.valueOf(data.readByte());
                    break;
                default:
                    if (obj.m_sDataLen < 0) {
                        throw new IOException("invalid property length:" + obj.m_sDataLen);
                    }
                    // Other types carry m_sDataLen raw bytes decoded as GB2312. A negative length
                    // is rejected before allocation, and 0 yields an empty string.
                    byte[] temp = new byte[obj.m_sDataLen];
                    data.read(temp, 0, temp.length);
                    obj.m_szDataBuff = new String(temp, "GB2312");
                    break;
            }
            LogUtils.i(TAG, "STRU_CL_CAS_ROOM_PROPERTY:" + obj.m_szDataBuff);
            lists.add(obj);

        }
        return lists;
    }

    //管理员操作 _1011
    private STRU_CL_CAS_MANAGER_ON_USER_ID parseManagerOnUser(ByteBuffer data)
            throws IOException {
        // 1011 ends with an extra byte, a long and a float after the description;
        // parseManagerOnUserV2 reads user records straight after them.
        STRU_CL_CAS_MANAGER_ON_USER_ID obj = new STRU_CL_CAS_MANAGER_ON_USER_ID();
        obj.m_i64ManagerId = data.readLong();
        obj.m_i64DstUserId = data.readLong();
        obj.m_byOptType = data.readByte();
        obj.m_lOtherParam = data.readInt();
        obj.m_byResult = data.readByte();
        obj.m_szDescribe = ByteBuffer.readGB2312String(data);
        obj.m_byOtherParam1 = data.readByte();
        obj.m_i64SpeakerLiveTime = data.readLong();
        obj.m_fTotalConsume = data.readFloat();

        return obj;
    }

    //房间内管理员操作返回 _1176
    private STRU_CL_CAS_MANAGER_ON_USER_ID_V3 parseManagerOnUserV3(ByteBuffer data) throws IOException {
        // 1176 stops at the description, without the three tail fields that 1011 carries.
        STRU_CL_CAS_MANAGER_ON_USER_ID_V3 obj = new STRU_CL_CAS_MANAGER_ON_USER_ID_V3();
        obj.m_i64ManagerId = data.readLong();
        obj.m_i64DstUserId = data.readLong();
        obj.m_byOptType = data.readByte();
        obj.m_lOtherParam = data.readInt();
        obj.m_byResult = data.readByte();
        obj.m_szDescribe = ByteBuffer.readGB2312String(data);
        return obj;
    }

    //房间内管理员操作返回 _1231
    private STRU_CL_CAS_MANAGER_ON_USER_ID_V4 parseManagerOnUserV4(ByteBuffer data) throws IOException {
        // 1231 puts a long m_i64LiveRoomId between m_lOtherParam and the result byte, so its
        // layout differs from 1176 despite the similar fields.
        STRU_CL_CAS_MANAGER_ON_USER_ID_V4 obj = new STRU_CL_CAS_MANAGER_ON_USER_ID_V4();
        obj.m_i64ManagerId = data.readLong();
        obj.m_i64DstUserId = data.readLong();
        obj.m_byOptType = data.readByte();
        LogUtils.e(TAG,"======>m_byOptType:" + obj.m_byOptType);
        obj.m_lOtherParam = data.readInt();
        obj.m_i64LiveRoomId = data.readLong();
        obj.m_byResult = data.readByte();
        obj.m_szDescribe = ByteBuffer.readGB2312String(data);
        return obj;
    }


    //用户信息变化通知包 _1013
    private STRU_CL_CAS_USER_INFO_CHG_ID parseUserInfoChanged(ByteBuffer data)
            throws IOException {
        STRU_CL_CAS_USER_INFO_CHG_ID obj = new STRU_CL_CAS_USER_INFO_CHG_ID();
        obj.roomId = data.readInt();
        obj.uid = data.readLong();
        obj.sessionKey = data.readInt();
        obj.nickName = ByteBuffer.readGB2312String(data);
        obj.m_wPhotoNum = data.readShort();
        return obj;
    }

    //用户状态更改包 _1015
    private RoomUser parseUserStateChanged(ByteBuffer data)
            throws IOException {
        // 1015 layout: a skipped int, the user id, another skipped int, then the new state int.
        data.readInt();
        long uid = data.readLong();
        data.readInt();
        int newState = data.readInt();

        // Unknown user ids are ignored and null is returned, so the posted 1015 message can carry
        // null.
        RoomUser user = LiveRoomManager.getInstance().getUser(uid);
        if (user != null) {
            user.m_userState = newState;
            // After the state change, a user the new state does not hide is passed to addNewUser
            // again. A user who becomes hidden is not removed here.
            if (!user.isHideInRoom()) {
                LiveRoomManager.getInstance().addNewUser(user);
            }
        }

        LogUtils.i(TAG, "用户状态发生改变通知包 " + (user != null ? user.name : null) + " state:" + newState);

        return user;
    }

    //用户麦序 _1024
    private ArrayList<Long> parseMacOrder(ByteBuffer data) throws IOException {

        ArrayList<Long> list = new ArrayList<Long>();
        // The count is a signed byte, so values of 0 or below give an empty order, and at most 127
        // ids can be read.
        byte micCount = data.readByte();
        long uid;
        for (int i = 0; i < micCount; i++) {
            uid = data.readLong();
            list.add(uid);
        }
        return list;
    }

    //局麦数据 _1025
    private STRU_CL_CAS_MIC_STATE_ID parseMicState(ByteBuffer data)
            throws IOException {
        LogUtils.d("lib", "STRU_CL_CAS_MIC_STATE_ID _1025(ByteBuffer data)");
        STRU_CL_CAS_MIC_STATE_ID micIdObj = new STRU_CL_CAS_MIC_STATE_ID();
        // 1025 layout: a short count, that many fixed-size mic records, then room id and mic type.
        int micCount = data.readShort();
        LogUtils.i(TAG, "RoomReadData onReceiveData packType:_1025 start micCount:" + micCount);
        ArrayList<STRU_MIC_STATE_INFO> list = new ArrayList<STRU_MIC_STATE_INFO>();
        for (int i = 0; i < micCount; i++) {
            // Each record is read inside its own try. A failure in one record stops the loop but
            // keeps the records already read, and the exception is logged instead of passed on.
            try {
                STRU_MIC_STATE_INFO obj = new STRU_MIC_STATE_INFO();
                obj.m_sMicIndex = data.readShort();
                obj.m_lMicState = data.readInt();
                obj.m_i64ManagerID = data.readLong();
                obj.m_sMicTime = data.readShort();
                obj.m_i64SpeakUserID = data.readLong();
                LogUtils.d("lib", "m_lAudioChannelID:" + obj.m_lAudioChannelID);
                LogUtils.d("lib", "m_lVideoChannelID:" + obj.m_lVideoChannelID);
                LogUtils.d("lib", "m_i64SpeakUserID:" + obj.m_i64SpeakUserID);

                obj.m_lAudioChannelID = data.readInt();
                obj.m_lVideoChannelID = data.readInt();
                list.add(i, obj);
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
                break;
            }
        }
        // Room id and mic type have their own try, so when the body ends early the object is still
        // returned, with those fields left at whatever they held before.
        try {
            micIdObj.m_lRoomID = data.readInt();
            micIdObj.m_byMicType = data.readByte();
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        micIdObj.mic = list;

        LogUtils.i(TAG, "RoomReadData onReceiveData packType:_1025 end");
        return micIdObj;
    }

    //私麦数据 _1163
    private STRU_CL_CAS_MIC_STATE_ID_V2 parsePrivateMicState(ByteBuffer data) throws IOException {

        STRU_CL_CAS_MIC_STATE_ID_V2 micIdObj = new STRU_CL_CAS_MIC_STATE_ID_V2();
        // Unlike 1025, the header count is kept on the object as m_sMicCount, and each record adds
        // a GB2312 nickname.
        micIdObj.m_sMicCount = data.readShort();
        int micCount = micIdObj.m_sMicCount;
        ArrayList<STRU_MIC_STATE_INFO_V2> list = new ArrayList<STRU_MIC_STATE_INFO_V2>();
        for (int i = 0; i < micCount; i++) {
            try {
                STRU_MIC_STATE_INFO_V2 obj = new STRU_MIC_STATE_INFO_V2();
                obj.m_sMicIndex = data.readShort();
                obj.m_lMicState = data.readInt();
                obj.m_i64ManagerID = data.readLong();
                obj.m_sMicTime = data.readShort();
                obj.m_i64SpeakUserID = data.readLong();
                obj.m_szNickName = ByteBuffer.readGB2312String(data);
                obj.m_lAudioChannelID = data.readInt();
                obj.m_lVideoChannelID = data.readInt();
                LogUtils.i("lib", " 1163的包obj.m_sMicIndex:" + obj.m_sMicIndex + ",obj.m_i64SpeakUserID:" + obj.m_i64SpeakUserID + ",obj.m_szNickName:" + obj.m_szNickName);
                list.add(i, obj);
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
                break;
            }
        }
        try {
            micIdObj.m_lRoomID = data.readInt();
            micIdObj.m_byMicType = data.readByte();
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        LogUtils.i("lib", " micIdObj.m_lRoomID:" + micIdObj.m_lRoomID + ",micIdObj.m_byMicType:" + micIdObj.m_byMicType
                + ",micIdObj.m_sMicCount:" + micIdObj.m_sMicCount + ",list.length:" + list.size());

        micIdObj.mic = list;
        return micIdObj;
    }

    //主播上麦数据通知 _1171
    private STRU_CL_CAS_MOBILE_MIC_STATE_ID parseLiveMicState(ByteBuffer data) throws IOException {

        STRU_CL_CAS_MOBILE_MIC_STATE_ID micIdObj = new STRU_CL_CAS_MOBILE_MIC_STATE_ID();
        micIdObj.m_sMicCount = data.readShort();
        ArrayList<STRU_MIC_STATE_INFO_V2> list = new ArrayList<STRU_MIC_STATE_INFO_V2>();
        // Here one try wraps the whole loop. A failing record stops it and keeps earlier records,
        // while m_sMicCount still holds the header count, which can then exceed mic.size().
        try {
            for (int i = 0; i < micIdObj.m_sMicCount; i++) {
                STRU_MIC_STATE_INFO_V2 obj = new STRU_MIC_STATE_INFO_V2();
                obj.m_sMicIndex = data.readShort();
                obj.m_lMicState = data.readInt();
                obj.m_i64ManagerID = data.readLong();
                obj.m_sMicTime = data.readShort();
                obj.m_i64SpeakUserID = data.readLong();
                obj.m_szNickName = ByteBuffer.readGB2312String(data);
                obj.m_lAudioChannelID = data.readInt();
                obj.m_lVideoChannelID = data.readInt();
                obj.m_szFaceUrl = ByteBuffer.readGB2312String(data);
                list.add(obj);
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        // The tail fields are guarded separately, as in the other mic parsers.
        try {
            micIdObj.m_lRoomID = data.readInt();
            micIdObj.m_byMicType = data.readByte();
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        LogUtils.i("lib", "1171 micIdObj.m_lRoomID:" + micIdObj.m_lRoomID + ",micIdObj.m_byMicType:" + micIdObj.m_byMicType
                + ",micIdObj.m_sMicCount:" + micIdObj.m_sMicCount + ",list.length:" + list.size());

        micIdObj.mic = list;
        return micIdObj;
    }

    //说话人改变通知包 _1026
    private STRU_MIC_STATE_INFO parseMicUserChange(ByteBuffer data)
            throws IOException {

        STRU_MIC_STATE_INFO obj = new STRU_MIC_STATE_INFO();
        // 1026 layout: a skipped int, the speaker id, another skipped int, the mic index, the
        // audio and video channel ids, then a mic type byte widened to short.
        data.readInt();
        obj.m_i64SpeakUserID = data.readLong();
        data.readInt();
        obj.m_sMicIndex = data.readShort();
        obj.m_lAudioChannelID = data.readInt();
        obj.m_lVideoChannelID = data.readInt();
        obj.m_byMicType = (short) data.readByte();

        return obj;
    }

    //带结果的请求操作包 _1030
    private STRU_CL_CAS_ASK_ACTION_RQ parseAskActionWithResult(ByteBuffer data)
            throws IOException {
        // 1030 is the 1029 layout plus an int result and a description.
        STRU_CL_CAS_ASK_ACTION_RQ obj = new STRU_CL_CAS_ASK_ACTION_RQ();
        obj.m_lRoomID = data.readInt();
        obj.m_i64UserID = data.readLong();
        obj.m_nSessionKey = data.readInt();
        obj.m_i64DstUserId = data.readLong();
        obj.m_byOptType = data.readByte();
        obj.m_lOtherParam = data.readInt();
        obj.m_lResult = data.readInt();
        obj.m_szDescribe = ByteBuffer.readGB2312String(data);

        return obj;
    }

    //条件查询对应的CMS地址列表，只保留类型41的地址并随机打乱顺序
    private ArrayList<CMSAddress> parseCmsAddresses(ByteBuffer data) throws IOException {
        ArrayList<CMSAddress> list = new ArrayList<CMSAddress>();
        ArrayList<CMSAddress> result = new ArrayList<CMSAddress>();
        // The room id is copied onto every address, and an unnamed int after it is skipped.
        int roomid = data.readInt();
        data.readInt();
        short addressCount = data.readShort();
        for (int i = 0; i < addressCount; i++) {

            CMSAddress address = new CMSAddress();
            address.m_wSvrType = data.readShort();
            address.m_lSvrID = data.readInt();
            address.m_bSvrState = data.readByte();
            address.m_byIspType = data.readByte();
            address.roomId = roomid;
            address.roomIp = ByteBuffer.readGB2312String(data);
            address.roomPort = data.readShort();
            LogUtils.i(TAG, "m_wSvrType = " + address.m_wSvrType + " ip:" + address.roomIp + "  port:" + address.roomPort);

            // Only server type 41 is kept; other entries are still read so the buffer stays
            // aligned, then dropped.
            if (address.m_wSvrType == 41) {
                list.add(address);
            }
        }
        int count = list.size();
        CMSAddress cmsAddress = null;
        while (list.size() > 0) {
            // Picks a random remaining index as the scaled random value modulo the current size.
            // Example: with count 3 and Math.random 0.5, 150 % 3 = 0 moves the first entry to the
            // result; with 2 left and 0.41, 123 % 2 = 1. Each type-41 address ends up in the
            // result exactly once, in shuffled order, and none gives an empty list.
            int random = (int) (Math.random() * count * 100);
            random = random % list.size();
            cmsAddress = list.remove(random);
            result.add(cmsAddress);
        }
        return result;
    }

    /**
     * 条件查询对应的CMS地址 _1057
     *
     * @throws IOException
     */
    private CMSAddress parseCmsAddress(ByteBuffer data) throws IOException {

        // 1057 carries a single address together with the mic type and index it belongs to, unlike
        // the list in 1031.
        CMSAddress address = new CMSAddress();
        address.roomId = data.readInt();
        address.m_byMicType = data.readByte();
        address.m_sMicIndex = data.readShort();
        address.roomIp = ByteBuffer.readGB2312String(data);
        address.roomPort = data.readShort();

        LogUtils.i(TAG, "_1057 roomId:" + address.roomId + " m_byMicType:" + address.m_byMicType + " m_sMicIndex:" + address.m_sMicIndex + " roomIp:" + address.roomIp + " roomPort:" + address.roomPort);
        return address;
    }

    //用户资料变化通知 _1053
    private String parseUserPropertyChanged(ByteBuffer data) throws IOException {
        // 1053 layout: a skipped int, the user id, a skipped byte, the property type, a skipped
        // short, then a value whose form depends on the type.
        data.readInt();
        long m_i64UserID = data.readLong();
        data.readByte();
        short m_wPropertyType = data.readShort();
        RoomUser userModel = LiveRoomManager.getInstance().getUser(m_i64UserID);
        if (userModel != null) {
            LogUtils.i(TAG, "用户资料变化通知 1053 用户:" + userModel.name + " 类型:" + m_wPropertyType);
        }
        data.readShort();
        String m_szDataBuff = "";
        // Type 5 carries a short stored as the user's m_wTuyaImage; type 4 has no value read; type
        // 0 is a new nickname; for any other type a string is read and discarded.
        if (m_wPropertyType == 5) {
            short m_wTuyaImage = (short) data.readShort();
            if (userModel != null) {
                userModel.m_wTuyaImage = m_wTuyaImage;
            }
        } else if (m_wPropertyType == 4) {

        } else if (m_wPropertyType == 0) {
            m_szDataBuff = ByteBuffer.readGB2312String(data);
            if (userModel != null) {
                userModel.name = m_szDataBuff;
            }
        } else {
            m_szDataBuff = ByteBuffer.readGB2312String(data);
        }
        // sortIndex is recomputed after any property change of a known user.
        if (userModel != null) {
            userModel.sortIndex = UserGradeUtils.calculationSortNum(userModel.uid, userModel.m_i64EquipState);
        }
        return null;
    }


    /**
     * 解析 User
     *
     * @throws IOException
     */
    private RoomUser parseRoomUser(ByteBuffer data) throws IOException {

        // Shared user-record reader for 1041 lists and for the user blocks inside 1173, 1183
        // (through parseAskActionV2), 1179 and 1180. It reads the base fields plus enterTime but
        // does not set sortIndex, so callers compute that where needed.
        RoomUser user = new RoomUser();
        user.uid = data.readLong();
        user.name = ByteBuffer.readGB2312String(data);
        user.m_wPhotoNum = data.readShort();
        user.m_byUserRule = ByteBuffer.readUnsignedByte(data.readByte());
        user.m_userState = data.readInt();
        user.m_i64EquipState = data.readLong();
        user.m_wTuyaImage = data.readShort();
        user.m_i64EquipState2 = data.readLong();
        user.enterTime = data.readLong();
        return user;
    }

    //== 1226 用户列表 变长包
    private ArrayList<RoomUser> parseUserListV3(ByteBuffer data) throws IOException {

        LogUtils.i(TAG, "用户列表包 _1172");
        // 1226 shares the skipped int and short count with the other list packets, then reads
        // longer records: base fields plus hit-egg count, entry time, city, face URL and grade.
        data.readInt();
        int userCount = data.readShort();
        ArrayList<RoomUser> userList = new ArrayList<RoomUser>();
        for (int i = 0; i < userCount; i++) {
            RoomUser userMode = new RoomUser();
            userMode.uid = data.readLong();
            userMode.name = ByteBuffer.readGB2312String(data);
            userMode.m_wPhotoNum = data.readShort();
            userMode.m_byUserRule = ByteBuffer.readUnsignedByte(data.readByte());
            userMode.m_userState = data.readInt();
            userMode.m_i64EquipState = data.readLong();
            userMode.m_wTuyaImage = data.readShort();
            userMode.m_i64EquipState2 = data.readLong();
            userMode.m_lHitEggTimes = data.readInt();
            userMode.m_i64ComeinRoomTime = data.readLong();
            userMode.m_szCity = ByteBuffer.readGB2312String(data);
            userMode.m_szFaceUrl = ByteBuffer.readGB2312String(data);
            LogUtils.i(TAG, "userMode.uid:" + userMode.uid + ",userMode.m_szFaceUrl：" + userMode.m_szFaceUrl);
            // sortIndex is computed before m_i64UserGrade is read, which works because it uses
            // only uid and equipment state.
            userMode.sortIndex = UserGradeUtils.calculationSortNum(userMode.uid, userMode.m_i64EquipState);
            userMode.m_i64UserGrade = data.readLong();
            userList.add(userMode);
        }
        return userList;
    }

    /**
     * 消耗物品应答 _1170
     *
     * @throws IOException
     */
    public STRU_CL_CAS_MOBILR_DEPLETE_GOODS_RS _1170(ByteBuffer data) throws IOException {
        // 1170 strings are decoded with the GB18030 reader, as in 1007, rather than GB2312.
        STRU_CL_CAS_MOBILR_DEPLETE_GOODS_RS obj = new STRU_CL_CAS_MOBILR_DEPLETE_GOODS_RS();
        obj.m_lRoomID = data.readInt();
        obj.m_i64SendUserID = data.readLong();
        obj.m_szSendNickName = ByteBuffer.readGB18030String(data);
        obj.m_byType = data.readByte();
        obj.m_byScope = data.readByte();
        obj.m_lBaseGoodsID = data.readInt();
        obj.m_lGoodsCount = data.readInt();
        obj.m_szFontName = ByteBuffer.readGB18030String(data);
        obj.m_byFontSize = data.readByte();
        obj.m_dwFontColor = data.readInt();
        obj.m_strMsgText = ByteBuffer.readGB18030String(data);
        obj.m_i64SendEquipState = data.readLong();
        obj.m_i64SendEquipState2 = data.readLong();
        obj.m_i64RecvUserID = data.readLong();
        obj.m_i64RecvEquipState = data.readLong();
        obj.m_i64RecvEquipState2 = data.readLong();
        obj.m_lOemID = data.readInt();
        obj.m_dbChargeCount = data.readDouble();
        obj.m_byResult = data.readByte();
        obj.m_pErrReason = ByteBuffer.readGB18030String(data);

        return obj;
    }

    //消息推送_1173
    private STRU_CL_CAS_MESSAGE_DATA_ID_V2 parseMessageDataV2(ByteBuffer data)
            throws IOException {
        STRU_CL_CAS_MESSAGE_DATA_ID_V2 msgV2 = new STRU_CL_CAS_MESSAGE_DATA_ID_V2();
        // 1173 is a complete 1007 body followed by two user records, sender first and receiver
        // second; the order of these calls matches the wire order.
        STRU_CL_CAS_MESSAGE_DATA_ID msg = parseMessageData(data);
        msgV2.msg = msg;
        RoomUser sendUser = parseRoomUser(data);
        RoomUser receiveUser = parseRoomUser(data);
        msgV2.sendUser = sendUser;
        msgV2.receiveUser = receiveUser;

        LogUtils.i(TAG, "_1173: " + msgV2.sendUser.name + " 对 " + msgV2.receiveUser.name + " 说:" + msgV2.msg.txtMsg);
        return msgV2;
    }

    //送礼包 _1174
    private STRU_CL_CAS_PRESENT_GOODS_ID_V4 parsePresentGoodsV4(ByteBuffer data)
            throws IOException {
        // 1174 fields are parsed into a V3 object that is then wrapped in the V4 result;
        // parsePresentGoodsV5 reuses this method for 1185.
        STRU_CL_CAS_PRESENT_GOODS_ID_V4 goodV4 = new STRU_CL_CAS_PRESENT_GOODS_ID_V4();
        STRU_CL_CAS_PRESENT_GOODS_ID_V3 goodV3 = new STRU_CL_CAS_PRESENT_GOODS_ID_V3();
        goodV3.m_lRoomID = data.readInt();
        goodV3.m_i64SenderUserID = data.readLong();
        goodV3.m_szSenderNickName = ByteBuffer.readGB2312String(data);
        goodV3.m_bySenderUserRule = data.readByte();
        goodV3.m_lSenderUserState = data.readInt();
        goodV3.m_i64SenderEquipState = data.readLong();
        goodV3.m_i64RecvUserID = data.readLong();
        goodV3.m_szRecvNickName = ByteBuffer.readGB2312String(data);
        goodV3.m_byRecvUserRule = data.readByte();
        goodV3.m_lRecvUserState = data.readInt();
        goodV3.m_i64RecvEquipState = data.readLong();
        goodV3.m_lGoodsID = data.readInt();
        goodV3.m_lBaseGoodsID = data.readInt();
        goodV3.m_lGoodsCount = data.readInt();
        goodV3.m_szDescribe = ByteBuffer.readGB2312String(data);
        goodV3.m_lGoodsTotal = data.readInt();

        goodV4.goodsV3 = goodV3;

        // The gift lookup feeds only the log line: a known base goods id logs the gift's name,
        // otherwise the numeric id itself is logged.
        Gift gift = LiveRoomManager.getInstance().getGift(String.valueOf(goodV3.m_lBaseGoodsID));
        String s = gift != null ? gift.name : String.valueOf(goodV3.m_lBaseGoodsID);
        LogUtils.i(TAG, "_1174: " + goodV3.m_szSenderNickName + " 送给 " + goodV3.m_szRecvNickName + goodV3.m_lGoodsCount + "个:" + s);
        return goodV4;
    }

    //请求操作包（带双方用户信息）_1175
    private STRU_CL_CAS_ASK_ACTION_RQ_V2 parseAskActionV2(ByteBuffer data)
            throws IOException {
        STRU_CL_CAS_ASK_ACTION_RQ_V2 actionV2 = new STRU_CL_CAS_ASK_ACTION_RQ_V2();
        // Used only by parseAskActionV3 for 1183: a 1029 body followed by source and destination
        // user records.
        STRU_CL_CAS_ASK_ACTION_RQ actionV1 = parseAskAction(data);
        actionV2.actionRQ = actionV1;
        RoomUser sendUser = parseRoomUser(data);
        RoomUser receiveUser = parseRoomUser(data);
        actionV2.srcUser = sendUser;
        actionV2.desUser = receiveUser;

        LogUtils.i(TAG, "_1175: " + sendUser.name + " 对 " + receiveUser.name + " m_byOptType:" + actionV1.m_byOptType + " m_lResult:" + actionV1.m_lResult);
        return actionV2;
    }

    //直播发布 _1178
    private STRU_CL_CAS_LIVE_PUBLISH_ID parseLivePublish(ByteBuffer data)
            throws IOException {
        // 1178 carries just two ids, the user and the speaker.
        STRU_CL_CAS_LIVE_PUBLISH_ID obj = new STRU_CL_CAS_LIVE_PUBLISH_ID();
        obj.m_i64UserID = data.readLong();
        obj.m_i64SpeakerUserID = data.readLong();
        return obj;
    }

    //管理员操作推送（带双方用户信息）_1179
    private STRU_CL_CAS_MANAGER_ON_USER_ID_V2 parseManagerOnUserV2(
            ByteBuffer data) throws IOException {
        STRU_CL_CAS_MANAGER_ON_USER_ID_V2 managerV2 = new STRU_CL_CAS_MANAGER_ON_USER_ID_V2();
        // 1179 is a full 1011 body, including its extra tail fields, followed by the manager's and
        // the target's user records.
        STRU_CL_CAS_MANAGER_ON_USER_ID managerV1 = parseManagerOnUser(data);
        managerV2.managerV1 = managerV1;
        RoomUser managerUser = parseRoomUser(data);
        RoomUser destUser = parseRoomUser(data);
        managerV2.managerUser = managerUser;
        managerV2.destUser = destUser;

        LogUtils.i(TAG, "_1179: " + managerUser.name + " 对 " + destUser.name + " m_byOptType:" + managerV1.m_byOptType + " m_szDescribe:" + managerV1.m_szDescribe);
        return managerV2;
    }

    //通知广播 _1180
    private STRU_CL_CAS_SEND_NOTIFY_ID_V2 parseSendNotify(ByteBuffer data)
            throws IOException {
        STRU_CL_CAS_SEND_NOTIFY_ID_V2 notify = new STRU_CL_CAS_SEND_NOTIFY_ID_V2();
        notify.m_i64UserID = data.readLong();
        notify.m_lRoomID = data.readInt();
        notify.m_nSessionKey = data.readInt();
        notify.m_byNotifyType = data.readByte();
        notify.m_szNotifyInfo = ByteBuffer.readGB2312String(data);
        // The notify record ends with one embedded user record read by parseRoomUser.
        notify.m_oUserInfo = parseRoomUser(data);
        LogUtils.i(TAG, "_1180: notify.m_byNotifyType:" + notify.m_byNotifyType + " " + notify.m_oUserInfo.name + " 说: " + notify.m_szNotifyInfo);
        return notify;
    }

    //送礼包 _1185
    private STRU_CL_CAS_PRESENT_GOODS_ID_V5 parsePresentGoodsV5(ByteBuffer data)
            throws IOException {

        // 1185 is a full 1174 body followed by two more longs, read into the sender's and
        // receiver's second equipment-state fields.
        STRU_CL_CAS_PRESENT_GOODS_ID_V4 goodsV4 = parsePresentGoodsV4(data);
        STRU_CL_CAS_PRESENT_GOODS_ID_V5 goodsV5 = new STRU_CL_CAS_PRESENT_GOODS_ID_V5(
                goodsV4);
        goodsV5.m_i64SenderEquipState2 = data.readLong();
        goodsV5.m_i64RecvEquipState2 = data.readLong();

        return goodsV5;
    }

    //请求操作包 _1183
    private STRU_CL_CAS_ASK_ACTION_RQ_V3 parseAskActionV3(ByteBuffer data)
            throws IOException {

        STRU_CL_CAS_ASK_ACTION_RQ_V2 rqv2 = parseAskActionV2(data);
        STRU_CL_CAS_ASK_ACTION_RQ_V3 rqv3 = new STRU_CL_CAS_ASK_ACTION_RQ_V3(
                rqv2);
        // 1183 appends a long and two ints after the V2 body; the two extension values after the
        // first are read as ints.
        rqv3.m_i64ExtendPara1 = data.readLong();
        rqv3.m_i64ExtendPara2 = data.readInt();
        rqv3.m_i64ExtendPara3 = data.readInt();
        LogUtils.i(TAG, "_1183: rqv3.m_i64ExtendPara1:" + rqv3.m_i64ExtendPara1);
        return rqv3;
    }

    //包裹赠送应答 _20001
    private STRU_SVR_ACS_PACKAGE_PRESENT_RS parsePackagePresent(ByteBuffer data)
            throws IOException {
        // 20001 is a flat record: fixed-width fields up to m_byResult, then a description, more
        // fixed fields, and three strings at the end.
        STRU_SVR_ACS_PACKAGE_PRESENT_RS rs = new STRU_SVR_ACS_PACKAGE_PRESENT_RS();
        rs.m_iSvrID = data.readInt(); //服务器ID
        rs.m_iRoomID = data.readInt();    //房间ID
        rs.m_iSessionKey = data.readInt();  //房间密钥
        rs.m_i64UserID = data.readLong();                  //用户ID 赠与礼物的用户
        rs.m_i64RecvUserID = data.readLong(); //收礼用户ID
        rs.m_i64ID = data.readLong();   //赠送的唯一标志
        rs.m_iBaseGoodsID = data.readInt(); // 基类物品ID
        rs.m_iGoodsId = data.readInt(); //不是基类物品ID
        rs.m_iConsumedAmount = data.readInt();
        rs.m_iGoodsCount = data.readInt(); //礼物的个数
        rs.m_byResult = data.readByte(); //是否成功

        rs.m_szDescribe = ByteBuffer.readGB2312String(data); //描述
        rs.m_i64EquipState = data.readLong(); //赠与用户装备属性
        rs.m_i64EquipState2 = data.readLong();
        rs.m_i64RecvState = data.readLong(); //被赠与用户装备属性
        rs.m_i64RecvState2 = data.readLong();
        rs.m_bySendUserRule = data.readByte(); //赠与用户职责
        rs.m_byRecvUserRule = data.readByte(); //被赠用户职责
        rs.m_iSendUserState = data.readInt(); //赠与用户状态
        rs.m_iRecvUserState = data.readInt(); //被赠与用户状态

        rs.m_szRoomName = ByteBuffer.readGB2312String(data); //房间名
        rs.m_szRecvNickName = ByteBuffer.readGB2312String(data); //收礼物的人的昵称
        rs.m_szSrcNickName = ByteBuffer.readGB2312String(data); //送礼人的昵称

        return rs;
    }

    //国王（超管）踢人后的 通知_1157
    private STRU_CL_CAS_KING_KICK_RS parseKingKick(ByteBuffer data) throws IOException {
        // 1157 layout: room id, session key, result, acting user id, target user id, then a
        // description.
        STRU_CL_CAS_KING_KICK_RS kingKickRs = new STRU_CL_CAS_KING_KICK_RS();
        kingKickRs.m_lRoomID = data.readInt(); //房间号
        kingKickRs.m_lSessionKey = data.readInt();
        kingKickRs.m_byResult = data.readByte();
        kingKickRs.m_i64UsrId = data.readLong(); //动作的发出者
        kingKickRs.m_i64DstUserId = data.readLong(); //动作的目标
        kingKickRs.m_szDescribe = ByteBuffer.readGB2312String(data);
        LogUtils.i(TAG, "_1157: 国王ID:" + kingKickRs.m_i64UsrId + " kingKickRs.m_byResult:" + kingKickRs.m_byResult + " kingKickRs.m_szDescribe" + kingKickRs.m_szDescribe);
        return kingKickRs;
    }

    // 命令调用结果 1028
    private STRU_CL_CAS_RES_REQUEST_RS parseResRequest(ByteBuffer data) throws IOException {

        // 1028 layout: room id, user id, opt type, other param, an int result and a description.
        STRU_CL_CAS_RES_REQUEST_RS obj = new STRU_CL_CAS_RES_REQUEST_RS();
        obj.m_lRoomID = data.readInt();
        obj.m_i64UserID = data.readLong();
        obj.m_byOptType = data.readByte();
        obj.m_lOtherParam = data.readInt();
        obj.m_lResult = data.readInt();
        obj.m_szDescribe = ByteBuffer.readGB2312String(data);

        LogUtils.i(TAG, "_1028 房间ID:" + obj.m_lRoomID + ",obj.m_i64UserID::" + obj.m_i64UserID + ", result = " + obj.m_lResult + ", desc = " + obj.m_szDescribe);
        return obj;
    }

    // 1035 保活包
    public STRU_CHECK_CAS_KEEP_LIVE_ID _1035(ByteBuffer data)
            throws IOException {
        // The 1035 keep-alive body is room id, user id and session key; no state changes here, and
        // it is only posted.
        STRU_CHECK_CAS_KEEP_LIVE_ID obj = new STRU_CHECK_CAS_KEEP_LIVE_ID();
        obj.m_roomId = data.readInt();
        obj.m_uid = data.readLong();
        obj.m_sessionKey = data.readInt();
        return obj;
    }

    // 1019 退出房间
    private STRU_CL_CAS_LOGOUT_ROOM_ID parseLogoutRoom(ByteBuffer dataBuffer) throws IOException {
        // The 1019 body starts with the user id and then the room id, unlike packets such as 1006
        // that start with the room id.
        STRU_CL_CAS_LOGOUT_ROOM_ID obj = new STRU_CL_CAS_LOGOUT_ROOM_ID();
        obj.m_i64UserID = dataBuffer.readLong();
        obj.m_lRoomID = dataBuffer.readInt();
        obj.m_byLogOutType = dataBuffer.readByte();
        obj.m_szErrInfo = ByteBuffer.readGB2312String(dataBuffer);
        return obj;
    }

    /**
     * 返回-聊天室广播消息_1223
     *
     * @throws IOException
     */
    public STRU_CL_CAS_LIVE_BROADCAST_MSG_ID _1223(ByteBuffer data) throws IOException {
        // 1223 starts with a short operation type, followed by the source and destination users,
        // each as an id and a name.
        STRU_CL_CAS_LIVE_BROADCAST_MSG_ID obj = new STRU_CL_CAS_LIVE_BROADCAST_MSG_ID();
        obj.m_wOptType = data.readShort();
        obj.m_i64SrcUserID = data.readLong();
        obj.m_szSrcNickName = ByteBuffer.readGB2312String(data);
        obj.m_i64DstUserID = data.readLong();
        obj.m_szDstNickName = ByteBuffer.readGB2312String(data);
        return obj;
    }

    //== 1224 新的替身进入包
    private STRU_CL_CAS_USER_DUMMY_INFO_ID parseUserDummyInfo(ByteBuffer dataBuffer) throws IOException {
        // 1224 layout: user id, opt type byte, dummy count int, speaker id.
        STRU_CL_CAS_USER_DUMMY_INFO_ID obj = new STRU_CL_CAS_USER_DUMMY_INFO_ID();
        obj.m_i64UserID = dataBuffer.readLong();
        obj.m_byOptType = dataBuffer.readByte();
        obj.m_lDummyCount = dataBuffer.readInt();
        obj.m_i64SpeakerID = dataBuffer.readLong();
        return obj;
    }

    //== 1225 替身列表包
    private STRU_CL_CAS_DUMMY_INFO_LIST_ID parseDummyInfoList(ByteBuffer dataBuffer) throws IOException {
        STRU_CL_CAS_DUMMY_INFO_LIST_ID obj = new STRU_CL_CAS_DUMMY_INFO_LIST_ID();
        // 1225 carries only a count, which addUserListZom adds to the running dummy total.
        obj.m_lDummyCount = dataBuffer.readInt();
        return obj;
    }

    //送礼包 _1217
    private STRU_CL_CAS_PRESENT_GOODS_ID_V6 parsePresentGoodsV6(ByteBuffer data)
            throws IOException {
        // 1217 repeats the 1174 gift layout field for field, then adds both users' photo numbers
        // and, for each side, a money goods id with a double balance.
        STRU_CL_CAS_PRESENT_GOODS_ID_V6 goodV6 = new STRU_CL_CAS_PRESENT_GOODS_ID_V6();
        goodV6.m_lRoomID = data.readInt();
        goodV6.m_i64SenderUserID = data.readLong();
        goodV6.m_szSenderNickName = ByteBuffer.readGB2312String(data);
        goodV6.m_bySenderUserRule = data.readByte();
        goodV6.m_lSenderUserState = data.readInt();
        goodV6.m_i64SenderEquipState = data.readLong();
        goodV6.m_i64RecvUserID = data.readLong();
        goodV6.m_szRecvNickName = ByteBuffer.readGB2312String(data);
        goodV6.m_byRecvUserRule = data.readByte();
        goodV6.m_lRecvUserState = data.readInt();
        goodV6.m_i64RecvEquipState = data.readLong();
        goodV6.m_lGoodsID = data.readInt();
        goodV6.m_lBaseGoodsID = data.readInt();
        goodV6.m_lGoodsCount = data.readInt();
        goodV6.m_szDescribe = ByteBuffer.readGB2312String(data);
        goodV6.m_lGoodsTotal = data.readInt();

        goodV6.m_wSrcPhotoNum = data.readShort();
        goodV6.m_wDesPhotoNum = data.readShort();

        goodV6.m_lSrcMoneyGoodsID = data.readInt();
        goodV6.m_dbSrcBalance = data.readDouble();
        goodV6.m_lRecvMoneyGoodsID = data.readInt();
        goodV6.m_dbRecvBalance = data.readDouble();

        // As in 1174, the gift lookup only feeds the log line and falls back to the numeric base
        // goods id.
        Gift gift = LiveRoomManager.getInstance().getGift(String.valueOf(goodV6.m_lBaseGoodsID));
        String s = gift != null ? gift.name : String.valueOf(goodV6.m_lBaseGoodsID);
        LogUtils.i(TAG, "_1174: " + goodV6.m_szSenderNickName + " 送给 " + goodV6.m_szRecvNickName + goodV6.m_lGoodsCount + "个:" + s);
        return goodV6;
    }

    //喊话应答 _1049
    private STRU_CL_CAS_SEND_BUGLE_RS parseSendBugle(ByteBuffer data) throws IOException {
        // 1049 reply: user id, room id, result, a float amount and error text.
        STRU_CL_CAS_SEND_BUGLE_RS obj = new STRU_CL_CAS_SEND_BUGLE_RS();
        obj.m_i64UserID = data.readLong();
        obj.m_lRoomID = data.readInt();
        obj.m_byResult = data.readByte();
        obj.m_fUsedMoney = data.readFloat();
        obj.m_szErrInfo = ByteBuffer.readGB2312String(data);
        return obj;
    }

    // 1229 主播上麦信息
    private STRU_CL_CAS_ROOM_MOBILE_ON_MIC_INFO_RS parseRoomMobileOnMic(ByteBuffer data) throws IOException {
        // 1229 interleaves fixed fields with GB2312 strings, so each string has to be read at its
        // exact place for the later fields to line up.
        STRU_CL_CAS_ROOM_MOBILE_ON_MIC_INFO_RS obj = new STRU_CL_CAS_ROOM_MOBILE_ON_MIC_INFO_RS();
        obj.m_lRoomID = data.readInt();
        obj.m_szRoomName = ByteBuffer.readGB2312String(data);
        obj.m_i64UserID = data.readLong();
        obj.m_szNickName = ByteBuffer.readGB2312String(data);
        obj.m_i64OpenTime = data.readLong();
        obj.m_lOnlineNum = data.readInt();
        obj.m_bIsReborter = data.readByte();
        obj.m_byMicIndex = data.readByte();
        obj.m_byMicType = data.readByte();
        obj.m_szCmdAddr = ByteBuffer.readGB2312String(data);
        obj.m_wCmdPort = data.readShort();
        obj.m_lAudioChannelID = data.readInt();
        obj.m_lVideoChannelID = data.readInt();
        obj.m_i64LastUpdateTime = data.readLong();
        obj.m_szCityAddr = ByteBuffer.readGB2312String(data);
        obj.m_lUserGrade = data.readInt();
        // An unnamed short before m_szFaceUrl is read and dropped to keep alignment.
        data.readShort();
        obj.m_szFaceUrl = ByteBuffer.readGB2312String(data);
        obj.m_i64SenderUserID = data.readLong();
        obj.m_szSenderNickName = ByteBuffer.readGB2312String(data);

        obj.m_lBaseGoodID = data.readInt();
        return obj;
    }
}
