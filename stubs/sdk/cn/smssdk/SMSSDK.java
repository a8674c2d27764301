package cn.smssdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SMS verification SDK (a sign-in service that is not rebuilt here). getVerificationCode makes a
 * code and "sends" it by writing it to the log under the tag SMSSDK; submitVerificationCode compares it. Answers reach
 * the registered EventHandlers from a background thread, as the SDK's do. A small country table serves the lookups.
 */
public class SMSSDK {

	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;

	public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	/** id, name, zone, rule of the phone number, MCC */
	private static final String[][] COUNTRIES = {
			{ "42", "中国", "86", "^1\\d{10}$", "460" },
			{ "43", "中国香港", "852", "^\\d{8}$", "454" },
			{ "44", "中国澳门", "853", "^\\d{8}$", "455" },
			{ "45", "中国台湾", "886", "^\\d{9}$", "466" },
			{ "1", "美国", "1", "^\\d{10}$", "310" },
			{ "81", "日本", "81", "^\\d{10}$", "440" } };

	private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final Random random = new Random();

	public static void initSDK(Context context, String appKey, String appSecret) {
		Log.i("SMSSDK", "initSDK " + appKey);
	}

	public static void registerEventHandler(EventHandler handler) {
		if (handler != null && !handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public static void unregisterEventHandler(EventHandler handler) {
		handlers.remove(handler);
	}

	public static void unregisterAllEventHandler() {
		handlers.clear();
	}

	public static void getSupportedCountries() {
		ArrayList<HashMap<String, Object>> countries = new ArrayList<HashMap<String, Object>>();
		for (String[] country : COUNTRIES) {
			HashMap<String, Object> entry = new HashMap<String, Object>();
			entry.put("zone", country[2]);
			entry.put("rule", country[3]);
			countries.add(entry);
		}
		answer(EVENT_GET_SUPPORTED_COUNTRIES, RESULT_COMPLETE, countries);
	}

	public static void getVerificationCode(String zone, String phone) {
		String[] country = find(2, zone);
		if (phone == null || country == null || !phone.matches(country[3])) {
			answer(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, error(603, "请填写正确的手机号码"));
			return;
		}
		String code = String.format("%04d", random.nextInt(10000));
		synchronized (codes) {
			codes.put(zone + " " + phone, code);
		}
		Log.i("SMSSDK", "verification code for +" + zone + " " + phone + ": " + code);
		answer(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
	}

	public static void submitVerificationCode(String zone, String phone, String code) {
		String sent;
		synchronized (codes) {
			sent = codes.get(zone + " " + phone);
		}
		if (sent == null || !sent.equals(code)) {
			answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, error(468, "验证码错误"));
			return;
		}
		synchronized (codes) {
			codes.remove(zone + " " + phone);
		}
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("country", zone);
		data.put("phone", phone);
		answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
	}

	/** The ids of the countries in the table. */
	public static ArrayList<String> getCountryIds() {
		ArrayList<String> ids = new ArrayList<String>();
		for (String[] country : COUNTRIES) {
			ids.add(country[0]);
		}
		return ids;
	}

	/** name and zone of the country with this id, or null */
	public static String[] getCountry(String id) {
		String[] country = find(0, id);
		return country == null ? null : new String[] { country[1], country[2] };
	}

	/** name and zone of the country with this mobile country code, or null */
	public static String[] getCountryByMCC(String mcc) {
		String[] country = find(4, mcc);
		return country == null ? null : new String[] { country[1], country[2] };
	}

	private static String[] find(int column, String value) {
		for (String[] country : COUNTRIES) {
			if (country[column].equals(value)) {
				return country;
			}
		}
		return null;
	}

	private static Throwable error(int status, String detail) {
		try {
			return new Throwable(new JSONObject().put("status", status).put("detail", detail).toString());
		} catch (Exception e) {
			return new Throwable(detail);
		}
	}

	private static void answer(final int event, final int result, final Object data) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (EventHandler handler : handlers) {
					handler.afterEvent(event, result, data);
				}
			}
		}).start();
	}
}
