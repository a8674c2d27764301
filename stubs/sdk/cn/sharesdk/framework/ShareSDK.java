package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

/** Stand-in for the sharing SDK (not rebuilt here): sharing only writes to the log, see OnekeyShare. */
public class ShareSDK {

	public static void initSDK(Context context) {
		Log.i("ShareSDK", "initSDK");
	}
}
