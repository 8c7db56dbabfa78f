/*
 * Application entry point that, inside onCreate, starts the native player library, analytics,
 * networking, database, two image loaders, sharing, the event bus, native crash handling and push
 * in a fixed sequence. Two image pipelines run side by side. Fresco gets a custom bitmap-cache
 * supplier and a trim hook. Universal Image Loader gets a memory cache scaled from the device
 * memory class. The trim hook is kept in a field so onLowMemory can call it directly. A static
 * instance, set first in onCreate, gives other code the application, and reportDeviceToken depends
 * on the SystemRequest built there.
 */
package com.eldanex.commerce;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import cn.sharesdk.framework.ShareSDK;
import cn.shuzilm.core.Main;

import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.github.nativehandler.NativeCrashHandler;
import com.eldanex.commerce.R;
import com.eldanex.commerce.bean.FrescoCacheParams;
import com.eldanex.commerce.db.QiQiDb;
import com.eldanex.commerce.http.LiveHttpConfig;
import com.eldanex.commerce.http.SystemRequest;
import com.eldanex.commerce.lib.eventbus.EventBusManager;
import com.eldanex.commerce.lib.http.VolleyManager;
import com.eldanex.commerce.lib.net.http.NetManager;
import com.eldanex.commerce.lib.utils.LogUtils;
import com.eldanex.commerce.lib.utils.PreferencesUtils;
import com.eldanex.commerce.lib.utils.Utils;
import com.eldanex.commerce.lib.widget.app.BaseApplication;
import com.eldanex.commerce.logic.FileManager;
import com.eldanex.commerce.sdk.LiveSDKManager;
import com.eldanex.commerce.sdk.cmdHandler.LiveRoomManager;
import com.eldanex.commerce.sdk.room.im.MSGMananger;
import com.eldanex.commerce.sdk.utils.WebManager;
import com.eldanex.commerce.service.CustomPushService;
import com.eldanex.commerce.service.GeXinMessageService;
import com.eldanex.commerce.utils.GuaGuaUtils;
import com.eldanex.commerce.utils.SensitivewordFilter;
import com.eldanex.player.RtpMobilePlayer;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.orm.SugarContext;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;

public class LiveApplication extends BaseApplication {
	/**
	 * Set in onCreate; getInstance returns null if it is called before the application object has
	 * been created.
	 */
	private static LiveApplication mInstance;
	public static DisplayImageOptions defaultDisplayImageOptions;
	public static final int VERTYPE = 2;
	private SystemRequest systemRequest;
	private static final int MAX_DISK_CACHE_SIZE = 15 * 1024 * 1024;
	/**
	 * Starts true and is touched only through getNeedReportToken and setNeedReportToken.
	 */
	private boolean needReportToken = true;
	/**
	 * Holds the Fresco trim callback so onLowMemory can invoke it itself instead of relying on the
	 * registry.
	 */
	private MemoryTrimmable frescoTrimmable;
	public static boolean IS_CAR_DIRFT = false;

	@Override
	public void onCreate() {
		// Assigned before super.onCreate() so that anything the base class runs during startup can
		// already reach this object through getInstance().
		mInstance = this;
		super.onCreate();
		RtpMobilePlayer.loadLibrary();

		// Must exist before reportDeviceToken is called, since that method uses it without a null
		// check.
		systemRequest = new SystemRequest(toString());
		int versionCode = GuaGuaUtils.getVersionCode(this);
		// The version code is narrowed to short, so values above 32767 wrap around.
		LiveRoomManager.getInstance().setShrotVersion(((short) versionCode));
		initTalkingData();
		LiveSDKManager.getInstance().setApplication(this);
		NetManager.getInstance().setHttpConfig(new LiveHttpConfig());
		// channel here is the field inherited from BaseApplication, not the local variable of the
		// same name in initTalkingData.
		Main.go(getApplicationContext(), channel, null);

		QiQiDb.getInstance().init(this);
		// deviceType is also inherited: 1 for phone, 2 for tablet, as computed by
		// checkPhoneOrTablet.
		deviceType = checkPhoneOrTablet();
		initFresco();
		ShareSDK.initSDK(getApplicationContext());
		VolleyManager.initialize(this);
		EventBusManager.getInstance().registerDefault();
		LogUtils.setFileLogPath(FileManager.getDebugPath().getAbsolutePath());
		SugarContext.init(this);
		MSGMananger.initialize();
		initImageLoader();
		NativeCrashHandler crashHandler = new NativeCrashHandler();
		crashHandler.registerForNativeCrash(this);
		WebManager.init(this);
		initGeTui();
	}

	private void initGeTui() {
		// A missing preference defaults to true, so push stays on until the user has stored false.
		boolean openOrclose = getSharedPreferences("ib_notive", Context.MODE_PRIVATE).getBoolean("ib_notive_state", true);
		// Push is always initialized and the intent service always registered; a stored false only
		// switches delivery off afterwards with turnOffPush.
		PushManager.getInstance().initialize(getApplicationContext(), CustomPushService.class);
		PushManager.getInstance().registerPushIntentService(
				getApplicationContext(), GeXinMessageService.class);
		LogUtils.d("getui-info","clientid====="+PushManager.getInstance().getClientid(this));
		if(!openOrclose){
			PushManager.getInstance().turnOffPush(this);
		}

	}

	private void initFresco() {
		// Fresco配置
		MemoryTrimmableRegistry memoryTrimmableRegistry = NoOpMemoryTrimmableRegistry.getInstance();
		// 图片内存回收
		memoryTrimmableRegistry.registerMemoryTrimmable(frescoTrimmable = new MemoryTrimmable() {

			@Override
			public void trim(MemoryTrimType trimType) {
				// Each MemoryTrimType carries a suggested ratio, and the incoming type is
				// identified by comparing ratios rather than the enum values themselves.
				final double suggestedTrimRatio = trimType.getSuggestedTrimRatio();

				LogUtils.e(LiveApplication.class.getSimpleName(), String.format("Fresco onCreate suggestedTrimRatio : %f",
						suggestedTrimRatio));
				// Only the heap-limit type and the two system-low-memory types clear Fresco's
				// memory caches; any other trim type is just logged.
				if (MemoryTrimType.OnCloseToDalvikHeapLimit.getSuggestedTrimRatio() == suggestedTrimRatio
						|| MemoryTrimType.OnSystemLowMemoryWhileAppInBackground.getSuggestedTrimRatio() == suggestedTrimRatio
						|| MemoryTrimType.OnSystemLowMemoryWhileAppInForeground.getSuggestedTrimRatio() == suggestedTrimRatio) {
					Fresco.getImagePipeline().clearMemoryCaches();
				}
			}

		});
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		// Downsampling lets Fresco decode large images at reduced size, and FrescoCacheParams,
		// built from the ActivityManager, supplies the bitmap memory cache limits.
		ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
				.setDownsampleEnabled(true)
				.setBitmapMemoryCacheParamsSupplier(new FrescoCacheParams(activityManager))
				.setMemoryTrimmableRegistry(memoryTrimmableRegistry)
				.build();

		Fresco.initialize(this, config);
	}

	@Override
	public boolean finishedInit() {
		return super.finishedInit();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (frescoTrimmable != null) {
			// The foreground low-memory type matches the third check in trim, so this clears
			// Fresco's memory caches before the explicit GC.
			frescoTrimmable.trim(MemoryTrimType.OnSystemLowMemoryWhileAppInForeground);
		}
		System.gc();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Pairs with SugarContext.init in onCreate to release the ORM's database context.
		SugarContext.terminate();
	}

	public static LiveApplication getInstance() {
		return mInstance;
	}

	public static final String Nick_NAME_ASSET = "userName.txt";

	private static final String SENSITIVE_ASSET_PATH = "sensitive_words.txt";

	@Override
	protected void init() {
		super.init();
		// Words come from two sources, a file in internal storage and a bundled asset; both paths
		// must be registered before initWords builds the filter, so the order of these three calls
		// matters.
		SensitivewordFilter.getInstance().addSensitiveWordsFilePath(getFilesDir() + File.separator + "illegal.lib");
		SensitivewordFilter.getInstance().addSensitiveWordsAssetsPath(SENSITIVE_ASSET_PATH);
		SensitivewordFilter.getInstance().initWords();
	}

	/**
	 * 初始化talking data
	 */
	private void initTalkingData() {
		TCAgent.LOG_ON = LogUtils.ISDEBUG;
		// The same channel string tags both the TalkingData session and the channel-effect
		// tracking below.
		String channel = Utils.getChannel(getApplicationContext(), "channel");
		LogUtils.e(LiveApplication.class.getSimpleName(), "========> init talking data device_channel:" + channel);
		TCAgent.init(this, "YOUR_TALKING_DATA_APP_ID", channel);
		// 初始化渠道效果跟踪
		TalkingDataAppCpa.init(this, "YOUR_TALKING_DATA_APPCPA_ID", channel);
		TCAgent.setReportUncaughtExceptions(true);//设置全局统计控件自定义异常信息收集开关
	}

	public boolean getNeedReportToken() {
		return needReportToken;
	}

	public void setNeedReportToken(boolean needReportToken) {
		this.needReportToken = needReportToken;
	}

	private int checkPhoneOrTablet() {
		// 1: phone, 2: tablet
		int deviceType = 1;
		// The low four bits of screenLayout hold the size class. 3 is large and 4 is extra-large,
		// so both count as tablet (2), while small and normal screens stay phone (1).
		int screenLayout = getResources().getConfiguration().screenLayout;
		boolean isPad = (screenLayout & 15) >= 3;
		if (isPad) {
			deviceType = 2;
		}
		return deviceType;
	}

	public void reportDeviceToken() {
		// The client id is read from the "guagua" preferences under "key_clientid". Nothing is
		// sent when it is empty or absent.
		String clientId = PreferencesUtils.getSharePrefStr(this, "guagua", "key_clientid");
		LogUtils.d("clientId", clientId);
		if (!TextUtils.isEmpty(clientId)) {
			systemRequest.reportDeviceToken(clientId, 2);
		}
	}

	private void initImageLoader() {
		int memClass;
		// Memory class is in megabytes, and dividing by 9 before scaling to bytes truncates. For
		// example, 256 MB gives 256 / 9 = 28, so the cache gets 28 * 1024 * 1024 = 29360128 bytes.
		// The else branch applies only below API level 5 and uses a fixed 2 MB.
		if (Build.VERSION.SDK_INT >= 5) {
			memClass = ((ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE))
					.getMemoryClass();
			memClass = memClass / 9 * 1024 * 1024;
		} else {
			memClass = 2 * 1024 * 1024;
		}

		int diskCacheSize = 24657920;
		// Loading, empty-URI and failure states all show the default head icon. RGB_565 halves
		// bitmap memory compared with ARGB_8888 but drops transparency.
		defaultDisplayImageOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_default_head).showImageForEmptyUri(R.drawable.icon_default_head)
				.showImageOnFail(R.drawable.icon_default_head)
				.cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
				.build();
		File cacheDir = FileManager.getImagePath();
		// LIFO makes the most recently requested images load first, and only one decoded size per
		// image is kept in memory. The disk cache in the image directory is capped at
		// diskCacheSize bytes.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(3)
				.threadPoolSize(3)
				.memoryCache(new LruMemoryCache(memClass))
				.memoryCacheSize(memClass)
				.denyCacheImageMultipleSizesInMemory()
				.discCache(new TotalSizeLimitedDiscCache(cacheDir, diskCacheSize))
				.defaultDisplayImageOptions(defaultDisplayImageOptions)
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();

		ImageLoader.getInstance().init(config);
	}
}
