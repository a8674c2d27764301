package cn.beecloud;

import android.content.Context;
import android.util.Log;

import cn.beecloud.async.BCCallback;
import cn.beecloud.entity.BCPayResult;

import java.util.Map;

/**
 * Stand-in for the payment SDK (billing, not rebuilt here). No WeChat app is installed, and every payment answers
 * unpaid: result FAIL with its error code, message and detail, on a background thread as the SDK answers.
 */
public class BCPay {

	static BCPay instance;

	public static synchronized BCPay getInstance(Context context) {
		if (instance == null) {
			instance = new BCPay();
		}
		return instance;
	}

	public static String initWechatPay(Context context, String wechatAppId) {
		Log.i("BCPay", "initWechatPay " + wechatAppId);
		return null;
	}

	public static boolean isWXAppInstalledAndSupported() {
		return false;
	}

	public static boolean isWXPaySupported() {
		return false;
	}

	public void reqWXPaymentAsync(String billTitle, Integer billTotalFee, String billNum, Map<String, String> optional,
			BCCallback callback) {
		answer(callback, new BCPayResult("FAIL", -12, "WX_NOT_INSTALLED", "未安装微信", null));
	}

	public void reqAliPaymentAsync(String billTitle, Integer billTotalFee, String billNum, Map<String, String> optional,
			BCCallback callback) {
		Log.i("BCPay", "alipay " + billTitle + " " + billTotalFee + " " + billNum);
		answer(callback, new BCPayResult("FAIL", -1, "CHANNEL_UNAVAILABLE", "支付渠道不可用，本次未支付", null));
	}

	protected void answer(final BCCallback callback, final BCPayResult result) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				callback.done(result);
			}
		}).start();
	}
}
