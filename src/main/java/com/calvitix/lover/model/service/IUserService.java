/*
 * Asynchronous account operations: login, registration, profile edits, rank and info lookup,
 * break-up creation, and sending or checking a relation request. Each method returns nothing and
 * delivers its result or error through the CallbackListener passed last.
 */
package com.calvitix.lover.model.service;

import com.calvitix.lover.common.util.CallbackListener;

public interface IUserService extends IService{

	public void login(String userName,String password,CallbackListener listener);
	
	public void register(String userName,String password,String sex,CallbackListener listener);
	
	public void getRank(String userId,CallbackListener listener);
	
	public void setUserName(String userId,String userName,CallbackListener listener);
	
	public void setSex(String userId,String sex,CallbackListener listener);
	
	public void setHeadPath(String userId,String headPath,CallbackListener listener);
	
	public void getUserInfo(String userId,CallbackListener listener);
	
	public void createBreakUp(String userId, CallbackListener listener);
	
	public void isAsking(String userId,CallbackListener listener);
	public void askRelation(String userId,String targetUserName,CallbackListener listener);
}
