package cn.beecloud.async;

/** Stand-in for the payment SDK's result type (see cn.beecloud.BCPay). */
public interface BCResult {
}
