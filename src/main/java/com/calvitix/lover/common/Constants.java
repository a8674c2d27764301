package com.calvitix.lover.common;

public class Constants {

	/** 短信验证 SDK 的 appkey / appsecret（发布时换成申请到的值） */
	public static final String SHARE_SMS_APPKEY = "YOUR_SMS_APPKEY";
	public static final String SHARE_SMS_APPSECRET = "YOUR_SMS_APPSECRET";

	/** 启动 LocalService 时微信登录 id 的键 */
	public static final String WX_LOGIN_ID = "wxLoginId";

	/**
	 * 消息类型（与服务器一致）。"1" 联接请求、"2"/"4" 关系变化由 LocalService 直接处理。
	 */
	public static final String MESSAGE_BREAKOUT = "5";
	public static final String MESSAGE_CASHOUT_CREATE = "6";
	public static final String MESSAGE_CASHOUT_AGREE = "7";
	public static final String MESSAGE_COMMENT_OTHERS_TO_ME = "8";
	public static final String MESSAGE_TREATY_CREATE = "9";
}
