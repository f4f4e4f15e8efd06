/*
 * Four strings with plain accessors and no checks; the relation is named by accountRelationId
 * together with the account's phone and token.
 */
package com.talroren.medical.bean;

/**
 * Request for the health archive or the reports of one relation, optionally of one order.
 */
public class HealtheInfoBean {
	private String phoneNumber;
	private String token;
	/**
	 * serviceOrderNo narrows the request to one order; the class requires no field, so it may be
	 * left null.
	 */
	private String serviceOrderNo;
	private String accountRelationId;

	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getServiceOrderNo() {
		return serviceOrderNo;
	}
	public void setServiceOrderNo(String serviceOrderNo) {
		this.serviceOrderNo = serviceOrderNo;
	}
	public String getAccountRelationId() {
		return accountRelationId;
	}
	public void setAccountRelationId(String accountRelationId) {
		this.accountRelationId = accountRelationId;
	}
}
