/*
 * Carries three strings, each with a plain getter and setter and no checks; reportId together with
 * accountRelationId names the report.
 */
package com.talroren.medical.bean;

/**
 * Request for deleting one report of a relation.
 */
public class DeleteReport {
	private String token;
	private String accountRelationId;
	private String reportId;

	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getAccountRelationId() {
		return accountRelationId;
	}
	public void setAccountRelationId(String accountRelationId) {
		this.accountRelationId = accountRelationId;
	}
	public String getReportId() {
		return reportId;
	}
	public void setReportId(String reportId) {
		this.reportId = reportId;
	}
}
