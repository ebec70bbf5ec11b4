/*
 * Sets up the Universal Image Loader singleton and loads images with one fixed set of display
 * options. The constructor initialises the library's global instance, so every wrapper shares one
 * loader, and a later init leaves the first configuration in place. displayImage draws into an
 * ImageView, while displayImageWithListener only hands the loaded bitmap to a listener.
 */
package cn.fp917.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoader {
	DisplayImageOptions displayOptions;
	com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	public ImageLoader(Context context){
		// 2097152 bytes is a 2 MB memory cache; 52428800 bytes is a 50 MB disk cache capped at 100
		// files, each named by an MD5 hash of its URL. Images kept in memory are decoded to at
		// most 480 by 800.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.memoryCacheExtraOptions(480, 800)
		.threadPoolSize(3)
		.threadPriority(4)
		.tasksProcessingOrder(QueueProcessingType.FIFO)
		.denyCacheImageMultipleSizesInMemory()
		.memoryCache(new LruMemoryCache(2097152))
		.memoryCacheSize(2097152)
		.memoryCacheSizePercentage(13)
		.diskCacheSize(52428800)
		.diskCacheFileCount(100)
		.diskCacheFileNameGenerator(new Md5FileNameGenerator())
		.imageDownloader(new BaseImageDownloader(context))
		.imageDecoder(new BaseImageDecoder(true))
		.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
		.writeDebugLogs()
		.build();
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		imageLoader.init(config);
		
		// Displayed images skip both caches, wait 1000 ms before loading, follow EXIF orientation
		// and stretch to the exact target. ARGB_8888 uses 4 bytes per pixel, so a 480 by 800 image
		// takes 1,536,000 bytes.
		displayOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(false)
		.delayBeforeLoading(1000)
		.cacheOnDisk(false)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.displayer(new SimpleBitmapDisplayer())
		.build();
	}
	
	public void displayImage(String url, ImageView view){
		imageLoader.displayImage(url, new ImageViewAware(view), displayOptions, null, null);
	}
	
	/**
	 * With no target size, the library falls back to its configured maximum, here 480 by 800.
	 */
	public void displayImageWithListener(String url, ImageLoadingListener listener){
		imageLoader.loadImage(url, null, displayOptions, listener, null);
	}
}
