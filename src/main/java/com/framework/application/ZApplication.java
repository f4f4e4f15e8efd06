/*
 * Sets up process-wide services at app start: onCreate records the instance for getInstance,
 * configures the global ImageLoader, then fills the Update version fields. Activities share the
 * static DisplayImageOptions presets and a lazily built cached thread pool through static members.
 */
package com.framework.application;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.talroren.medical.R;
import com.talroren.medical.update.Update;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.cookie.Cookie;

public class ZApplication extends Application {
	public Application application=null;
	private  static ZApplication instance;
	private static ExecutorService cachedThreadPool = null;
	/**
	 * Memory-cached preset: shows the loading drawable while fetching and the failure drawable on
	 * error, and decodes as RGB_565, which uses 2 bytes per pixel instead of 4.
	 */
	public static DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.loading)
	.showImageOnFail(R.drawable.jiazaishibai)
	.cacheInMemory(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
	/**
	 * Same placeholders and RGB_565 decoding as options, but images are not kept in the memory
	 * cache; options2 has the same settings as this one.
	 */
	public static DisplayImageOptions options1 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading)
		.showImageOnFail(R.drawable.jiazaishibai)
		.cacheInMemory(false)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	public static DisplayImageOptions options2 = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.loading)
	.showImageOnFail(R.drawable.jiazaishibai)
	.cacheInMemory(false)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
	/**
	 * 存放httpclient cookie
	 */
	private Cookie cookie;
	
	 private  boolean newAppF=false;
	 public boolean isNewAppF(){
		return newAppF;
	}
	public void setNewAppF(boolean newAppF) {
		this.newAppF = newAppF;
	}
	/**
	 * Synchronized so that two threads arriving first at the same time cannot create two pools; a
	 * cached pool starts threads on demand and reuses idle ones, with no upper bound.
	 */
	public static synchronized ExecutorService getExecutorServiceInstance() {
		if (cachedThreadPool == null) {
			cachedThreadPool = Executors.newCachedThreadPool();
		}
		return cachedThreadPool;
	}

    public void onCreate() {
        // Set before super.onCreate so getInstance is non-null from here on; until this runs the
        // static field is still null.
        instance=this;
        super.onCreate();

        initImageLoader(this);
        //检查版本更新
        initUpdate();

    }

    public static ZApplication getInstance() {
	  return instance;
	}
	  /**
	   * Must run before any ImageLoader display call. Disk files are named by the MD5 of the image
	   * URI, the disk cache is capped at 50*1024*1024 = 52,428,800 bytes, loader threads run at
	   * NORM_PRIORITY - 2 = 3, and LIFO order loads the most recently requested image first.
	   */
	  public void initImageLoader(Context context) {
			// This configuration tuning is custom. You can tune every option, you
			// may tune some of them,
			// or you can create default configuration by
			// ImageLoaderConfiguration.createDefault(this);
			// method.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.diskCacheFileNameGenerator(new Md5FileNameGenerator())
					.diskCacheSize(50 * 1024 * 1024) // 50 Mb
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.writeDebugLogs() // Remove for release app
					.build();
			// Initialize ImageLoader with configuration.
			ImageLoader.getInstance().init(config);
		}
	  /**
	   * 检测版本更新
	   */
	  public void initUpdate(){
		  try
		  {
			  // getPackageInfo throws NameNotFoundException when the package is unknown; the catch
			  // only prints it, and both Update fields are then left unassigned.
			  Update.localVersion = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			  Update.serverVersion=1;
			  
		  }
		  catch(Exception e)
		  {
			  e.printStackTrace();
		  }
	  }
	  	 
}
