/*
 * page is an int, so a bean that is never given a page holds 0, not null.
 */
package com.talroren.medical.bean;

/**
 * Base of the request beans of paged lists: PageListViewActivity sets the page to fetch, which
 * goes out under the key page.
 */
public class ListBaseBean {
	private int page;

	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
}
