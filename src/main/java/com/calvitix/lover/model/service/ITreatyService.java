/*
 * Asynchronous treaty calls: submit a user's wanted time, count and activity, then read a
 * relation's latest treaty or a user's history.
 */
package com.calvitix.lover.model.service;

import com.calvitix.lover.common.util.CallbackListener;

public interface ITreatyService extends IService{

	public void setTreaty(String userId, String user_datetime_want,
			String user_num_want,String user_activity_want,CallbackListener listener);
	
	public void getLastTreaty(String relationId, CallbackListener listener);
	
	public void getTreatyHistory(String userId, CallbackListener listener);
	
}
