package cn.beecloud;

import cn.beecloud.async.BCCallback;
import cn.beecloud.entity.BCPayResult;

import java.util.Map;

/** For tests only: switches the payment stand-in to answer every Alipay payment as paid. */
public class PaidPayment extends BCPay {

	public static void install() {
		instance = new PaidPayment();
	}

	public static void remove() {
		instance = null;
	}

	@Override
	public void reqAliPaymentAsync(String billTitle, Integer billTotalFee, String billNum, Map<String, String> optional,
			BCCallback callback) {
		answer(callback, new BCPayResult("SUCCESS", 0, "", "", billNum));
	}
}
