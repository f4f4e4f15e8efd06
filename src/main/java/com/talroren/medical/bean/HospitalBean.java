/*
 * Holds the hospital id and token as plain strings with unchecked accessors.
 */
package com.talroren.medical.bean;

/**
 * Request for one hospital's details and schedule.
 */
public class HospitalBean {
	private String hospitalId;
	private String token;

	public String getHospitalId() {
		return hospitalId;
	}
	public void setHospitalId(String hospitalId) {
		this.hospitalId = hospitalId;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
}
