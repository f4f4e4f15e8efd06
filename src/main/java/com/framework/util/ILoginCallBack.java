/*
 * Single-method callback interface whose OnLogin takes and returns nothing.
 */
package com.framework.util;

public interface ILoginCallBack {
	void OnLogin();
}
