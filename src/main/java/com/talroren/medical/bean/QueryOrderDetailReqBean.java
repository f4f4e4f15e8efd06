/*
 * Holds a token and a service order number as Strings behind plain accessors; it declares no
 * superclass, so it carries only these two fields.
 */
package com.talroren.medical.bean;

public class QueryOrderDetailReqBean {
   private String token ;
   private String serviceOrderNo ;

    public String getServiceOrderNo() {
        return serviceOrderNo;
    }

    public void setServiceOrderNo(String serviceOrderNo) {
        this.serviceOrderNo = serviceOrderNo;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
