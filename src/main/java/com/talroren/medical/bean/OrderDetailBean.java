/*
 * Holds the same token and service order number as QueryOrderDetailReqBean, but also inherits the
 * ListBaseBean fields; values pass through the accessors unchanged.
 */
package com.talroren.medical.bean;

public class OrderDetailBean extends ListBaseBean {
    private String token;
    private String serviceOrderNo;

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
