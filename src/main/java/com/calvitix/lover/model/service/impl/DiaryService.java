/*
 * Sends diary, comment and like requests to the server, one Android AsyncTask per call. Each
 * public method captures its arguments as finals, builds form name/value pairs in doInBackground
 * off the UI thread, posts them with HttpClientDS, and hands the JSONObject to onPostExecute on
 * the UI thread. There a non-empty reply goes to listener.onCallback, and a null or empty one to
 * listener.onError with a fixed message. The paging methods share the fields firstDiaryId, index
 * and size, all sent as strings. publicDiary and createComment are the only methods that omit or
 * rewrite fields depending on their values.
 */
package com.calvitix.lover.model.service.impl;

import android.os.AsyncTask;

import com.calvitix.lover.common.util.CallbackListener;
import com.calvitix.lover.common.util.HttpClientDS;
import com.calvitix.lover.model.service.IDiaryService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 日记的相关接口
 *
 */
public class DiaryService implements IDiaryService{

	/**
	 * Pages through one user's diaries. firstDiaryId, index and size are forwarded untouched, so
	 * the caller picks the page anchor and the page length.
	 */
	@Override
	public void getDiaryByUserId(final String userId,final String firstDiaryId, 
			final String index, final String size,
			final CallbackListener listener) {
		// Built anew on each call, since an AsyncTask runs only once; holding one across calls
		// would make the second execute throw.
		AsyncTask<String, Void, JSONObject> getDiaryByUserId = new AsyncTask<String, Void, JSONObject>(){
			
			@Override
			protected JSONObject doInBackground(String... arg0) {
				// Executes on a worker thread, so the blocking post must stay inside
				// doInBackground and not move to onPostExecute.
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		    	paramsList.add(new BasicNameValuePair("userId",userId));
		    	paramsList.add(new BasicNameValuePair("firstDiaryId",firstDiaryId));
		    	paramsList.add(new BasicNameValuePair("index",index));
		    	paramsList.add(new BasicNameValuePair("size",size));
		    	JSONObject result = HttpClientDS.post(paramsList, 
		    			"http://api.couple-diary.example:8080/lover-server/getDiaryByUserId.action");
				return result;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
		    	// Both checks matter: result.length() alone would throw on a null reply, and the
		    	// listener check lets callers pass null to ignore the outcome.
		    	if (result!= null && result.length()>0 && listener!= null) {
					listener.onCallback(result);
				} else if (listener != null) {
					listener.onError("网络连接异常");
				}
		    }
			
		};
		// Must be invoked from the UI thread, per AsyncTask rules; it returns immediately.
		getDiaryByUserId.execute();
	}

	/**
	 * Takes the same paging fields as getDiaryByUserId but sends no userId, so the request is not
	 * tied to one user.
	 */
	@Override
	public void getAllDiary(final String firstDiaryId, final String index,
			final String size,
			final CallbackListener listener) {
		AsyncTask<String, Void, JSONObject> getAllDiary = new AsyncTask<String, Void, JSONObject>(){
			
			@Override
			protected JSONObject doInBackground(String... arg0) {
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		    	paramsList.add(new BasicNameValuePair("firstDiaryId",firstDiaryId));
		    	paramsList.add(new BasicNameValuePair("index",index));
		    	paramsList.add(new BasicNameValuePair("size",size));
		    	JSONObject result = HttpClientDS.post(paramsList, 
		    			"http://api.couple-diary.example:8080/lover-server/getAllDiary.action");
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
		getAllDiary.execute();
	}

	/**
	 * Another three-field paging request, identical in shape to getAllDiary and differing only in
	 * the action it posts to.
	 */
	@Override
	public void getRecommedDiary(final String firstDiaryId, final String index,
			final String size,
			final CallbackListener listener) {
		AsyncTask<String, Void, JSONObject> getRecommedDiary = new AsyncTask<String, Void, JSONObject>(){
			
			@Override
			protected JSONObject doInBackground(String... arg0) {
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		    	paramsList.add(new BasicNameValuePair("firstDiaryId",firstDiaryId));
		    	paramsList.add(new BasicNameValuePair("index",index));
		    	paramsList.add(new BasicNameValuePair("size",size));
		    	JSONObject result = HttpClientDS.post(paramsList, 
		    			"http://api.couple-diary.example:8080/lover-server/getRecommedDiary.action");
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
		getRecommedDiary.execute();
	}

	/**
	 * Same paging fields again, but it posts to an action whose name differs from this method's
	 * name, so endpoint changes must be traced here and not inferred from the method name.
	 */
	@Override
	public void getOtherDiary(final String firstDiaryId, final String index,
			final String size,
			final CallbackListener listener) {
		AsyncTask<String, Void, JSONObject> getOtherDiary = new AsyncTask<String, Void, JSONObject>(){
			
			@Override
			protected JSONObject doInBackground(String... arg0) {
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		    	paramsList.add(new BasicNameValuePair("firstDiaryId",firstDiaryId));
		    	paramsList.add(new BasicNameValuePair("index",index));
		    	paramsList.add(new BasicNameValuePair("size",size));
		    	JSONObject result = HttpClientDS.post(paramsList, 
		    			"http://api.couple-diary.example:8080/lover-server/getDiaryWithNiceCount.action");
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
		getOtherDiary.execute();
	}
	
	
	/**
	 * Saves a diary. images, content, price and userId are always sent, while diaryId, isPublic
	 * and festivalName are shaped by the checks below before posting.
	 */
	@Override
	public void publicDiary(final String diaryId, final String images, final String content, final String price, 
			final String userId, final String isPublic, 
			final String festivalName, final CallbackListener listener) {
		AsyncTask<String, Void, JSONObject> publicDiary = new AsyncTask<String, Void, JSONObject>(){

			@Override
			protected JSONObject doInBackground(String... arg0) {
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				// A null diaryId leaves the field out entirely rather than sending an empty value;
				// any non-null id, even an empty one, is sent.
				if (diaryId!= null) {
					paramsList.add(new BasicNameValuePair("diaryId",diaryId));
				}
				paramsList.add(new BasicNameValuePair("images",images));
				paramsList.add(new BasicNameValuePair("content",content));
				paramsList.add(new BasicNameValuePair("price",price));
				paramsList.add(new BasicNameValuePair("userId",userId));
				// isPublic must not be null, because equals is called on it. Only the exact label
				// "隐私" is sent as "1"; any other label, including an empty string, is sent as "0".
				if (isPublic.equals("隐私")) {
					paramsList.add(new BasicNameValuePair("isPublic","1"));
				} else {
					paramsList.add(new BasicNameValuePair("isPublic","0"));
				}
				// festivalName is optional: null and "" both leave the field out, so the request
				// carries no empty festival field.
				if( festivalName!= null && !festivalName.equals("")) {
					paramsList.add(new BasicNameValuePair("festivalName",festivalName));
				}
				JSONObject result = HttpClientDS.post(paramsList, 
						"http://api.couple-diary.example:8080/lover-server/publicDiary.action");
				return result;
			}
			
			@Override
			protected void onPostExecute(JSONObject result) {
		    	// The reply reaches the caller unchanged; this class reads nothing from it, so any
		    	// id the server returns must be extracted in onCallback.
		    	if (result!= null && result.length()>0 && listener!= null) {
					listener.onCallback(result);
				} else if (listener != null) {
					listener.onError("网络连接异常");
				}
		    }
			
		};
		publicDiary.execute();
	}

	/**
	 * Posts one string under the single field "data"; nothing in this class inspects, splits or
	 * limits it.
	 */
	@Override
	public void saveBigData(final String data, final CallbackListener listener) {
		AsyncTask<String, Void, JSONObject> saveBigDat = new AsyncTask<String, Void, JSONObject>(){
			
			@Override
			protected JSONObject doInBackground(String... arg0) {
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		    	paramsList.add(new BasicNameValuePair("data",data));
		    	JSONObject result = HttpClientDS.post(paramsList, 
		    			"http://api.couple-diary.example:8080/lover-server/saveBigData.action");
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
		saveBigDat.execute();
	}

	/**
	 * Month view for a user, with the same userId and month pair as CashService's monthly cash-in
	 * query, sent to a diary action.
	 */
	@Override
	public void getDiaryOneMonth(final String userId, final String month,
			final CallbackListener listener) {
		AsyncTask<String, Void, JSONObject> getDiaryOneMonth = new AsyncTask<String, Void, JSONObject>(){

			@Override
			protected JSONObject doInBackground(String... arg0) {
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				paramsList.add(new BasicNameValuePair("userId",userId));
				paramsList.add(new BasicNameValuePair("month",month));
				JSONObject result = HttpClientDS.post(paramsList, 
						"http://api.couple-diary.example:8080/lover-server/getDiaryOneMonth.action");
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
		getDiaryOneMonth.execute();
	}

	/**
	 * Comment list keyed only by userId; no diary id is involved.
	 */
	@Override
	public void getCommentListByRelation(final String userId,
			final CallbackListener listener) {
		AsyncTask<String, Void, JSONObject> getCommentListByRelation = new AsyncTask<String, Void, JSONObject>(){

			@Override
			protected JSONObject doInBackground(String... arg0) {
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				paramsList.add(new BasicNameValuePair("userId",userId));
				JSONObject result = HttpClientDS.post(paramsList, 
						"http://api.couple-diary.example:8080/lover-server/getCommentListByRelation.action");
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
		getCommentListByRelation.execute();
	}

	/**
	 * Fetches a single diary by its id; the whole record comes back inside the JSONObject.
	 */
	@Override
	public void getDiaryByDiaryId(final String diaryId,
			final CallbackListener listener) {
		AsyncTask<String, Void, JSONObject> getDiaryByDiaryId = new AsyncTask<String, Void, JSONObject>(){

			@Override
			protected JSONObject doInBackground(String... arg0) {
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				paramsList.add(new BasicNameValuePair("diaryId",diaryId));
				JSONObject result = HttpClientDS.post(paramsList, 
						"http://api.couple-diary.example:8080/lover-server/getDiaryByDiaryId.action");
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
		getDiaryByDiaryId.execute();
	}

	/**
	 * Lists the comments of one diary, sending diaryId as the only field.
	 */
	@Override
	public void getCommentListByDiary(final String diaryId,
			final CallbackListener listener) {
		AsyncTask<String, Void, JSONObject> getCommentListByDiary = new AsyncTask<String, Void, JSONObject>(){

			@Override
			protected JSONObject doInBackground(String... arg0) {
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				paramsList.add(new BasicNameValuePair("diaryId",diaryId));
				JSONObject result = HttpClientDS.post(paramsList, 
						"http://api.couple-diary.example:8080/lover-server/getCommentListByDiary.action");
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
		getCommentListByDiary.execute();
	}

	/**
	 * Adds a comment by userId on diaryId; toUserId is the one optional field, and content is
	 * always sent.
	 */
	@Override
	public void createComment(final String userId, final String diaryId,
			final String toUserId, final String content,
			final CallbackListener listener) {
		AsyncTask<String, Void, JSONObject> createComment = new AsyncTask<String, Void, JSONObject>(){

			@Override
			protected JSONObject doInBackground(String... arg0) {
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				paramsList.add(new BasicNameValuePair("userId",userId));
				paramsList.add(new BasicNameValuePair("diaryId",diaryId));
				// Only null omits toUserId. An empty string is still sent, unlike festivalName in
				// publicDiary, which also skips "".
				if (toUserId!= null) {
					paramsList.add(new BasicNameValuePair("toUserId",toUserId));
				}
				paramsList.add(new BasicNameValuePair("content",content));
				JSONObject result = HttpClientDS.post(paramsList, 
						"http://api.couple-diary.example:8080/lover-server/createComment.action");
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
		createComment.execute();
	}

	/**
	 * Likes a diary on behalf of userId; the action it posts to has a shorter name than the
	 * method.
	 */
	@Override
	public void niceWithDiaryId(final String userId, final String diaryId,
			final CallbackListener listener) {
		AsyncTask<String, Void, JSONObject> niceWithDiaryId = new AsyncTask<String, Void, JSONObject>(){

			@Override
			protected JSONObject doInBackground(String... arg0) {
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				paramsList.add(new BasicNameValuePair("userId",userId));
				paramsList.add(new BasicNameValuePair("diaryId",diaryId));
				JSONObject result = HttpClientDS.post(paramsList, 
						"http://api.couple-diary.example:8080/lover-server/nice.action");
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
		niceWithDiaryId.execute();
	}

	/**
	 * Counterpart of niceWithDiaryId: it sends the same userId and diaryId pair, but to a separate
	 * action.
	 */
	@Override
	public void removeNiceWithDiaryId(final String userId,
			final String diaryId, final CallbackListener listener) {
		AsyncTask<String, Void, JSONObject> removeNiceWithDiaryId = new AsyncTask<String, Void, JSONObject>(){

			@Override
			protected JSONObject doInBackground(String... arg0) {
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				paramsList.add(new BasicNameValuePair("userId",userId));
				paramsList.add(new BasicNameValuePair("diaryId",diaryId));
				JSONObject result = HttpClientDS.post(paramsList, 
						"http://api.couple-diary.example:8080/lover-server/removeNice.action");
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
		removeNiceWithDiaryId.execute();
	}

	/**
	 * Deletes a diary given only its id; no user id is sent.
	 */
	@Override
	public void deleteDiary(final String diaryId,
			final CallbackListener listener) {
		AsyncTask<String, Void, JSONObject> deleteDiary = new AsyncTask<String, Void, JSONObject>(){

			@Override
			protected JSONObject doInBackground(String... arg0) {
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				paramsList.add(new BasicNameValuePair("diaryId",diaryId));
				JSONObject result = HttpClientDS.post(paramsList, 
						"http://api.couple-diary.example:8080/lover-server/deleteDiary.action");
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
		// The caller learns the outcome only through onCallback or onError, never through a return
		// value.
		deleteDiary.execute();
	}

}
