/*
 * Application subclass that, when the process starts, stores itself in a static field, configures
 * the Universal Image Loader singleton and starts LocalService. The image loader uses three worker
 * threads below normal priority and runs the most recently queued task first. It keeps images in a
 * weakly referenced memory cache, names cached files by hash code, and allows 5 seconds to connect
 * and 30 seconds to read.
 */
package com.calvitix.lover.common.util;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.calvitix.lover.model.service.LocalService;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

public class UILApplication extends Application {
	private static UILApplication instance;

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the loader and service start, so getInstance returns this object from then
		// on; it is null before onCreate runs.
		instance = this ;
		initImageLoader(getApplicationContext());
		// 轮询新消息的服务，每 10 秒为登录的用户取一次
		startService(new Intent(this, LocalService.class));
	}

	public static UILApplication getInstance() {
		return instance ;
	}
	
	private static void initImageLoader(Context context) {
		
		if(context != null)
		{
			// A cache folder in the app's own storage, which also backs the disk cache built
			// below.
			File cacheDir = StorageUtils.getOwnCacheDirectory(context, "imageLoader/cache");
			
			ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
			config.threadPoolSize(3);
			config.threadPriority(Thread.NORM_PRIORITY - 2);
			// Keeps only one decoded size per image URI in memory, so a new size replaces the
			// older one.
			config.denyCacheImageMultipleSizesInMemory();
			config.memoryCacheSize(16 * 1024 * 1024);
			config.diskCacheSize(100 * 1024 * 1024);
			config.diskCacheFileNameGenerator(new HashCodeFileNameGenerator());
			config.tasksProcessingOrder(QueueProcessingType.LIFO);
			config.memoryCache(new WeakMemoryCache());
			config.imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000));
			// The disk cache keeps to the 100 MB set above.
			try {
				config.diskCache(new LruDiskCache(cacheDir, new HashCodeFileNameGenerator(), 100 * 1024 * 1024));
			} catch (IOException e) {
				e.printStackTrace(); // the loader's own cache, of the same size, is used instead
			}

			// Initialize ImageLoader with configuration.
			ImageLoader.getInstance().init(config.build());
			
		}
	
	}
}
