/*
 * Holds the doctor id and token as strings, with plain accessors and no checks.
 */
package com.talroren.medical.bean;

/**
 * Request for one doctor's details and schedule.
 */
public class DoctorBean {
	private String doctorId;
	private String token;

	public String getDoctorId() {
		return doctorId;
	}
	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
}
