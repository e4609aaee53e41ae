/*
 * Serializable, read-only withdrawal record. It holds an amount in two string forms, creation and
 * update times as text, a card id and card number, and an integer status. No constructor or setter
 * assigns these fields, so they stay at their defaults unless something outside the class fills
 * them.
 */
package com.albevel.doctor.model.mine;

import java.io.Serializable;

public class WithdrawRecord implements Serializable{

    private String amount;
    private String strAmount;
    private String createTime;
    private String cardNo;
    private String updateTime;

    private int cardId;
    private int status;

    public String getAmount() {
        return amount;
    }

    public String getStrAmount() {
        return strAmount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getCardId() {
        return cardId;
    }

    public String getCardNo() {
        return cardNo;
    }

    public int getStatus() {
        return status;
    }

    public String getUpdateTime() {
        return updateTime;
    }
}
