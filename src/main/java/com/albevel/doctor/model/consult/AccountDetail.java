/*
 * Serializable, read-only record of one account entry: id, title, creation time, and balance and
 * amount held both as plain strings and as separate str-prefixed strings.
 */
package com.albevel.doctor.model.consult;

import java.io.Serializable;

public class AccountDetail implements Serializable {
    private int detailId;
    private String title;
    private String createTime;
    private String balance;
    private String amount;

    /**
     * Stored separately from balance and amount; nothing here derives one pair from the other.
     */
    private String strbalance;
    private String stramount;

    public String getBalance() {
        return balance;
    }

    public String getAmount() {
        return amount;
    }

    public String getTitle() {
        return title;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getDetailId() {
        return detailId;
    }

    public String getStrbalance() {
        return strbalance;
    }

    public String getStramount() {
        return stramount;
    }
}
