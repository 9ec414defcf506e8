/*
 * A serializable holder for one SDK user's number, name, leiaID, anonymity and account, read and
 * written through plain getters and setters that make no checks.
 */
package com.cysavan.hileiaps.manager.data;

import java.io.Serializable;

/**
 * A user of the SDK: the one started, or a callee.
 */
public class Caller implements Serializable {
    private String no;
    private String name;
    private String leiaID;
    private String anonymity;
    private String account;

    /**
     * Only no and name start as empty strings; leiaID, anonymity and account stay null until their
     * setters are called.
     */
    public Caller() {
        this("", "");
    }

    public Caller(String no, String name) {
        this.no = no;
        this.name = name;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLeiaID() {
        return leiaID;
    }

    public void setLeiaID(String leiaID) {
        this.leiaID = leiaID;
    }

    public String getAnonymity() {
        return anonymity;
    }

    public void setAnonymity(String anonymity) {
        this.anonymity = anonymity;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
