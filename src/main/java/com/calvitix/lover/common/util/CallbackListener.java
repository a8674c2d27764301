package com.calvitix.lover.common.util;

/**
 * 服务调用的异步回调：成功时收到服务器的结果，失败时收到错误提示。
 */
public interface CallbackListener {

	public void onCallback(Object result);

	public void onError(String error);
}
