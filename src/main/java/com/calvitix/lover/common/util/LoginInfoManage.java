package com.calvitix.lover.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 保存当前登录用户的信息（login.action 返回的 result），登录前为空。
 */
public class LoginInfoManage {

	private static LoginInfoManage instance;

	private Map<String, Object> userInfo = new HashMap<String, Object>();

	public static synchronized LoginInfoManage getInstance() {
		if (instance == null) {
			instance = new LoginInfoManage();
		}
		return instance;
	}

	public Map<String, Object> getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(Map<String, Object> userInfo) {
		this.userInfo = userInfo == null ? new HashMap<String, Object>() : userInfo;
	}
}
