package com.calvitix.lover.model.service;

import com.calvitix.lover.common.util.CallbackListener;

public interface IDiaryService extends IService{

	/**
	 * 发表日记
	 * @param relationId
	 * @param title
	 * @param content
	 * @param mood
	 * @param weather
	 * @param images
	 * @param tag
	 * @param listener
	 */
	public void publicDiary(String relationId, String title, String content,
			String mood, String weather, String images, String tag,
			CallbackListener listener);
	
	
	public void getAllDiary(String relationId, String page, String every,
			CallbackListener listener);
	
	
	public void getDiaryOneMonth(String relationId, String month,
			CallbackListener listener);
	
	
	public void getDiaryByDiaryId(String diaryId, CallbackListener listener);
	
	
	public void getDiaryByUserId(String relationId, String userId, String page,
			String every, CallbackListener listener);
	
	
	public void getOtherDiary(String userId, String page, String every, CallbackListener listener);
	
	public void getRecommedDiary(String userId, String page, String every, CallbackListener listener);
	
	/**
	 * 赞
	 * @param userId
	 * @param weiboid
	 * @param listener
	 */
	public void niceWithDiaryId(String userId,String weiboid,CallbackListener listener);
	
	/**
	 * 取消赞
	 * @param userId
	 * @param weiboid
	 * @param listener
	 */
	public void removeNiceWithDiaryId(String userId,String weiboid,CallbackListener listener);
	
	/**
	 * 删除日记
	 * @param diaryId
	 * @param listener
	 */
	public void deleteDiary(String diaryId,CallbackListener listener);
	
	/**
	 * 评论
	 * @param userId
	 * @param diaryId
	 * @param content
	 * @param touserId
	 * @param listener
	 */
	public void createComment(String userId,String diaryId,String content
			,String touserId,CallbackListener listener);
	
	public void getCommentListByDiary(String diaryId, CallbackListener listener);
	
	public void getCommentListByRelation(String relationId, CallbackListener listener);
	/**
	 * 上传个人大数据
	 * @param userId
	 * @param listener
	 */
	public void saveBigData(String userId,CallbackListener listener);
}
