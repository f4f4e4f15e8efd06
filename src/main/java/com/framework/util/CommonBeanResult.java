/*
 * Holds a parsed response in four parts: a result map, a page map, a list of typed items and a
 * single-record map. NetAsync parses response bodies into it with Util.fromJson and reads only the
 * result map.
 */
package com.framework.util;

import java.util.List;
import java.util.Map;

public class CommonBeanResult<T> {
	
	
	private Map result;
	private Map page;
	/**
	 * With CommonBeanResult<HashMap>, as NetAsync uses it, each list element is a HashMap.
	 */
	private List<T> listData;
	private Map singleData;
  

	
	
	
	
	public Map getResult() {
		return result;
	}
	public void setResult(Map result) {
		this.result = result;
	}
	public Map getPage() {
		return page;
	}
	public void setPage(Map page) {
		this.page = page;
	}
	public List<T> getListData() {
		return listData;
	}
	public void setListData(List<T> listData) {
		this.listData = listData;
	}
	public Map getSingleData() {
		return singleData;
	}
	public void setSingleData(Map singleData) {
		this.singleData = singleData;
	}



}
