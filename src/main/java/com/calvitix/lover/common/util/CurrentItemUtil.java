package com.calvitix.lover.common.util;

/** 
 * 进行 分页时候，保存 当前分页  的 选中项    的工具类
 * ClassName: CurrentItemUtil <br/> 
 * 
 */
public class CurrentItemUtil {
	/** 
	 * page:取出当前页中的选中项，以逗号拼接，每一页显示10条 
	 * @param currentPage
	 * @param arr
	 * @return  当前页中 已经选中的 数据      
	 */
	public static String page(int currentPage, String[] arr){
		// Ids are split into pages of pageSize; with 23 ids the pages cover indexes 0..9, 10..19
		// and 20..22.
		int pageSize = 10;	//每页数据显示的条数
		String sendIds = "";	//发送的选中数据，只要id
		int dataSize = arr.length;		//数据表中的数据的条数 
		int totalPages = 0;	//总共的分页数量
		int start = 0 ;		//分页时候 每页数据开始下标
		int end = 0;			//分页时候，每页数据结束的小标
		// Ceiling division: 20 ids give 2 pages and 23 ids give 3.
		if(dataSize % pageSize == 0){	//表数据 整除余10 后 
			totalPages = dataSize / pageSize ;
		}else{
			totalPages = dataSize / pageSize + 1 ;
		}
		
		// A page number past the end falls back to the first page. An empty array gives end -1, so
		// an empty string is returned.
		if(currentPage == 0 || currentPage > totalPages){		//第一页: 前面没有 数据
			start = 0 ;
			if(currentPage + 1 == totalPages){		//当前页面为倒数第二页
				end = dataSize - 1;
			}else{				//当前页面为不为倒数第二页，数据不足一页时只取到最后一条
				end = Math.min(pageSize, dataSize) - 1 ;
			}
		}else if(currentPage > 0  && currentPage < totalPages){		//此页面为中间的数据 ：前后都有数据
			// Here currentPage is zero-based: with 23 ids, page 1 gives start 10 and end 19.
			start = currentPage * pageSize ;			// pageSize* currentItem 代表 第currentList-1 前面所有的数据的 个数
			if(dataSize % pageSize == 0){	//当此数据整除 pageSize时候 ：
				end = ( currentPage + 1) * pageSize -1;
			}else{				//此所有数据不整除 pageSize ： 若当前张只有 阴影 条数据 currentList+1 * pageSize - 1 无阴影数据
				if(currentPage + 1 == totalPages){
					end = dataSize - 1 ;
				}else{
					end = ( currentPage + 1) * pageSize -1;
				}
			}
		}else if(currentPage == totalPages){		//此页面为 最后一页
			start = (currentPage - 1) * pageSize;
			if(dataSize % pageSize == 0){	//当此数据整除 pageSize时候 ：
				end = ( currentPage ) * pageSize -1;
			}else{				//此所有数据不整除 pageSize ： 若当前张只有 阴影 条数据 currentList+1 * pageSize - 1 无阴影数据
				end = dataSize - 1 ;
			}
		}
		// Ids are joined with commas and no trailing comma, e.g. "a,b,c".
		for(int i = start;i<=end ;i++){
			sendIds += arr[i];
			if(i < end){
				sendIds += ",";
			}
		}
		return sendIds;
	}
}
