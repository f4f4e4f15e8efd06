/*
 * Four strings with plain accessors and no checks; serviceType chooses which products of the
 * account are asked for.
 */
package com.talroren.medical.bean;

/**
 * Request for the account's service products of one service type. The partner number goes out
 * under the key partnetNo.
 */
public class QueryServiceSetProdBean {
	/**
	 * Keep the partnetNo spelling in the field and its accessors, since the class comment ties the
	 * outgoing key to that name.
	 */
	private String partnetNo;
	private String phoneNumber;
	private String serviceType;
	private String token;

	public String getPartnetNo() {
		return partnetNo;
	}
	public void setPartnetNo(String partnetNo) {
		this.partnetNo = partnetNo;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public String getServiceType() {
		return serviceType;
	}
	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
}
