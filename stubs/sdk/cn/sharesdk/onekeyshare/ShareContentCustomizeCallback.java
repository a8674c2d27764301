package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/** Stand-in for the sharing SDK's hook that changes a share for one platform (see OnekeyShare). */
public interface ShareContentCustomizeCallback {

	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
