package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;

import java.util.HashMap;

/**
 * Stand-in for the sharing SDK's share panel (not rebuilt here). show() lets the app customise the share for the
 * platform, writes what would be shared to the log (tag ShareSDK) and reports completion to the listener.
 */
public class OnekeyShare {

	private String title, text, url, imageUrl, siteUrl, titleUrl;
	private Bitmap bitmap;
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customizeCallback;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setBitmapToShare(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customizeCallback) {
		this.customizeCallback = customizeCallback;
	}

	public void show(Context context) {
		// Unlike the SDK's share panel, show() here displays and sends nothing: it always takes
		// the Weibo platform, only logs the share and always reports completion, never an error or
		// a cancel.
		Platform platform = new Platform(SinaWeibo.NAME);
		Platform.ShareParams params = new Platform.ShareParams();
		params.setText(text);
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, params);
		}
		Log.i("ShareSDK", "share to " + platform.getName() + ": title=" + title + " text=" + params.getText() + " url=" + url
				+ " siteUrl=" + siteUrl + " titleUrl=" + titleUrl + " imageUrl=" + imageUrl
				+ (bitmap == null ? "" : " image=" + bitmap.getWidth() + "x" + bitmap.getHeight()));
		if (callback != null) {
			callback.onComplete(platform, 9, new HashMap<String, Object>());
		}
	}
}
