/*
 * Shows remote streams on an RtpVideoSurfaceView and captures the local camera and microphone for
 * upload through the shared RtpMobilePlayer. initPlayer creates the PlayerManager and registers
 * this view as its listener, and the listener callbacks bind each player to the surface.
 * setAudioAddVideo builds the upload configs. startPlayAV calls beginSpeak, copies the encode
 * size, prepares a GPU or CPU beauty filter, then opens audio, starts AudioThread and opens the
 * camera with VideoThread. Both threads poll their device and push data with setCaptureData (type
 * 0 audio, 1 video); stopPlayAV tears all of this down, and the threads read rotation, the camera
 * list and the beauty levels from this view's fields.
 */
package com.eldanex.commerce.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import com.eldanex.avcapture.AudioCaptureInterface;
import com.eldanex.avcapture.VideoCaptureInterface;
import com.eldanex.avcapture.impl.AudioCapture;
import com.eldanex.avcapture.impl.VideoCapture;
import com.eldanex.commerce.R;
import com.eldanex.commerce.lib.dialog.PromptDialog;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.sdk.bean.FinishBean;
import com.eldanex.commerce.sdk.cmdHandler.LiveRoomManager;
import com.eldanex.commerce.sdk.cmdHandler.bean.CMSAddress;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_AUDIO_CONFIG_INFO;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_CL_CAS_MEDIA_CONFIG_ID;
import com.eldanex.commerce.sdk.cmdHandler.pack.STRU_VIDEO_CONFIG_INFO;
import com.eldanex.commerce.sdk.event.RoomEvent;
import com.eldanex.commerce.sdk.logic.AVParams;
import com.eldanex.commerce.sdk.logic.PlayerManager;
import com.eldanex.imagetransform.ImageTransform;
import com.eldanex.mediafilter.LibFilter;
import com.eldanex.mediafilter.LibProcess;
import com.eldanex.player.PlayerConstants;
import com.eldanex.player.RtpMobilePlayer;
import com.eldanex.player.RtpVideoSurfaceView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LiveVideoView extends FrameLayout implements PlayerConstants, PlayerManager.PlayerStateListener {

	private static final String TAG="VideoView";
   public RtpVideoSurfaceView mVideoSurface;
    private LayoutInflater inflater;

    public short m_sCameraID=0;
    private Context mContext;
    /**
     * Camera capture size, passed to OpenVideoDevice; the encode size below is overwritten in
     * startPlayAV from the video config, e.g. 368×640 after setAudioAddVideo.
     */
    private short m_sFrameWidth=640;
    private short m_sFrameHeight=480;
    private short m_sEncWidth=480;
    private short m_sEncHeight=360;
    private short m_sFramesPerSec=18;


    /**
     * Cached result of EnumerateCameraDevice; null makes the next switchCamera enumerate again,
     * and stopPlayAV resets it to null.
     */
    public List<VideoCaptureInterface.CameraDeviceInfo> s_lCameraInfoList=null;
    private AudioThread m_oAudioThread=null;
    private VideoThread m_oVideoThread=null;
    private AudioCaptureInterface m_oAudioCapture=new AudioCapture();
    public VideoCaptureInterface m_oVideoCapture =new VideoCapture();
    /**
     * One-element out array that OpenAudioDevice fills with the buffer length; AudioThread sizes
     * its read buffer from it.
     */
    private int[] m_aiBufferLength=null;
    public STRU_AUDIO_CONFIG_INFO m_oAudioConfig;
    public ArrayList<STRU_VIDEO_CONFIG_INFO>m_szVideoConfig;
    int m_iSamplesPerSec=48000;
    short m_sChannels=2;
    short m_sBitsPerSample=16;
    /**
     * Static, so every instance shares the upload size last set by startPlayAV.
     */
    public static int UPLOAD_WIDTH = 0;
    public static int UPLOAD_HEIGHT = 0;
    /**
     * Handle of the CPU beauty filter, used only when supprtGpu is false; reset to 0 in
     * stopPlayAV.
     */
    private int FTHandle=0;
    int audioChannelId=0;
    int videoChannelId=0;
  
    public boolean isFlashOpening = false;
	
	/**
	 * Camera type matched against CameraDeviceInfo.m_nType when createCapture opens the camera;
	 * VideoThread mirrors frames unless the open camera's type is 0.
	 */
	public int curCameraType = 1;

	public PlayerManager playerManager;
	
	STRU_CL_CAS_MEDIA_CONFIG_ID m_mediaConfigId;
	
	CMSAddress cmsAddress;
	
	/**
	 * Fixed once in init by probing gpuHelper; it picks the filter path in startPlayAV,
	 * VideoThread and stopPlayAV.
	 */
	boolean supprtGpu;
	
	ImageTransform gpuHelper;
	
	/**
	 * Guards releaseBeauty in stopPlayAV so a handle is released only after initBeauty ran.
	 */
	boolean isInitGpuHandler;
	
	long gpuHandler;

    public LiveVideoView(Context context) {
        super(context);
        init(context);
    }

    public LiveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The GPU probe runs before inflation; the surface callbacks reach playerManager, which stays
     * null until initPlayer.
     */
    private void init(Context context) {
    	gpuHelper = new ImageTransform();
		supprtGpu = gpuHelper.isGpuUseful();
        this.mContext=context;
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.li_room_video_view, this);
        mVideoSurface = (RtpVideoSurfaceView) findViewById(R.id.li_video_surface_view);

        mVideoSurface.setCallBack(new RtpVideoSurfaceView.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            	if(playerManager != null) {
                	playerManager.enablePlayerVideo();
                    // Resets the manager's player state to 0 each time a new surface exists.
                    playerManager.playerState = 0;
            	}
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                LogUtils.d(TAG,"DVideoView VideoView surfaceChanged");
            }

            @Override
            public void surfaceDestroyedBefore(SurfaceHolder holder) {
                // The SurfaceDestroy event is posted before destruction, while video is disabled
                // only in the after-callback.
                EventBusManager.getInstance().post(new RoomEvent.SurfaceDestroy());
            }

            @Override
            public void surfaceDestroyedAfter(SurfaceHolder holder) {
                if(playerManager != null) {
                    playerManager.disablePlayerVideo();
                }
            }

        });
    }





    /**
     * Reads a static flag on PlayerManager, so it reflects playback for any instance, not only
     * this view.
     */
    public boolean isHavePlay(){
    	return PlayerManager.isHavePlay;
    }
    
    public boolean hasPlayerManager(){
    	return playerManager != null;
    }

	/**
	 * Requires initPlayer first and must not follow stopPlayAV, which sets playerManager to null.
	 */
	public int getPNGdata(byte abMicType, int aiMicIndex, int[] abyRGBA, int aiLen) {
		 return playerManager.getPNGdata(abMicType, aiMicIndex, abyRGBA, aiLen);
		
	}
   
    
	@Override
	public void onPlayerPlay(int micIndex, RtpMobilePlayer player, boolean off) {
		LogUtils.i(TAG, "DVideoView onPlayerCreated ! micIndex = " + micIndex);
        mVideoSurface.startGLThread();
	}

	@Override
	public void onMediaConfigChange(int micIndex, RtpMobilePlayer player) {
		LogUtils.d(TAG, "DVideoView onMediaConfigChange " + micIndex);
		// Sizes the surface buffer to the stream's native size, gives the player that size, then
		// stretches this view to the full window; the casts need an Activity context and
		// FrameLayout layout params.
		int ognWidth = playerManager.getVideoWidth(micIndex);
        int ognHeight = playerManager.getVideoHeight(micIndex);
        mVideoSurface.setStreamingPlayer(micIndex, player);
        mVideoSurface.getHolder().setFixedSize(ognWidth, ognHeight);
        player.setViewSize((byte) 2, micIndex, ognWidth ,ognHeight);
        LayoutParams lp2 = (LayoutParams) getLayoutParams();
        lp2.height= Utils.getWinHight((Activity) getContext());
        lp2.width = Utils.getWinWidth((Activity) getContext());

        setLayoutParams(lp2);
        requestLayout();
	}

	@Override
	public void onPlayerStateChanged(int oldState, int newState, int micIndex) {	
        LogUtils.d (TAG,"DVideoView onPlayerStateChanged micIndex= " + micIndex + " oldState = " + oldState + " newState= " + newState);
	}

	@Override
	public void onPlayerStopped(RtpMobilePlayer player) {
		 LogUtils.i(TAG, "onPlayerStopped !");
		
	}
	
	@Override
	public void onPlayerSaveFlow(boolean isSaveFlow) {
		
	}

	@Override
	public void onPlayerReleased(RtpMobilePlayer player) {
		// The surface is released whenever any player reports release.
		if (mVideoSurface != null) {
		mVideoSurface.release();
		}
	}

	@Override
	public void onPlayFailed(RtpMobilePlayer player) {
		 LogUtils.i(TAG, "onPlayFailed !");
		
	}

	/**
	 * 通知网络状态改变
	 * @param isNetWorkAvilable
	 */
	public void noticeNetWorkChanged(boolean isNetWorkAvilable) {
        if (playerManager != null)
            playerManager.onNetWorkChanged(isNetWorkAvilable);
    }

	///////rtpPlayer 和 播放器部分接口调用 /////////////////////////////////

	public void initPlayer(int channelId, long key) {
		 // Every later delegating method (setCmsAddress, micOnOff, beginSpeak, setSpeakerInfo)
		 // dereferences this manager.
		 playerManager = new PlayerManager(channelId, key);
		playerManager.setPlayerStateListener(this);
	}

	public void setCmsAddress(int channelId, CMSAddress cmsAddress, long key) {
		playerManager.setCmsAddress(channelId, cmsAddress, key);
	}
	
	public void setPrivateMediaConfigInfo(int roomId, STRU_AUDIO_CONFIG_INFO audioConfig, ArrayList<STRU_VIDEO_CONFIG_INFO> videoConfig, byte micType){
		playerManager.setPrivateMediaConfigInfo(roomId, audioConfig, videoConfig, micType);
	}

	public void setAudioIDAddVideoID(int audioChannelID, int videoChannelID) {
		this.audioChannelId = audioChannelID;
		this.videoChannelId = videoChannelID;
	}

	public void micOnOff(int channelId) {
		 playerManager.micOnOff(channelId);
	}

	/**
	 * Returns the result of beginSpeak on the manager's own player, not on the singleton used by
	 * startPlayAV.
	 */
	public boolean beginSpeak(int strSessionID,int gSrcID, int ChannID, int audioChannelID ){
		this.setAudioIDAddVideoID(ChannID, audioChannelID);
		return	 playerManager.rtpMobilePlayer.beginSpeak(strSessionID, gSrcID, ChannID, audioChannelID);
	
	}
	

	public boolean setSpeakerInfo(byte type, short channel, long audioUid,
			long videoUid, long userId) {
		return playerManager.rtpMobilePlayer.setSpeakerInfo(type,  channel,  audioUid,
				 videoUid,  userId);
	}

	///////rtpPlayer 和 播放器部分接口调用 end /////////////////////////////////
	
	/**
	 * 上麦时设置音视频
	 */
	public void setAudioAddVideo() {

		// Builds fixed upload settings: 48 kHz, 16-bit stereo audio, and one 368-wide, 640-high,
		// 12 fps video entry that is also published to AVParams.videoConfig; startPlayAV reads
		// both, so this must run first.
		m_oAudioConfig=new STRU_AUDIO_CONFIG_INFO();
		m_oAudioConfig.m_byCodeType=(byte) 7;
		m_oAudioConfig.m_dwSamplesPerSec=48000;
		m_oAudioConfig.m_wBitsPerSample=16;
		m_oAudioConfig.m_wChannels=2;
		m_oAudioConfig.m_wBandWidth=24;
		m_oAudioConfig.m_wPerPackTimes=40;
		m_szVideoConfig=new ArrayList<STRU_VIDEO_CONFIG_INFO>();
		STRU_VIDEO_CONFIG_INFO m_oMobilePrivMicVideoConfig=new STRU_VIDEO_CONFIG_INFO();
		m_oMobilePrivMicVideoConfig.m_sFrameHeight=640;
		m_oMobilePrivMicVideoConfig.m_sFrameWidth=368;
		m_oMobilePrivMicVideoConfig.m_sFramesPerSec=12;
		m_oMobilePrivMicVideoConfig.m_sColorSpace=24;
		m_oMobilePrivMicVideoConfig.m_byCodeType=26;
		m_oMobilePrivMicVideoConfig.m_byVideoQuality=100;
		m_szVideoConfig.add(m_oMobilePrivMicVideoConfig);
		AVParams.videoConfig = m_oMobilePrivMicVideoConfig;
	}

	/**
	 * 开始上传
	 * @param channelId
	 */
    public void startPlayAV(int channelId){
    	// Both ids are sent as 0 to beginSpeak; if it returns false nothing is captured and no
    	// filter is created.
    	audioChannelId=0;
    	videoChannelId=0;
        if(!RtpMobilePlayer.getInstance().beginSpeak(2, channelId,audioChannelId , videoChannelId)){
            LogUtils.e(TAG, "QIQIAV beginSpeak false");
        }else{
            // Encode size comes from the first video config entry; with setAudioAddVideo that is
            // width 368, height 640.
            UPLOAD_WIDTH= m_szVideoConfig.get(0).m_sFrameWidth;
            m_sEncWidth=(short)UPLOAD_WIDTH;
            UPLOAD_HEIGHT= m_szVideoConfig.get(0).m_sFrameHeight;
            m_sEncHeight=(short) UPLOAD_HEIGHT;
            LogUtils.e(TAG, "QIQIAV m_sEncWidth"+m_sEncWidth+"  m_sEncHeight = "+m_sEncHeight);

	   	    if(supprtGpu){
		    	   Log.i("Filter", "init gpu filter");
		    	   // The GPU filter is built at the encode size, so the frames VideoThread passes
		    	   // must already be at that size.
		    	   gpuHandler = gpuHelper.initBeauty(m_sEncWidth, m_sEncHeight, 45, 55, 3, 1);
		    	   isInitGpuHandler = true;
	    	}else{
    	   Log.i("Filter", "init cpu filter");
           FTHandle=LibFilter.EffectInit(m_sEncWidth, m_sEncHeight);
           LibFilter.ImageTypeInfo def=new LibFilter.ImageTypeInfo();
           def.m_iInType=3;
           def.m_iOutType=1;
           LibFilter.EffectSetOptions(FTHandle, 5, def);
           LibFilter.BeautyMagicInfo m_oBeautyMagicInfo=new LibFilter.BeautyMagicInfo();
           // The CPU filter is disabled only when both levels are at or below 0; the defaults of
           // 50 and 50 enable it.
           if(mopiValue<=0&&meibaiValue<=0){
        	   m_oBeautyMagicInfo.m_iEnable=0;
           }else{
        	   m_oBeautyMagicInfo.m_iEnable = 1;
           }
           m_oBeautyMagicInfo.m_iSmoothValue = mopiValue;
           m_oBeautyMagicInfo.m_iWhiteValue = meibaiValue;
           LibFilter.EffectSetOptions(FTHandle, 7, m_oBeautyMagicInfo);
	   } 
            // Capture parameters are copied from the configs before createCapture opens the
            // devices with them.
            m_sFramesPerSec=m_szVideoConfig.get(0).m_sFramesPerSec;
            m_iSamplesPerSec=m_oAudioConfig.m_dwSamplesPerSec;
            m_sChannels=m_oAudioConfig.m_wChannels;
            m_sBitsPerSample=m_oAudioConfig.m_wBitsPerSample;
            LogUtils.e(TAG, "QIQIAV m_sFramesPerSec"+m_sFramesPerSec+"  m_iSamplesPerSec = "+m_iSamplesPerSec);
            createCapture();
        }
    }
    
    /**
     * Opens the microphone, starts AudioThread if none is alive, then opens the camera through
     * switchCamera. Any Throwable while opening or starting audio is treated as a denied
     * microphone permission: stopPlayAV runs, an exit dialog appears and the camera is never
     * opened. Both paths return 0.
     */
    private int createCapture(){
        try{
            m_aiBufferLength=new int[1];
            // 打开音频设备
            AudioCaptureInterface.OpenAudioDeviceReturn retAudio=m_oAudioCapture.OpenAudioDevice(m_iSamplesPerSec, m_sChannels, m_sBitsPerSample, m_aiBufferLength);
            if(retAudio== AudioCaptureInterface.OpenAudioDeviceReturn.OPEN_DEVICE_SUCCESS){
                // The audio thread is created only when none is running. A second call while it
                // runs opens the device but starts nothing new.
                if(m_oAudioThread==null||!m_oAudioThread.isAlive()){
                    m_oAudioThread=new AudioThread();
                    // Capture is started before the thread, so polling begins on a running device.
                    m_oAudioCapture.StartAudioCapture();
                    m_oAudioThread.start();
                }
            }
       
            
        }catch (Throwable e){
        	//未获取到录音权限
        	stopPlayAV();
        	showSureDialog(1, mContext.getString(R.string.sdk_room_allow_mic, mContext.getString(R.string.app_name)));
            return 0;

        }
       
      
        switchCamera(curCameraType);
        return 0;
    }

    /**
     * Resets the flash flag and rotation, enumerates cameras once (a Throwable there counts as
     * denied camera permission), then tries each entry whose m_nType equals cameraType. The
     * current device is closed before each open; a failed open moves on to the next match, and
     * with no match the camera stays closed with rotation -1. On success the sensor rotation maps
     * 90/180/270 to 1/2/3, other values to -1 meaning none, and the index is kept in m_sCameraID
     * for VideoThread.
     */
    public void switchCamera(int cameraType){
    	isFlashOpening = false;
    	rotation=-1;
    	if(s_lCameraInfoList==null){
    		 try{
    	  s_lCameraInfoList=m_oVideoCapture.EnumerateCameraDevice();
            }catch (Throwable e){
            	//未获取到打开相机权限
            	stopPlayAV();
            	showSureDialog(1,mContext.getString(R.string.sdk_room_allow_camera, mContext.getString(R.string.app_name)));
                return ;
            }
       		}
        if(s_lCameraInfoList!=null){
            int[] iBufferLen=new int[1];
            for(int i=0;i<s_lCameraInfoList.size();i++){
                if(s_lCameraInfoList.get(i).m_nType==cameraType){
                    m_oVideoCapture.CloseVideoDevice();
                    VideoCaptureInterface.OpenVideoDeviceReturn retVideo=m_oVideoCapture.OpenVideoDevice(i, m_sFrameWidth,m_sFrameHeight, m_sFramesPerSec, iBufferLen);
                    if(retVideo== VideoCaptureInterface.OpenVideoDeviceReturn.OPEN_DEVICE_SUCCESS){
                         switch(s_lCameraInfoList.get(i).m_nRotation){
                         case 90:
                        	 rotation=1;
                         	break;
                         case 180:
                        	 rotation=2;
                             break;
                         case 270:
                        	 rotation=3;
                             break;
                         default:
                         	rotation=-1;
                             break;
                         }
                        m_sCameraID= (short) i;
                      
                        m_oVideoCapture.StartVideoCapture();
                        m_oVideoCapture.FocusByCameraPoint(0,0);
                        // An alive thread is reused when switching cameras; its buffers keep the
                        // sizes fixed at its construction.
                        if(m_oVideoThread!=null&&m_oVideoThread.isAlive()){
                            return ;
                        }
                        m_oVideoThread=new VideoThread();
                        m_oVideoThread.start();
                       
                        return;
                    }
                }
            }
        
        }
    
    }
    /**
     * Each thread is stopped only if its device reports capture started; join waits for the loop
     * to finish, so the devices are closed only after the threads stop reading them. Both devices
     * are closed regardless.
     */
    private int closeCapture(){
        if(m_oAudioCapture.IsStartAudioCapture()){
            m_oAudioThread.stopThread();
            try{
                m_oAudioThread.join();
            }catch (Exception e){
                e.printStackTrace();
            }
           
            
        }
        if(m_oVideoCapture.IsStartVideoCapture()){
            m_oVideoThread.stopThread();
            try{
                m_oVideoThread.join();
            }catch (Exception e){
                e.printStackTrace();
            }            
        }
        m_oAudioCapture.CloseAudioDevice();
        m_oVideoCapture.CloseVideoDevice();
        
        return 0;
    }
    
    class	VideoThread extends Thread{
        private volatile boolean m_bExit=false;
        /**
         * YUV 4:2:0 buffers hold width×height×3/2 bytes: 640×480 gives 460800 for the camera
         * frame, 368×640 gives 353280 for each encode-sized stage, and m_argb uses 4 bytes per
         * pixel (942080). Sizes are read from the fields when the thread is constructed.
         */
        byte[] m_nv21Data=new byte[m_sFrameWidth*m_sFrameHeight*3/2];
        byte[] m_CutData=new byte[m_sEncWidth*m_sEncHeight*3/2];
        byte[] m_RoatepData=new byte[m_sEncWidth*m_sEncHeight*3/2];
        byte[] m_MirrorData=new byte[m_sEncWidth*m_sEncHeight*3/2];
        byte[] m_420pData=new byte[m_sEncWidth*m_sEncHeight*3/2];    
        byte[] m_argb=new byte[m_sEncWidth*m_sEncHeight*4];
        
        volatile int frameCount=0;
        long frameTime=0L;
        /**
         * frameCount wraps to 0 at ten times the frame rate, e.g. 120 frames at 12 fps.
         */
        int frameTenPer=m_sFramesPerSec*10;
        Runnable mFrameCountRunnable = new Runnable() {
            @Override
            public void run() {
               try{
            	   long mill = SystemClock.uptimeMillis();
            	   frameTime=mill;
               }catch (Exception e){
            	   LogUtils.printStackTrace(e);
               }

            }
        };

        @Override
        public int countStackFrames() {
            return super.countStackFrames();
        }

        @Override
        public void run() {
            super.run();
            LogUtils.i(TAG, "VideoThread while (!m_bExit = " + m_bExit);
            // Each pass sleeps about 1 ms, polls a frame, and on success crops to the encode size,
            // rotates or copies, mirrors or copies, converts or filters into m_420pData and
            // submits it as type 1.
            while (!m_bExit){
                try {
                    Thread.sleep(1,10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                VideoCaptureInterface.GetFrameDataReturn ret=m_oVideoCapture.GetFrameData(m_nv21Data, m_nv21Data.length);
                if(ret== VideoCaptureInterface.GetFrameDataReturn.RET_SUCCESS){
                	  frameCount=frameCount+1;
                	  if(frameCount>=frameTenPer){
                		  frameCount=0;
                		  
                	  }

                  	LibProcess.ImageCut(m_nv21Data, m_CutData, m_sFrameWidth, m_sFrameHeight, m_sEncHeight, m_sEncWidth, 1);
              	  
                    if(rotation!=-1){
                        LibProcess.ImageRoate(m_CutData, m_RoatepData,m_sEncHeight, m_sEncWidth, rotation);
                    }else{
                        System.arraycopy(m_CutData,0,m_RoatepData,0,m_CutData.length);
                    }
                    // Type-0 cameras are copied unmirrored; every other type is mirrored
                    // horizontally.
                    if(s_lCameraInfoList.get(m_sCameraID).m_nType==0){
                        System.arraycopy(m_RoatepData,0,m_MirrorData,0,m_RoatepData.length);
                    }else{
                    	 LibProcess.ImageMirror(m_RoatepData, m_MirrorData, m_sEncWidth,m_sEncHeight);
                    }
                    // With both beauty levels at or below 0 the filter is bypassed; this
                    // conversion uses the fixed 368×640 size that setAudioAddVideo configures
                    // rather than the encode fields.
                    if(meibaiValue <= 0 && mopiValue <= 0){
                    	LibProcess.ImageConver(m_MirrorData, m_MirrorData.length, m_420pData, m_420pData.length, 368, 640, 1);
                    }else{
                        if(supprtGpu){
                        	Log.i("Filter", "use to gpu filter");
                        	gpuHelper.beauty(gpuHandler, m_MirrorData, m_420pData);
                        	isInitGpuHandler = true;
                        } else{
                        	Log.i("Filter", "use to cpu filter");
                 		   LibFilter.Effect( FTHandle, m_MirrorData, m_MirrorData.length, m_420pData, m_420pData.length);
                        }
                    }      

                    // Rechecked after processing so a frame finished after stopThread is not
                    // submitted.
                    if(!m_bExit){
                        RtpMobilePlayer.getInstance().setCaptureData((short) UPLOAD_MIC_INDEX,
                                        (byte) 1,
                                m_420pData, m_sEncWidth*m_sEncHeight*3/2);
                    }
                  
                    
                  
                }
            }
        }
        public void writeText(byte[] m_flyResult) throws IOException{
        	
        		// Opens in append mode, so each call adds to the end of the file.
        		try {
					FileOutputStream fos = new FileOutputStream("/mnt/sdcard/Test.txt",true);
					
					fos.write(m_flyResult);
					fos.flush();
					fos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
        		
        	
        }
        public void stopThread(){
            // Only sets the flag; the loop exits at its next check and closeCapture joins it.
            m_bExit=true;
          

        }

    }
    class AudioThread extends Thread{
        private volatile boolean m_bExit=false;
        @Override
        public void run() {
            super.run();
            int[] dataLength=new int[1];
            // m_aiBufferLength is filled by OpenAudioDevice before this thread is started in
            // createCapture.
            byte[] audioBuffer=new byte[m_aiBufferLength[0]];
            while (!m_bExit){
                try {
                    Thread.sleep(1,10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                AudioCaptureInterface.GetAudioDataReturn ret=m_oAudioCapture.GetAudioData(audioBuffer, m_aiBufferLength[0], dataLength);
                if(ret== AudioCaptureInterface.GetAudioDataReturn.RET_SUCCESS){
                    // Submits as type 0 with the length GetAudioData reported, which may be less
                    // than the buffer size.
                    RtpMobilePlayer.getInstance().setCaptureData((short) UPLOAD_MIC_INDEX,
                            (byte) 0, audioBuffer, dataLength[0]);

                }
            }
        }
        public void stopThread(){
            m_bExit=true;


        }

    }
  


    /**
     * Mic index that both capture threads pass to setCaptureData.
     */
    public int UPLOAD_MIC_INDEX=0;
    /**
     * Capture and filter teardown run only while LiveRoomManager reports uploading; the player
     * manager and video config are released in every case. Afterwards initPlayer is needed before
     * the delegating methods, and setAudioAddVideo before startPlayAV. The permission-failure
     * paths in createCapture and switchCamera also call this.
     */
    public void stopPlayAV(){
    	if(LiveRoomManager.getInstance().isUpLoad){
        try{
            closeCapture();
 
        }catch(Exception e){
        	e.printStackTrace();
        }
	        if (supprtGpu) {
	        	Log.i("Filter", "close gpu filter");
	        	if(isInitGpuHandler){
	        		gpuHelper.releaseBeauty(gpuHandler);
	        	}
				gpuHelper.close();
				isInitGpuHandler = false;
			} else {
				Log.i("Filter", "close cpu filter");
				LibFilter.EffectClose(FTHandle);
			}
        // Cleared so the next switchCamera enumerates the cameras again.
        s_lCameraInfoList=null;
        FTHandle=0;
    	}
    
	    if(playerManager != null){
	    	playerManager.releaseAudioFocus();
	    	playerManager.stopAllPlayer(true, mContext);
			playerManager.removePlayerStateListener();
			playerManager = null;
	    }
	    if(m_szVideoConfig!=null){
	    	m_szVideoConfig.clear();
	    	m_szVideoConfig=null;
	    }

    }
    /**
     * Kept so a dialog still showing is dismissed before a new one replaces it.
     */
    PromptDialog promptDialog;
    
    /**
	 * 0:点击关闭对话框
	 * 其他:点击退出
	 * @param type
	 * @param message
	 */
	public void showSureDialog(final int type,String message){
		
			
			if(promptDialog != null && promptDialog.isShowing()){
				promptDialog.dismiss();
			}
			
			promptDialog = new PromptDialog(mContext);
			promptDialog.setMessage(message);
			promptDialog.setOnClickListener(new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Type 0 just dismisses; any other type posts a FinishBean so listeners can
					// close the room.
					if(type==0){
						promptDialog.dismiss();
					}else{
					EventBusManager.getInstance().post(new FinishBean(0,20000));
					}
				}
			});
			promptDialog.show();
	}

	/**
	 * Beauty levels read by startPlayAV for the CPU filter and by VideoThread on every frame to
	 * choose between filtering and plain conversion.
	 */
	int mopiValue=50;
	int meibaiValue=50;
	/**
	 * -1 means no rotation; 1, 2 and 3 stand for 90, 180 and 270 degrees, written by switchCamera
	 * and read by VideoThread.
	 */
	int rotation=-1;

}
