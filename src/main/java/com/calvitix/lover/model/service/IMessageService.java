/*
 * Asynchronous message operations; each reports its outcome through the given CallbackListener
 * instead of returning a value.
 */
package com.calvitix.lover.model.service;

import com.calvitix.lover.common.util.CallbackListener;

public interface IMessageService extends IService{

	public void getNewMessage(String userId,String messageid,CallbackListener listener);
	public void setRelationStatus(String relationId,String status,CallbackListener listener);
	public void shouldShowAsking(String relationId,CallbackListener listener);
	
}
