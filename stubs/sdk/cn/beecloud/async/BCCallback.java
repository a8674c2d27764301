package cn.beecloud.async;

/** Stand-in for the payment SDK's callback (see cn.beecloud.BCPay). */
public interface BCCallback {

	void done(BCResult result);
}
