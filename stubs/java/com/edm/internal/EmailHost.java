/*
 * Stand-in for the maker's email host record of com.edm.internal, which is not served anywhere: holds
 * the host, the account id and its password as read from bdi_tbl_16.
 */
package com.edm.internal;

public class EmailHost {

    private final String host;
    private final String id;
    private final String pwd;

    public EmailHost(String host, String id, String pwd) {
        this.host = host;
        this.id = id;
        this.pwd = pwd;
    }

    public String getId() {
        return id;
    }

    public String getPwd() {
        return pwd;
    }
}
