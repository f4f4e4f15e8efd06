package com.framework.util;

import java.util.HashMap;

/**
 * adapter接口
 *
 */
public interface  OnAdapterListener{

	/**
	 * 设置数据
	 * 
	 * @param obj
	 * @param map 数据
	 */
	public void onAdapterItem(Object[] obj, HashMap map);
	
}
