/*
 * Read-only record of one bank card, exposed through getters.
 */
package com.albevel.doctor.model.home;

import java.io.Serializable;

public class BankCard implements Serializable{

    public static final int BANK_CARD_TYPE = 1;

    /**
     * No constructor or setter assigns these fields, so they stay null or 0 unless reflection or
     * Java deserialization fills them.
     */
    private String bankName;
    private String logo;
    private String cardNo;
    private String cardType;
    private int cardId;

    public String getBankName() {
        return bankName;
    }

    public String getLogo() {
        return logo;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getCardType() {
        return cardType;
    }

    public int getCardId() {
        return cardId;
    }
}
