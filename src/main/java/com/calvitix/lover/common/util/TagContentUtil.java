/*
 * Holds one shared Bitmap, one JSONObject and a JSONArray of JSONObjects in a lazily created
 * single instance, so every caller of getInstance works on the same data. Objects are collected
 * with addJsonObject and read back with getJsonArray. resetJsonArray starts a fresh empty array,
 * while freeJsonArray leaves the field null. After freeJsonArray, addJsonObject does nothing and
 * removeJsonObject returns early until setJsonArray or resetJsonArray runs.
 */
package com.calvitix.lover.common.util;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagContentUtil {
	private static final String TAG = "TagContentUtil";
	private Bitmap bitmap;
	private JSONObject jsonObject;
	private JSONArray jsonArray = new JSONArray();
	private static TagContentUtil instance ;
	private TagContentUtil(){}
	
	/**
	 *  获取该类实例
	 * @return
	 */
	public static TagContentUtil getInstance() {
		// The first call creates the instance, and later calls return that same object.
		if (instance == null) {
			instance = new TagContentUtil();
		}
		return instance;
	}
	
	/**
	 *  添加了一个 JSONObject 对象到JSONArray 里
	 * @param obj 此参数将会被添加到对应的JSONArray 中
	 */
	public void addJsonObject(JSONObject obj) {
		if(jsonArray!=null) {
			jsonArray.put(obj);
		}
	}
	
	/** 
	 * 获取存储的JSONArray 数据
	 * @return JSONArray
	 */
	public JSONArray getJsonArray() {
		return jsonArray;
	}
	
	/**
	 *  设置对应的JSONArray
	 * @param jsonArray
	 */
	public void setJsonArray(JSONArray jsonArray) {
		this.jsonArray = jsonArray ;
	}
	
	/**
	 *  释放对应的JSONArray，并重置为空
	 */
	public void freeJsonArray() {
		if(jsonArray != null && jsonArray.length() != 0) {
			for (int i=0; i < jsonArray.length(); i++) {
				jsonArray.remove(i);
			}
		}
		jsonArray = null ;
	}
	
	/**
	 *  重置JSONArray
	 */
	public void resetJsonArray() {
		jsonArray = null ;
		jsonArray = new JSONArray();
	}

	/**
	 *  释放已经存储的Bitmap
	 */
	public void releaseBitmap() {
		// A bitmap that is already recycled is left alone, and the field is cleared only when
		// recycle actually runs here.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null ;
			System.gc();
		}
	}
	/**
	 *  设置Bitmap类型的内容
	 *  @param bitmap 传入Bitmap 内容
	 */
	public void setBitmap(Bitmap bitmap){
		this.bitmap = bitmap ;
	}
	/**
	 *  获取存储的Bitmap内容
	 *  @return bitmap 类型的内容
	 */
	public Bitmap getBitmap(){
		return bitmap ;
	}
	
	public JSONObject getJsonObject() {
		return jsonObject;
	}
	public void setJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}
	
	/**
	 *  从JSONArray 里移除一个对应的元素JSONObject 
	 * @param obj 需要移除的JSONObject 实例
	 */
	public void removeJsonObject(JSONObject obj)
	{
		if(obj == null || jsonArray == null)
			return;
		// Copies each element that does not match obj into a new array and then swaps it in, so an
		// array taken earlier from getJsonArray keeps its old contents.
		JSONArray newArray = new JSONArray();		
		int length = jsonArray.length() ;
		for (int i = 0; i < length; i++) {
			JSONObject jsonObject = null;
			try {
				jsonObject = jsonArray.getJSONObject(i);
				if(jsonObject != null && jsonObject.equals(obj))
					continue;
				newArray.put(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "JSONException removeJsonObject:"+e);
			}
		}
		this.jsonArray = newArray;
	}

}
