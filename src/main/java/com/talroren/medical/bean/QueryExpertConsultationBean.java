/*
 * Four strings with plain accessors; the relation is given by relationNo together with name and
 * phone, and the class checks none of them.
 */
package com.talroren.medical.bean;

/**
 * Request for the expert consultations of one relation.
 */
public class QueryExpertConsultationBean {
	private String name;
	private String phone;
	private String token;
	private String relationNo;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getRelationNo() {
		return relationNo;
	}
	public void setRelationNo(String relationNo) {
		this.relationNo = relationNo;
	}
}
