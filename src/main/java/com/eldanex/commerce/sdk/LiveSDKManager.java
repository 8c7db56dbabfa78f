/*
 * Holds the live-room session state for the current user in one eagerly created singleton, and
 * starts room screens from it. init copies the account and room profile into several views of the
 * same user: the fields here, a RoomUser, the LiveUserInfo handed to the message manager, and the
 * static UserInfo. Setters such as setUid and setUserHead keep some of those copies in step. It
 * also loads the live category list lazily from shared preferences with a built-in fallback,
 * persists new lists, and reads a nickname asset on a background thread. Room entry passes
 * RoomParams as the "room_params" Intent extra.
 */
package com.eldanex.commerce.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.eldanex.commerce.LiveApplication;
import com.eldanex.commerce.R;
import com.eldanex.commerce.bean.LiveCategory;
import com.eldanex.commerce.lib.utils.CloseUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.lib.widget.utils.ToastUtils;
import com.eldanex.commerce.sdk.bean.HomeAnchor;
import com.eldanex.commerce.sdk.bean.RoomUser;
import com.eldanex.commerce.sdk.cmdHandler.LiveRoomManager;
import com.eldanex.commerce.sdk.cmdHandler.bean.UserInfo;
import com.eldanex.commerce.sdk.logic.Monitor;
import com.eldanex.commerce.sdk.room.im.LiveUserInfo;
import com.eldanex.commerce.sdk.room.im.MSGMananger;
import com.eldanex.commerce.sdk.ui.CreateRoomActivity;
import com.eldanex.commerce.sdk.ui.RoomActivity;
import com.eldanex.commerce.sdk.ui.room.DBHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveSDKManager {

    /**
     * Created at class load, so getInstance never returns null and every caller shares this state.
     */
    private static final LiveSDKManager instance = new LiveSDKManager();
    public static boolean IS_CAR_DIRFT = false;
    /**
     * Static and replaced on every init call; it stays null until init has run.
     */
    public static UserInfo userInfo;
    DBHelper dbHelper;
    private String meck;
    private long uid;
    private String userName;
    private String openId;
    private String accessToken;
    private String faceUrl;
    private String userHead;
    /**
     * Starts as an empty string rather than null, so getCoin returns "" before setCoin is called.
     */
    private String coin = "";
    private int roomId;
    private String webToken;
    private boolean isAdmin;
    private boolean isDeviceForbidden;
    private Application mApplication;
    private RoomCallBack mRoomCallBack;
    private SensitivewordFilterInterface mSensitivewordFilter;
    public ArrayList<HomeAnchor> recommends = new ArrayList<>();
    public ArrayList<HomeAnchor> recommendsSquare = new ArrayList<>();
    public ArrayList<HomeAnchor> recommendsAttion = new ArrayList<>();
    private RoomUser mRoomUser;
    /**
     * Created up front so that setUid and setUserHead can update it before init. init fills it and
     * hands it to the message manager.
     */
    private LiveUserInfo mCurrentUser = new LiveUserInfo();
    private String mPlayerLogPath;
    public String user_leave;
    public String defFaceURL;
    private String province;
    private List<LiveCategory> liveCategoryList = new ArrayList<>();

    /**
     * Filled from the nickname asset by a background thread, so it may still be growing after init
     * returns.
     */
    public ArrayList<String> namesList = new ArrayList<>();

    public boolean getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getRoomId() {
        return roomId;
    }

    public boolean isDeviceForbidden() {
        return isDeviceForbidden;
    }

    public void setDeviceForbidden(boolean isDeviceForbidden) {
        this.isDeviceForbidden = isDeviceForbidden;
    }

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public static LiveSDKManager getInstance() {
        return instance;
    }

    /**
     * roomUser must not be null. The userName argument only reaches the static UserInfo. The
     * field, mCurrentUser and mRoomUser all end up with roomUser.name, because mRoomUser.name is
     * set from the argument and then overwritten.
     */
    public void init(long uid, String meck, String userName, String openId, String accessToken, RoomUser roomUser) {
        this.uid = uid;
        this.meck = meck;
        this.userName = roomUser.name;
        this.province = roomUser.province;
        this.faceUrl = roomUser.faceUrl;
        this.mCurrentUser.userName = this.userName;
        this.mCurrentUser.uid = this.uid;
        this.mCurrentUser.smallHeadImg = roomUser.faceUrl;
        mCurrentUser.isFriend = 2;
        this.openId = openId;
        this.accessToken = accessToken;
        // A new RoomUser is built instead of keeping the caller's object, so later changes to
        // roomUser do not reach this manager.
        RoomUser mRoomUser = new RoomUser();
        mRoomUser.uid = uid;
        mRoomUser.meck = meck;
        mRoomUser.name = userName;
        mRoomUser.province = roomUser.province;
        mRoomUser.faceUrl = roomUser.faceUrl;
        this.mRoomUser = mRoomUser;
        this.mRoomUser.name = roomUser.name;
        userInfo = new UserInfo();
        userInfo.guagua_id = uid + "";
        userInfo.authtoken = accessToken;
        userInfo.meck = meck;
        userInfo.guagua_name = userName;
        MSGMananger.getInstance().loadAndUpdateUserInfo(mCurrentUser, true);
        // Runs last, after the fields are set, and starts a thread that outlives this call.
        addRandomNickName("userName.txt");
    }

    public void addRandomNickName(String name) {
        // Skips loading once 5000 names are held. Below that, each call reads the asset and
        // appends its lines.
        if (namesList.size() < 5000) {
            // A one-element array lets the anonymous Runnable change the flag. The finally block
            // clears it, so the outer loop runs once whether reading succeeds or throws.
            final int[] isRun = {1};
            new Thread(new Runnable() {

                @Override
                public void run() {
                    while (isRun[0] == 1) {
                        InputStream inputStream = null;
                        BufferedReader reader = null;
                        try {
                            inputStream = LiveApplication.getInstance().getAssets().open(name);
                            reader = new BufferedReader(new InputStreamReader(inputStream));
                            String str = "";
                            // Reading stops at end of file or at the first empty line, so names
                            // after a blank line are never loaded.
                            while (!TextUtils.isEmpty(str = reader.readLine())) {
                                namesList.add(str);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Both are closed even on failure, the reader first and then the
                            // underlying stream.
                            CloseUtils.close(reader);
                            CloseUtils.close(inputStream);
                            isRun[0] = 0;
                        }
                    }
                }
            }).start();
        }
    }

    public RoomUser getRoomUser() {
        return mRoomUser;
    }

    public String getPlayerLogPath() {
        return mPlayerLogPath;
    }

    public void setPlayerLogPath(String path) {
        mPlayerLogPath = path;
    }

    public Application getApplication() {
        return mApplication;
    }

    public void setApplication(Application application) {
        this.mApplication = application;
    }

    public String getWebToken() {
        return webToken;
    }

    public void setWebToken(String webToken) {
        this.webToken = webToken;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
        // Keeps mCurrentUser's id in step with the field; setUserName has no such step.
        if (mCurrentUser != null) {
            mCurrentUser.uid = uid;
        }
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMeck() {
        return meck;
    }

    public void setMeck(String meck) {
        this.meck = meck;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public static void enterOldRoom(Context context, RoomParams roomPrams) {}

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public SensitivewordFilterInterface getSensitivewordFilter() {
        return mSensitivewordFilter;
    }

    public void setSensitivewordFilter(SensitivewordFilterInterface mSensitivewordFilter) {
        this.mSensitivewordFilter = mSensitivewordFilter;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getProvince() {
        return province;
    }

    public void setRecommends(ArrayList<HomeAnchor> recommends) {
        this.recommends = recommends;
    }

    public ArrayList<HomeAnchor> getRecommends() {
        return recommends;
    }

    public List<LiveCategory> getLiveCategoryList() {
        // Only an empty list triggers a read, so a list set through setLiveCategoryList is
        // returned as it is.
        if (liveCategoryList.size() == 0) {
            SharedPreferences sp = LiveApplication.getInstance().getSharedPreferences("live_category", Context.MODE_PRIVATE);
            String categoryListString = sp.getString("category_list", "");
            if (!TextUtils.isEmpty(categoryListString)) {
                try {
                    // Expects a JSON array of objects with string "name" and "type", the same
                    // shape that cacheLastLiveCategory writes.
                    JSONArray jsonArray = new JSONArray(categoryListString);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jobj = jsonArray.getJSONObject(i);
                        LiveCategory liveCategory = new LiveCategory();
                        liveCategory.setName(jobj.getString("name"));
                        liveCategory.setType(jobj.getString("type"));
                        liveCategoryList.add(liveCategory);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any bad entry discards the entries already parsed, so a partly valid cache
                    // falls back to the defaults below.
                    liveCategoryList.clear();
                }
            }

            // The three built-in categories, with types "all", "coins" and "people", are used when
            // nothing usable was cached.
            if (liveCategoryList.size() == 0) {
                LiveCategory liveCategory1 = new LiveCategory("全部", "all");
                LiveCategory liveCategory2 = new LiveCategory("最火主播", "coins");
                LiveCategory liveCategory3 = new LiveCategory("人气主播", "people");
                liveCategoryList.add(liveCategory1);
                liveCategoryList.add(liveCategory2);
                liveCategoryList.add(liveCategory3);
            }

        }
        // Returns the live list, not a copy.
        return liveCategoryList;
    }

    public void setLiveCategoryList(List<LiveCategory> liveCategoryList) {
        this.liveCategoryList = liveCategoryList;

        // Persisting after the assignment lets a later getLiveCategoryList on a fresh start
        // restore this list.
        cacheLastLiveCategory(liveCategoryList);
    }

    private void cacheLastLiveCategory(List<LiveCategory> liveCategoryList) {
        // A null or empty list is not written, so the previously cached list stays in preferences.
        if (liveCategoryList != null && liveCategoryList.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            try {
                for (LiveCategory liveCategory : liveCategoryList) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", liveCategory.getName());
                    jsonObject.put("type", liveCategory.getType());
                    jsonArray.put(jsonObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (jsonArray.length() == 0) {
                return;
            }

            SharedPreferences sp = LiveApplication.getInstance().getSharedPreferences("live_category", Context.MODE_PRIVATE);
            // commit writes synchronously on the calling thread.
            sp.edit().putString("category_list", jsonArray.toString()).commit();
        }
    }

    public ArrayList getLivesListAttion() {
        return recommendsAttion;
    }

    public ArrayList getLivesListSquare() {
        return recommendsSquare;
    }

    public static void enterRoom(Context context, RoomParams roomParams) {
        // Without a network the room screen is not opened; only a toast is shown.
        if (Utils.isNetworkAvailable(context)) {
            Monitor.log("start enterRoom", true);
            startRoomActivity(context, roomParams);
        } else {
            ToastUtils.showToast(context, R.string.network_unreachable, true);
        }

    }

    private static void startRoomActivity(Context context, RoomParams roomParams) {
        Intent intent = new Intent(context, RoomActivity.class);
        intent.putExtra("room_params", roomParams);
        // Android requires a new task when an activity is started from a context that is not an
        // Activity, such as the application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void createRoom(Context context) {
        // Anchor fields come from this manager's current state, so init or the setters must have
        // run first.
        RoomParams roomPrams = new RoomParams();
        roomPrams.anchorId = getInstance().getUid();
        roomPrams.anchorName = getInstance().getUserName();
        roomPrams.anchorHead = getInstance().getUserHead();
        roomPrams.roomId = getInstance().getRoomId();
        Intent intent = new Intent(context, CreateRoomActivity.class);
        intent.putExtra("room_params", roomPrams);
        // No new-task flag is added here, so context is expected to be an Activity.
        context.startActivity(intent);
    }

    public interface RoomCallBack {
        void openVip(int vipId);

        void openPersonalMainPage(long uid);

        void openContributionRank(long uid, String userName);

        void openWXPayActivity(int position);

        void openGamePage();

        void openHeadModify();

        void exitLogin();
    }

    public String getUserHead() {
        return userHead;
    }

    public void setUserHead(String userHead) {
        this.userHead = userHead;
        if (mRoomUser != null) {
            mRoomUser.faceUrl = userHead;
        }
        // Calls equals on the current smallHeadImg, so it must be non-null by this point; init
        // sets it from roomUser.faceUrl.
        if (!mCurrentUser.smallHeadImg.equals(userHead)) {
            mCurrentUser.smallHeadImg = userHead;
        }
    }

    public LiveUserInfo getmCurrentUser() {
        return mCurrentUser;
    }

    public void setmCurrentUser(LiveUserInfo mCurrentUser) {
        this.mCurrentUser = mCurrentUser;
    }

    public void setmRoomCallBack(RoomCallBack mRoomCallBack) {
        this.mRoomCallBack = mRoomCallBack;
    }

    public RoomCallBack getmRoomCallBack() {
        return mRoomCallBack;
    }

    public DBHelper getDBHelper() {
        // Created on first use from getApplication, so setApplication must be called before this.
        if (dbHelper == null) {
            dbHelper = new DBHelper(getApplication());
        }
        return dbHelper;
    }
    public boolean currentUserIsAnchor() {
        // An id of 0 on either side means unset, so two unset ids never count as a match.
        return uid != 0 && LiveRoomManager.getInstance().anchorId != 0 && uid == LiveRoomManager.getInstance().anchorId;
    }
}
