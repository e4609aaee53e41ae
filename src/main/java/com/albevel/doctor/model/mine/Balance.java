/*
 * Serializable holder of two read-only balance strings; no constructor or setter assigns them.
 */
package com.albevel.doctor.model.mine;

import java.io.Serializable;

public class Balance implements Serializable{

    private String balance;
    private String strbalance;

    public String getBalance() {
        return balance;
    }

    public String getStrbalance() {
        return strbalance;
    }
}
