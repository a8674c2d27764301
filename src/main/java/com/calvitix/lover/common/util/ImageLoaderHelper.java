/*
 * Displays images through the Universal Image Loader singleton, using one DisplayImageOptions
 * instance built when the class loads. A remote image is named either by a server id, which is
 * appended to a fixed download endpoint, or by a full URL whenever the value contains "http". The
 * tag of each ImageView holds the last URI or path requested for it. Repeating the same value for
 * the same view therefore skips a reload.
 */
package com.calvitix.lover.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderHelper {

    /**
     * Shared by the display calls below; getDisplayImageOptions runs once, at class
     * initialisation.
     */
    private static DisplayImageOptions options = getDisplayImageOptions();
    private static final String TAG = "ImageLoaderHelper";
    /**
     * Does nothing when context is null. A null id produces the endpoint URL ending in "null". The
     * view's tag must be a String or null, because it is cast for the comparison.
     */
    public static void setImageWithBigDataId(String bigDataId, ImageView imageView, Context context) {
        if (context != null) {
        	String url = "http://www.app-server.example:8080/app-server/getBigData.action?id="+bigDataId;
        	if(bigDataId!=null&&bigDataId.contains("http")){
        		url = bigDataId;
        	}
            if (!url.equals((String) imageView.getTag())) {
                imageView.setTag(url);
                ImageAware imageAware = new ImageViewAware(imageView, false);
                ImageLoader.getInstance().displayImage(url, imageAware, options);
            }
        }
    }
    
    public static void setImageWithImagePath(String imagePath, ImageView imageView) {
        if(imagePath!=null&&imageView!=null){
            String tag = (String) imageView.getTag();
            Log.i(TAG," tag = "+tag+",imagePath ="+imagePath);
            if(!imagePath.equals(tag)){
            	imageView.setTag(imagePath);
                ImageAware imageAware = new ImageViewAware(imageView, false);
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(imagePath), imageAware, options);
            }
        }
    }
	/**
	 * Holds an ImageView, but all four callbacks are empty.
	 */
	private static final class ImageLoading implements ImageLoadingListener {

		private ImageView imageView;

		public ImageLoading(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}

	}
	
	/**
	 * Unlike setImageWithBigDataId, bigDataId must not be null, because contains is called on it
	 * directly. context is ignored, no tag check guards against repeats, and the shared options
	 * are not passed. The bitmap is set on the view only when loading completes.
	 */
	public static void setLoadImageWithBigDataId(String bigDataId, final ImageView imageView, Context context) {
        String url = "http://www.app-server.example:8080/app-server/getBigData.action?id="+bigDataId;
        if(bigDataId.contains("http")){
    		url = bigDataId;
    	}
    	ImageLoader.getInstance().loadImage(url,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						imageView.setImageBitmap(loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
        
    }

    public static DisplayImageOptions getDisplayImageOptions() {
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
        // 设置下载的图片是否缓存在内存中
        options.cacheInMemory(true);
        // 设置下载的图片是否缓存在SD卡中
        options.cacheOnDisk(true);
        // 图片解码的格式
        options.bitmapConfig(Bitmap.Config.ARGB_8888);
        // Decoding shrinks the image by a whole-number sampling factor, and EXIF orientation data
        // is applied.
        options.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        options.considerExifParams(true);
        return options.build();
    }
    
    public static String getImageUri(String uri){
    	String path ="http://www.app-server.example:8080/app-server/getBigData.action?id="+uri;
    	if(uri!=null&&uri.contains("http")){
    		path = uri;
    	}
    	return path;
    	
    }
}
