package cn.sharesdk.sina.weibo;

/** Stand-in for the sharing SDK's Weibo platform (see cn.sharesdk.framework.ShareSDK): its name. */
public class SinaWeibo {

	public static final String NAME = "SinaWeibo";
}
