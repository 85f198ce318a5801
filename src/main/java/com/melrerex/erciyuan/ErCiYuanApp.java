/*
 * The application object: at process start it stores itself in static fields and picks a storage
 * root, then creates the app's folders. It then sets up networking, image loading, location, push
 * and crash logging, copies and unzips the bundled sticker packs once, and saves the open time.
 * Screens reach it through the static getters to read folder paths and shared flags. They also
 * register themselves in two stacks and two keyed maps, so that groups of screens can be finished
 * together. initStoragePath must run before anything reads picPath or cachePath, because both the
 * image disk cache and the sticker extraction build their files from those strings.
 */
package com.melrerex.erciyuan;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.melrerex.base.net.RequestManager;
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.model.CityFilter;
import com.melrerex.base.data.LoginUserDataSource;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.helper.MapLocationHelper;
import com.melrerex.logger.CrashHandler;
import com.melrerex.manager.NewsManager;
import com.melrerex.util.CheckNetUtils;
import com.melrerex.model.LZMemo;
import com.melrerex.model.LZAlbum;
import com.melrerex.model.LZMemoData;
import com.melrerex.base.utils.FileUtil;
import com.melrerex.base.utils.NewZipUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class ErCiYuanApp extends Application {

	/**
	 * Screens added through addActivity; exit finishes them in push order, and only clear, pop or
	 * removeActivity take them out again.
	 */
	private Stack<Activity> activityStack = new Stack<Activity>();

	/**
	 * Set in onCreate, so getInstance, getApp and getAppState return null if they are called
	 * before onCreate runs.
	 */
	private static ErCiYuanApp erCiYuanApp;

	private static Context appContext;

	/**
	 * The app's private files directory with a trailing separator; the root used when no external
	 * or internal storage root is found.
	 */
	private String currentDirectory;

	/**
	 * Every path field ends in a separator, so callers append file names directly, as in picPath +
	 * "biaoqing_1.zip".
	 */
	private String path;

	private String picPath;

	private String savePicPath;

	private String logPath;

	private String cachePath;

	private String downloadPath;

	/**
	 * Set only by initInternalStoragePath; it stays null when no candidate is readable and
	 * writable.
	 */
	private String internalStoragePath;

	/**
	 * 1024 * 1024 * 30 = 31,457,280 bytes, the disk cache limit given to the image loader and to
	 * createImageCache.
	 */
	private static int DISK_IMAGECACHE_SIZE = 1024 * 1024 * 30;

	private static Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;

	private static int DISK_IMAGECACHE_QUALITY = 100; // PNG is lossless so quality is ignored but must be provided

	/**
	 * Keyed by fixed names, so registering a second screen of the same kind replaces the earlier
	 * reference.
	 */
	private HashMap<String, BaseActivity> photoActivityHashMap = new HashMap<String, BaseActivity>();

	private HashMap<String, BaseActivity> loginActivityHashMap = new HashMap<String, BaseActivity>();

	public static ErCiYuanApp getInstance()
	{
		return erCiYuanApp;
	}

	public static Context getAppContext()
	{
		return appContext;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// The static fields are set before initialize, because initImageLoader and
		// extractSingleMemo reach picPath through getInstance().
		erCiYuanApp = this;
		appContext = getApplicationContext();

		initialize();
		
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(appContext);
		
		MobclickAgent.openActivityDurationTrack(false);
	}

	private void initialize()
	{
		// Runs first: the later steps read picPath and cachePath, which are null until this call.
		initStoragePath();
		initRequestManager();
		CheckNetUtils.getInstance().init(appContext);
		MapLocationHelper.getInstance().initEngineManager(appContext);
		initJPushService();
		unzipMemoRes();
		saveOpenTime();
	}
	
	/**
	 * 保存打开app的时间
	 */
	private void saveOpenTime() {
		long openTime = System.currentTimeMillis();
		// Overwritten on every launch, so only the latest open time is kept.
		AppSettings.saveLongPreferenceByKey("openTime", openTime);
	}
	
	private void unzipMemoRes() {
		// The empty marker file cachePath + "memoMark" records that the bundled packs were already
		// extracted; while it exists, this whole block is skipped.
		String memoMark = "memoMark";
		String memoPath = cachePath + memoMark;
		File file = new File(memoPath);
		if (!file.exists()) {
			// One LZMemoData collects the packs that unzipped successfully and is saved again
			// after each success, so it grows from one pack to three.
			LZMemoData alreadyDownedData = new LZMemoData();
			List<LZMemo> memos = new ArrayList<LZMemo>();

			LZMemo memoDonggan = new LZMemo();
			memoDonggan.setLocalFolderName("biaoqing_1");
			memoDonggan.setName("动漫感");
			memoDonggan.setPackageId("1");
			memoDonggan.setThumbnailUrl("http://memo-cdn.example/biaoqing_1.png");
			memoDonggan.setUrl("http://memo-cdn.example/biaoqing_1.zip");
			memos.add(memoDonggan);

			LZMemo memoDoushi = new LZMemo();
			memoDoushi.setLocalFolderName("biaoqing_2");
			memoDoushi.setName("我们都是神经病");
			memoDoushi.setPackageId("2");
			memoDoushi
					.setThumbnailUrl("http://memo-cdn.example/biaoqing_2.png");
			memoDoushi.setUrl("http://memo-cdn.example/biaoqing_2.zip");
			memos.add(memoDoushi);
			
			LZMemo memoCiyuan = new LZMemo();
			memoCiyuan.setLocalFolderName("biaoqing_9");
			memoCiyuan.setName("次元酱");
			memoCiyuan.setPackageId("9");
			memoCiyuan.setThumbnailUrl("http://memo-cdn.example/biaoqing_9.png");
			memoCiyuan.setUrl("http://memo-cdn.example/biaoqing_9.zip");
			memos.add(memoCiyuan);

			for (int i = 0; i < memos.size(); i++) {
				extractSingleMemo(memos.get(i), alreadyDownedData);
			}
			
			try {
				// The marker is created even if some pack failed, so a failed pack is not retried
				// on later launches; if creation itself fails, the next launch repeats every pack.
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Copies the asset "<folder>.zip" into picPath, then unzips it into picPath +
	 * "memoPath/<folder>". For example, biaoqing_9 gives asset biaoqing_9.zip, then
	 * picPath/biaoqing_9.zip, then picPath/memoPath/biaoqing_9.
	 */
	private void extractSingleMemo(LZMemo memo, LZMemoData alreadyDownedData) {
		InputStream fileInputStream = null;
		FileOutputStream fileOutputStream = null;
		try {
			String assetsFileName = memo.getLocalFolderName() + ".zip";
			AssetManager am = getAssets();
			fileInputStream = am.open(assetsFileName);
			File file = new File(ErCiYuanApp.getInstance().getPicPath()
					+ memo.getLocalFolderName() + ".zip");
			fileOutputStream = new FileOutputStream(file);
			FileUtil.copy(fileInputStream, fileOutputStream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// A failed copy ends the method here, after the finally block closes both streams, so
			// the pack is neither unzipped nor recorded.
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} finally {
			FileUtil.closeQuietly(fileInputStream);
			FileUtil.closeQuietly(fileOutputStream);
		}
		File zipFile = new File(ErCiYuanApp.getInstance().getPicPath()
				+ memo.getLocalFolderName() + ".zip");
		File unzipedFolder = new File(ErCiYuanApp.getInstance().getPicPath()
				+ "memoPath/" + memo.getLocalFolderName());
		boolean isUnZipSuccess = NewZipUtils.extractForZip(zipFile,
				unzipedFolder);
		// Only a successful extraction adds the pack to the shared data and saves it.
		if (isUnZipSuccess) {
			alreadyDownedData.addMemo(memo);
			NewsManager.getInstance().saveDownloadMemoData(alreadyDownedData);
		}

	}

	private void initRequestManager()
	{
		RequestManager.init(this);
		initImageLoader(this);
	}

	/**
	 * Static, but it reads getInstance().getPicPath(), so it needs onCreate and initStoragePath to
	 * have run first; the disk cache shares the picPath folder with the sticker zips.
	 */
	public static void initImageLoader(Context context)
	{
		int resId = R.drawable.postal_bg;
		// One placeholder drawable serves for loading, an empty URI and a failed load; RGB_565
		// takes 2 bytes per pixel instead of 4 for ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(resId) // resource or drawable
				.showImageForEmptyUri(resId) // resource or drawable
				.showImageOnFail(resId) // resource or drawable
				.cacheInMemory(true)
				.cacheOnDisk(true) // default is false
				.bitmapConfig(Bitmap.Config.RGB_565) // default is ARGB_8888
				.considerExifParams(true)// 会根据图片中EXIF里的一些参数来旋转图片的方向
				.build();

		// The memory cache is 2 * 1024 * 1024 = 2,097,152 bytes; LIFO order loads the most
		// recently requested image first, and cached files are named by the MD5 hash of the URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCacheSize(2 * 1024 * 1024)
				.threadPoolSize(3) // default
				.diskCache(new UnlimitedDiscCache(new File(ErCiYuanApp.getInstance().getPicPath())))
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(DISK_IMAGECACHE_SIZE)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(options)
				.writeDebugLogs() // Remove for release app
				.build();
		ImageLoader.getInstance().init(config);
		ImageCacheManager.getInstance().init();
	}

	private void createImageCache()
	{
		// Sets up both the memory and disk caches with the 30 MiB limit and PNG at quality 100.
		ImageCacheManager.getInstance().
				init(this, DISK_IMAGECACHE_SIZE, DISK_IMAGECACHE_COMPRESS_FORMAT,
				DISK_IMAGECACHE_QUALITY, ImageCacheManager.CacheType.BOTH);
	}

	private void initJPushService() {
		// Debug logging is on, and pushed notifications use the round app icon in the status bar.
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);

		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
		builder.statusBarDrawable = R.drawable.ciyo_icon_round72;
		JPushInterface.setDefaultPushNotificationBuilder(builder);
	}

	public String getAppVersion()
	{
		PackageManager manager = this.getPackageManager();
		String version = null;
		try
		{
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		// Returns null when the package lookup fails.
		return version;
	}

	/**
	 * Returns true if Wi-Fi is connected or connecting, otherwise if mobile data is; a CONNECTING
	 * state counts as online.
	 */
	public boolean checkNetworkState()
	{
		boolean flag = false;
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Devices without a mobile radio may have no mobile network info, so its state is left
		// null instead of being dereferenced.
		NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
		NetworkInfo.State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING)
		{
			flag = true;
		}
		else if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING)
		{
			flag = true;
		}
		return flag;
	}

	public String getIpAddress() throws SocketException
	{
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return intToIp(wifiInfo.getIpAddress());
	}

	private String intToIp(int i)
	{
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "."
				+ ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
	}

	public boolean isSDCardMounted()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Only when external storage is mounted, it picks the first entry of
	 * Define.INTERNAL_STORAGE_PATHS that is readable and writable as it stands. Failing that, it
	 * picks the first visible, writable subdirectory of an entry. Only a subdirectory gets a
	 * separator appended.
	 */
	private void initInternalStoragePath()
	{
		if (isSDCardMounted())
		{
			for (String path : Define.INTERNAL_STORAGE_PATHS)
			{
				if (FileUtil.isFileCanReadAndWrite(path))
				{
					internalStoragePath = path;
					return;
				}
				else
				{
					File f = new File(path);
					File[] children = f.listFiles();
					if (f.isDirectory() && children != null)
					{
						// first visible, writable subdirectory of this path
						for (File file : children)
						{
							if (file != null && file.isDirectory() && !file.isHidden()
									&& FileUtil.isFileCanReadAndWrite(file.getPath()))
							{
								internalStoragePath = file.getPath();
								if (!internalStoragePath.endsWith(File.separator))
								{
									internalStoragePath += File.separator;
								}
								return;
							}
						}
					}
				}
			}
		}
		else
		{
			return;
		}
	}

	/**
	 * Each path defaults to a place under getFilesDir. The root is replaced by the external
	 * storage directory when it is mounted, and otherwise by internalStoragePath if one was found.
	 * For example, a root of "/sdcard" gives picPath "/sdcard/melrerex/erciyuan/.pic/.nomedia/".
	 */
	public void initStoragePath()
	{
		initInternalStoragePath();
		currentDirectory = getFilesDir().getAbsolutePath().concat(File.separator);
		path = currentDirectory + "melrerex/erciyuan/";
		cachePath = currentDirectory + "melrerex/erciyuan/.cache/";
		picPath = currentDirectory + "melrerex/erciyuan/.pic/.nomedia/";
		savePicPath = currentDirectory + "melrerex/erciyuan/ciyuan/";
		logPath = currentDirectory + "melrerex/erciyuan/.log/";
		downloadPath = currentDirectory + "melrerex/erciyuan/.download/";

		String mountPath = null;
		if (isSDCardMounted())
		{
			mountPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		else if (internalStoragePath != null)
		{
			mountPath = internalStoragePath;
		}

		if (mountPath != null)
		{
			path = mountPath.concat(File.separator) + "melrerex/erciyuan/";
			cachePath = mountPath.concat(File.separator) + "melrerex/erciyuan/.cache/";
			picPath = mountPath.concat(File.separator) + "melrerex/erciyuan/.pic/.nomedia/";
			savePicPath = mountPath.concat(File.separator) + "melrerex/erciyuan/ciyuan/";
			logPath = mountPath.concat(File.separator) + "melrerex/erciyuan/.log/";
			downloadPath = mountPath.concat(File.separator) + "melrerex/erciyuan/.download/";
		}

		// mkdirs also creates missing parent folders; its result is not checked, so a folder that
		// could not be made shows up only when it is used.
		File file = new File(path);
		if (!file.exists())
		{
			file.mkdirs();
		}
		file = new File(cachePath);
		if (!file.exists())
		{
			file.mkdirs();
		}
		file = new File(picPath);
		if (!file.exists())
		{
			file.mkdirs();
		}
		file = new File(savePicPath);
		if (!file.exists())
		{
			file.mkdirs();
		}
		file = new File(logPath);
		if (!file.exists())
		{
			file.mkdirs();
		}
		file = new File(downloadPath);
		if (!file.exists())
		{
			file.mkdirs();
		}
	}

	public void addActivity(Activity activity)
	{
		activityStack.push(activity);
	}

	public void removeActivity(Activity activity)
	{
		activityStack.remove(activity);
	}

	/**
	 * Finishes each stacked screen but leaves the references in the stack; clear empties it
	 * afterwards.
	 */
	public void exit()
	{
		for (int i = 0; i < activityStack.size(); i++)
		{
			Activity activity = activityStack.get(i);
			if (activity != null)
			{
				activity.finish();
			}
		}
	}

	public void clear()
	{
		exit();
		activityStack.clear();
	}

	public Activity pop()
	{
		// Stack.pop throws EmptyStackException when no screen is stacked.
		return activityStack.pop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
	}

	@Override
	public void onTerminate()
	{
		super.onTerminate();
		// Location services are stopped before the stacked screens are finished.
		MapLocationHelper.getInstance().onTerminate();
		clear();
	}

	public String getPath()
	{
		return path;
	}

	public String getPicPath()
	{
		return picPath;
	}

	public void setPicPath(String picPath)
	{
		this.picPath = picPath;
	}

	public String getSavePicPath()
	{
		return savePicPath;
	}

	public void setSavePicPath(String savePicPath)
	{
		this.savePicPath = savePicPath;
	}

	public String getLogPath()
	{
		return logPath;
	}

	public void setLogPath(String logPath)
	{
		this.logPath = logPath;
	}

	public String getCachePath() {
		return cachePath;
	}

	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	public void addTackPhotoActivity(BaseActivity takePhotoActivity) {
		// This key must match the one read in closeTakePhotoActivityAndPinupPictureActity.
		this.photoActivityHashMap.put("TackPhotoActivity", takePhotoActivity);
	}

	public void addPinupPictureActivity(BaseActivity pinupPictureActivity) {
		this.photoActivityHashMap.put("PinupPictureActivity", pinupPictureActivity);
	}

	public void addSelectLoginWayActivity(BaseActivity selectLoginWayActivity) {
		this.loginActivityHashMap.put("SelectLoginWayActivity", selectLoginWayActivity);
	}

	public void addRegisterStepOneActivity(BaseActivity registerStepOneActivity) {
		this.loginActivityHashMap.put("RegisterStepOneActivity", registerStepOneActivity);
	}

	public void addRegisterStepTwoActivity(BaseActivity registerStepTwoActivity) {
		this.loginActivityHashMap.put("RegisterStepTwoActivity", registerStepTwoActivity);
	}

	/**
	 * 关闭TakePhotoActivity和PinupPictureActity
	 */
	public void closeTakePhotoActivityAndPinupPictureActity() {
		// The photo screens stay in the map after being finished, until a new registration
		// replaces them.
		BaseActivity takePhotoActivity = this.photoActivityHashMap.get("TackPhotoActivity");
		BaseActivity pinupPictureActivity = this.photoActivityHashMap.get("PinupPictureActivity");
		if(takePhotoActivity != null) {
			takePhotoActivity.finish();
		}
		if(pinupPictureActivity != null) {
			pinupPictureActivity.finish();
		}
	}

	/**
	 * 关闭登陆相关的Activity
	 */
	public void closeLoginOrRegisterActivity() {
		// Each finished login screen is removed from the map, so a later call does not finish it
		// again.
		BaseActivity selectLoginWayActivity = this.loginActivityHashMap.get("SelectLoginWayActivity");
		BaseActivity registerStepOneActivity = this.loginActivityHashMap.get("RegisterStepOneActivity");
		BaseActivity registerStepTwoActivity = this.loginActivityHashMap.get("RegisterStepTwoActivity");
		if(selectLoginWayActivity != null) {
			selectLoginWayActivity.finish();
			this.loginActivityHashMap.remove("SelectLoginWayActivity");
		}
		if(registerStepOneActivity != null) {
			registerStepOneActivity.finish();
			this.loginActivityHashMap.remove("RegisterStepOneActivity");
		}
		if(registerStepTwoActivity != null) {
			registerStepTwoActivity.finish();
			this.loginActivityHashMap.remove("RegisterStepTwoActivity");
		}
	}

	// ---- Members other screens call on the Application ----

	/** A screen that is told when the app has gone to the background. */
	public interface BackgroundCallback {
		public void intoBackground();
	}

	/**
	 * A second stack filled by pushActivity; finishAllActivities finishes the screens in this
	 * stack and those in activityStack.
	 */
	private Stack<Activity> namedActivities = new Stack<Activity>();
	private boolean inReview = false;
	private boolean appInBackground = false;
	private long lastBackgroundTime = 0L;
	private long lastLaunchTime = 0L;
	private long lastSplashTime = 0L;
	private long lastOpenTime = 0L;
	private long appStartTime = 0L;
	private long currentTopicId = 0L;
	private long currentGroupChatId = 0L;
	private int followTopicCount = 0;
	private boolean topicFollowChanged = false;
	private boolean showNewExpression = true;
	private CityFilter cityFilter;
	private ArrayList<LZAlbum> albumCache;

	/**
	 * Aliases of getInstance and getAppContext, returning the same static fields.
	 */
	public static ErCiYuanApp getApp() {
		return erCiYuanApp;
	}

	public static Context getContext() {
		return appContext;
	}

	/** The holder of the app-wide state (the current group chat). */
	public static ErCiYuanApp getAppState() {
		return erCiYuanApp;
	}

	/**
	 * Looks only at the active network, unlike checkNetworkState, which checks Wi-Fi and mobile
	 * separately; a missing service or missing network gives false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * All three of these getters return cachePath.
	 */
	public String getImageCachePath() {
		return cachePath;
	}

	public String getCacheDirPath() {
		return cachePath;
	}

	public String getAppCachePath() {
		return cachePath;
	}

	public String getDownloadDir() {
		return downloadPath;
	}

	/** Clears the translucent status bar flag of the screen. */
	public void clearStatusBarTint(Activity activity) {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}

	/** Dark status bar icons on a light background (API 23 and later). */
	public void setLightStatusBar(Activity activity, boolean light) {
		// Below API 23 nothing changes; otherwise only the light-status-bar bit is set or cleared
		// and the other UI flags are kept.
		if (Build.VERSION.SDK_INT >= 23) {
			View decor = activity.getWindow().getDecorView();
			int flags = decor.getSystemUiVisibility();
			if (light) {
				flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			} else {
				flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			}
			decor.setSystemUiVisibility(flags);
		}
	}

	public boolean isInReview() {
		return inReview;
	}

	public void setInReview(boolean inReview) {
		this.inReview = inReview;
	}

	public void saveCityFilter(CityFilter cityFilter) {
		this.cityFilter = cityFilter;
	}

	public CityFilter getCityFilter() {
		return cityFilter;
	}

	public ArrayList<LZAlbum> getAlbumCache() {
		return albumCache;
	}

	public void setAlbumCache(ArrayList<LZAlbum> albumCache) {
		this.albumCache = albumCache;
	}

	public void pushActivity(Activity activity) {
		namedActivities.push(activity);
	}

	public void popActivity(Activity activity) {
		namedActivities.remove(activity);
	}

	public void finishAllActivities() {
		// Iterating over a copy keeps the loop valid even if a screen removes itself from the
		// stack while it finishes.
		for (Activity activity : new ArrayList<Activity>(namedActivities)) {
			activity.finish();
		}
		namedActivities.clear();
		exit();
	}

	/** A second after a screen stops, tells it when no screen of the app is in front any more. */
	public void scheduleBackgroundCheck(final BackgroundCallback callback) {
		// Runs on the main thread 1000 ms later; if the app is still in front by then, nothing is
		// marked and the callback is not called.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isAppOnForeground()) {
					setAppInBackground(true);
					callback.intoBackground();
				}
			}
		}, 1000);
	}

	/**
	 * The app counts as in front only if a running process named after the package has foreground
	 * importance; a null process list counts as background.
	 */
	private boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager == null ? null
				: activityManager.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.processName.equals(getPackageName())
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/** Back from the background: the background mark is cleared. */
	public void showSplashIfNeeded(Activity activity) {
		// Only clears the background flag that the scheduled background check sets.
		if (appInBackground) {
			appInBackground = false;
		}
	}

	public void setAppInBackground(boolean appInBackground) {
		this.appInBackground = appInBackground;
	}

	public void setLastBackgroundTime(long lastBackgroundTime) {
		this.lastBackgroundTime = lastBackgroundTime;
	}

	public long getLastLaunchTime() {
		return lastLaunchTime;
	}

	public void setLastLaunchTime(long lastLaunchTime) {
		this.lastLaunchTime = lastLaunchTime;
	}

	public long getLastSplashTime() {
		return lastSplashTime;
	}

	public void setLastSplashTime(long lastSplashTime) {
		this.lastSplashTime = lastSplashTime;
	}

	public long getLastOpenTime() {
		return lastOpenTime;
	}

	/**
	 * The user copied the share text of this topic: coming back to the app does not open the
	 * topic from the clipboard (read by getLastOpenTime and getCurrentTopicId).
	 */
	public void reportTopicShare(long topicId) {
		this.lastOpenTime = topicId;
		this.currentTopicId = topicId;
	}

	/** A share into chats ended; the sharing screen closes itself, nothing else is kept. */
	public void onShareFinished() {
	}

	public void setAppStartTime(long appStartTime) {
		this.appStartTime = appStartTime;
	}

	public long getCurrentTopicId() {
		return currentTopicId;
	}

	public long getCurrentGroupChatId() {
		return currentGroupChatId;
	}

	public void setCurrentGroupChatId(long currentGroupChatId) {
		this.currentGroupChatId = currentGroupChatId;
	}

	/** The number of topics the signed-in user follows (set when the user is loaded). */
	public void setFollowTopicCount(int count) {
		this.followTopicCount = count;
	}

	public int getFollowTopicCount() {
		return followTopicCount;
	}

	public void setTopicFollowChanged(boolean topicFollowChanged) {
		this.topicFollowChanged = topicFollowChanged;
	}

	/** After a sign-in: the signed-in user is read again from the device. */
	public void refreshLoginState() {
		LoginUserDataSource.getInstance().loadCacheFromDisk();
	}

	/** The login screens were left without signing in: their references are dropped. */
	public void onLoginActivityClosed() {
		// The references are dropped without finishing the screens.
		loginActivityHashMap.clear();
	}

	/** Signed out: every open screen of the app that it keeps is finished. */
	public void logout() {
		// Finishes and empties only activityStack; namedActivities is left as it is.
		clear();
	}

	public boolean isShowNewExpression() {
		return showNewExpression;
	}

	public void setShowNewExpression(boolean showNewExpression) {
		this.showNewExpression = showNewExpression;
	}
}
