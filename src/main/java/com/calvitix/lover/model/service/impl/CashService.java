/*
 * Wraps each cash and card request of ICashService in a one-shot Android AsyncTask. Each method
 * captures its arguments as final locals, packs them into form name/value pairs inside
 * doInBackground, and posts them through HttpClientDS to one server action per method. The
 * resulting JSONObject goes to onPostExecute, which runs on the UI thread. There a non-empty reply
 * is passed to the listener's onCallback, and anything else to onError with a fixed message. No
 * state is shared between calls, so requests may be issued in any order, and every method returns
 * before its reply arrives.
 */
package com.calvitix.lover.model.service.impl;

import android.os.AsyncTask;

import com.calvitix.lover.common.util.CallbackListener;
import com.calvitix.lover.common.util.HttpClientDS;
import com.calvitix.lover.model.service.ICashService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 资产的相关接口
 *
 */
public class CashService implements ICashService {

	/**
	 * Requests one month's cash-in records for a user; month is forwarded exactly as given, with
	 * no parsing or formatting here.
	 */
	@Override
	public void getCashinOneMonth(final String userId, final String month,
			final CallbackListener listener) {
	    // A fresh task is built on every call because an AsyncTask instance can be executed only
	    // once; a second execute on the same instance would throw.
	    AsyncTask<String, Void, JSONObject> getCashinOneMonth = new AsyncTask<String, Void, JSONObject>(){

			@Override
			protected JSONObject doInBackground(String... arg0) {
				// Runs on a background thread, so the blocking post is allowed here; the pairs are
				// added in the order userId, month.
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				paramsList.add(new BasicNameValuePair("userId",userId));
				paramsList.add(new BasicNameValuePair("month",month));
				JSONObject result = HttpClientDS.post(paramsList, 
						"http://api.couple-diary.example:8080/lover-server/getCashinOneMonth.action");
				return result;
			}
			
			@Override
			protected void onPostExecute(JSONObject result) {
		    	// Success needs a non-null object with at least one key, so a null reply and an
		    	// empty {} both end in onError. When listener is null, the reply is dropped in
		    	// every case.
		    	if (result!= null && result.length()>0 && listener!= null) {
					listener.onCallback(result);
				} else if (listener != null) {
					listener.onError("网络连接异常");
				}
		    }
			
		};
		// AsyncTask requires this call on the UI thread; it returns at once, before the request is
		// sent, and the result arrives later through the listener.
		getCashinOneMonth.execute();
	}

	/**
	 * Loads every card linked to userId; the whole answer arrives as the single JSONObject handed
	 * to onCallback.
	 */
	@Override
	public void getAllCardByUserId(final String userId,
			final CallbackListener listener) {
		AsyncTask<String, Void, JSONObject> getAllCardByUserId = new AsyncTask<String, Void, JSONObject>(){

			@Override
			protected JSONObject doInBackground(String... arg0) {
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				paramsList.add(new BasicNameValuePair("userId",userId));
				JSONObject result = HttpClientDS.post(paramsList, 
						"http://api.couple-diary.example:8080/lover-server/getAllCardByUserId.action");
				return result;
			}
			
			@Override
			protected void onPostExecute(JSONObject result) {
		    	// Worked example: a reply of {"cards":[]} has length 1 and reaches onCallback even
		    	// though the list is empty; only a reply with no keys at all counts as an error.
		    	if (result!= null && result.length()>0 && listener!= null) {
					listener.onCallback(result);
				} else if (listener != null) {
					listener.onError("网络连接异常");
				}
		    }
			
		};
		getAllCardByUserId.execute();
	}

	/**
	 * Registers a card; all seven strings become form fields under their own names and are added
	 * unconditionally, with no optional field here.
	 */
	@Override
	public void createCard(final String userId, final String cardType,
			final String cardNumber, final String bankNumber,
			final String bankPhone, final String cardName, final String name,
			final CallbackListener listener) {
		AsyncTask<String, Void, JSONObject> createCard = new AsyncTask<String, Void, JSONObject>(){

			@Override
			protected JSONObject doInBackground(String... arg0) {
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				paramsList.add(new BasicNameValuePair("userId",userId));
				paramsList.add(new BasicNameValuePair("cardType",cardType));
				paramsList.add(new BasicNameValuePair("cardNumber",cardNumber));
				paramsList.add(new BasicNameValuePair("bankNumber",bankNumber));
				paramsList.add(new BasicNameValuePair("bankPhone",bankPhone));
				paramsList.add(new BasicNameValuePair("cardName",cardName));
				paramsList.add(new BasicNameValuePair("name",name));
				JSONObject result = HttpClientDS.post(paramsList, 
						"http://api.couple-diary.example:8080/lover-server/createCard.action");
				return result;
			}
			
			@Override
			protected void onPostExecute(JSONObject result) {
		    	// The listener is the only way results leave the task, so callers must act on the
		    	// reply inside onCallback rather than after this method returns.
		    	if (result!= null && result.length()>0 && listener!= null) {
					listener.onCallback(result);
				} else if (listener != null) {
					listener.onError("网络连接异常");
				}
		    }
			
		};
		createCard.execute();
	}

	/**
	 * Records a cash-out of price against cardId; price travels as a string and is neither
	 * validated nor converted in this class.
	 */
	@Override
	public void createCashout(final String userId, final String content,
			final String price, final String cardId,
			final CallbackListener listener) {
		AsyncTask<String, Void, JSONObject> createCashout = new AsyncTask<String, Void, JSONObject>(){

			@Override
			protected JSONObject doInBackground(String... arg0) {
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				paramsList.add(new BasicNameValuePair("userId",userId));
				paramsList.add(new BasicNameValuePair("content",content));
				paramsList.add(new BasicNameValuePair("price",price));
				paramsList.add(new BasicNameValuePair("cardId",cardId));
				JSONObject result = HttpClientDS.post(paramsList, 
						"http://api.couple-diary.example:8080/lover-server/createCashout.action");
				return result;
			}
			
			@Override
			protected void onPostExecute(JSONObject result) {
		    	// onError receives only the fixed message, so a caller cannot tell a failed
		    	// connection apart from an empty server reply.
		    	if (result!= null && result.length()>0 && listener!= null) {
					listener.onCallback(result);
				} else if (listener != null) {
					listener.onError("网络连接异常");
				}
		    }
			
		};
		createCashout.execute();
	}

	/**
	 * Removes a card given only its id; no user id is sent with this request.
	 */
	@Override
	public void deleteCard(final String cardId,
			final CallbackListener listener) {
		AsyncTask<String, Void, JSONObject> deleteCard = new AsyncTask<String, Void, JSONObject>(){

			@Override
			protected JSONObject doInBackground(String... arg0) {
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				paramsList.add(new BasicNameValuePair("cardId",cardId));
				JSONObject result = HttpClientDS.post(paramsList, 
						"http://api.couple-diary.example:8080/lover-server/deleteCard.action");
				return result;
			}
			
			@Override
			protected void onPostExecute(JSONObject result) {
		    	if (result!= null && result.length()>0 && listener!= null) {
					listener.onCallback(result);
				} else if (listener != null) {
					listener.onError("网络连接异常");
				}
		    }
			
		};
		deleteCard.execute();
	}

	/**
	 * Fetches the cash-out list for one user, sending userId as the only field.
	 */
	@Override
	public void getCashoutList(final String userId,
			final CallbackListener listener) {
		AsyncTask<String, Void, JSONObject> getCashoutList = new AsyncTask<String, Void, JSONObject>(){

			@Override
			protected JSONObject doInBackground(String... arg0) {
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				paramsList.add(new BasicNameValuePair("userId",userId));
				JSONObject result = HttpClientDS.post(paramsList, 
						"http://api.couple-diary.example:8080/lover-server/getCashoutList.action");
				return result;
			}
			
			@Override
			protected void onPostExecute(JSONObject result) {
		    	if (result!= null && result.length()>0 && listener!= null) {
					listener.onCallback(result);
				} else if (listener != null) {
					listener.onError("网络连接异常");
				}
		    }
			
		};
		getCashoutList.execute();
	}

	/**
	 * Approves a cash-out identified only by cashoutId; no user or card accompanies it.
	 */
	@Override
	public void agreeCashout(final String cashoutId,
			final CallbackListener listener) {
		AsyncTask<String, Void, JSONObject> agreeCashout = new AsyncTask<String, Void, JSONObject>(){

			@Override
			protected JSONObject doInBackground(String... arg0) {
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				paramsList.add(new BasicNameValuePair("cashoutId",cashoutId));
				JSONObject result = HttpClientDS.post(paramsList, 
						"http://api.couple-diary.example:8080/lover-server/agreeCashout.action");
				return result;
			}
			
			@Override
			protected void onPostExecute(JSONObject result) {
		    	if (result!= null && result.length()>0 && listener!= null) {
					listener.onCallback(result);
				} else if (listener != null) {
					listener.onError("网络连接异常");
				}
		    }
			
		};
		agreeCashout.execute();
	}

	/**
	 * Same single-userId request as getCashoutList, but posted to a separate breakup list action,
	 * so the two lists are fetched independently.
	 */
	@Override
	public void getBreakupCashoutList(final String userId,
			final CallbackListener listener) {
		AsyncTask<String, Void, JSONObject> getBreakupCashoutList = new AsyncTask<String, Void, JSONObject>(){

			@Override
			protected JSONObject doInBackground(String... arg0) {
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				paramsList.add(new BasicNameValuePair("userId",userId));
				JSONObject result = HttpClientDS.post(paramsList, 
						"http://api.couple-diary.example:8080/lover-server/getBreakupCashoutList.action");
				return result;
			}
			
			@Override
			protected void onPostExecute(JSONObject result) {
		    	if (result!= null && result.length()>0 && listener!= null) {
					listener.onCallback(result);
				} else if (listener != null) {
					listener.onError("网络连接异常");
				}
		    }
			
		};
		getBreakupCashoutList.execute();
	}

	/**
	 * Approves a breakup cash-out, sending cardId together with cashoutId so the card travels with
	 * the approval.
	 */
	@Override
	public void agreeBreakUp(final String cashoutId, final String cardId,
			final CallbackListener listener) {
		AsyncTask<String, Void, JSONObject> agreeBreakUp = new AsyncTask<String, Void, JSONObject>(){

			@Override
			protected JSONObject doInBackground(String... arg0) {
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				paramsList.add(new BasicNameValuePair("cashoutId",cashoutId));
				paramsList.add(new BasicNameValuePair("cardId",cardId));
				JSONObject result = HttpClientDS.post(paramsList, 
						"http://api.couple-diary.example:8080/lover-server/agreeBreakUp.action");
				return result;
			}
			
			@Override
			protected void onPostExecute(JSONObject result) {
		    	if (result!= null && result.length()>0 && listener!= null) {
					listener.onCallback(result);
				} else if (listener != null) {
					listener.onError("网络连接异常");
				}
		    }
			
		};
		agreeBreakUp.execute();
	}

	/**
	 * Starts a cash-in for price on behalf of userId; no card is chosen in this request.
	 */
	@Override
	public void createCashIn(final String userId, final String price,
			final CallbackListener listener) {
		AsyncTask<String, Void, JSONObject> createCashIn = new AsyncTask<String, Void, JSONObject>(){

			@Override
			protected JSONObject doInBackground(String... arg0) {
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				paramsList.add(new BasicNameValuePair("userId",userId));
				paramsList.add(new BasicNameValuePair("price", price));
				JSONObject result = HttpClientDS.post(paramsList, 
						"http://api.couple-diary.example:8080/lover-server/createCashIn.action");
				return result;
			}
			
			@Override
			protected void onPostExecute(JSONObject result) {
		    	if (result!= null && result.length()>0 && listener!= null) {
					listener.onCallback(result);
				} else if (listener != null) {
					listener.onError("网络连接异常");
				}
		    }
			
		};
		createCashIn.execute();
	}

	/**
	 * Marks a cash-in as paid, keyed by both userId and cashinId; the caller must already hold a
	 * cashinId to use it.
	 */
	@Override
	public void cashinPayComplete(final String userId, final String cashinId,
			final CallbackListener listener) {
		AsyncTask<String, Void, JSONObject> cashinPayComplete = new AsyncTask<String, Void, JSONObject>(){

			@Override
			protected JSONObject doInBackground(String... arg0) {
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				paramsList.add(new BasicNameValuePair("userId",userId));
				paramsList.add(new BasicNameValuePair("cashinId",cashinId));
				JSONObject result = HttpClientDS.post(paramsList, 
						"http://api.couple-diary.example:8080/lover-server/cashinPayComplete.action");
				return result;
			}
			
			@Override
			protected void onPostExecute(JSONObject result) {
		    	if (result!= null && result.length()>0 && listener!= null) {
					listener.onCallback(result);
				} else if (listener != null) {
					listener.onError("网络连接异常");
				}
		    }
			
		};
		// Fire-and-forget for the caller: nothing is returned, and completion is seen only through
		// the listener.
		cashinPayComplete.execute();
	}

}
