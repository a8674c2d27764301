package com.calvitix.lover;

import static org.junit.Assert.fail;

import com.calvitix.lover.common.util.CallbackListener;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Waits for the app's background work while the main looper runs what it posts. */
public class Await implements CallbackListener {

	public Object result;
	public String error;
	private boolean done;

	@Override
	public void onCallback(Object result) {
		this.result = result;
		done = true;
	}

	@Override
	public void onError(String error) {
		this.error = error;
		done = true;
	}

	/** Waits for the callback and gives its result (null after onError). */
	public Object get() {
		until(() -> done);
		return result;
	}

	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		ShadowLooper.idleMainLooper();
	}
}
