/*
 * Receives NetAsync outcomes: onGetComment for any non-null result, onGetCommentFail otherwise.
 */
package com.framework.util;

public interface OnCommentListener{


	/**
	 * 单次请求获得结果
	 * @param result
	 */
	public void onGetComment(HttpResult result);
	
	public void onGetCommentFail(HttpResult result, int error);
	
	
}
