package com.calvitix.lover.model.service;

import com.calvitix.lover.common.util.CallbackListener;

public interface ICashService extends IService{

	/**
	 * 提现
	 * @param userId
	 * @param cardId
	 * @param amount
	 * @param password
	 * @param listener
	 */
	public void createCashout(String userId, String cardId, String amount,
			String password, CallbackListener listener);
	
	
	public void getCashoutList(String userId, CallbackListener listener);
	
	
	public void getCashinOneMonth(String userId, String month, CallbackListener listener);
	
	
	public void cashinPayComplete(String userId, String totalPrice,
			CallbackListener listener);
	
	
	/**
	 * 创建充值
	 * @param userId
	 * @param amount
	 * @param listener
	 */
	public void createCashIn(String userId, String amount,CallbackListener listener);
	
	
	/**
	 * 创建银行卡
	 * @param userId
	 * @param bank
	 * @param cardId
	 * @param name
	 * @param idNumber
	 * @param mobile
	 * @param cardType
	 * @param listener
	 */
	public void createCard(String userId, String bank, String cardId,
			String name, String idNumber, String mobile,String cardType,
			CallbackListener listener);
	
	
	public void getAllCardByUserId(String userId, CallbackListener listener);
	
	public void deleteCard(String cardId, CallbackListener listener);
	
	
	public void agreeCashout(String cashoutId, CallbackListener listener);


	public void agreeBreakUp(String userId, String breakupMatters,
			CallbackListener listener);


	public void getBreakupCashoutList(String userId, CallbackListener listener);
}
