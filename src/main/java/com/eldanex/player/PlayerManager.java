/*
 * Drives one RtpMobilePlayer for a live room across up to PLAYER_NUM mic slots, keeping per-slot
 * speaker info, an integer play state and one state listener per slot. Callers are expected to run
 * PlayerCreate first, then a CMS setup method, then media config and play calls, which is the
 * order onCmsChange follows; stopAllPlayer tears everything down. Player status arrives through
 * videoStatus, is queued on PlayerEventHandler, and handleMessage maps each event code to a new
 * slot state, notifies the listener, and may schedule a backoff retry. Phone-call changes pause or
 * resume playback, audio focus changes toggle audio, and a list of CMS addresses is handed out
 * round-robin, preferring the client's ISP type.
 */
package com.eldanex.player;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.cmdHandler.LiveRoomManager;
import com.eldanex.commerce.sdk.cmdHandler.bean.CMSAddress;
import com.eldanex.commerce.sdk.cmdHandler.bean.RoomUser;
import com.eldanex.commerce.sdk.cmdHandler.bean.UserInfo;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MEDIA_CONFIG_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MIC_STATE_ID_V2;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_MIC_STATE_INFO;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_VIDEO_CONFIG_INFO;
import com.eldanex.commerce.sdk.ui.room.PlayerState;
import com.eldanex.commerce.sdk.ui.room.RoomLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Singleton reached through getInstance; the nested handler and the tasks reach the same instance,
 * so all state below is shared by every caller.
 */
public class PlayerManager implements AudioManager.OnAudioFocusChangeListener, PlayerConstants {
	private static String TAG = PlayerManager.class.getSimpleName();
	private static PlayerManager instance;

	/**
	 * When true, a slot whose state becomes 5 is reported to its listener as 30 and a delayed
	 * retry is posted.
	 */
	public static boolean isAutoRetry = true;
	/**
	 * Per-slot time in ms when play was last issued; the no-media task measures elapsed time from
	 * it, and videoLoadStatistics reads it and then zeroes it.
	 */
	public static long[] beginPlayTime = new long[PlayerManager.PLAYER_NUM];

	/**
	 * The five defaults below are returned by the getters when no media config, or no matching
	 * entry, is stored.
	 */
	private static final int DEFAULT_VIDEO_WIDTH = 320;
	private static final int DEFAULT_VIDEO_HEIGHT = 240;
	private static final int DEFAULT_VIDEO_FPS = 20;
	private static final int DEFAULT_AUDIO_CHANNELS = 2;
	private static final int DEFAULT_AUDIO_SAMPLERATE = 48000;
	/**
	 * Upper bound on failedUrls; the oldest entry is dropped once it is exceeded.
	 */
	private static final int MAX_FAILED = 50;
	/**
	 * Static list of distinct host:port strings that failed to load, kept in insertion order.
	 */
	private static ArrayList<String> failedUrls = new ArrayList<String>();
	/**
	 * Size of every per-slot array; any slot index used below must be in 0..47.
	 */
	public static final int PLAYER_NUM = 48;

	/**
	 * Created in PlayerCreate and null before, so the retry and detect methods need PlayerCreate
	 * to have run.
	 */
	private PlayerEventHandler playerEventHandler;

	/**
	 * Last accepted CMS address; getNextCmsAddress falls back to it, and enablePlayerAudio,
	 * disablePlayerAudio and enableVedio do nothing while it is null.
	 */
	public CMSAddress cmsAddress;
	private int roomId;
	private LiveRoomManager roomManager;

	public RtpMobilePlayer rtpMobilePlayer;

	/**
	 * Bound for the loops over the per-slot arrays in setCmsAddress, setMediaConfigInfo, the call
	 * listener and ensurePlayingAll, so it must not exceed PLAYER_NUM.
	 */
	private int micCount = PlayerManager.PLAYER_NUM;

	/**
	 * recordLoadFailedLog extracts host:port from the entry of the failing slot.
	 */
	public String[] playingUrls = new String[PlayerManager.PLAYER_NUM];
	public PlayerStateListener[] playerStateListeners = new PlayerStateListener[PlayerManager.PLAYER_NUM];
	/**
	 * Speaker entry per slot; play reads the audio, video and user ids from it and returns early
	 * when the slot is null.
	 */
	public STRU_MIC_STATE_INFO[] micUsers = new STRU_MIC_STATE_INFO[PlayerManager.PLAYER_NUM];

	/**
	 * Codes written here: 0 on play, stop or call end; 20 when a speaker leaves; 1, 2, 3, 4, 5, 20
	 * or 30 from handler events.
	 */
	public int[] playerState = new int[PlayerManager.PLAYER_NUM];
	
	/**
	 * Stored by setMediaConfigInfo so onCmsChange can reapply it and the getters can read it;
	 * setPrivateMediaConfigInfo does not change it.
	 */
	private STRU_CL_CAS_MEDIA_CONFIG_ID mediaConfigInfo = null;
	
	private PlayerManager() {
	}

	/**
	 * One listener per slot; a new one replaces the old, and an out-of-range position is ignored.
	 */
	public void setPlayerStateListener(int position,
			PlayerStateListener playerStateListener) {
		if (position >= 0 && position < PlayerManager.PLAYER_NUM) {
			this.playerStateListeners[position] = playerStateListener;
		}
	}

	/**
	 * Clears the slot only when the given listener is the same instance as the registered one, so
	 * an old listener cannot remove a newer one.
	 */
	public void removePlayerStateListener(int position,
			PlayerStateListener playerStateListener) {
		if (this.playerStateListeners[position] == playerStateListener) {
			this.playerStateListeners[position] = null;
		}
	}

	public static PlayerManager getInstance() {
		if (instance == null) {
			instance = new PlayerManager();
		}
		return instance;
	}
	public RtpMobilePlayer getRtpMobilePlayerInstance(){
		return rtpMobilePlayer;
	}
	
	/**
	 * Callbacks fire from handler events on the handler's thread, or directly on the thread
	 * calling the notifying method.
	 */
	public interface PlayerStateListener {
		public void onMediaConfigChange(RtpMobilePlayer rtpPlayer);

		public void onPlayerStateChanged(int oldState, int newState);

		public void onPlayerStopped(RtpMobilePlayer rtpPlayer);

		public void onPlayFailed(RtpMobilePlayer rtpPlayer);

		public void onPlayerCreated(RtpMobilePlayer rtpPlayer);
	}

	/**
	 * When a created player already exists it is fully stopped first, which also unregisters the
	 * call listener, empties the CMS list and releases the player, before a fresh handler, retry
	 * tasks and player are set up.
	 */
	public void PlayerCreate(int roomId, LiveRoomManager roomManager) {
		if (rtpMobilePlayer != null && rtpMobilePlayer.isCreate()) {
			LogUtils.i(TAG, "rtpPlayer is already create ,close the old!");
			stopAllPlayer(true, LiveSDKManager.getInstance().getApplication());
		}
		this.roomId = roomId;
		this.roomManager = roomManager;
		registerCallStateListener();
		playerEventHandler = new PlayerEventHandler();
		// New tasks start every slot's backoff at DELAY_INIT again.
		for (int i = 0; i < retryTasks.length; i++) {
			retryTasks[i] = new RetryTask(i, PlayerManager.this);
		}

		rtpMobilePlayer = RtpMobilePlayer.getInstance();
		if (rtpMobilePlayer != null) {
			// The callback is attached before playerCreate so status reports from the new player
			// go to the new handler.
			rtpMobilePlayer.setPlayerCallBack(playerEventHandler);
			UserInfo userInfo = LiveSDKManager.getInstance().userInfo;
			RoomUser user = new RoomUser();

			// Long.parseLong throws NumberFormatException for a non-numeric id, which leaves this
			// method partly done.
			user.uid = Long.parseLong(userInfo.guagua_id);
			user.name = userInfo.guagua_name;
			user.mesk = userInfo.meck;

			String userImage = "";
			
			rtpMobilePlayer.playerCreate(this.roomId, user.uid, userImage, "", 29);
			// Uses the abyMicType and abyMicIndex fields, which stay 0 unless startSetPrivateMic
			// changed them.
			rtpMobilePlayer.playerPlay(abyMicType, abyMicIndex);// 开播
		}
	}

	/**
	 * cms初始化
	 * @param cmsAddress
	 * @param micCount
	 */
	public void setCmsAddress(CMSAddress cmsAddress, int micCount) {
		// A null address, empty IP or non-positive port returns before anything changes;
		// retryTasks must already be filled by PlayerCreate, since reset is called on each entry.
		if (cmsAddress == null || TextUtils.isEmpty(cmsAddress.roomIp)
				|| cmsAddress.roomPort <= 0) {
			return;
		}
		this.micCount = micCount;
		LogUtils.i(TAG, "setCmsAddress " + cmsAddress.roomIp + ":"
				+ cmsAddress.roomPort);

		this.cmsAddress = cmsAddress;
	
		// A new server gets fresh backoff delays for every slot.
		for (int i = 0; i < retryTasks.length; i++) {
			retryTasks[i].reset();
		}
		
		byte abyMicType = cmsAddress.m_byMicType;
		short asMicIndex = 0;
		String apCmsAddr = cmsAddress.roomIp;
		int awCmsPort = cmsAddress.roomPort;
		// The mic index is fixed at 0 here and the session key comes from the room manager.
		long alSessionKey = LiveRoomManager.getInstance().key;

		if (rtpMobilePlayer != null) {
			rtpMobilePlayer.initPlayer(abyMicType, asMicIndex, apCmsAddr,
					awCmsPort, alSessionKey,
					LiveSDKManager.getInstance().userInfo.meck.getBytes());

			// abyMicType here is the local read from the address, which shadows the field, while
			// abyMicIndex is the field.
			rtpMobilePlayer.playerPlay(abyMicType, abyMicIndex);
		}
		LogUtils.d(TAG, "初始化成功,麦序:" + asMicIndex + " SessionKey:" + alSessionKey);

		// Only the first micCount listeners are told; setPrivateMicCMS tells all PLAYER_NUM.
		for (int i = 0; i < micCount; i++) {
			if (playerStateListeners[i] != null) {
				playerStateListeners[i].onPlayerCreated(rtpMobilePlayer);
			}
		}

	}
	/**
	 * 设置当前房间的麦数
	 * @param abymictype
	 * @param asSpeakerCount
	 */
	public void setMicCount(byte abymictype ,int asSpeakerCount){
		// Forwards the count narrowed to short; does nothing without a player.
		if (rtpMobilePlayer != null) {
			rtpMobilePlayer.setMicCount(abymictype, (short)asSpeakerCount);
		}
	}
	
	/**
	 * 私麦设置cms的初始化
	 * @param cmsAddress
	 * @param micCount
	 * @param asMicIndex
	 */
	public void setPrivateMicCMS(CMSAddress cmsAddress, int micCount, int asMicIndex) {
		// Same checks and steps as setCmsAddress, but with the caller's mic index and the key
		// bytes of roomManager.roomUser, so roomManager must have been set by PlayerCreate.
		if (cmsAddress == null || TextUtils.isEmpty(cmsAddress.roomIp)
				|| cmsAddress.roomPort <= 0) {
			return;
		}
		this.micCount = micCount;
		LogUtils.i(TAG, "setCmsAddress " + cmsAddress.roomIp + ":"
				+ cmsAddress.roomPort);

		this.cmsAddress = cmsAddress;

		for (int i = 0; i < retryTasks.length; i++) {
			retryTasks[i].reset();
		}
		
		byte abyMicType = cmsAddress.m_byMicType;
		short asMicIndex1 = (short) asMicIndex;
		String apCmsAddr = cmsAddress.roomIp;
		int awCmsPort = cmsAddress.roomPort;
		long alSessionKey = LiveRoomManager.getInstance().key;

		if (rtpMobilePlayer != null) {
			rtpMobilePlayer.initPlayer(abyMicType, asMicIndex1, apCmsAddr,
					awCmsPort, alSessionKey,
					roomManager.roomUser.mesk.getBytes());

			// As in setCmsAddress, abyMicType is the local from the address and abyMicIndex is the
			// field.
			rtpMobilePlayer.playerPlay(abyMicType, abyMicIndex);
		}
		LogUtils.d(TAG, "切换CMS成功,麦序:" + asMicIndex + " SessionKey:" + alSessionKey);
		
		for (int i = 0; i < PlayerManager.PLAYER_NUM; i++) {
			if (playerStateListeners[i] != null) {
				playerStateListeners[i].onPlayerCreated(rtpMobilePlayer);
			}
		}
	}
	
	/**
	 * Rebuilds playback for a new server: recreate, init with the address, reapply the stored
	 * media config, then play every slot; the field is assigned even if setCmsAddress then rejects
	 * the address.
	 */
	public void onCmsChange(CMSAddress cmsAdddress, int micCount) {
		if (cmsAdddress == null) {
			return;
		}
		LogUtils.d(TAG, "cmsChange:" + cmsAdddress.roomIp);
		this.cmsAddress = cmsAdddress;
		this.micCount = micCount;
		PlayerManager.getInstance().PlayerCreate(this.roomId,
				this.roomManager);
		PlayerManager.getInstance().setCmsAddress(
				cmsAdddress, micCount);
		
		// Reapplies the config stored before the recreate; a null stored config is stored again
		// and the resulting exception is logged inside setMediaConfigInfo.
		PlayerManager.getInstance().setMediaConfigInfo(this.mediaConfigInfo);
		PlayerManager.getInstance().ensurePlayingAll();//播放所有主麦
	}
	
	/**
	 * Resets the slot to state 0, takes the ids from the entry among the first m_sMicCount whose
	 * index matches (the last match wins, all stay 0 if none), then sets play state and speaker
	 * info and stamps the start time.
	 */
	private void playPrivateMic(STRU_CL_CAS_MIC_STATE_ID_V2 roomPrivateMicState, int asMicIndex, byte abyMicType){
		LogUtils.i(TAG, "player " + asMicIndex + " play");
		playerState[asMicIndex] = 0;
		
		long lAudio = 0;
		long lVideo = 0;
		long i64UserId = 0;
		
		for(int i = 0; i < roomPrivateMicState.m_sMicCount; i++){
			if(roomPrivateMicState.mic.get(i).m_sMicIndex == asMicIndex){
				lAudio = roomPrivateMicState.mic.get(i).m_lAudioChannelID;
				lVideo = roomPrivateMicState.mic.get(i).m_lVideoChannelID;
				i64UserId        = roomPrivateMicState.mic.get(i).m_i64SpeakUserID;
			}
		}
		
		short asMicIndex1 = (short) asMicIndex;

		if (rtpMobilePlayer != null) {
			// Device play is turned on only when a speaker user id is present.
			if(i64UserId > 0){
				rtpMobilePlayer
				.setDevPlayState(abyMicType, (short) asMicIndex, (byte) 1,
						true);
				LogUtils.i(TAG, "rtpMobilePlayer.setSpeakerInfo设置完毕");
			}else{
				rtpMobilePlayer
				.setDevPlayState(abyMicType, (short) asMicIndex, (byte) 1,
						false);
			}
			rtpMobilePlayer.setSpeakerInfo(abyMicType, asMicIndex1, i64UserId,
					lAudio, lVideo);
		}

		PlayerManager.beginPlayTime[asMicIndex] = System.currentTimeMillis();
	}
	/**
	 * 设置私麦cms和媒体配置信息
	 * @param mediaConfigInfo
	 * @param roomPrivateMicState
	 * @param asMicIndex
	 * @param abyMicType
	 */
	public void startSetPrivateMic(CMSAddress cmsAddress,STRU_CL_CAS_MEDIA_CONFIG_ID mediaConfigInfo,STRU_CL_CAS_MIC_STATE_ID_V2 roomPrivateMicState,int asMicCount, int asMicIndex, byte abyMicType){
		// These fields must be set before PlayerCreate because it and later playerPlay and
		// playerPause calls read them.
		this.abyMicType = abyMicType;
		this.abyMicIndex = (short) asMicIndex;
		//切换cms
		PlayerCreate(this.roomId, this.roomManager);
		// The slot config is applied before the player is initialised by setPrivateMicCMS, and is
		// not kept in mediaConfigInfo, so the getters still report the main config.
		setPrivateMediaConfigInfo(mediaConfigInfo,asMicIndex);
		setPrivateMicCMS(cmsAddress, asMicCount, asMicIndex);
		playPrivateMic(roomPrivateMicState,asMicIndex,abyMicType);
		
	}

	/**
	 * Closes only a player that is still running, always releases it, and nulls the field so later
	 * calls skip the player.
	 */
	private void safeReleasePlayer() {

		if (rtpMobilePlayer != null) {
			LogUtils.d(TAG, "safeReleasePlayer");

			if (!rtpMobilePlayer.isPlayerStop()) {
				rtpMobilePlayer.closePlayer();
			}
			rtpMobilePlayer.releasePlayer();
			rtpMobilePlayer = null;
			LogUtils.d(TAG, "safeReleasePlayer done!");
		}
	}

	/**
	 * Last seen call state; a repeat of the same state is ignored by the listener.
	 */
	private int callState = TelephonyManager.CALL_STATE_IDLE;
	/**
	 * On call end every slot up to micCount is reset to 0 and told (0, 0), then playback resumes
	 * for the current type and index; ringing and off-hook both pause it.
	 */
	private PhoneStateListener phoneStateListener = new PhoneStateListener() {
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			if (callState == state) {
				return;
			}
			callState = state;
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				for (int i = 0; i < micCount; i++) {
					playerState[i] = 0;
					if (playerStateListeners[i] != null)
						playerStateListeners[i].onPlayerStateChanged(
								0,
								0);
				}
				if (rtpMobilePlayer != null) {
					rtpMobilePlayer.playerPlay(abyMicType, abyMicIndex);
				}
				LogUtils.i(TAG, "call enable video");
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				if(rtpMobilePlayer!=null){
					rtpMobilePlayer.playerPause(abyMicType, abyMicIndex);
				}
				
				LogUtils.i(TAG, "call disable video");
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if(rtpMobilePlayer!=null){
					rtpMobilePlayer.playerPause(abyMicType, abyMicIndex);
				}

				LogUtils.i(TAG, "call disable video");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Uses the application's telephony service; registered again on each PlayerCreate.
	 */
	private void registerCallStateListener() {
		TelephonyManager manager = (TelephonyManager) LiveSDKManager
				.getInstance().getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	private void unregisterCallStateListener() {
		TelephonyManager manager = (TelephonyManager) LiveSDKManager
				.getInstance().getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// LISTEN_NONE stops all callbacks to this listener.
		manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}

	/**
	 * The log line tolerates null, but setMicUser dereferences micUser, so a null argument throws
	 * NullPointerException.
	 */
	public void micOnOff(STRU_MIC_STATE_INFO micUser) {
		LogUtils.i(TAG, "micOnOff micUser: " + micUser + ", id = " + (micUser != null ? micUser.m_i64SpeakUserID : 0));
		
		setMicUser(micUser);
		
		ensurePlaying(micUser.m_sMicIndex);
	}
	
	/**
	 * Acts only when a player exists and the speaker id is 0: the slot goes to 20 and its speaker
	 * info is cleared with zero channel ids.
	 */
	public void micOnOff(int abyMicType, int asMicIndex, long i64SpeakerID) {

		LogUtils.i(TAG, "用户下麦 micOff index:" + asMicIndex + " m_i64DstUserId:"+ i64SpeakerID);
		if (rtpMobilePlayer != null) {
			if(i64SpeakerID == 0){
				playerState[asMicIndex] = 20;
				if(playerStateListeners[asMicIndex] != null){
					// State is overwritten before notifying, so both arguments are 20.
					playerStateListeners[asMicIndex].onPlayerStateChanged(playerState[asMicIndex], playerState[asMicIndex]);
				}
				byte abyMicType1 = (byte)abyMicType;
				short asMicIndex1 = (short)asMicIndex;
				long ai64UserID = i64SpeakerID;
				long alAudioChannelID = 0;
				long alVideoChannelID = 0;
				rtpMobilePlayer.setSpeakerInfo(abyMicType1, asMicIndex1, ai64UserID, alAudioChannelID, alVideoChannelID);
			}
		}
	}
	
	/**
	 * Main mic entries (type 0) are stored at their own index; any other type only replaces
	 * existing entries in slots 3 and up with the same mic index, so nothing is stored when none
	 * matches; e.g. an entry with index 5 replaces every slot i >= 3 holding index 5.
	 */
	private void setMicUser(STRU_MIC_STATE_INFO micUser) {
		if(micUser.m_byMicType == 0){
			micUsers[micUser.m_sMicIndex] = micUser;
		}else{
			for(int i = 3; i < micUsers.length; i++){
				if(micUsers[i] != null && micUser.m_sMicIndex == micUsers[i].m_sMicIndex){
					micUsers[i] = micUser;
				}
			}
		}
	}

	/**
	 * Drops every queued message and runnable, including retries and the no-media task, resets all
	 * slots to 0 and notifies them, then clears the CMS list, unregisters the call listener and
	 * releases the player.
	 */
	public void stopAllPlayer(boolean cancleRetry, Context context) {
		LogUtils.i(TAG, "stop all player");
		if (playerEventHandler != null) {
			playerEventHandler.removeCallbacks(noMediaDetectTask);
			playerEventHandler.removeCallbacksAndMessages(null);
			
			for (int i = 0; i < PlayerManager.PLAYER_NUM; i++) {
				playerState[i] = 0;
				if (playerStateListeners[i] != null)
					playerStateListeners[i].onPlayerStateChanged(
							playerState[i], playerState[i]);
				playerEventHandler.removeCallbacks(retryTasks[i]);
			}
		}

		clearCmsAddress();
		unregisterCallStateListener();
		safeReleasePlayer();
	}
	
	/**
	 * Turns audio on for every slot, then requests music focus with this as the listener, so later
	 * focus changes arrive in onAudioFocusChange.
	 */
	public void pauseOtherPlayers() {
		enablePlayerAudio();
		AudioManager am = (AudioManager) LiveSDKManager.getInstance()
				.getApplication()
				.getSystemService(Context.AUDIO_SERVICE);
		am.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
	}
	
	public void releaseAudioFocus() {
		AudioManager am = (AudioManager) LiveSDKManager.getInstance()
				.getApplication()
				.getSystemService(Context.AUDIO_SERVICE);
		am.abandonAudioFocus(this);
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Every gain kind turns slot audio on and every loss kind turns it off; other values are
		// ignored.
		LogUtils.i(TAG, "pauseOtherPlayers focusChange = " + focusChange);
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
		case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
		case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
			enablePlayerAudio();
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			disablePlayerAudio();
			break;
		}
	}

	
	/**
	 * Covers only the first micCount slots, device 0, using the address's mic type; does nothing
	 * without both a player and an address.
	 */
	public void disablePlayerAudio() {
		LogUtils.i(TAG, "disablePlayeraudio");
		for (int i = 0; i < micCount; i++) {
			if (rtpMobilePlayer != null && cmsAddress != null)
				rtpMobilePlayer.setDevPlayState(cmsAddress.m_byMicType, (short) i,
						(byte) 0, false);
		}		
	}

	/**
	 * Unlike disablePlayerAudio, this covers all PLAYER_NUM slots.
	 */
	public void enablePlayerAudio() {
		LogUtils.i(TAG, "enablePlayeraudio");
		if(cmsAddress == null){
			return;
		}
		
		if(rtpMobilePlayer == null){
			return;
		}
		for (int i = 0; i < PlayerManager.PLAYER_NUM; i++) {
			if (rtpMobilePlayer != null) {
				rtpMobilePlayer.setDevPlayState(cmsAddress.m_byMicType, (short) i,
						(byte) 0, true);
			}
		}

	}

	public void replayAllPlayer() {
		for (int i = 0; i < PlayerManager.PLAYER_NUM; i++) {
			this.replayPlayer(i);
		}
	}

	public void replayPlayer(int playIndex) {
		
	}

	public void stopPlayer() {
		stopPlayer(true);
	}

	public void stopPlayer(int playerIndex) {
		if(rtpMobilePlayer!= null){

		}

	}
	
 	/**
 	 * Pauses only the stream named by the abyMicType and abyMicIndex fields; does nothing without
 	 * a player.
 	 */
 	public void stopPlayer(boolean clear) {
		if(rtpMobilePlayer!= null){
			rtpMobilePlayer.playerPause(abyMicType, abyMicIndex);

		}
 	}

	public void clearCmsAddress() {
		// Collections.synchronizedList locks on the list itself, so this block shares that lock
		// with the list's own methods.
		synchronized (cmsAddresses) {
			cmsAddresses.clear();
		}

	}

	/**
	 * The rotation restarts at the first entry; the nested lock is reentrant, and a null list
	 * makes addAll throw.
	 */
	public void addCmsAddressList(ArrayList<CMSAddress> list) {
		cmsAddressIndex = 0;
		synchronized (cmsAddresses) {
			clearCmsAddress();
			cmsAddresses.addAll(list);

		}
	}

	private List<CMSAddress> cmsAddresses = Collections
			.synchronizedList(new ArrayList<CMSAddress>());
	/**
	 * Position where takeFMSServer starts its next search.
	 */
	private int cmsAddressIndex = 0;

	/**
	 * 获取下一个FMSserver
	 */
	public CMSAddress getNextCmsAddress() {
		// Falls back to the current cmsAddress, which may be null, when the list is empty.
		synchronized (cmsAddresses) {
			CMSAddress server = takeFMSServer();
			if (server == null) {
				server = this.cmsAddress;
			}

			return server;
		}

	}

	/**
	 * Round-robin over entries whose ISP type matches the client: search from the index to the
	 * end, then wrap to the start, and leave the index just past the hit; e.g. types [1,2,1] and
	 * client 1 give entries 0, 2, 0 on three calls.
	 */
	private CMSAddress takeFMSServer() {
		if (cmsAddresses == null || cmsAddresses.size() == 0) {
			return null;
		}
		if (cmsAddressIndex >= cmsAddresses.size()) {
			cmsAddressIndex = 0;
		}
		int ispType = (int) LiveRoomManager.getInstance().ClientSpType;
		CMSAddress serverAddress = null;
		for (int i = cmsAddressIndex; i < cmsAddresses.size(); i++) {
			serverAddress = cmsAddresses.get(i);
			if (serverAddress.m_byIspType == ispType) {// 找到正确的ISP服务器
				LogUtils.i(TAG, "takeFMSServer" + " cmsAddressIndex:" + i
						+ " ClientSpType:" + ispType + " FMS isType:"
						+ serverAddress.m_byIspType + " ip:"
						+ serverAddress.roomIp + " port:"
						+ serverAddress.roomPort);
				cmsAddressIndex = i + 1;
				return serverAddress;
			}
		}
		for (int i = 0; i < cmsAddressIndex; i++) {
			serverAddress = cmsAddresses.get(i);
			if (serverAddress.m_byIspType == ispType) {// 找到正确的ISP服务器
				LogUtils.i(TAG, "takeFMSServer" + " cmsAddressIndex:" + i
						+ " ClientSpType:" + ispType + " FMS isType:"
						+ serverAddress.m_byIspType + " ip:"
						+ serverAddress.roomIp + " port:"
						+ serverAddress.roomPort);
				cmsAddressIndex = i + 1;
				return serverAddress;
			}
		}

		// With no match the entry at the index is returned and the index advanced, e.g. types
		// [2,3] and client 1 give entries 0, 1, then 0 after the wrap at the next call.
		serverAddress = cmsAddresses.get(cmsAddressIndex);
		LogUtils.i(TAG, "takeFMSServer" + " cmsAddressIndex:" + cmsAddressIndex
				+ " ClientSpType:" + ispType + " FMS isType:"
				+ serverAddress.m_byIspType + " ip:" + serverAddress.roomIp
				+ " port:" + serverAddress.roomPort);
		cmsAddressIndex++;
		return serverAddress;
	}
	

	
	/**
	 * Stores the config even without a player, then applies the audio config and the first video
	 * config to each slot up to micCount; a null config or empty video list throws, which is
	 * logged, and slots already done keep their settings.
	 */
	public void setMediaConfigInfo(final STRU_CL_CAS_MEDIA_CONFIG_ID mediaConfigInfo) {
		try {
			this.mediaConfigInfo = mediaConfigInfo;
			if(rtpMobilePlayer != null){
				for(int i = 0; i < micCount; i++){
					rtpMobilePlayer.setAudioConfig(mediaConfigInfo.m_byMicType, (short)i, mediaConfigInfo.m_oAudioConfig);					
					rtpMobilePlayer.setVideoConfig(mediaConfigInfo.m_byMicType, (short)i, mediaConfigInfo.m_szVideoConfig.get(0));
					if (playerStateListeners[i] != null) {
						playerStateListeners[i].onMediaConfigChange(rtpMobilePlayer);
					}
				}
			}
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}
	}
	
	/**
	 * Configures one slot and notifies every registered listener.
	 */
	public void setPrivateMediaConfigInfo(final STRU_CL_CAS_MEDIA_CONFIG_ID mediaConfigInfo, final int AsMicIndex) {
		try {
			
			if(rtpMobilePlayer != null){
				rtpMobilePlayer.setAudioConfig(mediaConfigInfo.m_byMicType, (short)AsMicIndex, mediaConfigInfo.m_oAudioConfig);					
				rtpMobilePlayer.setVideoConfig(mediaConfigInfo.m_byMicType, (short)AsMicIndex, mediaConfigInfo.m_szVideoConfig.get(0));
				for(int i = 0; i < PlayerManager.PLAYER_NUM; i++){
					if (playerStateListeners[i] != null) {
						playerStateListeners[i].onMediaConfigChange(rtpMobilePlayer);
					}
				}
			}
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}
	}

	/**
	 * Null when there is no config, no list, or videoType is past its end.
	 */
	private STRU_VIDEO_CONFIG_INFO getVideoConfigInfo(int videoType) {
		STRU_VIDEO_CONFIG_INFO videoConfigInfo = null;
		if (mediaConfigInfo != null) {
			ArrayList<STRU_VIDEO_CONFIG_INFO> list = mediaConfigInfo.m_szVideoConfig;
			if (list != null && videoType < list.size()) {
				videoConfigInfo = list.get(videoType);
			}
		}
		return videoConfigInfo;
	}
	
	/**
	 * E.g. with no config stored, getVideoFPS, getVideoWidth and getVideoHeight give 20, 320 and
	 * 240.
	 */
	public int getVideoFPS(int videoType) {
		STRU_VIDEO_CONFIG_INFO videoConfigInfo = getVideoConfigInfo(videoType);
		return videoConfigInfo != null ? videoConfigInfo.m_sFramesPerSec : DEFAULT_VIDEO_FPS;
	}
	
	public int getVideoWidth(int videoType) {
		STRU_VIDEO_CONFIG_INFO videoConfigInfo = getVideoConfigInfo(videoType);
		return videoConfigInfo != null ? videoConfigInfo.m_sFrameWidth : DEFAULT_VIDEO_WIDTH;
	} 
	
	public int getVideoHeight(int videoType) {
		STRU_VIDEO_CONFIG_INFO videoConfigInfo = getVideoConfigInfo(videoType);
		return videoConfigInfo != null ? videoConfigInfo.m_sFrameHeight : DEFAULT_VIDEO_HEIGHT;
	}

	public int getAudioChannels() {
		return mediaConfigInfo != null && mediaConfigInfo.m_oAudioConfig != null ? mediaConfigInfo.m_oAudioConfig.m_wChannels : DEFAULT_AUDIO_CHANNELS;
	}
	
	/**
	 * Unlike the micCount field, this reads the stored config and gives 1 when none is stored.
	 */
	public int getMicCount() {
		return mediaConfigInfo != null ? mediaConfigInfo.m_byMicCount : 1;
	}

	public int getAudioSampleRate() {
		return mediaConfigInfo != null && mediaConfigInfo.m_oAudioConfig != null ?  mediaConfigInfo.m_oAudioConfig.m_dwSamplesPerSec : DEFAULT_AUDIO_SAMPLERATE;
	}

	/**
	 * Returns without changing state when the slot has no speaker entry; the local abyMicType is 0
	 * and shadows the field, so this always targets the main mic type.
	 */
	private void play(int position) {
		LogUtils.i(TAG, "player " + position + " play");
		if (micUsers[position] == null) {
			return;
		}

		playerState[position] = 0;

		byte abyMicType = 0;
		
		
		long lAudio = micUsers[position].m_lAudioChannelID;
		long lVideo = micUsers[position].m_lVideoChannelID;
		long i64UserId = micUsers[position].m_i64SpeakUserID;
		
		short asMicIndex1 = (short) position;

		if (rtpMobilePlayer != null) {
			// Device play is turned on only when the speaker has a nonzero audio channel id.
			if(lAudio != 0){
				rtpMobilePlayer
				.setDevPlayState(abyMicType, (short) position, (byte) 1,
						true);
			}else{
				rtpMobilePlayer
				.setDevPlayState(abyMicType, (short) position, (byte) 1,
						false);
			}
			rtpMobilePlayer.setSpeakerInfo(abyMicType, asMicIndex1, i64UserId,
					lAudio, lVideo);
		}

		// Stamped even without a player, so the no-media check counts from here.
		PlayerManager.beginPlayTime[position] = System.currentTimeMillis();
	}

	/**
	 * 播放第回传position的流
	 * 
	 * @param position
	 */
	public void ensurePlaying(int position) {
		play(position);
	}

	/**
	 * Reads micCount once before the loop; each slot is played first, and slots without a speaker
	 * or with a non-positive user id then get onPlayerStopped(null).
	 */
	public void ensurePlayingAll() {
		int count = micCount;
		for (int i = 0; i < count; i++) {
			play(i);
			// 没有麦上用户时按无人发言处理
			if(micUsers[i] == null || micUsers[i].m_i64SpeakUserID <= 0){
				if(playerStateListeners[i] != null){
					playerStateListeners[i].onPlayerStopped(null);;
				}
			}
		}
	}	

	public void netError() {
		for (int i = 0; i < PlayerManager.PLAYER_NUM; i++) {
			if (playerStateListeners[i] != null) {
				playerStateListeners[i].onPlayFailed(null);
			}
		}
	}

	/**
	 * Handles each message on the looper of the thread that created it in PlayerCreate, and
	 * reaches the manager through getInstance.
	 */
	private static class PlayerEventHandler extends Handler implements
			StreamingPlayerCallBack {
		public void handleMessage(Message msg) {
			try {
				int event = msg.arg1;// 操作码
				int playIndex = msg.arg2;// 播放流序号
				int m_byMicType = msg.what;//播放流类型（主麦或私麦）

				
				LogUtils.i("PlayerEventHandler", "PlayerEventHandler play-"+ playIndex + ", event = "+ event);
				
				PlayerManager pm = PlayerManager.getInstance();
				
				// Starting from the current state means unknown events, or events that leave it as
				// is, notify no one.
				int nextState = pm.playerState[playIndex];
				int oldState = nextState;
				switch (event) {
				case -1://load失败
					nextState = 5;
					pm.recordLoadFailedLog(playIndex);
					break;
				case 1:
					nextState = 1;
					pm.ensurePlayingAll();
					break;
				case 4:
					pm.getRtpMobilePlayerInstance().getLoginState((byte) m_byMicType, (short)playIndex);
					
					// From state 0 the slot stays 0; from any other state it becomes 2, e.g. 1
					// after event 1 then event 4 gives 2.
					if(pm.playerState[playIndex] != 0){
						nextState = 2;
					}
					
					//播放成功通知上层
					if(m_byMicType == 2){
						PlayerState playstate = new PlayerState();
						
						playstate.micIndex = playIndex;
						playstate.micType = m_byMicType;
						playstate.state = event;
						EventBusManager.getInstance().post(playstate);//通知上层
					}
					break;
				case 10:
					nextState = 4;
					pm.videoLoadStatistics(playIndex);
					
					//播放成功通知上层
					if(m_byMicType == 2){
						PlayerState playstate = new PlayerState();
						
						playstate.micIndex = playIndex;
						playstate.micType = m_byMicType;
						playstate.state = event;
						EventBusManager.getInstance().post(playstate);//通知上层
					}
					break;
				case 5:
					nextState = 3;
					break;
				case 13://无流循环发
					// Slots in state 0 are left alone; otherwise the slot becomes 20 when its
					// recorded speaker id is not positive, else 30.
					if(pm.playerState[playIndex] != 0){
						nextState = 30;
						if(pm.micUsers[playIndex] != null && pm.micUsers[playIndex].m_i64SpeakUserID <= 0){
							nextState = 20;
						}
						LogUtils.d(PlayerManager.TAG, "GGSPEvent_NoMedia");
					}
					break;
				default:
					break;
				}
				// The slot keeps state 5 while its listener is shown 30 and a retry is queued.
				if (nextState != oldState) {
					pm.playerState[playIndex] = nextState;
					if (nextState == 5 && isAutoRetry) {
						if(pm.playerStateListeners[playIndex] != null)
							pm.playerStateListeners[playIndex].onPlayerStateChanged(oldState, 30);
						pm.replayByTask(playIndex);
					} else {
						if(pm.playerStateListeners[playIndex] != null)
							pm.playerStateListeners[playIndex].onPlayerStateChanged(oldState, nextState);
					}
				}

			} catch (Exception e) {
				LogUtils.printStackTrace(e);
			}
		}


		/**
		 * Posts the report instead of handling it, so callers on other threads have it processed
		 * on the handler's thread.
		 */
		@Override
		public void videoStatus(int status, int playerId, byte micType) {
			Message msg = obtainMessage(0);
			msg.arg1 = status;
			msg.arg2 = playerId;
			msg.what = micType;
			sendMessage(msg);
		}


	}

	/**
	 * Per-slot backoff: getDelay doubles before returning, so calls give 1024, 2048, 4096, 8192,
	 * 16384, then 16384 again until reset restores 512.
	 */
	private static class RetryTask implements Runnable {
		public static final int DELAY_INIT = 512;
		public static final int DELAY_MAX = 16 * 1024;
		private int playIndex;
		private int delay = DELAY_INIT;
		/**
		 * Held weakly so a queued task does not keep the manager reachable.
		 */
		private WeakReference<PlayerManager> pmReference;

		public RetryTask(int index, PlayerManager pm) {
			this.playIndex = index;
			this.pmReference = new WeakReference<PlayerManager>(pm);
		}

		public int getDelay() {
			if (delay < DELAY_MAX) {
				delay = delay << 1;
			}
			return delay;
		}

		public void reset() {
			this.delay = DELAY_INIT;
		}

		@Override
		public void run() {
			PlayerManager pm = pmReference.get();
		}
	}

	/**
	 * Removing the slot's pending task first keeps at most one queued per slot; each call
	 * lengthens the next delay.
	 */
	private void replayByTask(int playIndex) {
		playerEventHandler.removeCallbacks(retryTasks[playIndex]);
		int delay = retryTasks[playIndex].getDelay();
		LogUtils.d(TAG, "player-" + playIndex + " replay delay by + " + delay);
		playerEventHandler.postDelayed(retryTasks[playIndex], delay);
	}

	/**
	 * Uses the same task object as replayByTask, so it replaces any pending retry with a fixed 10
	 * s delay.
	 */
	private void checkMediaByTask(int playIndex) {
		playerEventHandler.removeCallbacks(retryTasks[playIndex]);
		
		int delay = 10 * 1000;
		
		LogUtils.d(TAG, "player-" + playIndex + " check Media by + " + delay);
		playerEventHandler.postDelayed(retryTasks[playIndex], delay);
	}

	/**
	 * One task per slot, filled by PlayerCreate; entries are null before that.
	 */
	private RetryTask[] retryTasks = new RetryTask[PlayerManager.PLAYER_NUM];

	/**
	 * The detect task runs every 3 s and flags a slot after 20 s without progress.
	 */
	private static final int NO_MEDIA_DETECT_INTERVAL = 1000 * 3;
	private static final int NO_MEDIA_DETECT_TIME = 1000 * 20;
	/**
	 * For slots in state 0 or 1 it sends event 13 once 20 s have passed since beginPlayTime, e.g.
	 * started at t, flagged on the first run at or after t + 20000 ms; it reschedules itself only
	 * while such a slot exists.
	 */
	private Runnable noMediaDetectTask = new Runnable() {

		@Override
		public void run() {
			long curtime = System.currentTimeMillis();
			boolean detect = false;
			for (int i = 0; i < PlayerManager.PLAYER_NUM; i++) {
				if (rtpMobilePlayer != null && (playerState[i] == 0 ||playerState[i] == 1 )) {
					detect = true;
					if (curtime - PlayerManager.beginPlayTime[i] >= NO_MEDIA_DETECT_TIME) {
						// obtainMessage(0) leaves what at 0, so the handler treats the event as
						// main mic type.
						Message msg = playerEventHandler.obtainMessage(0);
						msg.arg1 = 13;
						msg.arg2 = i;
						playerEventHandler.sendMessage(msg);
					}
					
				}
			}
			if(detect)
			playerEventHandler.postDelayed(this, NO_MEDIA_DETECT_INTERVAL);
		}
	};

	/**
	 * Logs ms from play start to first render when a stamp exists, then zeroes it so only the
	 * first render per play is logged; needs cmsAddress to be non-null.
	 */
	private void videoLoadStatistics(int playIndex) {
		long endPlayTime = System.currentTimeMillis();
		long beginLoadPlayTime = PlayerManager.beginPlayTime[playIndex];
		if (beginLoadPlayTime > 0) {
			int diffms = (int) (endPlayTime - beginLoadPlayTime);
			String url = cmsAddress.roomIp;
			int roomId = RoomLoader.getInstance().roomId;
			LogUtils.d(TAG,
					"play time diff from begin load  to render is: " + diffms + " " + url + " " + roomId);

		}
		PlayerManager.beginPlayTime[playIndex] = 0;
	}

	/**
	 * 记录加载失败的地址
	 */
	private void recordLoadFailedLog(int playIndex) {
		
		String url = playingUrls[playIndex];
		
		// A missing "//" makes the start index -1 + 2 = 1, e.g. "a/b" gives "/b" and then an empty
		// host, which is skipped; text after "//" without a later "/" throws, and the handler logs
		// it.
		if(TextUtils.isEmpty(url) || url.indexOf("/") == -1){
			return;
		}
		
		String ipAndPort = url.substring(url.indexOf("//") + 2);
		ipAndPort = ipAndPort.substring(0, ipAndPort.indexOf("/"));

		// Duplicates are skipped; above 50 entries the oldest is removed.
		if (!TextUtils.isEmpty(ipAndPort)
				&& !PlayerManager.failedUrls.contains(ipAndPort)) {
			PlayerManager.failedUrls.add(ipAndPort);
			if (PlayerManager.failedUrls.size() > MAX_FAILED) {
				PlayerManager.failedUrls.remove(0);
			}
		}
	}
	/**
	 * 按当前麦类型开启播放
	 * @param flag
	 */
	public void enableVedio(boolean flag){
		// Does nothing without an address or a player; it switches device 1, while the audio
		// methods use device 0.
		if(cmsAddress == null){
			return;
		}
		
		if(rtpMobilePlayer == null){
			return;
		}
		
		// For the main mic type, slots 0 to 2 are set to the flag. Otherwise only the current
		// private index is.
		if(cmsAddress.m_byMicType == 0){
			for(int i = 0; i < 3; i++){
				rtpMobilePlayer.setDevPlayState(cmsAddress.m_byMicType, (short)i, (byte) 1, flag);
			}
		}else{
			rtpMobilePlayer.setDevPlayState(cmsAddress.m_byMicType, abyMicIndex, (byte) 1, flag);
		}
	}
	
	public boolean useData = false;
	
	/**
	 * Changed only by startSetPrivateMic; PlayerCreate, the call listener and stopPlayer pass both
	 * fields to the player, while the CMS setup methods use only abyMicIndex.
	 */
	public byte abyMicType = 0;	//主麦或私麦，0是主麦，2是私麦
	public short abyMicIndex = 0;	//房间中cms索引
}
