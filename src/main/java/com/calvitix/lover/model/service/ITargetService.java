/*
 * Asynchronous target operations for a user: paged and full listing, adding, deleting and a friend
 * cash-in list, with results delivered through CallbackListener.
 */
package com.calvitix.lover.model.service;

import com.calvitix.lover.common.util.CallbackListener;

public interface ITargetService extends IService{

	public void getAllTarget(String userId, String page, String size,
			CallbackListener listener);
	
	public void deleteTarget(String targetId,CallbackListener listener);
	
	public void getTargetList(String userId,CallbackListener listener);
	
	public void getFriendcashinList(String userId, CallbackListener listener);
	
	public void addTarget(String userId,String title,String amount,CallbackListener listener);
	
}
